/*
 * Collects the cache size of each installed app and delivers the results to the listener as one
 * collapsed group. doInBackground records each package's label and then queries the package.
 * Before Android O the query uses getPackageSizeInfo through reflection, and results arrive later
 * in CacheStatsObserver. From O onward it runs synchronously through StorageStatsManager. Both
 * paths share mCompletedCount, cacheItems and totalCacheSize, and the path that brings the count
 * up to mTotalCount builds the group and calls onScanFinished.
 */
package app.clean;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.alterel.supercleaner.MasterCleanerApplication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import smarttool.phonecleaner.phoneoptimizer.R;

import scan.ScanListener;
import junk.JunkItem;

public class SystemCacheTask extends AsyncTask<Void, Void, Void> {

    /**
     * Raised once per package on either path; the group is emitted when it equals mTotalCount.
     */
    private int mCompletedCount; // 记录完成扫描的应用数量
    private int mTotalCount; // 记录需要扫描的应用总数
    private ScanListener listener;
    /**
     * Sum in bytes of the positive item sizes, later stored as the group's size.
     */
    private long totalCacheSize = 0;
    private ArrayList<JunkItem> cacheItems;
    /**
     * Maps each package name to its display label, so both result paths can label their items.
     */
    private HashMap<String, String> packageLabels;

    /**
     * listener is dereferenced without a null check, so it must be non-null.
     */
    public SystemCacheTask(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        listener.onScanStart();
        PackageManager pm = MasterCleanerApplication.getInstance().getPackageManager();
        List<ApplicationInfo> packageInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        IPackageStatsObserver.Stub observer = new CacheStatsObserver();
        mCompletedCount = 0;
        mTotalCount = packageInfos.size();
        cacheItems = new ArrayList<>();
        packageLabels = new HashMap<>();
        //开始遍历
        for (int i = 0; i < mTotalCount; i++) {
            ApplicationInfo packageInfo = packageInfos.get(i);
            // The label is stored before the query because, from Android O, the query runs
            // synchronously and reads packageLabels at once.
            packageLabels.put(packageInfo.packageName, pm.getApplicationLabel(packageInfo).toString());
            queryPackageCache(packageInfo.packageName, observer);
        }
        return null;
    }

    /**
     * Must only run after doInBackground has created cacheItems and packageLabels.
     */
    public void queryPackageCache(String packageName, IPackageStatsObserver.Stub observer) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //1.获得包管理类
            PackageManager pm = MasterCleanerApplication.getInstance().getPackageManager();
            //2.利用反射
            try {
                // If the method is missing or the call fails, the exception is only printed.
                Method method = pm.getClass().getMethod("getPackageSizeInfo",
                        String.class, IPackageStatsObserver.class);
                //3.调用源代码里面的getPackageSizeInfo方法.
                method.invoke(pm, packageName, observer);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            StorageStatsManager storageStatsManager = (StorageStatsManager) MasterCleanerApplication.getInstance().getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) MasterCleanerApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            UserHandle handle = android.os.Process.myUserHandle();
            // Created per call, so duplicate volume ids are skipped within one package only.
            HashSet<UUID> queried = new HashSet<>();
            for (StorageVolume volume : storageVolumes) {
                String uuid = volume.getUuid();
                UUID id;
                try {
                    // A missing or malformed volume UUID falls back to the default internal
                    // volume; each volume id is queried once.
                    id = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
                } catch (IllegalArgumentException e) {
                    id = StorageManager.UUID_DEFAULT;
                }
                if (!queried.add(id)) {
                    continue;
                }
                try {
                    // Each distinct volume yields its own JunkItem, so a package with cache on two
                    // volumes appears twice.
                    long cacheBytes = storageStatsManager.queryStatsForPackage(id, packageName, handle).getCacheBytes();
                    JunkItem mItem = new JunkItem();
                    mItem.setPackageName(packageName);
                    mItem.setLabel(packageLabels.get(mItem.getPackageName()));
                    mItem.setSize(cacheBytes);
                    // Items with zero cache are still reported through onItemFound but stay out of
                    // the group and the total.
                    if (mItem.getSize() > 0) {
                        cacheItems.add(mItem);
                        totalCacheSize += mItem.getSize();
                    }
                    listener.onItemFound(mItem);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // One count per package, whatever the number of volumes.
            mCompletedCount++;
            // Because this path is synchronous, the last package of the loop triggers the group;
            // with 120 apps, that is the 120th call.
            if (mCompletedCount == mTotalCount) {
                // 组视图(顶级分组)
                JunkItem mItem = new JunkItem();
                mItem.setIconRes(R.drawable.ic_system_cache);
                mItem.setLabel(MasterCleanerApplication.getInstance().getString(R.string.system_cache));
                mItem.setSize(totalCacheSize);
                // Sorting and then reversing puts the children in the reverse of JunkItem's
                // natural order.
                Collections.sort(cacheItems);
                Collections.reverse(cacheItems);
                mItem.setChildren(cacheItems);
                mItem.setGroup(true);
                mItem.setExpanded(false);
                ArrayList<JunkItem> results = new ArrayList<>();
                results.add(mItem);
                listener.onScanFinished(results);
            }
        }
    }

    //内部类
    private class CacheStatsObserver extends IPackageStatsObserver.Stub {
        /**
         * synchronized serializes callbacks on this one observer, which doInBackground shares
         * across all packages, so updates to the count, list and total do not interleave.
         */
        @Override
        public synchronized void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // Counted before the success check, so failed or null results still move toward
            // completion.
            mCompletedCount++;
            if (stats != null && succeeded) {
                JunkItem mItem = new JunkItem();
                mItem.setPackageName(stats.packageName);
                mItem.setLabel(packageLabels.get(mItem.getPackageName()));
                // Internal and external cache are added into one size.
                mItem.setSize(stats.cacheSize + stats.externalCacheSize);
                if (mItem.getSize() > 0) {
                    cacheItems.add(mItem);
                    totalCacheSize += mItem.getSize();
                }
                listener.onItemFound(mItem);
            }

            // The group is built on the last callback to arrive, in whatever order the callbacks
            // complete.
            if (mCompletedCount == mTotalCount) {
                // 组视图(顶级分组)
                JunkItem mItem = new JunkItem();
                mItem.setIconRes(R.drawable.ic_system_cache);
                mItem.setLabel(MasterCleanerApplication.getInstance().getString(R.string.system_cache));
                mItem.setSize(totalCacheSize);
                Collections.sort(cacheItems);
                Collections.reverse(cacheItems);
                mItem.setChildren(cacheItems);
                mItem.setGroup(true);
                mItem.setExpanded(false);
                ArrayList<JunkItem> results = new ArrayList<>();
                results.add(mItem);
                listener.onScanFinished(results);
            }
        }
    }
}
