package app.util;

import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;
import android.provider.Settings;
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

    /**
     * True when the app-ops service lets this app read usage stats.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsageAccess(Context context) {
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Counts one more use of a feature under total_time_use_app.
     */
    public static void recordFeatureUse(Context context) {
        ProviderPreferences prefs = getPrefs(context);
        SafePreferences.putInt(prefs, "total_time_use_app", SafePreferences.getInt(prefs, "total_time_use_app", 0) + 1);
    }
}
