package app.res;

import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * The styleables the custom views read at fixed indices; attrs.xml names each attribute so that
 * it sorts to that index.
 */
public final class StyleableIds {
    public static final int[] MY_FEATURE_ITEM = R.styleable.MyFeatureItem;
    public static final int[] MY_SETTING_ITEM = R.styleable.MySettingItem;
    public static final int[] MY_SWITCH_VIEW = R.styleable.MySwitchView;
    public static final int[] MY_TEXT_VIEW = R.styleable.MyTextView;
    public static final int[] MY_TIME_VIEW = R.styleable.MyTimeView;

    private StyleableIds() {
    }
}
