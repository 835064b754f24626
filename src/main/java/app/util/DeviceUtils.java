/*
 * Static helpers used across the app for preferences, locale, storage and memory figures,
 * permission checks, formatting, animations and opening other apps' screens. Most of them read the
 * given Context or system state on each call and keep nothing. The exception is the public
 * appLockUnlocked flag, which any caller can read or set. Values saved through getPrefs go into
 * one named store shared by every caller. The auto-start helpers look up the device's manufacturer
 * in one fixed table.
 */
package app.util;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.FileEntry;
import app.prefs.ProviderPreferences;
import smarttool.phonecleaner.phoneoptimizer.R;

public final class DeviceUtils {
    /**
     * Every getPrefs call names this store, so all callers share the same keys even though each
     * call builds a new ProviderPreferences.
     */
    public static final String PREFS_NAME = "master_cleaner_prefs";
    /**
     * Set once the app-lock pattern has been drawn or created on this visit.
     */
    public static boolean appLockUnlocked;
    /**
     * Matched by exact package name, so a variant package such as a lite build is not counted.
     */
    private static final List<String> SOCIAL_APPS = Arrays.asList("com.whatsapp", "com.facebook.katana",
            "com.facebook.orca", "com.instagram.android", "com.twitter.android", "org.telegram.messenger",
            "com.snapchat.android", "com.viber.voip", "com.skype.raider", "jp.naver.line.android", "com.tencent.mm",
            "com.google.android.gm", "com.google.android.apps.messaging", "com.google.android.apps.photos",
            "com.android.mms", "com.android.email", "com.android.gallery3d", "com.android.contacts");

    private DeviceUtils() {
    }

    public static ProviderPreferences getPrefs(Context context) {
        return new ProviderPreferences(context, PREFS_NAME);
    }

    /**
     * "default" keeps the device language; any other value is a language code.
     */
    public static void setAppLanguage(Context context, String languageCode) {
        // Any code other than "default" is used as given, so an unknown code still builds a Locale
        // with no matching resources.
        Locale locale = "default".equals(languageCode) ? Locale.getDefault() : new Locale(languageCode);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // This changes only this context's resources; views already inflated keep their old text
        // until the activity is recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Counts the text up from start to end over one second.
     */
    public static void animateTextNumber(final TextView textView, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(1000);
        // getAnimatedValue is a boxed Integer here, so the text shows whole numbers only, e.g. 0
        // to 75 passes through 37 midway.
        animator.addUpdateListener(animation -> textView.setText(String.valueOf(animation.getAnimatedValue())));
        animator.start();
    }

    /**
     * True when the app-ops service lets this app read usage stats.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_IGNORED both give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsageAccess(Context context) {
        // NEW_TASK lets a non-activity context start the settings screen.
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Counts one more use of a feature under total_time_use_app.
     */
    public static void recordFeatureUse(Context context) {
        ProviderPreferences prefs = getPrefs(context);
        // This reads then writes, so a missing count of 0 becomes 1 and 4 becomes 5; a failed read
        // gives 0 and restarts the count.
        SafePreferences.putInt(prefs, "total_time_use_app", SafePreferences.getInt(prefs, "total_time_use_app", 0) + 1);
    }

    public static Locale getAppLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Size of the data partition, in bytes.
     */
    public static long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are longs, so large partitions do not overflow, e.g. 1,000,000 blocks of
        // 4096 bytes give 4,096,000,000.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    /**
     * Free bytes on the data partition.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the blocks available to apps, which can be fewer than the free blocks.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    public static String formatDateTime(long time) {
        // A new formatter on each call, because SimpleDateFormat holds state between uses.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // This tests one bit of the flags, so an app with FLAG_SYSTEM set counts as a system app
        // whatever its other flags are.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Lets the list's rows fade in one after another.
     */
    public static void playLayoutAnimation(ViewGroup list) {
        list.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(list.getContext(), R.anim.my_anim_fade_in)));
        // Without scheduling, the animation waits for the next layout pass.
        list.scheduleLayoutAnimation();
    }

