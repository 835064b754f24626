/*
 * A screen with a single row that opens the ignored-apps list; it sets up no views and stores
 * nothing.
 */
package com.alterel.supercleaner.appmonitor;

import android.content.Intent;

import com.alterel.supercleaner.ignorelist.IgnoredListActivity;

import app.base.BaseToolbarActivity;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * The monitor's settings: one row, to the ignore list.
 */
public class AppMonitorSettingsActivity extends BaseToolbarActivity {
    @Override
    public int getContentLayout() {
        return R.layout.activity_app_monitor_settings;
    }

    @Override
    public int getTitleRes() {
        return R.string.nav_settings;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // The row leads to IgnoredListActivity, which edits the WhiteListManager list.
        findViewById(R.id.item_ignored_list).setOnClickListener(v -> startActivity(new Intent(this, IgnoredListActivity.class)));
    }
}
