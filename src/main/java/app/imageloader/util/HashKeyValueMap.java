/*
 * Caches its hash code and resets it to 0 in each overridden method that changes the map, so the
 * next hashCode call works it out again. 0 also means "not yet worked out", so a map whose real
 * hash is 0 recomputes it on every call.
 */
package app.imageloader.util;

import app.collection.KeyValueMap;

/**
 * A KeyValueMap that keeps its hash code until it changes, for maps used as cache keys.
 */
public final class HashKeyValueMap<K, V> extends KeyValueMap<K, V> {
    private int hashCode;

    @Override
    public void clear() {
        hashCode = 0;
        super.clear();
    }

    @Override
    public V setValueAt(int index, V value) {
        hashCode = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public V put(K key, V value) {
        hashCode = 0;
        return super.put(key, value);
    }

    @Override
    public void putAll(androidx.collection.SimpleArrayMap<? extends K, ? extends V> map) {
        hashCode = 0;
        super.putAll(map);
    }

    @Override
    public V removeAt(int index) {
        hashCode = 0;
        return super.removeAt(index);
    }

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            hashCode = super.hashCode();
        }
        return hashCode;
    }
}
