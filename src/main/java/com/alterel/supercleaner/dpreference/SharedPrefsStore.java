/*
 * Backs PreferenceStore with the platform SharedPreferences file named prefsName, opened in
 * private mode. Each method looks the file up again through the context and then reads or writes
 * one key, and every write goes through apply.
 */
package com.alterel.supercleaner.dpreference;

import android.content.Context;

class SharedPrefsStore implements PreferenceStore {

    /**
     * Held for the store's whole lifetime; each call asks it for the preferences file.
     */
    private Context context;
    private String prefsName;

    public SharedPrefsStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    @Override
    public void remove(String key) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value but a failed disk write is not reported.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    @Override
    public void putInt(String key, int value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
        // if the key holds a value of another type.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean contains(String key) {
        // True for a key stored with any type.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).contains(key);
    }

    @Override
    public void putFloat(String key, float value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
