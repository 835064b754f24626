/*
 * Shows the stored ignore list, lets the user check rows for removal, and links to the screen that
 * adds more. checkedApps is shared with the adapter through getIgnoredApps. reload clears it,
 * fetches the list again and refreshes the Remove button, and it runs after each removal and on
 * every restart, such as the return from IgnoreAppActivity.
 */
package com.alterel.supercleaner.ignorelist;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import app.base.BaseToolbarActivity;
import app.model.IgnoreItem;
import app.ui.IgnoredListAdapter;
import smarttool.phonecleaner.phoneoptimizer.R;
import whitelist.WhiteListManager;

/**
 * The ignore list with a toggle per app: Remove drops the checked ones, Add picks more.
 */
public class IgnoredListActivity extends BaseToolbarActivity {
    private final ArrayList<IgnoreItem> checkedApps = new ArrayList<>();
    private WhiteListManager store;
    private IgnoredListAdapter adapter;

    @Override
    public int getContentLayout() {
        return R.layout.activity_ignored_list;
    }

    @Override
    public int getTitleRes() {
        return R.string.ignore;
    }

    @Override
    public void initViews() {
        store = new WhiteListManager(this);
    }

    @Override
    public void initData() {
        // Reads store, so initViews must have run before this.
        adapter = new IgnoredListAdapter(this, store.getIgnoreItems());
        ((ListView) findViewById(R.id.ignored_list)).setAdapter(adapter);
        findViewById(R.id.btn_remove_ignored).setOnClickListener(v -> {
            store.removeIgnoreItems(checkedApps);
            // Reloading clears the checks, since the removed items are no longer in the list.
            reload();
        });
        findViewById(R.id.btn_add_ignored).setOnClickListener(v -> startActivity(new Intent(this, IgnoreAppActivity.class)));
        updateRemoveButton();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart does not run on first launch, where initData has already loaded the list.
        reload();
    }

    private void reload() {
        checkedApps.clear();
        adapter.setItems(store.getIgnoreItems());
        adapter.notifyDataSetChanged();
        updateRemoveButton();
    }

    /**
     * The rows checked for removal.
     */
    public ArrayList<IgnoreItem> getIgnoredApps() {
        return checkedApps;
    }

    public void updateRemoveButton() {
        // Disabled while nothing is checked, as right after each reload.
        findViewById(R.id.btn_remove_ignored).setEnabled(!checkedApps.isEmpty());
    }
}
