/*
 * Scans installed apps with AppSizeLoadTask and lists them, showing a loading animation and the
 * name of each app as it is scanned. initViews records the feature use and requests a full-screen
 * ad. initData wires the views and starts the task, whose listener fills apps and builds the
 * adapter once loading ends. Tapping a row opens an AppDetailDialog for that app as a user app.
 */
package com.alterel.supercleaner.deepclean;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.ui.MyTextView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import smarttool.phonecleaner.phoneoptimizer.R;

import listener.AppSizeListener;

import app.ui.AppListAdapter;

import app.util.AdsManager;
import app.util.DeviceUtils;

import app.dialog.AppDetailDialog;

import app.base.BaseToolbarActivity;

import app.model.AppInfo;

import storage.AppSizeLoadTask;

import ui.fragment.AppManagerFragment;

public class RarelyUsedAppActivity extends BaseToolbarActivity implements AppListAdapter.OnAppClickListener {

    private FastScrollRecyclerView appList;
    private LottieAnimationView loadingAnim;
    private MyTextView scanningText;
    /**
     * Null until onLoadFinished; the adapter is built over this same list, so click positions
     * index straight into it.
     */
    private ArrayList<AppInfo> apps;
    private AppListAdapter adapter;

    @Override
    public int getContentLayout() {
        return R.layout.activity_rarely_used_app;
    }

    @Override
    public int getTitleRes() {
        return R.string.deep_clean_app_rarely_used_title;
    }

    @Override
    public void onAppClick(int position) {
        AppInfo selectedApp = apps.get(position);

        final AppDetailDialog dialog = new AppDetailDialog(this, selectedApp, AppManagerFragment.AppType.USER);
        dialog.show();
    }

    @Override
    public void initViews() {
        DeviceUtils.recordFeatureUse(this);
        AdsManager.getInstance(this).showAdsFull(this);
    }

    @Override
    public void initData() {
        this.appList = findViewById(R.id.app_manager_list_rarely_used_app);
        this.loadingAnim = findViewById(R.id.anim_loading);
        this.scanningText = findViewById(R.id.tv_scanning_app);

        // The listener drives the screen: start shows the loading animation, each loaded app
        // updates the scanning text, and finish swaps the animation for the list.
        final AppSizeLoadTask task = new AppSizeLoadTask(this, new AppSizeListener() {

            @Override
            public void onLoadStarted() {
                RarelyUsedAppActivity.this.loadingAnim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFinished(ArrayList<AppInfo> list) {
                apps = list;

                // Separate instances let the loading view and the text each run the zoom-out on
                // their own.
                Animation animation = AnimationUtils.loadAnimation(RarelyUsedAppActivity.this, R.anim.anim_object_zoom_out);
                Animation textViewAnim = AnimationUtils.loadAnimation(RarelyUsedAppActivity.this, R.anim.anim_object_zoom_out);

                // Lottie playback is stopped before the view zooms out.
                RarelyUsedAppActivity.this.loadingAnim.cancelAnimation();
                RarelyUsedAppActivity.this.loadingAnim.startAnimation(animation);
                RarelyUsedAppActivity.this.scanningText.startAnimation(textViewAnim);

                adapter = new AppListAdapter(RarelyUsedAppActivity.this, list, RarelyUsedAppActivity.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(RarelyUsedAppActivity.this);
                appList.setLayoutManager(layoutManager);
                appList.setItemAnimator(new DefaultItemAnimator());
                appList.setAdapter(adapter);

                DeviceUtils.playLayoutAnimation(appList);
            }

            @Override
            public void onAppLoaded(AppInfo entry) {
                // The scanning text is formatted with the app's own locale and the name of the app
                // just loaded.
                scanningText.setText(String.format(DeviceUtils.getAppLocale(RarelyUsedAppActivity.this), RarelyUsedAppActivity.this.getString(R.string.optimize_battery_scanning_application), entry.getAppName()));
            }
        });
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Back is ignored while the list is still scrolling
    @Override
    public void onBackPressed() {
        // appList is assigned in initData, so this assumes initData has run; a back press during a
        // fling or drag is dropped, not deferred.
        if (appList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            super.onBackPressed();
        }
    }
}
