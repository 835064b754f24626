/*
 * Runs as a sticky foreground service that watches which app is in front and opens a lock screen
 * over apps marked as locked. onCreate loads preferences, registers a battery receiver, starts a
 * 50 ms Timer whose ForegroundAppPoller finds the top package and hands it to an
 * AppLockController, then registers a receiver for start, stop and re-lock policy actions. The
 * controller shows LockScreenActivity when a new locked package comes to front. When the re-lock
 * policy is on, it keeps a package that has passed the lock screen exempt until a timeout runs
 * out. startPolling always tears down the previous timer and controller first, so only one poller
 * runs at a time.
 */
package com.alterel.supercleaner.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.alterel.supercleaner.applock.LockScreenActivity;
import com.alterel.supercleaner.receiver.ReceiverStatusBattery;

import java.util.Hashtable;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import app.util.DeviceUtils;
import app.util.NotificationHelper;
import app.util.SafePreferences;

import app.prefs.ProviderPreferences;

import app.data.AppLockDatabase;

import listener.ForegroundAppListener;

public class MasterCleanerService extends Service {
    /**
     * Set to a fresh object in onCreate and cleared in onDestroy; isRunning only tests it for
     * null, so it tells whether a service instance is alive in this process.
     */
    public static Object instance;
    public final String logTag = "AppService---";
    ReceiverStatusBattery batteryReceiver;
    private ProviderPreferences prefs;
    private AppLockDatabase lockManager;
    /**
     * Replaced on each startPolling and cancelled by stopPolling; a cancelled Timer cannot be
     * rescheduled, which is why a new Timer is built every time.
     */
    private TimerTask pollTask;
    private Timer pollTimer;
    /**
     * Null while polling is stopped; stopPolling uses a non-null value to know there is a
     * passedReceiver to unregister.
     */
    private AppLockController lockController;
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action == null)
                return;
            switch (action) {
                case "smarttool.phonecleaner.phoneoptimizer.start_app_lock_service":
                    startPolling();
                    break;
                case "smarttool.phonecleaner.phoneoptimizer.stop_app_lock_service":
                    stopPolling();
                    break;
                // Restarts polling only when the lock service preference is on, with a default of
                // off here. The restart builds a fresh controller, so every package currently
                // exempt from re-locking loses its exemption.
                case "smarttool.phonecleaner.phoneoptimizer.change_re_lock_policy":
                    if (!SafePreferences.getBoolean(prefs, "key_app_lock_service", false))
                        break;
                    startPolling();
                    break;
            }
        }

    };

    public static boolean isRunning() {
        return instance != null;
    }

    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.start_app_lock_service");
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.stop_app_lock_service");
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.change_re_lock_policy");

        // The priority only affects ordered broadcasts, where it places this receiver ahead of
        // lower-priority ones.
        filter.setPriority(999);
        registerAppReceiver(this, actionReceiver, filter);
    }

    /**
     * Registers a receiver that only this app can reach: not exported from Android 13, and below
     * it guarded by the app's signature permission.
     */
    public static Intent registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Returns what registerReceiver returns: the current sticky intent matching the filter, if
        // there is one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.APP_BROADCAST", null);
    }

    /**
     * The first poll runs at once (delay 0) and then every 50 ms on the Timer's own thread, not
     * the main thread; fixed-rate scheduling runs late executions back to back to catch up.
     */
    public void startPolling() {
        stopPolling();
        lockController = new AppLockController(this);
        pollTask = new ForegroundAppPoller(lockController);
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(pollTask, 0, 50L);
    }

    public void stopPolling() {
        if (pollTask != null)
            pollTask.cancel();
        // The timer's thread and the controller's receiver end with the polling.
        if (pollTimer != null)
            pollTimer.cancel();
        // Must run before the controller reference is dropped, since passedReceiver is reachable
        // only through it.
        if (lockController != null)
            unregisterReceiver(lockController.passedReceiver);
        lockController = null;
    }

    public void unregisterActionReceiver() {
        try {
            unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DeviceUtils.logDebug("onCreate");
        super.onCreate();
        prefs = DeviceUtils.getPrefs(this.getApplicationContext());
        instance = new Object();
        batteryReceiver = new ReceiverStatusBattery();
        batteryReceiver.register(this);
        ReceiverStatusBattery.enableOptimize = true;
        ReceiverStatusBattery.enableDisplayChargeResult = true;
        lockManager = AppLockDatabase.getInstance(this);
        // At creation, polling starts only on Lollipop and later, and only if the lock service
        // preference is on, treating an unset value as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafePreferences.getBoolean(prefs, "key_app_lock_service", true)) {
            startPolling();
        }
        // Registered after polling starts so that later start, stop and policy broadcasts can
        // toggle the poller.
        registerActionReceiver();
    }

    @Override
    public void onDestroy() {
        DeviceUtils.logDebug("onDestroy");
        // Cleared first so isRunning already reports false while teardown is in progress.
        instance = null;
        if (batteryReceiver != null) {
            batteryReceiver.unregister(getApplicationContext());
            batteryReceiver = null;
        }
        stopPolling();

        unregisterActionReceiver();

        // Below Android O, the service starts itself again from its own teardown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, MasterCleanerService.class));
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DeviceUtils.logDebug("onStartCommand");
        // Each start command re-posts foreground notification 8888; START_STICKY asks the system
        // to recreate the service after it is killed.
        startForeground(8888, NotificationHelper.getInstance(this).buildNotification());
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Timer task that finds the foreground package on each tick and reports it to the listener,
     * choosing between two lookup strategies by SDK level.
     */
    private class ForegroundAppPoller extends TimerTask {
        private ForegroundAppListener listener;

        public ForegroundAppPoller(ForegroundAppListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            lockManager.refresh();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) MasterCleanerService.this.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // We get usage stats for the last 10 seconds
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
                // Sort the stats by the last time used
                String topApp = null;
                if (stats != null) {
                    // TreeMap orders by last-used time, so lastKey is the most recent entry. For
                    // example, A at 1000, B at 3000 and C at 2000 yields B. When two entries share
                    // a time, the one later in the list overwrites the earlier one.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                    for (UsageStats usageStats : stats) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (!mySortedMap.isEmpty()) {
                        topApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    }
                }
                // If nothing was used in the window, topApp stays null, no call is made, and the
                // controller keeps its lastPackage.
                if (listener != null && topApp != null)
                    listener.onForegroundPackage(topApp);
            } else {
                // Only reached below LOLLIPOP_MR1, that is, Lollipop itself or older.
                ActivityManager activityManager = (ActivityManager) MasterCleanerService.this.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
                PackageManager packageManager = MasterCleanerService.this.getBaseContext().getPackageManager();

                String foregroundTaskPackageName = null;
                // Inside this branch, the condition holds only for Lollipop. The first running
                // process is taken as the foreground app only when its importance is
                // IMPORTANCE_FOREGROUND, and its process name serves as the package name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
                    if (apps != null && apps.size() > 0) {
                        ActivityManager.RunningAppProcessInfo foregroundTaskInfo = apps.get(0);
                        if (foregroundTaskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                            foregroundTaskPackageName = foregroundTaskInfo.processName;
                    }
                } else {
                    // On older releases, the package of the top activity of the most recent task
                    // is used.
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                    if (runningTaskInfos.size() > 0) {
                        ComponentName componentName = runningTaskInfos.get(0).topActivity;
                        foregroundTaskPackageName = componentName.getPackageName();
                    }
                }

                // The lookup keeps only names that resolve to an installed package; a process name
                // such as "pkg:remote" throws NameNotFoundException and is dropped.
                PackageInfo foregroundAppPackageInfo = null;
                try {
                    if (foregroundTaskPackageName != null)
                        foregroundAppPackageInfo = packageManager.getPackageInfo(foregroundTaskPackageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    System.out.println("Exception in run method " + e);
                    e.printStackTrace();
                }
                if (listener != null && foregroundAppPackageInfo != null && foregroundAppPackageInfo.packageName != null)
                    listener.onForegroundPackage(foregroundAppPackageInfo.packageName);
            }
        }
    }

    /**
     * Decides, for each reported foreground package, whether to show the lock screen, and tracks
     * which packages have recently passed it.
     */
    public class AppLockController implements ForegroundAppListener {
        private Context context;
        private ProviderPreferences prefs;
        /**
         * Packages that passed the lock screen and are exempt until their RelockTask runs; key and
         * value are the same string. The Timer thread reads it while main-thread handlers write
         * it.
         */
        private Hashtable<String, String> relockedPackages;
        private BroadcastReceiver passedReceiver;
        /**
         * Starts as a fixed package string; onForegroundPackage ignores any package equal to
         * lastPackage, so that package is never locked on its first appearance.
         */
        public String lastPackage = "smarttool.phonecleaner.phoneoptimizer";

        /**
         * Posted with the timeout delay; removing the package ends its exemption, so its next
         * return to the front locks it again.
         */
        private class RelockTask implements Runnable {
            private String packageName;

            public RelockTask(String packageName) {
                this.packageName = packageName;
            }

            @Override
            public void run() {
                relockedPackages.remove(packageName);
            }
        }

        public AppLockController(Context context) {
            this.context = context;
            prefs = DeviceUtils.getPrefs(context);
            relockedPackages = new Hashtable<>();
            // Fired when the lock screen is passed. Setting lastPackage stops the same package
            // from being locked again on the next ticks.
            passedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context localContext, Intent receivedIntent) {
                    lastPackage = receivedIntent.getStringExtra("package_app_to_lock");
                    boolean relockPolicyEnabled = SafePreferences.getBoolean(prefs, "key_app_lock_relock_policy", false);
                    if (relockPolicyEnabled) {
                        // The delay is minutes times 60000; for example, a timeout of 5 gives
                        // 300000 ms. new Handler() binds to the main looper, because a receiver
                        // registered without a handler runs on the main thread.
                        RelockTask relockTask = new RelockTask(lastPackage);
                        relockedPackages.put(lastPackage, lastPackage);
                        // timeout is stored in minutes
                        new Handler().postDelayed(relockTask, SafePreferences.getInt(prefs, "key_app_lock_timeout", 1) * 60 * 1000);
                    }
                }
            };
            IntentFilter filter = new IntentFilter("smarttool.phonecleaner.phoneoptimizer.applock.applicationpassedtest");
            registerAppReceiver(context, passedReceiver, filter);
        }

        /**
         * Reads the per-package fake message flag and passes it on; the decision to lock was
         * already made in onForegroundPackage.
         */
        private void lockIfNeeded(final String packageName) {
            boolean isFakeMessageEnabled = lockManager.isFakeMessageEnabled(packageName);
            showLockScreen(packageName, isFakeMessageEnabled);
        }

        private void showLockScreen(String packageToLock, boolean isFakeMessageEnabled) {
            // Only type 1, the default, opens LockScreenActivity; any other value shows nothing.
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            int lockScreenType = SafePreferences.getInt(prefs, "key_app_lock_type", 1);
            if (lockScreenType == 1) {
                Intent intent = new Intent(MasterCleanerService.this, LockScreenActivity.class);
                intent.putExtra("package_app_to_lock", packageToLock);
                intent.putExtra("is_fake_message_enable", isFakeMessageEnabled);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        /**
         * Called from the Timer thread about every 50 ms. For example, opening locked app A shows
         * the lock and sets lastPackage to A; later ticks for A are skipped. The lock screen
         * belongs to this app, so it is ignored, and going home and back to A locks A again unless
         * it is exempt.
         */
        @Override
        public void onForegroundPackage(String packageName) {
            synchronized (this) {
                if (!packageName.equals(lastPackage) && !packageName.equals(context.getPackageName())) {

                    if (SafePreferences.getBoolean(prefs, "key_app_lock_relock_policy", false)
                            && relockedPackages.containsKey(packageName)) {
                        // Returns before lastPackage is updated, so an exempt package is checked
                        // again on every tick until it leaves the front.
                        return;
                    }

                    if (SafePreferences.getString(prefs, "key_app_lock_password", null) != null && lockManager.isLocked(packageName)) {
                        // With no overlay permission on M and later, nothing is shown, yet
                        // lastPackage is still set below. The package is therefore not retried
                        // until another app comes to the front.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                        } else {
                            lockIfNeeded(packageName);
                        }
                    }
                    this.lastPackage = packageName;
                }
            }

        }
    }
}
