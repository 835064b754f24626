/*
 * Runs a one-shot cooling pass that asks the system to kill the background processes of other apps
 * while an animation plays. initViews gets the ActivityManager, the PackageManager and the ignore
 * list, and initData starts the ripple animation and a ProcessKillTask. On its worker thread the
 * task first gathers and kills running processes, then builds a capped list of installed packages
 * and kills those one by one. It publishes each package name so the main thread can show it. Names
 * on the ignore list are skipped in both kill passes, and onPostExecute replaces the scanning view
 * with a success state.
 */
package com.alterel.supercleaner.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.ui.MyTextView;

import java.util.ArrayList;
import java.util.List;

import app.model.IgnoreItem;
import processes.ProcessRegistry;
import processinfo.ProcessEntry;
import whitelist.WhiteListManager;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.AdsManager;
import app.util.DeviceUtils;

import app.base.BaseToolbarActivity;

public class CPUCoolerActivity extends BaseToolbarActivity {
    private ActivityManager activityManager;
    private LottieAnimationView cpuAnimation;
    private ImageView rippleView;
    private LottieAnimationView successAnimation;
    private MyTextView boostedText;
    private MyTextView scanningText;
    /**
     * Holds up to 81 package names built by collectInstalledPackages; killPackages handles only
     * the first 61 of them.
     */
    private ArrayList<String> packagesToKill;
    /**
     * Filled by collectRunningProcesses; what the names refer to depends on the Android version.
     */
    private ArrayList<String> runningProcessNames;
    private boolean scanFinished;
    /**
     * Kept so that killPackages, running inside the task, can publish progress through it.
     */
    private ProcessKillTask killTask;
    private PackageManager packageManager;
    /**
     * Loaded once in initViews and compared case-insensitively against package and process names.
     */
    private ArrayList<IgnoreItem> whitelist;
    private WhiteListManager whitelistLoader;


