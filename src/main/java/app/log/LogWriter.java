/*
 * Buffers written characters and sends each completed line to the Android log at debug level under
 * the given tag. A newline ends a line and is dropped, and a trailing partial line goes out only
 * on flush or close.
 */
package app.log;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogWriter extends Writer {

    private final String tag;
    private StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    private void flushLine() {
        // Empty lines are skipped: writing "a\n\nb" logs "a" once and keeps "b" buffered.
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int n=0; n<len; n++) {
            final char c = cbuf[off + n];
            if (c == '\n') {
                flushLine();
            } else {
                buffer.append(c);
            }
        }
    }
}
