/*
 * Gives static access to the saver modes, kept as name-to-JSON strings in the private
 * "battery_saver_modes" preferences file. Writes use apply, so they are queued and return before
 * they reach disk.
 */
package w4;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterel.supercleaner.MasterCleanerApplication;

import java.util.Map;

/**
 * The saver modes, by name, each a JSON list of settings, in their own preferences file.
 */
public final class ModeStore {
    private ModeStore() {
    }

    private static SharedPreferences modes() {
        return MasterCleanerApplication.getAppContext().getSharedPreferences("battery_saver_modes", Context.MODE_PRIVATE);
    }

    public static Map<String, ?> getAllModes() {
        return modes().getAll();
    }

    public static String getModeValue(String name) {
        // Null when no mode of that name is stored.
        return modes().getString(name, null);
    }

    public static void saveModeValue(String name, String json) {
        modes().edit().putString(name, json).apply();
    }

    public static void removeMode(String name) {
        modes().edit().remove(name).apply();
    }
}
