/*
 * Reads one package's cache size in bytes from StorageStatsManager, for the current user on the
 * default storage volume, through a single shared instance. Without usage access, or when the
 * query throws any exception, the answer is 0, so a caller cannot tell an empty cache from a
 * failed read.
 */
package app.manager;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;

import app.util.DeviceUtils;

/**
 * Reads an app's cache size from the storage stats service.
 */
public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * 0 without usage access or when the query fails.
     */
    public long getCacheSize(Context context, String packageName) {
        if (!DeviceUtils.hasUsageStatsPermission(context)) {
            return 0;
        }
        try {
            StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            return stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle()).getCacheBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
