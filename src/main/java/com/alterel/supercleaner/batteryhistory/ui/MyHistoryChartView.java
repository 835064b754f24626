/*
 * Shows hourly battery levels for today and the two previous days as three swipeable chart pages,
 * with a row of page dots and a date label. The constructor inflates the layout and calls
 * initViews, which builds the charts, wires the pager and its page listener, selects the newest
 * page and fills the charts through updateCharts. updateCharts reads levels from BatteryDataStore
 * through the shared prefs and can be called again to refresh; each run also removes the hourly
 * entries for the day three days back. A battery icon opens the system power-usage screen when the
 * device has one.
 */
package com.alterel.supercleaner.batteryhistory.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

import r3.ChartPoint;
import s3.BatteryChartView;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;

import w4.BatteryDataStore;

import app.prefs.ProviderPreferences;

public class MyHistoryChartView extends LinearLayout {

    FrameLayout batteryUsageIcon;
    ViewPager chartPager;
    /**
     * One dot per chart page; its length is also the bound that onPageSelected checks a page
     * position against.
     */
    ImageView[] indicators = new ImageView[3];

    TextView weekTotalText;

    BatteryChartView chartToday;
    BatteryChartView chartMiddle;
    BatteryChartView chartOlder;
    /**
     * Pager pages in order oldest, middle, today, so page index 2 is the current day and index 0
     * is two days ago.
     */
    ArrayList<BatteryChartView> charts;

    private ProviderPreferences prefs;

    private Context context;

