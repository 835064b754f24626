/*
 * Lists installed apps in two tabs, user and system, with names, versions, install and update
 * dates and sizes. A background AppLoadTask calls loadInstalledApps, which splits packages by the
 * system flag, sorts each list by name and asks loadAppSize for each app's sizes. When the task
 * ends on the UI thread, a new AppPagerAdapter hands the two lists to fragments and setupTabs
 * links the tab bar to the pager. A receiver for package add and remove events runs the whole load
 * again. Before Android O, sizes arrive in callbacks that are counted through processedCount
 * against totalPackages; from O on they are read at once when usage access is granted.
 */
package com.alterel.supercleaner.view.activity;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.flyco.tablayout.SegmentTabLayout;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.AdsManager;
import app.util.DeviceUtils;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import app.base.BaseToolbarActivity;

import com.flyco.tablayout.listener.OnTabSelectListener;

import app.model.AppInfo;

import ui.fragment.AppManagerFragment;

public class AppManagerActivity extends BaseToolbarActivity {
    /**
     * Most recent load task; it is replaced on every reload and checked in onDestroy.
     */
    private AppLoadTask loadTask;
    /**
     * Filled by loadInstalledApps on the background thread and read by the pager adapter after the
     * task finishes; each load makes new lists rather than clearing the old ones.
     */
    private ArrayList<AppInfo> systemApps;
    private SegmentTabLayout tabLayout;
    private String[] tabTitles;

    private PackageManager packageManager;
    /**
     * Number of size callbacks received in the current load; it is incremented from callback
     * threads under the activity lock and reset at the start of each load and in onDestroy.
     */
    private int processedCount = 0;
    /**
     * Number of size callbacks expected before the completion broadcast is sent.
     */
    private int totalPackages;
    /**
     * Counts the adapters created, so that each adapter gets its own block of fragment ids.
     */
    private int pagerLoads;

