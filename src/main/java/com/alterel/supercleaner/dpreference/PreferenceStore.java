/*
 * Declares a key-value store for int, long, float, boolean and String values, with removal and a
 * presence check; every getter takes a default value for the caller.
 */
package com.alterel.supercleaner.dpreference;

interface PreferenceStore {
    void remove(String key);

    void putInt(String key, int value);

    void putLong(String key, long value);

    int getInt(String key, int defaultValue);

    void putBoolean(String key, boolean value);

    boolean contains(String key);

    void putFloat(String key, float value);

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    float getFloat(String key, float defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    long getLong(String key, long defaultValue);
}