    public static void sendBroadcastAction(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * Opens the file in a viewer for its type, through this app's file provider.
     */
    public static void openFile(Context context, FileEntry entry) {
        File file = new File(entry.getPath());
        // Lowercased so that "PHOTO.JPG" finds the same type as "photo.jpg"; an extension
        // MimeTypeMap doesn't know gives a null type below.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        // A file outside the paths declared for this authority makes getUriForFile throw
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // The viewer app can read the content URI only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app handles the type, ActivityNotFoundException goes up to the caller.
        context.startActivity(intent);
    }

    /**
     * The folder's entries, or null if it can't be read.
     */
    public static File[] listFiles(String path) {
        return new File(path).listFiles();
    }

    /**
     * Bluetooth needs no runtime permission below API 31.
     */
    public static boolean hasBluetoothConnectPermission(Context context) {
        // Build.VERSION_CODES.S is API 31, the level that introduced BLUETOOTH_CONNECT.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * As "2h 15m".
     */
    public static String formatDuration(long millis) {
        // Negatives clamp to 0, giving "0h 0m". Example: 8,100,000 ms is 135 minutes, which prints
        // "2h 15m". Hours are not capped, so 1500 minutes prints "25h 0m".
        long minutes = Math.max(0, millis) / 60000;
        return minutes / 60 + "h " + minutes % 60 + "m";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Free RAM, from the same memory info as getTotalMemory.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * All-files access from API 30, write access to shared storage below.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Build.VERSION_CODES.R is API 30; from there, only the all-files access switch counts
            // and the write permission is not checked.
            return Environment.isExternalStorageManager();
        }
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static float celsiusToFahrenheit(float celsius) {
        // For example, 30 becomes 30 * 9 / 5 + 32 = 86.
        return celsius * 9 / 5 + 32;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Degrees Celsius from thermal zone 0, or 0 if it can't be read.
     */
    public static float readCpuTemperature() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"))) {
            float value = Float.parseFloat(reader.readLine().trim());
            // Readings above 1000 are taken as thousandths of a degree, so 45000 becomes 45.0,
            // while 45 stays 45. A missing line (null) or a non-number is caught below.
            return value > 1000 ? value / 1000f : value;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A temperature in tenths of a degree Celsius as its number and unit: Celsius for unit 1,
     * else Fahrenheit.
     */
    public static String[] getTemperatureText(int tenthsCelsius, int unit) {
        // Example: 365 becomes 36.5. With unit 1 this gives {"36.5", "℃"}; with any other unit,
        // 36.5 * 9 / 5 + 32 gives {"97.7", "℉"}.
        float celsius = tenthsCelsius / 10f;
        if (unit == 1) {
            // Locale.US keeps a dot as the decimal mark whatever the device language is.
            return new String[]{String.format(Locale.US, "%.1f", celsius), "\u2103"};
        }
        return new String[]{String.format(Locale.US, "%.1f", celsius * 9 / 5 + 32), "\u2109"};
    }

    public static double round(double value, int places) {
        double scale = Math.pow(10, places);
        // Example: 3.14159 to 2 places gives scale 100, 314.159 rounds to 314, and the result is
        // 3.14. Halves round up, so 2.5 to 0 places gives 3.0.
        return Math.round(value * scale) / scale;
    }

    public static float round(float value, int places) {
        // This widens to double, rounds there, then narrows, so the float result can still print
        // with tiny binary error.
        return (float) round((double) value, places);
    }

    /**
     * The app's label, else its package name.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package shows its package name instead of a label.
            return packageName;
        }
    }

    public static Drawable getAppIcon(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get null for an app that is not installed and must handle it.
            return null;
        }
    }

    /**
     * Messaging, mail, gallery and social apps, the ones worth locking first.
     */
    public static boolean isSocialAppPackage(String packageName) {
        return SOCIAL_APPS.contains(packageName);
    }

    public static int getDrawableId(Context context, String name) {
        // Returns 0 when no drawable has that name, so the name read from preferences must match a
        // resource.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The window type for a dialog shown over other apps.
     */
    public static int getOverlayWindowType() {
        // Build.VERSION_CODES.O is API 26, the level from which TYPE_APPLICATION_OVERLAY is the
        // overlay type and TYPE_PHONE is no longer allowed for it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * An endless full turn about the view's centre: 0 clockwise, 1 the other way.
     */
    public static RotateAnimation createRotateAnimation(Context context, int direction, long durationMillis) {
        // Any direction other than 0 turns the other way. The pivot at 0.5 of the view's own size
        // is its centre.
        RotateAnimation animation = new RotateAnimation(0f, direction == 0 ? 360f : -360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(durationMillis);
        animation.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed constant, so each repeat joins the next without a
        // pause.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public static void logDebug(String message) {
        Log.d("PhoneCleaner", message);
    }

    /**
     * A language code that language_values offers, other than "default".
     */
    public static boolean isSupportedLanguage(Context context, String languageCode) {
        // "default" gives false even if language_values contains it.
        return !"default".equals(languageCode)
                && Arrays.asList(context.getResources().getStringArray(R.array.language_values)).contains(languageCode);
    }

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each brand whose system keeps apps from starting on their own, with its auto-start screen.
     */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
    };

    /**
     * Each row is brand, package, activity. The first row whose brand matches the manufacturer,
     * ignoring case, wins; null means the brand is not listed.
     */
    private static String[] autoStartScreen() {
        for (String[] screen : AUTO_START_SCREENS) {
            if (screen[0].equalsIgnoreCase(Build.MANUFACTURER)) return screen;
        }
        return null;
    }

    public static boolean isAutoStartBrand() {
        return autoStartScreen() != null;
    }

    /**
     * Opens this brand's auto-start screen, or tells that there is none.
     */
    public static void openAutoStartSettings(Context context) {
        String[] screen = autoStartScreen();
        if (screen != null) {
            // A listed screen that is missing on this device throws ActivityNotFoundException,
            // which drops through to the same toast as an unlisted brand.
            try {
                context.startActivity(new Intent().setComponent(new ComponentName(screen[1], screen[2])));
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        showToast(context, context.getString(R.string.application_not_found));
    }
}
