/*
 * Builds the ongoing, low-importance notification for the background service. Its custom view
 * holds seven buttons, each opening one tool screen. Every button's intent carries
 * request_feature_from_notification set to true, so the screen can tell where it was opened from.
 * The instance is created once from the application context and reused.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.CPUCoolerActivity;

import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * The service's ongoing notification, with a shortcut to each tool that knows it was opened from
 * there.
 */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "master_cleaner_service";
    private static NotificationHelper instance;
    private final Context context;

    private NotificationHelper(Context context) {
        // Keeping the application context means that a singleton created from an activity does not
        // hold that activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. This runs on every build, and creating a channel
            // that already exists adds no second one.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        RemoteViews shortcuts = new RemoteViews(context.getPackageName(), R.layout.notification_shortcuts);
        shortcut(shortcuts, R.id.notification_junk_clean, JunkCleanActivity.class, 0);
        shortcut(shortcuts, R.id.notification_deep_clean, DeepCleanActivity.class, 1);
        shortcut(shortcuts, R.id.notification_duplicate, FindDuplicateFileActivity.class, 2);
        shortcut(shortcuts, R.id.notification_app_manager, AppManagerActivity.class, 3);
        shortcut(shortcuts, R.id.notification_cpu_cooler, CPUCoolerActivity.class, 4);
        shortcut(shortcuts, R.id.notification_optimize, NewOptimizeActivity.class, 5);
        shortcut(shortcuts, R.id.notification_battery, BatteryManagerActivity.class, 6);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setCustomContentView(shortcuts)
                .build();
    }

    /**
     * Each shortcut gets its own request code, 0 to 6, so its PendingIntent stays apart from the
     * others'. FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and FLAG_IMMUTABLE
     * keeps the receiving app from changing the intent.
     */
    private void shortcut(RemoteViews views, int viewId, Class<?> screen, int requestCode) {
        Intent intent = new Intent(context, screen).putExtra("request_feature_from_notification", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
