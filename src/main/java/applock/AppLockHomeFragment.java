/*
 * Hosts the app-lock list screen: it builds one row per launcher activity, shows each app's lock
 * and fake-message state, and writes the user's changes to AppLockDatabase. loadData wires two
 * permission prompts, binds the RecyclerView to an initially empty appList, and then starts
 * LoadAppsTask. That task fills the same list in the background and tells the adapter to redraw
 * once it is done. Toggle and fake-message callbacks from the adapter write straight to
 * lockDatabase, which the task assigns before the list gets any rows. onResume re-checks
 * permissions so the prompts hide after the user returns from a settings screen.
 */
package applock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseContentFragment;
import app.data.AppLockDatabase;
import app.data.AppLockEntry;
import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;
import app.lockui.AppLockAdapter;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import com.alterel.supercleaner.ui.MySettingItem;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * Expects the base class to supply rootView, context and prefs before loadData runs.
 */
public class AppLockHomeFragment extends BaseContentFragment {

    private RecyclerView recyclerView;

    /**
     * Assigned in LoadAppsTask.doInBackground, not in loadData, so it stays null until the
     * background load has started.
     */
    private AppLockDatabase lockDatabase;
    /**
     * The same list instance is shared with appAdapter, so rows are added to it in place and never
     * replaced by a new list.
     */
    private List<AppLockEntry> appList;
    private AppLockAdapter appAdapter;

    private MySettingItem usageAccessItem;
    private MySettingItem displayPopupItem;

