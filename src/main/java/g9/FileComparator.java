package g9;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compares two files byte by byte.
 */
public final class FileComparator {
    private FileComparator() {
    }

    /**
     * True only when both files have the same length and every byte is equal.
     */
    public static boolean compare(File first, File second) throws IOException {
        if (first.length() != second.length()) {
            return false;
        }
        try (InputStream a = new BufferedInputStream(new FileInputStream(first));
             InputStream b = new BufferedInputStream(new FileInputStream(second))) {
            int byteA;
            do {
                byteA = a.read();
                if (byteA != b.read()) {
                    return false;
                }
            } while (byteA != -1);
            return true;
        }
    }
}
