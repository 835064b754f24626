/*
 * Lists the apps the user has chosen to ignore, one row each, and lets a tap on a row take that
 * app off the ignore list. The list is read from IgnoreManager on a background thread by
 * LoadIgnoredAppsTask, whose onPostExecute fills in display labels on the main thread and hands
 * the list to IgnoreAdapter. Each tap removes the app and starts a fresh load, so the screen
 * always redraws from the manager's data.
 */
package com.alterel.supercleaner.appmonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseToolbarActivity;
import app.util.DeviceUtils;

import com.bumptech.glide.Glide;

import image.ImageOptions;
import model.IgnoredAppInfo;
import smarttool.phonecleaner.phoneoptimizer.R;
import util.IgnoreManager;

public class IgnoreActivity extends BaseToolbarActivity {

    private PackageManager packageManager;
    private IgnoreAdapter adapter;

    @Override
    public int getContentLayout() {
        return R.layout.activity_ignore;
    }

    @Override
    public int getTitleRes() {
        return R.string.ignore;
    }

    @Override
    public void initViews() {
        packageManager = getPackageManager();
    }

    @Override
    public void initData() {
        // The adapter is created and attached before the task starts, because onPostExecute passes
        // its result straight to this field.
        RecyclerView listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IgnoreAdapter();
        listView.setAdapter(adapter);
        new LoadIgnoredAppsTask(this).execute();
    }

    class IgnoreAdapter extends RecyclerView.Adapter<IgnoreAdapter.AppViewHolder> {

        /**
         * Starts empty, so the list shows no rows until the first load finishes.
         */
        private List<IgnoredAppInfo> ignoredApps = new ArrayList<>();

        @Override
        public int getItemCount() {
            return ignoredApps.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            IgnoredAppInfo app = ignoredApps.get(position);
            // INVISIBLE hides the time view but keeps its space, so the rows keep the same layout.
            holder.appTime.setVisibility(View.INVISIBLE);

            // The label was filled in when the list loaded; an app no longer installed shows its
            // package name.
            holder.appName.setText(app.label);
            // Loading with the application context ties the image request to the app's lifecycle
            // rather than to this activity.
            Glide.with(getApplicationContext())
                    .load(DeviceUtils.getAppIcon(app.packageName, getApplicationContext()))
                    .apply(new ImageOptions().build())
                    .into(holder.appIcon);

            holder.bind(app);
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater()
                    .inflate(R.layout.item_ignore, parent, false);
            return new AppViewHolder(itemView);
        }

        void setIgnoredApps(List<IgnoredAppInfo> apps) {
            // The list reference is replaced, not merged, and every row is then redrawn.
            ignoredApps = apps;
            notifyDataSetChanged();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {

            private ImageView appIcon;
            private TextView appName;
            private TextView appTime;

            AppViewHolder(View itemView) {
                super(itemView);
                appIcon = itemView.findViewById(R.id.app_image);
                appName = itemView.findViewById(R.id.app_name);
                appTime = itemView.findViewById(R.id.app_time);
            }

            void bind(final IgnoredAppInfo app) {
                // Holders are recycled, so the listener is set again on each bind, capturing the
                // app now shown in this row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IgnoreManager.getInstance().removeIgnoredApp(app);
                        // Reloads the whole list rather than removing one row, so the rows match
                        // the manager after the removal.
                        new LoadIgnoredAppsTask(IgnoreActivity.this).execute();
                    }
                });
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadIgnoredAppsTask extends AsyncTask<Void, Void, List<IgnoredAppInfo>> {

        /**
         * Held weakly, so a pending load does not keep a closed activity alive.
         */
        private WeakReference<Context> contextRef;

        LoadIgnoredAppsTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected List<IgnoredAppInfo> doInBackground(Void... voids) {
            return IgnoreManager.getInstance().getIgnoredApps();
        }

        @Override
        protected void onPostExecute(List<IgnoredAppInfo> apps) {
            // If the activity has been collected, the loaded list is dropped.
            if (contextRef.get() != null) {
                // Set labels
                for (IgnoredAppInfo app : apps) {
                    // Labels are set before the adapter receives the list, so binding only reads
                    // them.
                    app.label = DeviceUtils.getAppName(contextRef.get(), app.packageName);
                }
                adapter.setIgnoredApps(apps);
            }
        }
    }
}
