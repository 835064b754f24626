package g9;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exact reads and skips on a stream.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Reads exactly len bytes into buffer at off; EOFException if the stream ends first.
     */
    public static void readFully(InputStream in, byte[] buffer, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            int read = in.read(buffer, off + done, len - done);
            if (read < 0) {
                throw new EOFException();
            }
            done += read;
        }
    }

    /**
     * Skips exactly n bytes from where the stream is; EOFException if it ends first.
     */
    public static void skipBytes(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
