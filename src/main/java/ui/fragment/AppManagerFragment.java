/*
 * Shows a list of AppInfo entries of one AppType in a fast-scroll RecyclerView and opens a detail
 * dialog when a row is tapped. The type and the list come in through the two-argument constructor
 * and are written to and read back from the saved-state Bundle, so they survive the fragment being
 * recreated. initViews registers a receiver whose broadcast makes the adapter redraw its rows.
 * loadData builds the adapter over that same list, and onDestroyView unregisters the receiver.
 */
package ui.fragment;

import com.alterel.supercleaner.service.MasterCleanerService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import app.base.BaseContentFragment;
import app.dialog.AppDetailDialog;
import app.model.AppInfo;
import app.ui.AppListAdapter;
import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;

public class AppManagerFragment extends BaseContentFragment implements AppListAdapter.OnAppClickListener {

    private AppType appType;
    private ArrayList<AppInfo> apps;
    private AppListAdapter adapter;
    private FastScrollRecyclerView recyclerView;

    /**
     * Used by the system when it recreates the fragment; the type and list come back from the
     * saved state.
     */
    public AppManagerFragment() {
    }

    /**
     * The list is kept by reference. The adapter built in loadData and onAppClick both read this
     * object, so a row's position indexes the same entry in both.
     */
    public AppManagerFragment(AppType type, ArrayList<AppInfo> appList){
        appType = type;
        apps = appList;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The bundle is null on first creation, so the constructor's values stay in place. On
        // recreation, both values come back under the keys written in onSaveInstanceState.
        if (bundle != null) {
            appType = (AppType) bundle.getSerializable("app_type");
            apps = (ArrayList<AppInfo>) bundle.getSerializable("apps");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("app_type", appType);
        outState.putSerializable("apps", apps);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_manager;
    }

    @Override
    public void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarttool.phonecleaner.phoneoptimizeronGetStatsCompleted");
        // Registration goes through the service helper, but onDestroyView unregisters with
        // context.unregisterReceiver. Each registration is therefore paired with one destroyed
        // view.
        MasterCleanerService.registerAppReceiver(context, appReceiver, filter);
    }

    @Override
    public void loadData() {
        recyclerView = rootView.findViewById(R.id.app_manager_list_app);
        adapter = new AppListAdapter(this.context, this.apps, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        DeviceUtils.playLayoutAnimation(recyclerView);
    }

    BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent!=null && intent.getAction()!=null) {
                // Only a redraw is requested and the list object is not replaced, so rows show
                // whatever the shared AppInfo objects now hold.
                if (intent.getAction().equals("smarttool.phonecleaner.phoneoptimizeronGetStatsCompleted")) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onAppClick(int position) {
        // The position comes from the adapter, which was built over apps, so it is used directly
        // as an index here.
        AppInfo appInfo = apps.get(position);

        AppDetailDialog appDetailDialog = new AppDetailDialog(context, appInfo, appType);
        appDetailDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(appReceiver);
    }

    /**
     * Chosen when the fragment is created and passed unchanged to AppDetailDialog for each tapped
     * app.
     */
    public enum AppType{
        USER,
        SYSTEM
    }
}
