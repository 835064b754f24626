package app.util;

/**
 * Labels for a saver mode's screen settings.
 */
public final class ScreenSettingLabels {
    private ScreenSettingLabels() {
    }

    /**
     * 1000 and up is a timeout in ms ("15 s", "1 min"); below, a brightness 0-255 in percent.
     */
    public static String getModeLabel(int value) {
        if (value >= 60000) {
            return value / 60000 + " min";
        }
        if (value >= 1000) {
            return value / 1000 + " s";
        }
        return Math.round(value * 100f / 255f) + "%";
    }
}
