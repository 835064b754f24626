package app.imageloader;

import java.security.MessageDigest;

/**
 * Something that feeds its identity into a cache-key digest.
 */
public interface DigestUpdatable {
    void updateDigest(MessageDigest md);
}
