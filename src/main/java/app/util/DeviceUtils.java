package app.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.TextView;

import java.util.Locale;

import app.prefs.ProviderPreferences;

public final class DeviceUtils {
    public static final String PREFS_NAME = "master_cleaner_prefs";

    private DeviceUtils() {
    }

    public static ProviderPreferences getPrefs(Context context) {
        return new ProviderPreferences(context, PREFS_NAME);
    }

    /**
     * "default" keeps the device language; any other value is a language code.
     */
    public static void setAppLanguage(Context context, String languageCode) {
        Locale locale = "default".equals(languageCode) ? Locale.getDefault() : new Locale(languageCode);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Counts the text up from start to end over one second.
     */
    public static void animateTextNumber(final TextView textView, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> textView.setText(String.valueOf(animation.getAnimatedValue())));
        animator.start();
    }
}
