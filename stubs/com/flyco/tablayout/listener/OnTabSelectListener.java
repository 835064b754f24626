package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's tab listener (library not served): told when a tab is tapped.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
