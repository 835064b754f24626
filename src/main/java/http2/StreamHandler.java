/*
 * Defines the callbacks that a stream receives: a header list, a final header block, data frames
 * with a byte count, and a reset with its error code, together with a do-nothing handler.
 */
package http2;

import java.util.List;

import buffer.BufferedSource;

/**
 * The interface of stream handler, called when events happen on a stream.
 *
 */
public interface StreamHandler {
    /**
     * Default handler: each boolean callback returns true, and resets are ignored.
     */
    public static final StreamHandler NO_OP = new StreamHandler() {
        @Override
        public boolean onHeaders(int streamId, List<Header> headers) {
            return true;
        }

        @Override
        public boolean onHeadersFinished(int streamId, List<Header> headers, boolean outFinished) {
            return true;
        }

        @Override
        public boolean onData(int streamId, BufferedSource source, int length, boolean outFinished) {
            // Skipping length bytes consumes this frame's payload from the source, so later reads
            // start after it even though the data is discarded.
            source.skip(length);
            return true;
        }

        @Override
        public void onRstStream(int streamId, ErrorCode errorCode) {

        }
    };

    boolean onHeaders(int streamId, List<Header> headers);

    boolean onHeadersFinished(int streamId, List<Header> headers, boolean outFinished);

    boolean onData(int streamId, BufferedSource source, int length, boolean outFinished);

    void onRstStream(int streamId, ErrorCode errorCode);
}
