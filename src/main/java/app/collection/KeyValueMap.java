package app.collection;

import androidx.collection.SimpleArrayMap;

/**
 * An array-backed map with index access to keys and values, in key-hash order.
 */
public class KeyValueMap<K, V> extends SimpleArrayMap<K, V> {
}
