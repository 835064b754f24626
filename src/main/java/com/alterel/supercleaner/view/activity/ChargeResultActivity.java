/*
 * Shows a charging result screen. On creation it applies the saved language, binds the views, may
 * open a review dialog, fills in the last stored charge record from preferences and registers a
 * receiver for battery updates. Each ACTION_BATTERY_CHANGED_SEND intent that reaches
 * batteryReceiver carries a BatteryInfo. That info is classed as charging or not, given an
 * estimated time left and written to the percent, progress and hour/minute views. Tapping a view
 * other than fmClose opens BatterySettingActivity; both paths close this screen, and onDestroy
 * unregisters the receiver and releases the native ad.
 */
package com.alterel.supercleaner.view.activity;

import com.alterel.supercleaner.service.MasterCleanerService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.TemplateView;

import app.model.BatteryInfo;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.prefs.ProviderPreferences;

import app.util.AdsManager;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import battery.BatteryEstimator;

import app.dialog.ReviewDialog;

public class ChargeResultActivity extends Activity implements View.OnClickListener
{
    TextView hourView;
    TextView minuteView;
    TextView quantityView;
    TextView chargeTimeView;
    TextView chargeTypeView;
    TextView percentView;
    ProgressBar batteryProgress;
    LinearLayout timeLeftLayout;
    ImageView chargeIcon;
    TextView   timeLeftTitleView;
    /**
     * Last charge record, filled by loadChargeHistory; start and stop levels are -1 when no record
     * is stored.
     */
    private String lastChargeTime;
    private String lastChargeType;
    private int lastStartLevel;
    private int lastStopLevel;
    private TemplateView adView;
    private ProviderPreferences preferences;

    /**
     * Acts only on the app's own ACTION_BATTERY_CHANGED_SEND action; a null intent, null action or
     * other action returns before the BatteryInfo extra is read.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null || intent.getAction() == null || !intent.getAction().equals("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                return;
            }
            BatteryInfo batteryInfo = (BatteryInfo) intent.getParcelableExtra("battery_info_key");
            // Status FULL still counts as charging unless the level is 100. FULL at 99% stays
            // charging, while FULL or CHARGING at 100% becomes isFull and is then treated as not
            // charging, so the usage estimate is shown instead of a charge estimate.
            boolean isCharging = batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL;
            boolean isFull = isCharging && batteryInfo.level == 100;
            isCharging = isCharging && !isFull;
            updateChargingState(isCharging);
            int timeLeftMinutes;
            if (isCharging) {
                // The plug type is read from EXTRA_PLUGGED on this intent (default -1) and
                // overwrites the value in batteryInfo; anything other than USB, including -1, is
                // estimated as AC.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                batteryInfo.plugged = plugType;
                boolean isUsb = plugType == BatteryManager.BATTERY_PLUGGED_USB;
                BatteryEstimator.PlugType pluggedType = isUsb ? BatteryEstimator.PlugType.USB : BatteryEstimator.PlugType.AC;
                timeLeftMinutes = BatteryEstimator.estimateChargeMinutes(batteryInfo.level, pluggedType);
            }
            else {
                timeLeftMinutes = BatteryEstimator.estimateUsageMinutes(batteryInfo.level);
            }
            // Splits the estimate for the two-field display, e.g. 135 minutes gives 2 hours and 15
            // minutes.
            batteryInfo.remainingHours = timeLeftMinutes / 60;
            batteryInfo.remainingMinutes = timeLeftMinutes % 60;
            updateBatteryInfo(batteryInfo);
        }
    };

    private void loadAd() {
        adView = (TemplateView) findViewById(R.id.my_native_ads_template);
        AdsManager adsManager = AdsManager.getInstance(this);
        adsManager.showNativeAd(this, adView, true);
    }

    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        MasterCleanerService.registerAppReceiver(this, batteryReceiver, filter);
    }

    /**
     * Shows the last stored charge record, if there is one.
     */
    public void loadChargeHistory() {
        // Missing keys give -1 levels and the no-record string as the type.
        lastStartLevel = SafePreferences.getInt(preferences, "last_charge_start_level", -1);
        lastStopLevel = SafePreferences.getInt(preferences, "last_charge_stop_level", -1);
        lastChargeType = SafePreferences.getString(preferences, "last_charge_type", this.getResources().getString(R.string.charge_history_no_record));
        // A missing time passes -1L to formatDuration; the result is displayed only when a start
        // level exists.
        lastChargeTime = DeviceUtils.formatDuration(SafePreferences.getLong(preferences, "last_charge_time", -1L));
        // Both -1 and a stored 0 skip this block, leaving the layout's default texts in place.
        if (lastStartLevel > 0) {
            chargeTypeView.setText(lastChargeType);
            // The detail format receives the start level first, then the stop level.
            quantityView.setText(String.format(this.getResources().getString(R.string.charge_history_charge_quantity_detail), lastStartLevel, lastStopLevel));
            chargeTimeView.setText(lastChargeTime);
        }
    }

