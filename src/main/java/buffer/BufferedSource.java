package buffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The bytes a stream handler reads from.
 */
public class BufferedSource {
    private final InputStream in;

    public BufferedSource(InputStream in) {
        this.in = in;
    }

    /**
     * Reads and drops exactly byteCount bytes; fails when the source ends first.
     */
    public void skip(long byteCount) {
        try {
            while (byteCount > 0) {
                if (in.read() == -1) {
                    throw new EOFException(byteCount + " bytes short");
                }
                byteCount--;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