    private ArrayList<AppInfo> userApps;
    private ViewPager viewPager;
    /**
     * Registered in initViews for package add and remove events and unregistered in onDestroy.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppManagerActivity.this.reloadApps();
        }
    };

    /**
     * Fills the four size fields of appInfo. Before Android O the values come later, on a
     * callback. From O on they are read before the method returns, but only if usage access is
     * granted; otherwise the sizes are left unset.
     */
    private void loadAppSize(Context context, final AppInfo appInfo) {
        String packageName = appInfo.getPackageName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android O, package sizes are read through the hidden getPackageSizeInfo API
            try {
                // A null context falls back to the application context.
                if (context == null) {
                    context = MasterCleanerApplication.getAppContext();
                }
                final PackageManager packageManager = context.getPackageManager();
                // getPackageSizeInfo is not in the public API, so it is looked up by reflection;
                // any failure here is printed, the app keeps no sizes and no callback arrives for
                // it.
                Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                        // The counter advances on every callback, including ones reporting
                        // failure, one callback at a time. Otherwise the final broadcast could
                        // never fire.
                        int processed;
                        synchronized (AppManagerActivity.this) {
                            processed = ++AppManagerActivity.this.processedCount;
                        }
                        // Internal and external parts are summed, and the total leaves cache out,
                        // so code 10 MB, data 5 MB and cache 2 MB give a total of 15 MB.
                        long cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
                        long dataSize = packageStats.dataSize + packageStats.externalDataSize;
                        long codeSize = packageStats.codeSize + packageStats.externalCodeSize;
                        appInfo.setTotalSize(dataSize + codeSize);
                        appInfo.setAppSize(codeSize);
                        appInfo.setDataSize(dataSize);
                        appInfo.setCacheSize(cacheSize);
                        // Sent once, when the count reaches the expected number, e.g. after the
                        // 120th callback when totalPackages is 120.
                        if (processed == AppManagerActivity.this.totalPackages) {
                            DeviceUtils.sendBroadcastAction(AppManagerActivity.this, "smarttool.phonecleaner.phoneoptimizeronGetStatsCompleted");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (DeviceUtils.hasUsageStatsPermission(this)) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            // Each volume is queried in turn; a later volume that answers overwrites the sizes set
            // by an earlier one.
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            UserHandle myUserHandle = android.os.Process.myUserHandle();
            for (StorageVolume storageVolume : storageVolumes) {
                String uuid = storageVolume.getUuid();
                UUID volumeUuid;
                try {
                    // A volume with no UUID string, or with one that is not a valid UUID, is
                    // queried as the default internal volume.
                    volumeUuid = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
                } catch (IllegalArgumentException e) {
                    volumeUuid = StorageManager.UUID_DEFAULT;
                }
                try {
                    // A failure for one volume is printed and leaves the sizes from any earlier
                    // volume in place.
                    StorageStats queryStatsForPackage = storageStatsManager.queryStatsForPackage(volumeUuid, appInfo.getPackageName(), myUserHandle);
                    appInfo.setAppSize(queryStatsForPackage.getAppBytes());
                    appInfo.setDataSize(queryStatsForPackage.getDataBytes());
                    appInfo.setCacheSize(queryStatsForPackage.getCacheBytes());
                    // The total counts app and data bytes but not cache, the same as in the pre-O
                    // branch.
                    appInfo.setTotalSize(appInfo.getAppSize() + appInfo.getDataSize());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isSystemApp(ApplicationInfo applicationInfo) {
        // Updated system apps keep FLAG_SYSTEM and so stay in the system tab.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Case-insensitive order by app name, so "apple" sorts before "Banana".
     */
    private static int compareUserApps(AppInfo appInfo, AppInfo appInfo2) {
        return appInfo.getAppName().compareToIgnoreCase(appInfo2.getAppName());
    }

    /**
     * The same case-insensitive name order, used for the system list.
     */
    private static int compareSystemApps(AppInfo appInfo, AppInfo appInfo2) {
        return appInfo.getAppName().compareToIgnoreCase(appInfo2.getAppName());
    }

    /**
     * Links the tab bar and the pager both ways: picking a tab moves the pager, and swiping the
     * pager selects the tab. It runs after each load on the fresh adapter and returns to the first
     * tab.
     */
    private void setupTabs() {
        this.tabLayout.setTabData(this.tabTitles);
        this.tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                AppManagerActivity.this.viewPager.setCurrentItem(position);
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                AppManagerActivity.this.tabLayout.setCurrentTab(position);
            }
        });
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Called after every load so that the pager shows the lists just built.
     */
    private void setupPager(ViewPager viewPager) {
        AppPagerAdapter appPagerAdapter = new AppPagerAdapter(getSupportFragmentManager());
        appPagerAdapter.setContext(this);
        viewPager.setAdapter(appPagerAdapter);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_app_manager;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_manager;
    }

    @Override
    public void initViews() {
        AdsManager.getInstance(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Set when the screen was opened from a notification; it skips the full-screen ad here
            // and sends back presses to ThankYouActivity.
            this.showThankYou = extras.getBoolean("request_feature_from_notification");
        }
        this.packageManager = getPackageManager();
        // From Android O, sizes need usage access, so a dialog that cannot be cancelled offers to
        // open the setting. Loading starts anyway, and apps loaded before access is granted have
        // no sizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !DeviceUtils.hasUsageStatsPermission(getApplicationContext())) {
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setCancelable(false);
            customDialog.setTitleVisible(true);
            customDialog.setTitleResId(R.string.app_manager);
            customDialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
            customDialog.addContentView(getLayoutInflater().inflate(R.layout.view_battery_master_guide, null));
            customDialog.setRightButtonText(R.string.grant_permission);
            customDialog.setButtonCallback(new DialogButtonCallback() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    DeviceUtils.requestUsageAccess(AppManagerActivity.this);
                }
            });
            customDialog.show();
        }
        this.loadTask = new AppLoadTask();
        this.loadTask.execute();
        // Package events carry a package: URI, so the data scheme must be added or the filter
        // would match none of them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, intentFilter);
        // Tab order matches the adapter positions: user apps at 0, system apps at 1.
        this.tabTitles = new String[]{getString(R.string.app_manager_user_app), getString(R.string.app_manager_system_app)};
        DeviceUtils.recordFeatureUse(this);
        if (!this.showThankYou) {
            AdsManager.getInstance(this).showAdsFull(this);
        }
    }

    @Override
    public void initData() {
        this.tabLayout = (SegmentTabLayout) findViewById(R.id.my_tab_app_manager_mode);
        this.viewPager = (ViewPager) findViewById(R.id.my_viewpager_app_manager_mode);
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back leads to the thank-you screen and closes this one.
        if (this.showThankYou) {
            startActivity(new Intent(this, ThankYouActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The latest load task is tracked here, and it is cancelled only while still running.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        unregisterReceiver(this.packageReceiver);
        this.processedCount = 0;
    }

    /**
     * Runs on the AppLoadTask's background thread. It builds fresh user and system lists from
     * every installed application except this app itself and starts a size lookup for each one.
     */
    public void loadInstalledApps() {
        this.userApps = new ArrayList<>();
        this.systemApps = new ArrayList<>();
        List<ApplicationInfo> installedApplications = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        // One less than the list size because this app's own package is skipped and gets no size
        // callback; e.g. 121 installed apps expect 120 callbacks.
        this.totalPackages = installedApplications.size() - 1;
        // Zeroed before any lookup starts, so callbacks from this load count up from one.
        this.processedCount = 0;
        for (ApplicationInfo applicationInfo : installedApplications) {
            if (!applicationInfo.packageName.equalsIgnoreCase(getPackageName())) {
                String label = this.packageManager.getApplicationLabel(applicationInfo).toString();
                String version = "";
                long installTime;
                long updateTime;
                try {
                    PackageInfo packageInfo = this.packageManager.getPackageInfo(applicationInfo.packageName, 0);
                    version = packageInfo.versionName;
                    installTime = packageInfo.firstInstallTime;
                    updateTime = packageInfo.lastUpdateTime;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // -1 marks package info that could not be found, so no dates are set below.
                    updateTime = -1;
                    installTime = -1;
                }
                final AppInfo appInfo = new AppInfo(applicationInfo.packageName);
                // An empty label or version leaves AppInfo's own default in place.
                if (!TextUtils.isEmpty(label)) {
                    appInfo.setAppName(label);
                }
                if (!TextUtils.isEmpty(version)) {
                    appInfo.setVersion(version);
                }
                if (installTime != -1) {
                    // Dates use a month/day/year pattern in the app's chosen locale.
                    appInfo.setInstallDate(new SimpleDateFormat("MM/dd/yyyy", DeviceUtils.getAppLocale(this)).format(new Date(installTime)));
                }
                if (updateTime != -1) {
                    appInfo.setUpdateDate(new SimpleDateFormat("MM/dd/yyyy", DeviceUtils.getAppLocale(this)).format(new Date(updateTime)));
                }
                loadAppSize(this, appInfo);
                if (isSystemApp(applicationInfo)) {
                    this.systemApps.add(appInfo);
                } else {
                    this.userApps.add(appInfo);
                }
            }
        }
        // Sorting happens after all apps are added; pre-O size callbacks may still arrive later
        // and update entries in place.
        Collections.sort(this.userApps, (first, second) -> compareUserApps(first, second));
        Collections.sort(this.systemApps, (first, second) -> compareSystemApps(first, second));
    }

    /**
     * Called by the package receiver; it starts a full new load, which also builds a new pager
     * adapter when done.
     */
    public void reloadApps() {
        this.loadTask = new AppLoadTask();
        this.loadTask.execute();
    }

    /**
     * onPreExecute shows the progress bar and doInBackground builds the lists. Then onPostExecute,
     * on the UI thread, hides the bar, installs a new adapter and shows the tabs.
     */
    private class AppLoadTask extends AsyncTask<Void, Void, String> {
        ProgressBar progressBar;

        public AppLoadTask() {
            // Looked up when the task is built; a null bar is skipped in both UI callbacks.
            this.progressBar = (ProgressBar) AppManagerActivity.this.findViewById(R.id.progress_bar);
        }

        @Override
        protected String doInBackground(Void... voids) {
            AppManagerActivity.this.loadInstalledApps();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }
            AppManagerActivity.this.setupPager(AppManagerActivity.this.viewPager);
            // The tabs stay hidden if the tab layout was not found.
            if (AppManagerActivity.this.tabLayout != null) {
                AppManagerActivity.this.tabLayout.setVisibility(View.VISIBLE);
                AppManagerActivity.this.setupTabs();
            }
        }

        @Override
        protected void onPreExecute() {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    class AppPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        // New ids for each load, so the pager makes fragments with the new lists instead of
        // re-attaching the previous load's ones.
        private final long firstId = 2L * ++pagerLoads;

        public AppPagerAdapter(FragmentManager fragmentManager) {
            // Flag 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
            // page on screen is resumed.
            super(fragmentManager, 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is user apps and 1 is system apps, matching tabTitles; any other position
            // gives null, though getCount limits the pager to these two.
            if (position == 0) {
                return new AppManagerFragment(AppManagerFragment.AppType.USER, AppManagerActivity.this.userApps);
            }
            if (position != 1) {
                return null;
            }
            return new AppManagerFragment(AppManagerFragment.AppType.SYSTEM, AppManagerActivity.this.systemApps);
        }

        @Override
        public long getItemId(int position) {
            // With firstId from the field, the first adapter gives ids 2 and 3 and the second
            // gives 4 and 5, so ids never repeat within this activity.
            return firstId + position;
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }
}
