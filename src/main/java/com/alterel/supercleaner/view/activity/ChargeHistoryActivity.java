/*
 * Shows a summary of past charging read from preferences: counts of normal, healthy and
 * overcharged charges, plus the details of the most recent charge. initViews loads the stored
 * values and turns them into text. initData binds the text views, builds a three-slice pie chart
 * from the counts and fills the texts. The chart data is attached 300 ms later and animated in.
 */
package com.alterel.supercleaner.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;
import app.util.SafePreferences;

import app.base.BaseToolbarActivity;

public class ChargeHistoryActivity extends BaseToolbarActivity implements OnChartValueSelectedListener {
    private TextView chargeCountText;
    private TextView normalCountText;
    private TextView healthyCountText;
    private TextView overchargedCountText;
    private TextView chargeTypeText;
    private TextView chargeQuantityText;
    private TextView chargeDurationText;
    private TextView overchargedTimeText;
    private TextView fullChargeDurationText;
    /**
     * Counts for each kind of charge, each defaulting to 0; their sum is the total shown.
     */
    private int normalCount;
    private int healthyCount;
    private int overchargedCount;
    /**
     * Battery levels at the start and end of the last charge, or -1 when nothing is stored.
     */
    private int lastStartLevel;
    private int lastStopLevel;
    private String lastChargeType;
    private String lastChargeTime;
    private String fullChargeDuration;
    private String overchargedTime;
    private PieChart pieChart;
    PieDataSet pieDataSet;
    ArrayList<PieEntry> chargeEntries;
    PieData pieData;
    private final int chargeHistoryTag = 3;

    /**
     * The slice order is fixed as 0 normal, 1 healthy and 2 overcharged, matching the three colors
     * set in setupChart; each entry stores its index as its data.
     */
    private void buildChartEntries() {
        this.chargeEntries = new ArrayList<>();
        // placeholder proportions when no charge has been recorded yet
        if (this.normalCount == 0 && this.healthyCount == 0 && this.overchargedCount == 0) {
            // With percent values enabled, this placeholder appears as 3%, 94% and 3%.
            this.chargeEntries.add(new PieEntry(3.0f, 0));
            this.chargeEntries.add(new PieEntry(94.0f, 1));
            this.chargeEntries.add(new PieEntry(3.0f, 2));
        } else {
            // Real counts become proportions; for example, counts of 2, 5 and 1 show as 25%, 62.5%
            // and 12.5%.
            this.chargeEntries.add(new PieEntry(this.normalCount, 0));
            this.chargeEntries.add(new PieEntry(this.healthyCount, 1));
            this.chargeEntries.add(new PieEntry(this.overchargedCount, 2));
        }
    }

    private void updateSummaryTexts() {
        this.chargeCountText.setText(Integer.toString(this.normalCount + this.healthyCount + this.overchargedCount));
        this.normalCountText.setText(Integer.toString(this.normalCount));
        this.healthyCountText.setText(Integer.toString(this.healthyCount));
        this.overchargedCountText.setText(Integer.toString(this.overchargedCount));
        // The last-charge details are filled only when the stored start level is above 0, so a
        // start level of 0 is also treated as no record. Otherwise those views keep their layout
        // text.
        if (this.lastStartLevel > 0) {
            this.chargeTypeText.setText(this.lastChargeType);
            // The format string gets the start level first and then the stop level.
            this.chargeQuantityText.setText(String.format(getResources().getString(R.string.charge_history_charge_quantity_detail), this.lastStartLevel, this.lastStopLevel));
            this.chargeDurationText.setText(this.lastChargeTime);
            this.fullChargeDurationText.setText(this.fullChargeDuration);
            this.overchargedTimeText.setText(this.overchargedTime);
        }
    }

