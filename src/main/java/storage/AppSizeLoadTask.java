/*
 * Runs a background task that collects every installed app except system apps and this app itself,
 * and fills in name, version, install and update dates, and cache and storage sizes for each one.
 * The listener sees onLoadStarted first. It then gets onAppLoaded once per entry as the entry is
 * built, and finally onLoadFinished with the sorted list. Android delivers these callbacks on the
 * main thread. doInBackground must set packageManager before loadInstalledApps runs, because that
 * method reads the field without checking it. The apps list is shared by the background work and
 * the final callback.
 */
package storage;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.alterel.supercleaner.MasterCleanerApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import listener.AppSizeListener;

import app.model.AppInfo;

import app.util.DeviceUtils;

import app.manager.CacheManager;

public class AppSizeLoadTask extends AsyncTask<Void, AppInfo, Void> {

    /**
     * Held weakly so the task does not keep the context alive; if the context is gone, nothing is
     * loaded and the listener receives an empty list.
     */
    private WeakReference<Context> contextRef;
    /**
     * Filled and sorted on the background thread, then handed as a whole to onLoadFinished.
     */
    private ArrayList<AppInfo> apps;
    private AppSizeListener listener;
    /**
     * Null until doInBackground assigns it from the context.
     */
    private PackageManager packageManager;

    public AppSizeLoadTask(Context context, AppSizeListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
        apps = new ArrayList<>();
    }

    /**
     * Below Android O, calls the hidden getPackageSizeInfo through reflection and blocks until its
     * observer reports. On O and later, sizes are read only when usage-stats permission is
     * granted, and every storage volume is queried in turn. Any failure is logged, and the entry
     * keeps whatever sizes it already had.
     */
    private void loadStorageSize(Context context, final AppInfo entry) {
        String packageName = entry.getPackageName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                final Context c = context != null ? context :
                        MasterCleanerApplication.getInstance();
                PackageManager packageManager = c.getPackageManager();
                Method mGetPackageSizeInfo = packageManager.getClass().getMethod(
                        "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                // Sizes are set only inside the observer callback, which is awaited so the entry
                // is published with them.
                final CountDownLatch sized = new CountDownLatch(1);
                mGetPackageSizeInfo.invoke(packageManager, packageName,
                        new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats,
                                                            boolean succeeded) {
                                try {
                                    // Each size adds the internal and external parts, e.g.
                                    // cacheSize 10 plus externalCacheSize 5 gives 15.
                                    long cacheSize = pStats.cacheSize
                                            + pStats.externalCacheSize;
                                    long dataSize = pStats.dataSize
                                            + pStats.externalDataSize;
                                    long codeSize = pStats.codeSize
                                            + pStats.externalCodeSize;
                                    entry.setAppSize(codeSize);
                                    entry.setDataSize(dataSize);
                                    entry.setCacheSize(cacheSize);
                                    entry.setTotalSize(cacheSize + dataSize + codeSize);
                                } finally {
                                    // Counting down in finally releases the waiting thread even if
                                    // reading the stats throws.
                                    sized.countDown();
                                }
                            }
                        });
                // Blocks this background thread until the observer has set the sizes.
                sized.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (DeviceUtils.hasUsageStatsPermission(context)) {
                StorageStatsManager ss = (StorageStatsManager)context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = sm.getStorageVolumes();

                UserHandle user = Process.myUserHandle();
                for (StorageVolume v : volumes) {
                    StorageStats stats = null;
                    try {
                        String uuidStr = v.getUuid();
                        UUID uuid;
                        try {
                            // A volume with no UUID, or one that does not parse, is queried as the
                            // default storage volume.
                            uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        } catch (IllegalArgumentException e) {
                            uuid = StorageManager.UUID_DEFAULT;
                        }
                        // Each volume overwrites the sizes set by the previous one, so the last
                        // volume that answers without an exception supplies the final values.
                        stats = ss.queryStatsForPackage(uuid, entry.getPackageName(), user);
                        entry.setAppSize(stats.getAppBytes());
                        entry.setDataSize(stats.getDataBytes());
                        entry.setCacheSize(stats.getCacheBytes());
                        entry.setTotalSize(stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds one AppInfo per eligible installed app, publishes it, and sorts the list after the
     * loop. Storage sizes are loaded synchronously for each app, so the loop takes as long as all
     * the size queries together.
     */
    public void loadInstalledApps() {
        final Context context = contextRef.get();
        if (context != null) {
            // Requires packageManager to be set already.
            List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : installedApps) {
                if (DeviceUtils.isSystemApp(appInfo)) {
                    continue;
                }
                // Skips this app's own package, compared case-insensitively.
                if (appInfo.packageName.equalsIgnoreCase(context.getApplicationContext().getPackageName())) {
                    continue;
                }
                String label = packageManager.getApplicationLabel(appInfo).toString();
                String versionName = "";
                // -1 marks a time that could not be read; the matching date is then left unset.
                long firstInstallTime = -1;
                long lastUpdateTime = -1;
                try {
                    label = packageManager.getApplicationLabel(appInfo).toString();
                    PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                    versionName = packageInfo.versionName;
                    firstInstallTime = packageInfo.firstInstallTime;
                    lastUpdateTime = packageInfo.lastUpdateTime;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final AppInfo entry = new AppInfo(appInfo.packageName);
                if (!TextUtils.isEmpty(label))
                    entry.setAppName(label);
                if (!TextUtils.isEmpty(versionName))
                    entry.setVersion(versionName);
                if (firstInstallTime != -1) {
                    // Formats the time in milliseconds as month/day/year in the app's locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", DeviceUtils.getAppLocale(context));
                    entry.setInstallDate(dateFormat.format(new Date(firstInstallTime)));
                }
                if (lastUpdateTime != -1) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", DeviceUtils.getAppLocale(context));
                    entry.setUpdateDate(dateFormat.format(new Date(lastUpdateTime)));
                }
                // Stored with setSize; the separate cache size from loadStorageSize goes through
                // setCacheSize.
                long cacheSize = CacheManager.getInstance().getCacheSize(context, entry.getPackageName());
                entry.setSize(cacheSize);
                loadStorageSize(context, entry);
                apps.add(entry);
                // Entries reach onAppLoaded in the order the package manager lists them, not in
                // sorted order.
                publishProgress(entry);
            }
            // Sorted only after all progress is published, so only the final list follows
            // AppInfo's ordering.
            Collections.sort(apps);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If the context is already cleared, packageManager stays null and loadInstalledApps
        // returns without touching it.
        Context context = contextRef.get();
        if (context != null) {
            packageManager = context.getPackageManager();
        }

        loadInstalledApps();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onLoadFinished(apps);
    }

    @Override
    protected void onProgressUpdate(AppInfo... values) {
        super.onProgressUpdate(values);
        // Only values[0] is read, because each publishProgress call passes a single entry.
        listener.onAppLoaded(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onLoadStarted();
    }
}
