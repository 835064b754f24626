/*
 * Keeps one process-wide map from string keys to objects, so one screen can put a value that
 * another reads later. Entries stay until they are overwritten or cleared. get gives null both for
 * a missing key and for a stored null, and contains tells the two apart.
 */
package app.util;

import java.util.HashMap;

/**
 * Hands objects between screens by key, in memory.
 */
public final class DataCache {
    private static final DataCache INSTANCE = new DataCache();
    private final HashMap<String, Object> values = new HashMap<>();

    private DataCache() {
    }

    public static DataCache getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void clear() {
        values.clear();
    }
}
