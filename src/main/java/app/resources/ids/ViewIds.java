/*
 * Holds one integer view resource id as a compile-time constant.
 */
package app.resources.ids;

public final class ViewIds {
    public static final int viewId = 0x7f0903f5;
}
