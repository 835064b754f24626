/*
 * An IOException that carries the HTTP status code of a failed request; every constructor chains
 * down to the four-argument one, which alone stores the code.
 */
package app.imageloader;

import java.io.IOException;

/** An exception for use in representing failed http status codes. */
public final class HttpException extends IOException {
    private final int statusCode;

    public HttpException(int statusCode) {
        this("Http request failed with status code: " + statusCode, statusCode);
    }

    public HttpException(String message) {
        // -1 is stored as the status code when only a message is given.
        this(message, -1);
    }

    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
