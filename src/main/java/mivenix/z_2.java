package mivenix;

/**
 * An ad error as the app reports it: a code and a message.
 */
public class z_2 {
    public final String message;
    public final int code;

    public z_2(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