    /**
     * Sets up a donut chart with no labels, description, rotation or legend. Tapping a slice
     * highlights it and calls this activity's listener methods, which do nothing.
     */
    private void setupChart() {
        this.pieChart = (PieChart) findViewById(R.id.charge_history_chart);
        buildChartEntries();
        this.pieDataSet = new PieDataSet(this.chargeEntries, "");
        this.pieDataSet.setDrawIcons(false);
        this.pieDataSet.setSliceSpace(2.0f);
        this.pieData = new PieData(this.pieDataSet);
        this.pieDataSet.setColors(getResources().getColor(R.color.chargeNormal), getResources().getColor(R.color.chargeHealthy), getResources().getColor(R.color.chargeOvercharged));
        // Clears any highlighted slice before the data is shown.
        this.pieChart.highlightValues(null);
        this.pieChart.setUsePercentValues(true);
        this.pieChart.getDescription().setEnabled(false);
        this.pieChart.setExtraOffsets(0.0f, 0.0f, 0.0f, 0.0f);
        this.pieChart.setDragDecelerationFrictionCoef(0.95f);
        this.pieChart.setDrawHoleEnabled(true);
        this.pieChart.setHoleColor(getResources().getColor(R.color.localWhite));
        // The hole and the transparent circle share a radius of 70 percent, so no translucent ring
        // appears around the hole.
        this.pieChart.setHoleRadius(70.0f);
        this.pieChart.setTransparentCircleRadius(70.0f);
        this.pieChart.setDrawCenterText(false);
        this.pieChart.setDrawEntryLabels(false);
        this.pieChart.setRotationAngle(0.0f);
        this.pieChart.setRotationEnabled(false);
        this.pieChart.setHighlightPerTapEnabled(true);
        this.pieChart.setOnChartValueSelectedListener(this);
        Legend legend = this.pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
        // The data is attached on the main thread 300 ms after setup; until then the chart has no
        // data.
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadChartData(), 300);
    }

    /**
     * Setting the data and then animating Y over 800 ms makes the slices grow into view.
     */
    private void loadChartData() {
        this.pieChart.setData(this.pieData);
        this.pieChart.animateY(800);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_charge_history;
    }

    @Override
    public int getTitleRes() {
        return R.string.charge_history;
    }

    /**
     * Runs the preference reads whose results initData later displays; the duration values are
     * turned into text here.
     */
    @Override
    public void initViews() {
        this.normalCount = SafePreferences.getInt(prefs, "key_charge_normal", 0);
        this.healthyCount = SafePreferences.getInt(prefs, "key_charge_healthy", 0);
        this.overchargedCount = SafePreferences.getInt(prefs, "key_charge_overcharged", 0);
        this.lastStartLevel = SafePreferences.getInt(prefs, "last_charge_start_level", -1);
        this.lastStopLevel = SafePreferences.getInt(prefs, "last_charge_stop_level", -1);
        this.lastChargeType = SafePreferences.getString(prefs, "last_charge_type", getResources().getString(R.string.charge_history_no_record));
        this.lastChargeTime = DeviceUtils.formatDuration(SafePreferences.getLong(prefs, "last_charge_time", -1L));
        // -2 means no record, -1 means the state was never reached
        long fullChargeTime = SafePreferences.getLong(prefs, "key_full_charge_duration", -2L);
        // For example, a stored -2 shows the no-record text, -1 shows the not-reached text, and
        // any other value is formatted as a duration.
        this.fullChargeDuration = fullChargeTime != -2 ? fullChargeTime != -1 ? DeviceUtils.formatDuration(fullChargeTime) : getString(R.string.charge_history_not_reach) : getString(R.string.charge_history_no_record);
        long overchargedChargeTime = SafePreferences.getLong(prefs, "key_overcharged_charge_time", -2L);
        // Follows the same three-way rule, except that -1 shows the no-overcharge text.
        this.overchargedTime = overchargedChargeTime != -2 ? overchargedChargeTime != -1 ? DeviceUtils.formatDuration(overchargedChargeTime) : getResources().getString(R.string.charge_history_no_overcharged) : getString(R.string.charge_history_no_record);
    }

    /**
     * The views must be bound before updateSummaryTexts runs, and setupChart runs before it.
     */
    @Override
    public void initData() {
        setupAds();
        this.chargeCountText = (TextView) findViewById(R.id.tv_charge_count);
        this.normalCountText = (TextView) findViewById(R.id.tv_normal_value);
        this.healthyCountText = (TextView) findViewById(R.id.tv_healthy_value);
        this.overchargedCountText = (TextView) findViewById(R.id.tv_overcharged_value);
        this.chargeTypeText = (TextView) findViewById(R.id.charge_type_value);
        this.chargeQuantityText = (TextView) findViewById(R.id.charge_quantity_value);
        this.chargeDurationText = (TextView) findViewById(R.id.charge_duration_value);
        this.overchargedTimeText = (TextView) findViewById(R.id.overcharged_charge_time_value);
        this.fullChargeDurationText = (TextView) findViewById(R.id.full_charge_duration_value);
        setupChart();
        updateSummaryTexts();
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setAppLanguage(this, SafePreferences.getString(this.prefs, "my_battery_saver_language", "default"));
    }

    /**
     * Releases the native ad held in adView when one exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            this.adView.destroyNativeAd();
        }
    }
}
