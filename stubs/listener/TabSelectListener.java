package listener;

/**
 * Stand-in for FlycoTabLayout's tab listener (library not served), under the name its callers
 * import: told when a tab is tapped.
 */
public interface TabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