    /**
     * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the
     * main thread, so all view changes happen in the latter two.
     */
    private class ProcessKillTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Order matters. collectRunningProcesses also kills the non-whitelisted running
            // processes. The installed-package list is then built and killed, whitelist aside.
            CPUCoolerActivity.this.collectRunningProcesses();
            CPUCoolerActivity.this.collectInstalledPackages();
            CPUCoolerActivity.this.killPackages();
            return null;
        }

        /**
         * publishProgress is protected in AsyncTask, so this wrapper lets the outer activity
         * report a name from within doInBackground.
         */
        public void publishScannedApp(String app) {
            publishProgress(app);
        }

        @Override
        protected void onPostExecute(String result) {
            Animation zoomOut = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_object_zoom_out);
            Animation rippleZoomOut = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_object_zoom_out);
            CPUCoolerActivity.this.cpuAnimation.cancelAnimation();
            CPUCoolerActivity.this.cpuAnimation.startAnimation(zoomOut);
            CPUCoolerActivity.this.rippleView.clearAnimation();
            CPUCoolerActivity.this.rippleView.startAnimation(rippleZoomOut);
            CPUCoolerActivity.this.successAnimation.setVisibility(View.VISIBLE);
            CPUCoolerActivity.this.boostedText.setVisibility(View.VISIBLE);
            CPUCoolerActivity.this.boostedText.setText(CPUCoolerActivity.this.getString(R.string.optimize_phone_cooled));
            CPUCoolerActivity.this.scanningText.setVisibility(View.GONE);
            // Set only after the whole pass has finished and the success state is showing.
            CPUCoolerActivity.this.scanFinished = true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (CPUCoolerActivity.this.scanningText.getVisibility() != View.VISIBLE) {
                CPUCoolerActivity.this.scanningText.setVisibility(View.VISIBLE);
            }
            // Puts the package name into the scanning format string, using the app's chosen
            // locale.
            CPUCoolerActivity.this.scanningText.setText(String.format(DeviceUtils.getAppLocale(CPUCoolerActivity.this), CPUCoolerActivity.this.getString(R.string.optimize_battery_scanning_application), values[0]));
        }
    }

    /**
     * Visits indices 0 through 60 at most, which is 61 names. With a 100 ms pause after each one,
     * the pass takes up to about 6.1 seconds and each name stays on screen for about 100 ms. It
     * runs on the worker thread, so the pause does not block the UI.
     */
    private void killPackages() {
        int i = 0;
        while (i < this.packagesToKill.size() && i <= 60) {
            String packageName = this.packagesToKill.get(i);
            this.killTask.publishScannedApp(packageName);
            // Ignored packages are named but not killed. Failures are caught per package so one
            // bad name does not end the loop.
            if (!isWhitelisted(packageName)) {
                try {
                    this.activityManager.killBackgroundProcesses(packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // An interrupt is only logged, and the loop goes on to the next package.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
        }
    }

    private void startRippleAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_circle_outer_zoom_in);
        this.rippleView.setAnimation(animation);
    }

    /**
     * The first pass takes user apps other than this one. Because the size check comes before the
     * add, the list stops at 81 entries rather than 80.
     */
    private void collectInstalledPackages() {
        this.packagesToKill = new ArrayList<>();
        String thisPackageName = getApplicationContext().getPackageName();
        List<ApplicationInfo> applicationInfoList = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        int size = 0;
        for (ApplicationInfo info : applicationInfoList) {
            if (size <= 80) {
                if (!(info.packageName.equalsIgnoreCase(thisPackageName) || DeviceUtils.isSystemApp(info))) {
                    this.packagesToKill.add(info.packageName);
                    size++;
                }
            }
        }
        // top up with system apps when too few user apps were found
        if (this.packagesToKill.size() < 80) {
            // Any package but this app and those already taken is added here. Example: 30 user
            // apps, then this pass adds until size reaches 81.
            for (ApplicationInfo info : applicationInfoList) {
                if (size <= 80) {
                    if (!info.packageName.equalsIgnoreCase(thisPackageName) && !this.packagesToKill.contains(info.packageName)) {
                        this.packagesToKill.add(info.packageName);
                        size++;
                    }
                }
            }
        }
    }

    /**
     * Chooses a source by Android version: below 5.0, the running app processes; 5.0 to 6.0, the
     * entries from ProcessRegistry; 7.0 and 7.1, the processes hosting running services; 8.0 and
     * later, every installed package except this app. All gathered names are then passed to
     * killUnprotectedProcesses.
     */
    private void collectRunningProcesses() {
        this.runningProcessNames = new ArrayList<>();
        String thisPackage = getApplicationContext().getPackageName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.RunningAppProcessInfo process : this.activityManager.getRunningAppProcesses()) {
                if (!process.processName.equals(thisPackage)) {
                    this.runningProcessNames.add(process.processName);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            for (ProcessEntry taskInfo : ProcessRegistry.getAll()) {
                if (!taskInfo.processName.equals(thisPackage)) {
                    this.runningProcessNames.add(taskInfo.processName);
                }
            }
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
                List<ApplicationInfo> applicationInfoList = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo info : applicationInfoList) {
                    if (!info.packageName.equalsIgnoreCase(getPackageName())) {
                        this.runningProcessNames.add(info.packageName);
                    }
                }
            } else {
                String lastProcessName = "";
                // A name is added only when it differs from the previous service's process, so
                // only adjacent repeats are dropped: services in processes A, A, B, A give A, B,
                // A.
                for (ActivityManager.RunningServiceInfo runningServiceInfo : this.activityManager.getRunningServices(1000)) {
                    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(runningServiceInfo.process, runningServiceInfo.pid, null);
                    info.uid = runningServiceInfo.uid;
                    // The values 100 and 400 are the foreground and background importance
                    // constants of RunningAppProcessInfo.
                    info.importance = runningServiceInfo.foreground ? 100 : 400;
                    if (!lastProcessName.equals(runningServiceInfo.process)) {
                        lastProcessName = runningServiceInfo.process;
                        this.runningProcessNames.add(info.processName);
                    }
                }
            }
        } else {
            String lastProcessName = "";
            // The same per-service walk as the 7.1 branch, with the same rule for adjacent
            // duplicates.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : this.activityManager.getRunningServices(1000)) {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(runningServiceInfo.process, runningServiceInfo.pid, null);
                info.uid = runningServiceInfo.uid;
                info.importance = runningServiceInfo.foreground ? 100 : 400;
                if (!lastProcessName.equals(runningServiceInfo.process)) {
                    lastProcessName = runningServiceInfo.process;
                    this.runningProcessNames.add(info.processName);
                }
            }
        }
        killUnprotectedProcesses();
    }

    /**
     * A linear, case-insensitive scan; with an empty ignore list nothing is protected. It requires
     * the whitelist loaded in initViews.
     */
    private boolean isWhitelisted(String processName) {
        for (IgnoreItem item : this.whitelist) {
            if (processName.equalsIgnoreCase(item.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries every gathered name; a failure on one is logged and the loop moves on to the next.
     */
    private void killUnprotectedProcesses() {
        int i = 0;
        while (i < this.runningProcessNames.size()) {
            String processName = this.runningProcessNames.get(i);
            if (!isWhitelisted(processName)) {
                try {
                    if (this.activityManager != null) {
                        this.activityManager.killBackgroundProcesses(processName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_cpu_cooler;
    }

    @Override
    public int getTitleRes() {
        return R.string.home_btn_cpu_cooler;
    }

    /**
     * showThankYou comes from the launching intent: when it is set, the full-screen ad is skipped
     * and back leads to ThankYouActivity. The managers and ignore list loaded here are used later
     * by the task.
     */
    @Override
    public void initViews() {
        AdsManager.getInstance(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.showThankYou = extras.getBoolean("request_feature_from_notification");
        }
        this.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        this.packageManager = getPackageManager();
        this.whitelistLoader = new WhiteListManager(this);
        this.whitelist = this.whitelistLoader.getIgnoreItems();
        DeviceUtils.recordFeatureUse(this);
        if (!this.showThankYou) {
            AdsManager.getInstance(this).showAdsFull(this);
        }
    }

    /**
     * When the screen was opened from the notification, back opens ThankYouActivity and closes
     * this screen instead of returning to the previous one.
     */
    @Override
    public void onBackPressed() {
        if (this.showThankYou) {
            startActivity(new Intent(this, ThankYouActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Binds the views before starting the task, because the task's main-thread callbacks use them.
     * The task starts once per creation of this activity.
     */
    @Override
    public void initData() {
        this.boostedText = (MyTextView) findViewById(R.id.tv_boosting_boosted_phone);
        this.scanningText = (MyTextView) findViewById(R.id.tv_optimize_scanning_app);
        this.cpuAnimation = (LottieAnimationView) findViewById(R.id.animation_cpu);
        this.successAnimation = (LottieAnimationView) findViewById(R.id.animation_success);
        this.rippleView = (ImageView) findViewById(R.id.cpu_cooler_circle_outer_ripple);
        startRippleAnimation();
        this.killTask = new ProcessKillTask();
        this.killTask.execute();
    }
}
