/*
 * Holds option values keyed by Option and answers get with the option's own default when nothing
 * was set for it. updateDigest feeds each stored pair into a MessageDigest through the option's
 * update method.
 */
package app.imageloader;

import java.security.MessageDigest;

import app.collection.KeyValueMap;
import app.imageloader.util.HashKeyValueMap;

public final class Options implements DigestUpdatable {
    private final KeyValueMap<Option<?>, Object> values = new HashKeyValueMap<>();

    /**
     * The unchecked cast holds as long as values only enter through set, whose signature ties each
     * value to its option's T, or through putAll from another Options filled the same way.
     */
    @SuppressWarnings("unchecked")
    private static <T> void updateEntry(
            Option<T> option, Object value, MessageDigest md) {
        option.update((T) value, md);
    }

    @Override
    public void updateDigest(MessageDigest md) {
        for (int i = 0; i < values.size(); i++) {
            Option<?> option = values.keyAt(i);
            Object value = values.valueAt(i);
            updateEntry(option, value, md);
        }
    }

    public <T> T get(Option<T> option) {
        // containsKey is used rather than a null check, so a null explicitly set for an option is
        // returned as null, not replaced by the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }

    public void putAll(Options other) {
        values.putAll(other.values);
    }

    public <T> Options set(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
