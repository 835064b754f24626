package app.resids;

/**
 * Holds four int constants assigned in a static initializer; because they are not compile-time
 * constants, other classes read them at run time rather than inlining them.
 */
public final class ThemeDrawableIds {
    public static final int firstDrawable;
    public static final int secondDrawable;
    public static final int thirdDrawable;
    public static final int fourthDrawable;

    static {
        firstDrawable = 2130837505;
        secondDrawable = 2130837506;
        thirdDrawable = 2130837517;
        fourthDrawable = 2130837518;
    }
}
