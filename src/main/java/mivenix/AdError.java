package mivenix;

/**
 * An ad error as the app reports it: a code and a message.
 */
public class AdError {
    public final String message;
    public final int code;

    public AdError(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
