/*
 * Covers an app that is locked. It shows that app's icon and name over the saved theme and asks
 * for the saved pattern. A match sends a broadcast naming the package and closes this screen; a
 * mismatch shows an error and stays. Back, or tapping OK on the fake message, sends the user to
 * the home screen rather than to the locked app.
 */
package com.alterel.supercleaner.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.supercleaner.ui.Lock9View;

import activity.BaseActivity;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import app.util.SafePreferences;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * Covers a locked app until its pattern is drawn; with the fake flag, a fake "has stopped"
 * message hides the pattern until OK is held down.
 */
public class LockScreenActivity extends BaseActivity {
    private String packageToLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        final ProviderPreferences prefs = DeviceUtils.getPrefs(this);
        packageToLock = getIntent().getStringExtra("package_app_to_lock");
        String appName = DeviceUtils.getAppName(this, packageToLock);

        // The theme is a drawable name from preferences; an unknown name resolves to 0.
        findViewById(R.id.lock_screen_root).setBackgroundResource(DeviceUtils.getDrawableId(this,
                SafePreferences.getString(prefs, "key_app_lock_theme", "default_background")));
        ((ImageView) findViewById(R.id.lock_app_icon)).setImageDrawable(DeviceUtils.getAppIcon(packageToLock, this));
        ((TextView) findViewById(R.id.lock_app_name)).setText(appName);

        final TextView message = findViewById(R.id.lock_message);
        Lock9View lockView = findViewById(R.id.lock_view);
        lockView.setEnableVibrate(SafePreferences.getBoolean(prefs, "key_app_lock_vibrate", false));
        lockView.setCallBack(password -> {
            // With no saved pattern the default is null, and equals(null) is false, so no pattern
            // unlocks.
            if (password.equals(SafePreferences.getString(prefs, "key_app_lock_password", null))) {
                // The package travels in the broadcast so a receiver can tell which app passed.
                sendBroadcast(new Intent("smarttool.phonecleaner.phoneoptimizer.applock.applicationpassedtest")
                        .putExtra("package_app_to_lock", packageToLock));
                finish();
            } else {
                message.setText(R.string.patterns_do_not_match);
            }
        });

        final View fakeMessage = findViewById(R.id.fake_message_layout);
        if (getIntent().getBooleanExtra("is_fake_message_enable", false)) {
            fakeMessage.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.fake_message_text)).setText(getString(R.string.app_has_stopped, appName));
            View ok = findViewById(R.id.fake_message_ok);
            ok.setOnClickListener(v -> goHome());
            // Returning true consumes the long press, so the click that would send the user home
            // does not also fire.
            ok.setOnLongClickListener(v -> {
                fakeMessage.setVisibility(View.GONE);
                return true;
            });
        }
    }

    private void goHome() {
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /**
     * Back leaves for the home screen instead of revealing the locked app beneath.
     */
    @Override
    public void onBackPressed() {
        goHome();
    }
}