    /**
     * Shows a spinner while loadLaunchableApps runs off the main thread, then hides it and
     * refreshes every adapter section on the main thread.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Looked up when the task is constructed in loadData, after rootView exists; a layout
         * without this id just skips the spinner.
         */
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);

        @Override
        protected Void doInBackground(Void... params) {
            lockDatabase = AppLockDatabase.getInstance(context);
            List<AppLockEntry> launchableAppList = loadLaunchableApps();
            // Adds the rows to the list the adapter already holds; the adapter is only told about
            // them later, in onPostExecute.
            appList.addAll(launchableAppList);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void dummy) {
            super.onPostExecute(dummy);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            appAdapter.notifyAllSectionsDataSetChanged();
        }
    }

    /**
     * Returns one entry per activity that answers a MAIN/LAUNCHER intent, so a package with two
     * launcher activities gives two entries. Each entry starts unlocked with fake message off, and
     * both flags are then copied from lockDatabase, which must already be set.
     */
    private List<AppLockEntry> loadLaunchableApps() {

        List<AppLockEntry> appList = new ArrayList<>();
        List<ResolveInfo> appResolveInfo;
        PackageManager packageManager;
        Intent mainIntent;
        packageManager = context.getPackageManager();
        mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appResolveInfo = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : appResolveInfo) {
            AppLockEntry app = new AppLockEntry(DeviceUtils.getAppName(context, resolveInfo.activityInfo.packageName),
                                                resolveInfo.activityInfo.packageName,
                    false,
                   false);

            // The fake-message flag is read only for locked apps, so an unlocked app always shows
            // it as off, whatever the database holds.
            boolean isLock = lockDatabase.isLocked(app.getPackageName());
            if (isLock) {
                app.setLocked(true);

                final boolean isCoverd = lockDatabase.isFakeMessageEnabled(app.getPackageName());
                if (isCoverd) {
                    app.setFakeMessageEnabled(true);
                }
            }

            appList.add(app);
        }

        return appList;
    }

    /**
     * Each prompt is shown by toggling its ShimmerLayout parent, so both items must sit directly
     * inside a ShimmerLayout or the cast fails. The popup prompt appears only when
     * DeviceUtils.isMiui() is true and the preference is still false. The usage prompt appears
     * only on Lollipop or later when usage-stats access is missing.
     */
    private void refreshPermissionItems() {
        // Check permission of the draw on top from background
        if (DeviceUtils.isMiui() && !SafePreferences.getBoolean(prefs,
                "key_is_display_popup_in_background_enable", false)) {
            ((ShimmerLayout) displayPopupItem.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ShimmerLayout) displayPopupItem.getParent()).setVisibility(View.GONE);
        }

        // Check usage access permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !DeviceUtils.hasUsageStatsPermission(context)) {
            ((ShimmerLayout) usageAccessItem.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ShimmerLayout) usageAccessItem.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_app_lock_home;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        // These lookups must come before refreshPermissionItems, which reads both fields.
        usageAccessItem = rootView.findViewById(R.id.item_permission_usage_access);
        displayPopupItem = rootView.findViewById(R.id.item_permission_display_popup_in_background);

        refreshPermissionItems();

        usageAccessItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so the user has to press a button to close it; the left button
                // does nothing.
                CustomDialog dialog = new CustomDialog(context);
                dialog.setCancelable(false);
                dialog.setTitleVisible(true);
                dialog.setTitleResId(R.string.app_lock_title);
                dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
                dialog.addContentView(getLayoutInflater().inflate(R.layout.view_battery_master_guide, null));
                dialog.setRightButtonText(R.string.grant_permission);
                dialog.setButtonCallback(new DialogButtonCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // Usage access settings only exist from Lollipop on, so older versions
                        // just close the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            DeviceUtils.requestUsageAccess(context);
                        }
                    }
                });

                dialog.show();
            }
        });

        displayPopupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //--- in Xiaomi specification device
                final CustomDialog dialog = new CustomDialog(context);
                dialog.setCancelable(false);
                dialog.setTitleResId(R.string.str_grant_permission);
                dialog.setMessage(getString(R.string.str_enable_display_popup_from_background));
                dialog.addContentView(getLayoutInflater().inflate(R.layout.view_display_popup_in_background_guide, null));
                dialog.setButtonCallback(new DialogButtonCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // Before Marshmallow the overlay permission counts as granted at install,
                        // so only newer versions ask Settings.canDrawOverlays.
                        boolean isShowWindowPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                || Settings.canDrawOverlays(context);
                        if (isShowWindowPermission) {
                            // Shown as an overlay window so the guide can stay visible above the
                            // permission editor started just below; it only has one button and
                            // does nothing when pressed.
                            final CustomDialog dialog = new CustomDialog(context);
                            dialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
                            dialog.setCancelable(false);
                            dialog.setTitleResId(R.string.str_grant_permission);
                            dialog.setMessage(getString(R.string.str_enable_display_popup_from_background_guide));
                            dialog.addContentView(getLayoutInflater().inflate(R.layout.view_display_popup_in_background_guide, null));
                            dialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
                            dialog.setButtonCallback(new DialogButtonCallback() {
                                @Override
                                public void onLeftClick() {
                                }

                                @Override
                                public void onRightClick() {
                                }
                            });

                            dialog.show();
                        }

                        // Runs whether or not the overlay guide was shown, and opens the
                        // permission editor for this app's own package name.
                        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        i.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        i.putExtra("extra_pkgname", context.getPackageName());
                        startActivity(i);
                    }
                });

                dialog.show();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_app_lock);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // The rows are not expected to change the RecyclerView's own size when data changes.
        recyclerView.setHasFixedSize(true);

        // Created empty here and filled later by LoadAppsTask; the adapter keeps this reference.
        appList = new ArrayList<>();
        appAdapter = new AppLockAdapter(context, appList);
        recyclerView.setAdapter(appAdapter);
        appAdapter.setListener(new AppLockAdapter.LockActionListener() {
            @Override
            public void onToggleClicked(ToggleButton button, int index, int fromIndex, int toIndex) {
                // A checked button is read as a request to unlock, so the entry is unlocked and
                // removed from the database. An unchecked one locks it and adds it. Only the rows
                // between fromIndex and toIndex are then redrawn.
                if (button.isChecked()) {
                    appList.get(index).setLocked(false);
                    lockDatabase.removeLockedApp(appList.get(index));
                } else {
                    appList.get(index).setLocked(true);
                    lockDatabase.addLockedApp(appList.get(index));
                }
                appAdapter.notifySectionItemChanged(fromIndex, toIndex);
            }

            @Override
            public void onLockChanged(String pkg, boolean isOn) {
                // The database is updated before any tip appears, so closing the tip never changes
                // what was saved.
                lockDatabase.setFakeMessageEnabled(pkg, isOn);

                if (isOn) {
                    // The default true means the tip shows on first use until the user opts out.
                    final boolean isShowTips = SafePreferences.getBoolean(prefs, "key_is_should_show_fake_message_tip", true);
                    if (isShowTips) {
                        final CustomDialog dialog = new CustomDialog(context);
                        dialog.setCheckBoxVisible(true);
                        dialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
                        dialog.setTitleResId(R.string.fake_message_tips_title);
                        dialog.setMessageResId(R.string.fake_message_tips_content);
                        dialog.setButtonCallback(new DialogButtonCallback() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                // Stores the inverse of the checkbox, so ticking "don't show
                                // again" writes false and stops the tip from showing on later
                                // enables.
                                SafePreferences.putBoolean(prefs, "key_is_should_show_fake_message_tip", !dialog.isCheckBoxChecked());
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        // Started last, after the adapter and its listener are in place, so onPostExecute always
        // has an adapter to notify.
        new LoadAppsTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both items are assigned in loadData; this check skips the refresh until they exist.
        if (displayPopupItem != null && usageAccessItem != null) {
            refreshPermissionItems();
        }
    }
}
