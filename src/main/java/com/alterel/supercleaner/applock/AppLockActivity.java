/*
 * Hosts the app lock screen. It fills the content area with an unlock fragment when a pattern is
 * already stored, or with a create-pattern fragment when none is. On Lollipop and later it asks
 * for usage-access permission when that permission is missing. After the views are set up it
 * records feature use and shows a full-screen ad. The options menu holds a settings item gated by
 * DeviceUtils.appLockUnlocked.
 */
package com.alterel.supercleaner.applock;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import applock.CreatePasswordFragment;
import applock.UnlockFragment;

import app.base.BaseContentFragment;
import app.base.BaseToolbarActivity;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.AdsManager;
import app.util.DeviceUtils;
import app.util.SafePreferences;

public class AppLockActivity extends BaseToolbarActivity {

    @Override
    public int getContentLayout() {
        return R.layout.activity_app_lock;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_lock_title;
    }

    @Override
    public void initViews() {

        showMainFragment();
        // Usage-stats access exists only from Lollipop on, so older devices skip this prompt. The
        // dialog is marked non-cancelable. Its right button sends the user to the system
        // usage-access screen, and its left button does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !DeviceUtils.hasUsageStatsPermission(this)) {

            CustomDialog dialog = new CustomDialog(this);
            dialog.setCancelable(false);
            dialog.setTitleVisible(true);
            dialog.setTitleResId(R.string.app_lock_title);
            dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
            LayoutInflater layoutInflater = getLayoutInflater();
            // The guide layout is added under the message as extra dialog content.
            View view = layoutInflater.inflate(R.layout.view_battery_master_guide, null);
            dialog.addContentView(view);
            dialog.setRightButtonText(R.string.grant_permission);
            dialog.setButtonCallback(new DialogButtonCallback() {
                @Override
                public void onRightClick() {
                    DeviceUtils.requestUsageAccess(AppLockActivity.this);
                }

                @Override
                public void onLeftClick() {

                }
            });
            dialog.show();
        }

        // Runs on every initViews call, whether or not the permission dialog was shown.
        DeviceUtils.recordFeatureUse(this);
        AdsManager.getInstance(this).showAdsFull(this);
    }

    @Override
    public void initData() {

    }

    void showMainFragment() {

        // If password exist.
        BaseContentFragment fragment;
        // A stored value under key_app_lock_password means a pattern was set up, so the unlock
        // screen is shown. The null default means none exists yet, which leads to creating one.
        String pass = SafePreferences.getString(prefs, "key_app_lock_password", null);
        if(pass != null) {
            fragment = new UnlockFragment();
        } else {
            fragment = new CreatePasswordFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is replaced rather than added, so calling this again swaps out whatever
        // sits in main_content_fragment instead of stacking a second fragment on top.
        fragmentTransaction.replace(R.id.main_content_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_monitor_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DeviceUtils.appLockUnlocked gates the settings item below, so clearing it here means it must be
        // set again on each visit.
        DeviceUtils.appLockUnlocked = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Settings opens only while DeviceUtils.appLockUnlocked is true. Otherwise a toast is shown, and the
        // item is still reported as handled.
        if (id == R.id.settings) {

            if (DeviceUtils.appLockUnlocked) {
                startActivity(new Intent(this, AppLockSettingActivity.class));
            } else {
                Toast.makeText(this, getString(R.string.patterns_do_not_match), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
