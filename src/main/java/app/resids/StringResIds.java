/*
 * Holds two int constants set in a static initializer, so they are not compile-time constants and
 * uses read them at run time.
 */
package app.resids;

public final class StringResIds {
    public static final int firstStringId;
    public static final int secondStringId;

    static {
        firstStringId = 2131361794;
        secondStringId = 2131361807;
    }
}
