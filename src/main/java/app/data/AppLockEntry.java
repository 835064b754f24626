/*
 * Describes one app in the lock list, with locked and fake-message flags that can change after
 * construction. equals and hashCode use only the package, so two entries for the same package
 * match in sets and maps whatever their names or flags. compareTo sorts by app name ignoring case,
 * so names that differ only in case compare as 0 even when their packages differ.
 */
package app.data;

/**
 * An app on the lock list: its name, package, and whether it is locked and covered by a fake
 * message. Equal by package, ordered by name.
 */
public class AppLockEntry implements Comparable<AppLockEntry> {
    private final String appName;
    private final String packageName;
    private boolean locked;
    private boolean fakeMessageEnabled;

    public AppLockEntry(String appName, String packageName, boolean locked, boolean fakeMessageEnabled) {
        this.appName = appName;
        this.packageName = packageName;
        this.locked = locked;
        this.fakeMessageEnabled = fakeMessageEnabled;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isFakeMessageEnabled() {
        return fakeMessageEnabled;
    }

    public void setFakeMessageEnabled(boolean fakeMessageEnabled) {
        this.fakeMessageEnabled = fakeMessageEnabled;
    }

    @Override
    public boolean equals(Object other) {
        // This assumes packageName is not null.
        return other instanceof AppLockEntry && packageName.equals(((AppLockEntry) other).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public int compareTo(AppLockEntry other) {
        // Both app names must be non-null.
        return appName.compareToIgnoreCase(other.appName);
    }
}
