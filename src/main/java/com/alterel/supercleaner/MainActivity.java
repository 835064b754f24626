/*
 * Launcher activity. It applies the saved language before the layout is inflated and shows the
 * home fragment. On first run it records the install time, and it starts the background service if
 * it is not running yet. It listens for local broadcasts: a language change rebuilds the screen,
 * and the other registered action hides the home ad. The receiver is registered in onCreate and
 * removed in onDestroy, so it lives as long as the activity does.
 */
package com.alterel.supercleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.view.activity.PersonalActivity;

import activity.BaseActivity;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import app.util.SafePreferences;
import smarttool.phonecleaner.phoneoptimizer.R;
import ui.fragment.HomeFragment;

/**
 * The launcher: the toolbar, the home dashboard and the ad slot. It starts the background service
 * and follows language changes and the upgrade.
 */
public class MainActivity extends BaseActivity {
    private ProviderPreferences prefs;
    private HomeFragment homeFragment;

    /**
     * Only the two actions in the filter reach this receiver, so anything other than the language
     * reload is the upgrade, which hides the ad.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("reload_view_after_change_language".equals(intent.getAction())) {
                // recreate runs onCreate again, which applies the newly saved language before
                // inflating.
                recreate();
            } else if (homeFragment != null) {
                homeFragment.hideAd();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = DeviceUtils.getPrefs(this);
        // The language must be set before setContentView, or the first layout inflates with the
        // old locale.
        DeviceUtils.setAppLanguage(this, SafePreferences.getString(prefs, "my_battery_saver_language", "default"));
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.app_name);
        homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, homeFragment).commit();

        // -1 means the key was never written, so the first launch's time is kept and later
        // launches leave it alone.
        if (SafePreferences.getLong(prefs, "app_installed_time", -1) == -1) {
            SafePreferences.putLong(prefs, "app_installed_time", System.currentTimeMillis());
        }
        if (!MasterCleanerService.isRunning()) {
            Intent serviceIntent = new Intent(this, MasterCleanerService.class);
            // From API 26 a background-start restriction applies, so startForegroundService is
            // used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(serviceIntent);
            } else {
                startForegroundService(serviceIntent);
            }
        }
        IntentFilter filter = new IntentFilter("reload_view_after_change_language");
        filter.addAction("update_toolbar_after_upgrade_vip");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // This unregisters before super.onDestroy, matching the registration in onCreate so the
        // receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_personal) {
            startActivity(new Intent(this, PersonalActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled, which is treated like a denial
        // and shows the same toast.
        if (requestCode == 9999 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, R.string.deny_storage_permission_toast, Toast.LENGTH_SHORT).show();
        }
    }
}
