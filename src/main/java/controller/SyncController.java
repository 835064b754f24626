/*
 * An eagerly created singleton that turns automatic sync on or off for all accounts.
 */
package controller;

import android.content.ContentResolver;

/**
 * The master auto-sync switch.
 */
public final class SyncController {
    private static final SyncController INSTANCE = new SyncController();

    private SyncController() {
    }

    public static SyncController getInstance() {
        return INSTANCE;
    }

    public void setSyncEnabled(boolean enabled) {
        // A static platform call, so no context is needed.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }
}
