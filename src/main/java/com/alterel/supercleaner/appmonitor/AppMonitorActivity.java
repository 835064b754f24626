/*
 * Keeps one list of usage records that load fills and the adapter reads by position. load reads
 * the IgnoreManager entries, queries the system usage stats, filters and sorts the records into
 * that list, then tells the adapter once. It runs on every resume and again after each tap, so a
 * return from the ignore or settings screens always shows fresh data.
 */
package com.alterel.supercleaner.appmonitor;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.base.BaseToolbarActivity;
import app.util.DeviceUtils;
import model.IgnoredAppInfo;
import smarttool.phonecleaner.phoneoptimizer.R;
import util.IgnoreManager;

/**
 * The apps used in the last day, longest in the foreground first; a tap ignores one.
 */
public class AppMonitorActivity extends BaseToolbarActivity {
    /**
     * Rebuilt in place by load and never replaced, so the adapter keeps reading the same object.
     */
    private final List<UsageStats> usage = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public int getContentLayout() {
        return R.layout.activity_app_monitor;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_monitor;
    }

    @Override
    public void initViews() {
        DeviceUtils.recordFeatureUse(this);
    }

    @Override
    public void initData() {
        RecyclerView list = findViewById(R.id.monitor_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // An anonymous adapter, so it reads the outer usage list directly; load dereferences this
        // field, so initData must have set it before load first runs.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass; the row views are
                // looked up again on each bind.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_ignore, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                UsageStats stats = usage.get(position);
                String packageName = stats.getPackageName();
                ((ImageView) holder.itemView.findViewById(R.id.app_image)).setImageDrawable(DeviceUtils.getAppIcon(packageName, AppMonitorActivity.this));
                ((TextView) holder.itemView.findViewById(R.id.app_name)).setText(DeviceUtils.getAppName(AppMonitorActivity.this, packageName));
                ((TextView) holder.itemView.findViewById(R.id.app_time)).setText(DeviceUtils.formatDuration(stats.getTotalTimeInForeground()));
                // The listener captures this row's package name, so a tap ignores that app and the
                // reload drops it from the list.
                holder.itemView.setOnClickListener(v -> {
                    IgnoreManager.getInstance().addIgnoredApp(packageName);
                    load();
                });
            }

            @Override
            public int getItemCount() {
                return usage.size();
            }
        };
        list.setAdapter(adapter);
        findViewById(R.id.tv_ignore_link).setOnClickListener(v -> startActivity(new Intent(this, IgnoreActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        HashSet<String> ignored = new HashSet<>();
        for (IgnoredAppInfo app : IgnoreManager.getInstance().getIgnoredApps()) {
            ignored.add(app.packageName);
        }
        // The window is the 86,400,000 ms before now, that is 24 × 3,600,000.
        long now = System.currentTimeMillis();
        usage.clear();
        // Aggregation gives one record per package over the window; an empty result just leaves
        // the list empty.
        for (UsageStats stats : ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE))
                .queryAndAggregateUsageStats(now - 24 * 3600_000L, now).values()) {
            // Apps with zero foreground time and ignored packages are skipped; the HashSet makes
            // each check a constant-time lookup.
            if (stats.getTotalTimeInForeground() > 0 && !ignored.contains(stats.getPackageName())) {
                usage.add(stats);
            }
        }
        // Descending order: an app with 3,600,000 ms in front comes before one with 60,000 ms.
        usage.sort((a, b) -> Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_monitor_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes to the base handling.
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, AppMonitorSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
