package app.imageloader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A named setting for a load, with the value it takes when none is set. Options are equal when
 * their keys are.
 */
public final class Option<T> {
    private final String key;
    private final T defaultValue;

    public Option(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** Feeds the key and the value into the digest, so a different value gives a different key. */
    public void update(T value, MessageDigest md) {
        md.update(key.getBytes(StandardCharsets.UTF_8));
        md.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option && key.equals(((Option<?>) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + key + "'}";
    }
}
