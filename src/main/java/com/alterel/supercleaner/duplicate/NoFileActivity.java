/*
 * A screen with only a layout and a title; it loads no data.
 */
package com.alterel.supercleaner.duplicate;

import app.base.BaseToolbarActivity;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * Shown when a scan finds no duplicate files.
 */
public class NoFileActivity extends BaseToolbarActivity {
    @Override
    public int getContentLayout() {
        return R.layout.activity_no_file;
    }

    @Override
    public void initViews() {
        // The title text comes from the launching intent's "title_tool_bar" extra.
        titleView.setText(getIntent().getStringExtra("title_tool_bar"));
    }

    @Override
    public void initData() {
    }
}
