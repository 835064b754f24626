package w4;

import app.prefs.ProviderPreferences;
import app.util.SafePreferences;

/**
 * Hourly battery levels, stored as "battery_level_" + day of month × 100 + hour.
 */
public final class BatteryDataStore {
    private BatteryDataStore() {
    }

    public static long buildKey(int dayOfMonth, int hour) {
        return dayOfMonth * 100L + hour;
    }

    /**
     * The stored level, or -1.
     */
    public static int getValue(ProviderPreferences prefs, long key) {
        return SafePreferences.getInt(prefs, "battery_level_" + key, -1);
    }

    public static void remove(ProviderPreferences prefs, long key) {
        if (prefs != null) {
            prefs.remove("battery_level_" + key, 3);
        }
    }
}
