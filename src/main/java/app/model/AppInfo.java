/*
 * Holds one installed app's package, name, version, date strings and byte sizes, each set
 * separately after construction. Sorting uses only the size field set by setSize. That field is
 * separate from totalSize and has no getter, so callers must set it to the value they want to sort
 * by before sorting. It implements Serializable, so a whole AppInfo can be put into an Intent or
 * Bundle.
 */
package app.model;

import java.io.Serializable;

/**
 * One installed app with its dates and sizes; ordered with the larger size first.
 */
public class AppInfo implements Comparable<AppInfo>, Serializable {
    private final String packageName;
    private String appName;
    private String version;
    private String installDate;
    private String updateDate;
    private long appSize;
    private long dataSize;
    private long cacheSize;
    private long totalSize;
    /**
     * This is only the sort key; it is 0 until setSize is called.
     */
    private long size;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int compareTo(AppInfo other) {
        // The arguments are reversed to sort in descending order. For example, if this size is 20
        // and the other is 10, Long.compare(10, 20) returns -1, so the 20 comes first.
        return Long.compare(other.size, size);
    }
}
