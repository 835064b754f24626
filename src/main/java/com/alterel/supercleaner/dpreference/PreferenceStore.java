package com.alterel.supercleaner.dpreference;

/**
 * Key-value preference operations. Every getter takes the value to return when the key is missing.
 */
interface PreferenceStore {
    void remove2(String key);

    void putInt2(String key, int value);

    void putLong2(String key, long value);

    int getInt2(String key, int defaultValue);

    void putBoolean2(String key, boolean value);

    boolean contains2(String key);

    void putFloat2(String key, float value);

    String getString2(String key, String defaultValue);

    void putString2(String key, String value);

    float getFloat2(String key, float defaultValue);

    boolean getBoolean2(String key, boolean defaultValue);

    long getLong2(String key, long defaultValue);
}
