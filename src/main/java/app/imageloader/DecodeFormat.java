package app.imageloader;

/**
 * Each constant is a preference; DEFAULT below resolves to the first, PREFER_ARGB_8888.
 */
public enum DecodeFormat {
    PREFER_ARGB_8888,

    PREFER_RGB_565;

    /** Format used when none is given. */
    public static final DecodeFormat DEFAULT = PREFER_ARGB_8888;
}