    public void initViews() {
        loadAd();
        timeLeftLayout = findViewById(R.id.view_time_left);
        timeLeftTitleView = findViewById(R.id.tvTimeLeftTitle);
        hourView = findViewById(R.id.tvHour);
        minuteView = findViewById(R.id.tvMin);
        quantityView = findViewById(R.id.tvQuati);
        chargeTimeView = findViewById(R.id.tvChargeTime);
        chargeTypeView = findViewById(R.id.tvChargeType);
        percentView = findViewById(R.id.tvPercent);
        batteryProgress = findViewById(R.id.progressBattery);
        chargeIcon = findViewById(R.id.ivCharge);
        // The review dialog opens on every creation of this screen until the five-star flag is
        // stored as true.
        boolean isUserReviewed = SafePreferences.getBoolean(preferences, "is_user_review_with_five_stars", false);
        if (!isUserReviewed) {
            ReviewDialog reviewDialog = new ReviewDialog(this);
            reviewDialog.mode = ReviewDialog.ReviewExitMode.MODE_NAVIGATION_MENU;
            reviewDialog.show();
        }
    }

    /**
     * Runs before updateBatteryInfo for each broadcast, so the title and icon match the chosen
     * estimate. The breathing animation is reloaded and restarted on each charging update and
     * cleared otherwise.
     */
    public void updateChargingState(boolean isCharging) {
        if (isCharging) {
            Animation applyAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_breathe);
            percentView.startAnimation(applyAnimation);
            chargeIcon.startAnimation(applyAnimation);
            timeLeftTitleView.setText(getString(R.string.battery_info_value_charging_timer_left));
            chargeIcon.setVisibility(View.VISIBLE);
        }
        else {
            percentView.clearAnimation();
            chargeIcon.clearAnimation();
            timeLeftTitleView.setText(getString(R.string.battery_info_value_timer_left));
            chargeIcon.setVisibility(View.GONE);
        }
    }

    public void updateBatteryInfo(BatteryInfo info) {
        int level = info.level;
        String percent = level + "%  ";
        percentView.setText(percent);
        batteryProgress.setProgress(info.level);
        // %02d pads to two digits, e.g. 5 becomes "05", formatted with the app locale.
        hourView.setText(String.format(DeviceUtils.getAppLocale(this), "%02d", info.remainingHours));
        minuteView.setText(String.format(DeviceUtils.getAppLocale(this), "%02d", info.remainingMinutes));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than fmClose opens BatterySettingActivity first; the screen
        // finishes in both cases.
        if (v.getId() != R.id.fmClose) {
            Intent intent = new Intent(this, BatterySettingActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        preferences = DeviceUtils.getPrefs(this);
        String language = SafePreferences.getString(preferences, "my_battery_saver_language", "default");
        DeviceUtils.setAppLanguage(this, language);
        // Fade transition on entry; onBackPressed applies the same pair on exit.
        overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
        setContentView(R.layout.activity_charge_dialog);
        initViews();
        loadChargeHistory();
        // Registered last, after initViews has bound the views that the receiver writes to.
        registerBatteryReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in registerBatteryReceiver.
        unregisterReceiver(batteryReceiver);
        if (adView != null) {
            adView.destroyNativeAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts a request for battery data on every resume; the views only change when
        // batteryReceiver gets an ACTION_BATTERY_CHANGED_SEND intent.
        Intent intent = new Intent();
        intent.setAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        sendBroadcast(intent);
    }
}
