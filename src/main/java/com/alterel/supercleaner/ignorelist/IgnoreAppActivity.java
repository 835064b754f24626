/*
 * Lets the user pick apps for the WhiteListManager ignore list. The adapter receives this activity
 * and can reach the stored list and the live selection through the two getters. Add saves that
 * selection and closes the screen.
 */
package com.alterel.supercleaner.ignorelist;

import android.widget.ListView;

import java.util.ArrayList;

import app.base.BaseToolbarActivity;
import app.model.IgnoreItem;
import app.ui.IgnoreAppAdapter;
import smarttool.phonecleaner.phoneoptimizer.R;
import whitelist.WhiteListManager;

/**
 * The user apps not yet ignored; Add puts the checked ones on the ignore list.
 */
public class IgnoreAppActivity extends BaseToolbarActivity {
    /**
     * Starts empty each time the screen is created; only the Add button writes it to the store.
     */
    private final ArrayList<IgnoreItem> selectedApps = new ArrayList<>();
    private WhiteListManager store;

    @Override
    public int getContentLayout() {
        return R.layout.activity_ignore_app;
    }

    @Override
    public int getTitleRes() {
        return R.string.ignore_add;
    }

    @Override
    public void initViews() {
        // Created here so the Add listener and getAllApps have a store to use.
        store = new WhiteListManager(this);
    }

    @Override
    public void initData() {
        ((ListView) findViewById(R.id.ignore_app_list)).setAdapter(new IgnoreAppAdapter(this));
        findViewById(R.id.btn_add_ignore).setOnClickListener(v -> {
            store.addIgnoreItems(selectedApps);
            finish();
        });
    }

    /**
     * The stored ignore list.
     */
    public ArrayList<IgnoreItem> getAllApps() {
        return store.getIgnoreItems();
    }

    /**
     * Returns the live list, not a copy, so entries added through it are exactly what Add saves.
     */
    public ArrayList<IgnoreItem> getSelectedApps() {
        return selectedApps;
    }
}
