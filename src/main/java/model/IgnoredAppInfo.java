package model;

/**
 * An ignored app as the monitor shows it.
 */
public class IgnoredAppInfo {
    public String packageName;
    public String label;

    public IgnoredAppInfo(String packageName) {
        this.packageName = packageName;
    }
}
