/*
 * Holds two integer resource identifiers as compile-time constants.
 */
package res;

public final class ResourceIds {
    public static final int FIRST_ID = 0x7f04002b;
    public static final int SECOND_ID = 0x7f0402a3;
}
