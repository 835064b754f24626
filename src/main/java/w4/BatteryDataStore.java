package w4;

import java.util.Calendar;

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

    /**
     * Stores the level for this hour of today; a null store does nothing.
     */
    public static void saveLevel(ProviderPreferences prefs, int level) {
        Calendar now = Calendar.getInstance();
        SafePreferences.putInt(prefs, "battery_level_" + buildKey(now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY)), level);
    }
}
