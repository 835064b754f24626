/*
 * Shows the battery level, a time-left estimate, detailed battery info and a history chart, with
 * buttons to the charge history and battery saver screens. A receiver registered in initViews
 * takes BatteryInfo parcels from app broadcasts and passes them to updateBatteryInfo, which
 * refreshes the views. onResume broadcasts an update request and redraws the chart. onDestroy
 * unregisters the receiver and frees the native ad.
 */
package com.alterel.supercleaner.view.activity;

import com.alterel.supercleaner.service.MasterCleanerService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.supercleaner.batteryhistory.ui.MyHistoryChartView;
import com.alterel.supercleaner.ui.MyBatteryInfoDetail;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.ui.MyTimeView;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.AdsManager;
import app.util.DeviceUtils;

import app.base.BaseToolbarActivity;

import app.model.BatteryInfo;

import battery.BatteryEstimator;

public class BatteryManagerActivity extends BaseToolbarActivity {
    private MyBatteryInfoDetail batteryInfoDetail;
    private MyTextView timeLeftTitle;
    private MyTimeView estimateTime;
    private TextView percentText;
    private ProgressBar batteryProgress;
    private MyHistoryChartView historyChart;
    private RelativeLayout chargeHistoryButton;
    private RelativeLayout batterySaverButton;

    /**
     * Listens for three actions but acts only on the battery-changed one; a missing extra or a
     * view error is printed, and the screen keeps its last values.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null)
                if (intent.getAction().equals(
                        "smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                    try {
                        BatteryInfo batteryInfo = intent
                                .getParcelableExtra("battery_info_key");
                        updateBatteryInfo(batteryInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    };

    private void openChargeHistory(View view) {
        startActivity(new Intent(this, ChargeHistoryActivity.class));
    }

    private void openBatterySaver(View view) {
        startActivity(new Intent(this, BatterySaverModeActivity.class));
    }

    private void updateBatteryInfo(BatteryInfo batteryInfo) {
        // Statuses 2 and 5 are both treated as charging.
        boolean isCharging = (batteryInfo.status == 2 || batteryInfo.status == 5);

        if (batteryInfoDetail != null)
            batteryInfoDetail.updateInfo(batteryInfo);

        if (isCharging) {
            if (timeLeftTitle != null)
                timeLeftTitle.setText(getResources().getString(R.string.battery_info_value_charging_timer_left));
        } else {
            // The estimate comes from the level alone and is split into hours and minutes, with
            // hours capped at 20. For example, 1330 minutes gives 22 hours, capped to 20, plus 10
            // minutes, and the capped values are written back into batteryInfo. While charging,
            // the hours and minutes already in batteryInfo are shown unchanged.
            int minutesLeft = BatteryEstimator.estimateUsageMinutes(batteryInfo.level);
            batteryInfo.remainingHours = minutesLeft / 60;
            if (batteryInfo.remainingHours > 20)
                batteryInfo.remainingHours = 20;
            batteryInfo.remainingMinutes = minutesLeft % 60;

            if (timeLeftTitle != null)
                timeLeftTitle.setText(getResources().getString(R.string.battery_info_value_timer_left));
        }

        estimateTime.setVisibility(View.VISIBLE);

        // When charging and the level equals the scale, the title changes to the full message and
        // the estimate is hidden, though it is still given the time below.
        if (isCharging && batteryInfo.level == batteryInfo.scale) {
            if (timeLeftTitle != null)
                timeLeftTitle.setText(getResources().getString(R.string.home_status_battery_full));
            estimateTime.setVisibility(View.GONE);
        }

        if (estimateTime != null) {
            estimateTime.setTime(new int[]{batteryInfo.remainingHours, batteryInfo.remainingMinutes}, false);
        }

        // The level is shown with a percent sign and two trailing spaces, e.g. "57%  ".
        String str = batteryInfo.level + "%" + "  ";
        percentText.setText(str);


        batteryProgress.setProgress(batteryInfo.level);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_battery;
    }

    @Override
    public int getTitleRes() {
        return R.string.device_battery_info;
    }

    @Override
    public void initViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showThankYou = extras.getBoolean("request_feature_from_notification");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.action_optimized_battery");
        // Registered through the service helper and removed in onDestroy; the two extra actions
        // reach onReceive but change nothing on screen.
        MasterCleanerService.registerAppReceiver(this, batteryReceiver, filter);
        DeviceUtils.recordFeatureUse(this);

        if (!showThankYou) {
            AdsManager.getInstance(this).showAdsFull(this);
        }
    }

    @Override
    public void initData() {
        setupAds();

        timeLeftTitle = findViewById(R.id.tv_time_left_title);
        estimateTime = findViewById(R.id.home_tv_estimate_time_value);
        percentText = findViewById(R.id.tvPercent);
        batteryProgress = findViewById(R.id.progressBattery);
        batteryInfoDetail = findViewById(R.id.home_my_battery_info);
        historyChart = findViewById(R.id.my_history_chart);

        chargeHistoryButton = (RelativeLayout) findViewById(R.id.btn_charge_history);
        batterySaverButton = (RelativeLayout) findViewById(R.id.btn_battery_saver);

        chargeHistoryButton.setOnClickListener((view -> openChargeHistory(view)));
        batterySaverButton.setOnClickListener((view -> openBatterySaver(view)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        if (adView != null) {
            adView.destroyNativeAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent();
        // Each time the screen comes back to the front, it asks by broadcast for a fresh battery
        // reading and redraws the history chart.
        intent.setAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        sendBroadcast(intent);
        if (historyChart != null)
            historyChart.updateCharts();
    }

}
