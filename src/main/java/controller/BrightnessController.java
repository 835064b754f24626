/*
 * A lazily created singleton that writes the screen brightness mode and level into the system
 * settings; both setters go through put.
 */
package controller;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * The screen brightness mode and level in the system settings.
 */
public final class BrightnessController {
    private static BrightnessController instance;
    private final Context context;

    private BrightnessController(Context context) {
        // Keeps the application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized BrightnessController getInstance(Context context) {
        if (instance == null) {
            instance = new BrightnessController(context);
        }
        return instance;
    }

    /**
     * Without permission to write system settings, putInt throws SecurityException, which is
     * logged and otherwise dropped, so callers get no error.
     */
    private void put(String name, int value) {
        try {
            Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (SecurityException e) {
            Log.w("BrightnessController", "Not allowed to change " + name, e);
        }
    }

    /**
     * 0 manual, 1 automatic.
     */
    public void setBrightnessMode(int mode) {
        put(Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * The second flag asks for nothing more; every caller passes false.
     */
    public void setBrightnessLevel(int level, boolean unused) {
        // The level is written as given, with no clamping.
        put(Settings.System.SCREEN_BRIGHTNESS, level);
    }
}