    public MyHistoryChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prefs = DeviceUtils.getPrefs(context);
        LinearLayout.inflate(getContext(), R.layout.history_graph, this);
        initViews();
    }

    /**
     * Checking resolveActivity first means a device without a power-usage screen ignores the tap
     * instead of throwing ActivityNotFoundException from startActivity.
     */
    private void openBatteryUsage(View view) {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Serves the three prebuilt chart views as pages; they are created once in initViews and are
     * only added to and removed from the pager container, never rebuilt.
     */
    static class ChartPagerAdapter extends PagerAdapter {

        ArrayList<BatteryChartView> charts;

        public ChartPagerAdapter(ArrayList<BatteryChartView> charts) {
            this.charts = charts;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(charts.get(position));
        }

        @Override
        public int getCount() {
            return charts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BatteryChartView view = charts.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity is enough because instantiateItem returns the page view itself as its key.
            return view == object;
        }

    }

    /**
     * Maps a page index to a day offset counted back from today and shows that date as
     * day-month-year. With three pages, index 2 gives offset 0 (today) and index 0 gives offset 2;
     * Calendar months are zero-based, hence the +1.
     */
    private void updateDateLabel(int selectedIndex) {
        int pos = chartPager.getAdapter().getCount() - 1 - selectedIndex;
        // An index past the last page would give a negative offset and so a future date, so it
        // leaves the label unchanged.
        if (pos < 0) return;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -pos);
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        String text = "" + day + "-" + month + "-" + year;
        weekTotalText.setText(text);
    }

    void initViews() {
        batteryUsageIcon = (FrameLayout) findViewById(R.id.battery_usage_icon);
        batteryUsageIcon.setOnClickListener(view -> openBatteryUsage(view));

        // Chart ViewPager
        charts = new ArrayList<BatteryChartView>();
        chartPager = (ViewPager) findViewById(R.id.batteryInfoLayouttest);
        indicators[0] = (ImageView) findViewById(R.id.point0);
        indicators[1] = (ImageView) findViewById(R.id.point1);
        indicators[2] = (ImageView) findViewById(R.id.point2);

        weekTotalText = (TextView) findViewById(R.id.chargerecord_week_total);
        chartOlder = new BatteryChartView(getContext());
        chartMiddle = new BatteryChartView(getContext());
        chartToday = new BatteryChartView(getContext());

        charts.add(chartOlder);
        charts.add(chartMiddle);
        charts.add(chartToday);

        ChartPagerAdapter adapter = new ChartPagerAdapter(charts);
        chartPager.setAdapter(adapter);
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights only the dot for the chosen page; a position with no matching dot
                // leaves the dots as they are but still updates the date label.
                int count = indicators.length;
                if (position < count) {
                    for (int i = 0; i < count; i++) {
                        indicators[i].setImageResource(i == position
                                ? R.drawable.indicator_on : R.drawable.indicator_off);
                    }
                }

                updateDateLabel(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }
        });
        // Start on the last page so today's chart is the one shown first.
        chartPager.setCurrentItem(adapter.getCount() - 1);

        updateCharts();
    }

    /**
     * Rebuilds all three charts from scratch; clearing first keeps repeated calls from appending
     * duplicate points. Each chart gets one point per hour, labelled on hours divisible by 4 (0,
     * 4, 8, 12, 16, 20), and an hour with no stored level gets value 50 with hasData false.
     */
    public void updateCharts() {
        chartOlder.clearPoints();
        chartMiddle.clearPoints();
        chartToday.clearPoints();

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Today chart; -1 means no level was recorded for that hour
        for (int i = 0; i <= hour; i++) {
            // Only hours 0 through the current hour are read, so at 13:xx the today chart gets 14
            // points.
            ChartPoint point = new ChartPoint();
            long key = BatteryDataStore.buildKey(day, i);
            int value = BatteryDataStore.getValue(prefs, key);
            if (value == -1) {
                point.hasData = false;
                point.value = 50;
            } else {
                point.hasData = true;
                point.value = value;
            }

            if (i % 4 == 0) {
                point.showLabel = true;
            } else {
                point.showLabel = false;
            }

            chartToday.addPoint(point);
        }

        // 昨天电量
        ChartPoint point = new ChartPoint();
        // Hour 0 of today is read before the calendar moves back; appended after yesterday's 24
        // hours it closes that chart at midnight, giving 25 points with the last one labelled.
        long key = BatteryDataStore.buildKey(day, 0);
        int value = BatteryDataStore.getValue(prefs, key);
        point.showLabel = true;
        if (value == -1) {
            point.hasData = false;
            point.value = 50;
        } else {
            point.hasData = true;
            point.value = value;
        }
        // Moving the Calendar back rather than subtracting from day handles month boundaries: on
        // the 1st, day becomes the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        day = calendar.get(Calendar.DATE);

        // Yesterday chart
        for (int i = 0; i < 24; i++) {
            ChartPoint point2 = new ChartPoint();
            long key2 = BatteryDataStore.buildKey(day, i);
            int value2 = BatteryDataStore.getValue(prefs, key2);
            if (value2 == -1) {
                point2.hasData = false;
                point2.value = 50;
            } else {
                point2.hasData = true;
                point2.value = value2;
            }

            if (i % 4 == 0) {
                point2.showLabel = true;
            } else {
                point2.showLabel = false;
            }

            chartMiddle.addPoint(point2);
        }
        chartMiddle.addPoint(point);

        // 前天电量
        ChartPoint point2 = new ChartPoint();
        // Same closing point for the oldest chart: hour 0 of yesterday, read while day still holds
        // yesterday's date.
        long key2 = BatteryDataStore.buildKey(day, 0);
        int value2 = BatteryDataStore.getValue(prefs, key2);
        point2.showLabel = true;
        if (value2 == -1) {
            point2.hasData = false;
            point2.value = 50;
        } else {
            point2.hasData = true;
            point2.value = value2;
        }
        calendar.add(Calendar.DATE, -1);
        day = calendar.get(Calendar.DATE);

        // The day before yesterday Chart
        for (int i = 0; i < 24; i++) {
            ChartPoint point3 = new ChartPoint();
            long key3 = BatteryDataStore.buildKey(day, i);
            int value3 = BatteryDataStore.getValue(prefs, key3);
            if (value3 == -1) {
                point3.hasData = false;
                point3.value = 50;
            } else {
                point3.hasData = true;
                point3.value = value3;
            }

            if (i % 4 == 0) {
                point3.showLabel = true;
            } else {
                point3.showLabel = false;
            }

            chartOlder.addPoint(point3);
        }
        chartOlder.addPoint(point2);

        // 删除三天前的数据。
        calendar.add(Calendar.DATE, -1);
        // The day before the oldest chart is no longer displayed, so its 24 hourly entries are
        // removed from the store on every refresh.
        day = calendar.get(Calendar.DATE);
        for (int i = 0; i < 24; i++) {
            BatteryDataStore.remove(prefs, BatteryDataStore.buildKey(day, i));
        }

        // postInvalidate schedules each redraw through the view's message queue, so every chart is
        // drawn again with its new points.
        chartOlder.postInvalidate();
        chartMiddle.postInvalidate();
        chartToday.postInvalidate();
    }
}
