/*
 * Holds one integer layout resource id as a compile-time constant.
 */
package app.resources.ids;

public final class LayoutIds {
    public static final int rowLayoutId = 0x7f0c0082;
}
