/*
 * Runs an optimize screen that ends background processes of non-system apps, then animates the
 * icons of up to about thirty installed apps before showing a results panel. initData starts the
 * vortex spin, optionally applies power-saving settings when launched while charging, and starts
 * IconLoadTask. That task collects and kills processes, then streams icons back to the UI thread
 * one at a time. onPostExecute starts the finish sequence: the vortex zooms out, the success
 * animation shows, and when it ends animationFinished is set and the feature list slides in. The
 * back button does nothing until that flag is set.
 */
package com.alterel.supercleaner.optimize;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.ui.MyFeatureItem;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.ThankYouActivity;

import app.base.BaseToolbarActivity;
import app.util.AdsManager;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import processes.ProcessRegistry;

import processinfo.ProcessEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import controller.BluetoothController;
import controller.BrightnessController;
import controller.PowerController;
import controller.SyncController;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.model.IgnoreItem;
import whitelist.WhiteListManager;

public class NewOptimizeActivity extends BaseToolbarActivity {

    /**
     * Four areas that icons are placed into in turn; onProgressUpdate cycles containerIndex
     * through them.
     */
    private FrameLayout[] chargeBoostContainers = new FrameLayout[4];
    /**
     * Each row holds three candidate gravities for one container, and onProgressUpdate picks a
     * column at random. The row length of three is also the bound for that random pick.
     */
    private int[] gravitiesRow1 = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.LEFT};
    private int[] gravitiesRow2 = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL};
    private int[] gravitiesRow3 = {Gravity.TOP | Gravity.RIGHT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] gravitiesRow4 = {Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL};
    /**
     * Rows are indexed by container: row i gives the positions allowed in
     * chargeBoostContainers[i], so the grid must keep one row per container.
     */
    private int[][] gravityGrid = {gravitiesRow1, gravitiesRow2, gravitiesRow3, gravitiesRow4};
    /**
     * The next container to receive an icon. It wraps back to 0 after 3, so the fifth icon lands
     * in the first container again.
     */
    private int containerIndex = 0;

    private ImageView vortexImage;
    private LinearLayout viewAfterOptimize;
    private LottieAnimationView successAnimation;
    private LottieAnimationView trophyAnimation;
    private LottieAnimationView congratulationAnimation;

    private TextView scanningAppText;

    private IconLoadTask iconLoadTask;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    /**
     * Set only when the success animation ends; onBackPressed ignores the back key until then.
     */
    private boolean animationFinished;

    private boolean isCharging;
    private boolean isFastChargeFromService;

    private MyFeatureItem batteryInfoItem, junkCleanItem, monitorItem;
    private MyFeatureItem appLockItem, appManagerItem;

    private PowerController chargeManager;
    private BluetoothController bluetoothManager;
    private BrightnessController brightnessManager;
    private SyncController syncManager;

    /**
     * Filled by collectRunningProcesses and consumed right after by killProcesses, both on the
     * background thread.
     */
    private ArrayList<String> processNames;// -> process_name list app running
    private String packageName;

    private WhiteListManager whiteListManager;
    private ArrayList<IgnoreItem> whiteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before the content is built, so the strings read later use
        // that locale; "default" is the fallback when nothing is stored.
        String localeCode = SafePreferences.getString(this.prefs, "my_battery_saver_language", "default");
        DeviceUtils.setAppLanguage(this, localeCode);
        AdsManager.getInstance(this);
        DeviceUtils.recordFeatureUse(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker thread; the Thread.sleep in loadIconsInBackground
        // then throws InterruptedException, and the loop returns instead of posting icons to a
        // destroyed screen.
        if (iconLoadTask != null) {
            iconLoadTask.cancel(true);
        }
        if (this.adView != null) {
            this.adView.destroyNativeAd();
        }
        Runtime.getRuntime().gc();
    }

    private void bindViews() {
        viewAfterOptimize = findViewById(R.id.view_after_optimize);
        trophyAnimation = findViewById(R.id.animation_trophy_finish);
        congratulationAnimation = findViewById(R.id.animation_congratulation_banner);

        batteryInfoItem = findViewById(R.id.item_battery_info);
        junkCleanItem = findViewById(R.id.item_junk_clean);
        monitorItem = findViewById(R.id.item_monitor);
        appLockItem = findViewById(R.id.item_app_lock);
        appManagerItem = findViewById(R.id.item_app_manager);

        // Every shortcut starts its screen and then finishes this one, so going back from the
        // target screen does not return here.
        batteryInfoItem.setOnItemClick(this::openBatteryManager);
        junkCleanItem.setOnItemClick(this::openJunkClean);
        monitorItem.setOnItemClick(this::openAppMonitor);
        appLockItem.setOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOptimizeActivity.this.startActivity(new Intent(NewOptimizeActivity.this, AppLockActivity.class));
                NewOptimizeActivity.this.finish();
            }
        });
        appManagerItem.setOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOptimizeActivity.this.startActivity(new Intent(NewOptimizeActivity.this, AppManagerActivity.class));
                NewOptimizeActivity.this.finish();
            }
        });
    }

    private void openBatteryManager(View view) {
        startActivity(new Intent(this, BatteryManagerActivity.class));
        finish();
    }

    private void openJunkClean(View view) {
        startActivity(new Intent(this, JunkCleanActivity.class));
        finish();
    }

    private void openAppMonitor(View view) {
        startActivity(new Intent(this, AppMonitorActivity.class));
        finish();
    }

    public void slideRightIn(View view) {
        view.setVisibility(View.VISIBLE);
        // The start x-offset equals the view's own width, so the view enters from just off its
        // right edge and ends at 0. setFillAfter keeps it at the end position. If the view has not
        // been laid out yet, its width is 0 and there is no travel.
        TranslateAnimation translateAnimation = new TranslateAnimation(view.getWidth(), 0F, 0F, 0F);
        translateAnimation.setDuration(500L);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }


    @Override
    public int getContentLayout() {
        return R.layout.activity_optimize;
    }

    @Override
    public int getTitleRes() {
        return R.string.optimize_title;
    }

    @Override
    public void initViews() {
        whiteListManager = new WhiteListManager(this);
        whiteList = whiteListManager.getIgnoreItems();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        chargeManager = PowerController.getInstance(this);
        bluetoothManager = BluetoothController.getInstance(this);
        brightnessManager = BrightnessController.getInstance(this);
        syncManager = SyncController.getInstance();
        packageName = getApplicationContext().getPackageName();

        Bundle bundle = getIntent().getExtras();
        // Without extras all three flags keep their false defaults, so the full-screen ad is shown
        // and no power settings are applied.
        if (bundle != null) {
            isCharging = bundle.getBoolean("isCharging");
            showThankYou = bundle.getBoolean("request_feature_from_notification");
            isFastChargeFromService = bundle.getBoolean("isEnableFastChargeFromService");
        }

        // The full-screen ad is shown only when the screen was opened neither by the fast-charge
        // service nor from a notification.
        if (!isFastChargeFromService) {
            if (!showThankYou) {
                AdsManager.getInstance(this).showAdsFull(this);
            }
        }
    }

    @Override
    public void initData() {
        chargeBoostContainers[0] = findViewById(R.id.charge_boost_container_1);
        chargeBoostContainers[1] = findViewById(R.id.charge_boost_container_2);
        chargeBoostContainers[2] = findViewById(R.id.charge_boost_container_3);
        chargeBoostContainers[3] = findViewById(R.id.charge_boost_container_4);

        vortexImage = findViewById(R.id.vortex_img);
        // The spin starts before the icon task, so the vortex is already turning while the first
        // icons arrive.
        startVortexRotation();
        successAnimation = findViewById(R.id.animation_success);

        scanningAppText = findViewById(R.id.tv_optimize_scanning_app);

        bindViews();

        // Power-saving settings are changed only when the caller marked the launch as charging.
        if (this.isCharging) {
            applyPowerSettings();
        }

        // The task is kept in a field so onDestroy can cancel it.
        iconLoadTask = new IconLoadTask(this);
        iconLoadTask.execute();

    }


    static class AppIconEntry {
        String packageName;
        Drawable icon;

        AppIconEntry(String packageName, Drawable icon) {
            this.packageName = packageName;
            this.icon = icon;
        }
    }

    /**
     * Runs on the background thread and posts each icon through task.publishEntry, which hands it
     * to onProgressUpdate. The app's own package is skipped. The counter n is shared by both
     * passes, so the top-up pass can only add as many entries as the first pass left room for.
     */
    private void loadIconsInBackground(IconLoadTask task) {
        int iconTaskMax = 30;
        int n = 0;
        List<ApplicationInfo> appInfoList = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        List<ApplicationInfo> userApps = new ArrayList<>();
        for (ApplicationInfo info : appInfoList) {
            if (n > iconTaskMax)
                break;
            if (!info.packageName.equalsIgnoreCase(packageName)) {
                if (isUserApp(info.packageName)) {
                    userApps.add(info);
                    n++;
                }
            }
        }

        // If fewer than 30 user apps were found, the list is topped up from the other packages,
        // system ones included, until the same cap is reached.
        if (userApps.size() < iconTaskMax) {
            for (ApplicationInfo info : appInfoList) {
                if (n > iconTaskMax)
                    break;
                // contains relies on ApplicationInfo equality; the entries come from the same
                // list, so the same objects found in the first pass are skipped.
                if (!info.packageName.equalsIgnoreCase(packageName) && !userApps.contains(info)) {
                    userApps.add(info);
                    n++;
                }
            }
        }

        for (ApplicationInfo app : userApps) {
            try {
                Drawable icon = this.packageManager.getApplicationIcon(app);
                task.publishEntry(new AppIconEntry(app.packageName, icon));
                // The 100 ms pause spaces the icons out so each appear animation is visible.
                // Thirty icons take about three seconds before onPostExecute runs.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // A cancelled task stops loading icons.
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Collects candidate names in a way that depends on the API level, then kills them. Each
     * branch skips this app and anything isUserApp reports as a system app. From API 26 up, every
     * installed user package is used, whether or not it is running.
     */
    private void collectRunningProcesses() {
        int sdkInt = Build.VERSION.SDK_INT;
        processNames = new ArrayList<>();
        if (sdkInt < 21) {
            List<ActivityManager.RunningAppProcessInfo> backgroundProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proc : backgroundProcesses) {
                if (!proc.processName.equals(packageName)) {
                    if (isUserApp(proc.processName)) { // get running apps, exclude system app
                        processNames.add(proc.processName);
                    }
                }
            }
        } else if (sdkInt <= 23) {
            List<ProcessEntry> procList = ProcessRegistry.getAll();
            for (ProcessEntry procEntry : procList) {
                if (!procEntry.processName.equals(packageName)) {
                    if (isUserApp(procEntry.processName)) { // get running apps, exclude system app
                        processNames.add(procEntry.processName);
                    }
                }
            }
        } else if (sdkInt == 24 || sdkInt == 25) {
            String processNameOld = "";
            List<ActivityManager.RunningServiceInfo> serviceList = this.activityManager.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                // A RunningAppProcessInfo is built from each service record so the same name
                // checks can be applied.
                ActivityManager.RunningAppProcessInfo procInfo = new ActivityManager.RunningAppProcessInfo(serviceInfo.process, serviceInfo.pid, null);
                procInfo.uid = serviceInfo.uid;
                procInfo.importance = serviceInfo.foreground ? 100 : 400;
                if (!procInfo.processName.equalsIgnoreCase(packageName)) {
                    if (isUserApp(procInfo.processName)) {// get running apps, exclude system app
                        if (!processNameOld.equals(serviceInfo.process)) {
                            processNameOld = serviceInfo.process;
                            processNames.add(procInfo.processName);
                        }
                    }
                }
            }
        } else {
            // 128 is the same flag value as PackageManager.GET_META_DATA used in
            // loadIconsInBackground.
            List<ApplicationInfo> appInfoList = this.packageManager.getInstalledApplications(128);
            for (ApplicationInfo app : appInfoList) {
                if (!app.packageName.equalsIgnoreCase(packageName)) {
                    if (isUserApp(app.packageName)) { // installed apps, exclude system app
                        processNames.add(app.packageName);
                    }
                }
            }
        }
        killProcesses();
    }

    /**
     * Compares without regard to case against every ignore item. An empty list returns false, so
     * nothing is protected.
     */
    private boolean isInWhiteList(String packageName) {
        boolean inWhiteList = false;
        for (IgnoreItem item : this.whiteList) {
            if (packageName.equalsIgnoreCase(item.getPackageName())) {
                inWhiteList = true;
            }
        }
        return inWhiteList;
    }

    /**
     * A package counts as a user app when FLAG_SYSTEM is clear. A name the PackageManager cannot
     * resolve also returns true. This matters for process names like "pkg:service", which are not
     * package names, so they are treated as user apps.
     */
    public boolean isUserApp(String packageName) {
        try {
            ApplicationInfo appInfo = this.packageManager.getApplicationInfo(packageName, 0);
            return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    // kill background process + app on running

    private void killProcesses() {
        // Whitelisted names are skipped. Each kill is wrapped in its own try, so one failure does
        // not stop the remaining names.
        for (int i = 0; i < processNames.size(); i++) {
            String processName = processNames.get(i);
            if (isInWhiteList(processName)) {
                continue;
            }
            if (activityManager != null) {
                try {
                    activityManager.killBackgroundProcesses(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * Shows the success animation and registers the end listener. The listener is the only place
     * that sets animationFinished and reveals the results panel.
     */
    private void playSuccessAnimation() {
        successAnimation.setVisibility(View.VISIBLE);
        successAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationFinished = true;
                successAnimation.setVisibility(View.GONE);
                showFinishedViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * The three result views are made visible and the ads set up before the panel slides in from
     * the right.
     */
    private void showFinishedViews() {
        viewAfterOptimize.setVisibility(View.VISIBLE);
        trophyAnimation.setVisibility(View.VISIBLE);
        congratulationAnimation.setVisibility(View.VISIBLE);
        setupAds();
        slideRightIn(viewAfterOptimize);
    }

    /**
     * The vortex zoom-out starts at once, and the success animation follows 500 ms later on the
     * main thread's Handler.
     */
    private void startFinishAnimation() {
        resetVortexAnimation();
        new Handler().postDelayed(this::playSuccessAnimation, 500);
    }

    private void startVortexRotation() {
        RotateAnimation rotateAnimation = DeviceUtils.createRotateAnimation(this, 0, 1000);
        vortexImage.setAnimation(rotateAnimation);
    }

    private void resetVortexAnimation() {
        // Clearing first stops the endless rotation, so the zoom-out replaces it rather than
        // joining it.
        vortexImage.clearAnimation();
        Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);
        vortexImage.setAnimation(zoomOutAnimation);
    }

    private void applyPowerSettings() { // charging screen - setup save power
        // Auto-sync is turned off unless the user disabled this option; a missing preference
        // counts as enabled.
        boolean autoSyncOff = SafePreferences.getBoolean(this.prefs, "disable_auto_sync", true);
        if (autoSyncOff) {
            syncManager.setSyncEnabled(false);
        }
        boolean isPermission = DeviceUtils.hasBluetoothConnectPermission(this.context);
        // When no Bluetooth preference is stored, the default follows whether the connect
        // permission is granted. The permission is checked again before acting, so a stored true
        // without the permission leaves Bluetooth unchanged.
        boolean bluetoothOff = SafePreferences.getBoolean(this.prefs, "turn_off_bluetooth", isPermission);
        if (bluetoothOff && DeviceUtils.hasBluetoothConnectPermission(this.context)) {
            bluetoothManager.setBluetoothEnabled(false, false);
        }
        // Brightness reduction also defaults to on when the preference is missing.
        boolean isDecreaseBrightness = SafePreferences.getBoolean(this.prefs, "reduce_brightness", true);
        if (isDecreaseBrightness) {
            brightnessManager.setBrightnessMode(0);
            brightnessManager.setBrightnessLevel(0, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses before the animation finishes are swallowed. After that, launches from a
        // notification or from the fast-charge service go to the thank-you screen. If the normal
        // back handling throws, the screen is finished instead.
        if (animationFinished) {
            if (showThankYou || isFastChargeFromService) {
                startActivity(new Intent(this, ThankYouActivity.class));
                finish();
                return;
            }
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }


    /**
     * Holds the activity only weakly, but as an inner class it still reaches outer members such as
     * scanningAppText and prefs directly. Progress values are icon entries, and there is no
     * result.
     */
    private class IconLoadTask extends AsyncTask<Void, AppIconEntry, Void> {
        private WeakReference<NewOptimizeActivity> activityRef;


        private IconLoadTask(NewOptimizeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Processes are killed before icons are loaded, so the icon animation runs after the
            // kills on the same thread.
            collectRunningProcesses();
            loadIconsInBackground(this);
            return null;
        }

        /**
         * Exposes the protected publishProgress so loadIconsInBackground, an outer-class method,
         * can push entries to the UI thread.
         */
        public void publishEntry(AppIconEntry entry) {
            publishProgress(entry);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The finish sequence runs only while the weak reference still resolves.
            NewOptimizeActivity activity = activityRef.get();
            if (activity != null) {
                scanningAppText.setVisibility(View.GONE);
                startFinishAnimation();
                // Records when optimization finished and broadcasts a custom action so other
                // components can react.
                SafePreferences.putLong(prefs, "key_time_optimized_battery", System.currentTimeMillis());
                Intent intent = new Intent();
                intent.setAction("smarttool.phonecleaner.phoneoptimizer.action_optimized_battery");
                sendBroadcast(intent);
            }
        }

        @Override
        protected void onProgressUpdate(AppIconEntry... entries) {
            // Picks one of three columns, 0 to 2, in the current container's gravity row. Example:
            // containerIndex 2 with pick 1 places the icon at RIGHT | CENTER_VERTICAL.
            int randomGravityToShow = new Random().nextInt(gravitiesRow1.length); //[0, length-1] <--> random from one of the three positions
            int size = (int) getResources().getDimension(R.dimen.item_new_optimize_width_height);
            // WRAP_CONTENT is overridden right away by the fixed square size from the dimension
            // resource.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.height = size;
            params.width = size;
            params.gravity = gravityGrid[containerIndex][randomGravityToShow];
            Animation appearAnimation;
            // Each container has its own appear animation, chosen by the index before it advances.
            if (containerIndex == 0) {
                appearAnimation = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_1);
            } else if (containerIndex == 1) {
                appearAnimation = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_2);
            } else if (containerIndex == 2) {
                appearAnimation = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_3);
            } else if (containerIndex == 3) {
                appearAnimation = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_4);
            } else {
                appearAnimation = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_0);
            }
            // A new ImageView is added for every icon and hidden when its animation ends, so the
            // containers hold every icon added so far.
            final ImageView imageApp = new ImageView(NewOptimizeActivity.this);
            chargeBoostContainers[containerIndex].addView(imageApp, params);
            // The index advances right after the add and wraps at the array length, keeping it
            // valid for the next call.
            containerIndex++;
            if (containerIndex >= chargeBoostContainers.length) {
                containerIndex = 0;
            }
            imageApp.setImageDrawable(entries[0].icon);
            imageApp.startAnimation(appearAnimation);
            scanningAppText.setVisibility(View.VISIBLE);
            // The scanning text shows the package name of the icon being animated, formatted in
            // the app's locale.
            scanningAppText.setText(String.format(DeviceUtils.getAppLocale(NewOptimizeActivity.this),
                    getString(R.string.optimize_battery_scanning_application), entries[0].packageName));
            appearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageApp.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            super.onProgressUpdate(entries);
        }

    }

}
