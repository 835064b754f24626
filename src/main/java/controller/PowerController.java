package controller;

import android.content.Context;

/**
 * The charging power settings' handle; the optimizer only obtains it.
 */
public final class PowerController {
    private static PowerController instance;

    private PowerController() {
    }

    public static synchronized PowerController getInstance(Context context) {
        if (instance == null) {
            instance = new PowerController();
        }
        return instance;
    }
}
