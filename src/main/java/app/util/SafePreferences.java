/*
 * Wraps each typed get and put of a ProviderPreferences store in one catch-all. Callers can then
 * read and write settings without checking for a missing store or handling store errors.
 */
package app.util;

import app.prefs.ProviderPreferences;

/**
 * Static access to ProviderPreferences that never throws: a null store or a failure gives the
 * default on reads and drops the write.
 */
public final class SafePreferences {
    private SafePreferences() {
    }

    public static boolean getBoolean(ProviderPreferences prefs, String key, boolean defValue) {
        try {
            // The null check comes first, so a missing store never reaches the call. Any exception
            // the store throws, such as a value stored under another type, also gives defValue.
            return prefs == null ? defValue : prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int getInt(ProviderPreferences prefs, String key, int defValue) {
        try {
            return prefs == null ? defValue : prefs.getInt(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long getLong(ProviderPreferences prefs, String key, long defValue) {
        try {
            return prefs == null ? defValue : prefs.getLong(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getString(ProviderPreferences prefs, String key, String defValue) {
        try {
            return prefs == null ? defValue : prefs.getString(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static void putBoolean(ProviderPreferences prefs, String key, boolean value) {
        try {
            // A dropped write is silent: the caller can't tell it from a stored one, and a later
            // read may return the default.
            if (prefs != null) prefs.putBoolean(key, value);
        } catch (Exception ignored) {
        }
    }

    public static void putInt(ProviderPreferences prefs, String key, int value) {
        try {
            if (prefs != null) prefs.putInt(key, value);
        } catch (Exception ignored) {
        }
    }

    public static void putLong(ProviderPreferences prefs, String key, long value) {
        try {
            if (prefs != null) prefs.putLong(key, value);
        } catch (Exception ignored) {
        }
    }

    public static void putString(ProviderPreferences prefs, String key, String value) {
        try {
            if (prefs != null) prefs.putString(key, value);
        } catch (Exception ignored) {
        }
    }
}
