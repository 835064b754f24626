package http2;

import java.io.IOException;

/**
 * Signals that a stream was reset with the given error code.
 *
 */
public final class StreamResetException extends IOException {
    /**
     * Kept as a field so callers can read the code without parsing the message.
     */
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode reason) {
        super("stream was reset: " + reason);
        this.errorCode = reason;
    }
}
