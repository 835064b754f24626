/*
 * Shows two battery saver tabs, mode and smart, over a pager filled by MainPagerAdapter. initViews
 * builds the tab titles; initData finds the pager, sets its adapter and then links it with the tab
 * bar through setupTabs.
 */
package com.alterel.supercleaner.view.activity;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;

import app.ui.MainPagerAdapter;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.base.BaseToolbarActivity;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class BatterySaverModeActivity extends BaseToolbarActivity {
    private SegmentTabLayout tabLayout;
    private String[] tabTitles;
    private ViewPager viewPager;

    /**
     * Syncs both ways: a tab pick moves the pager and a swipe moves the tab, while reselecting a
     * tab does nothing. tabTitles and both views must be set before this runs.
     */
    private void setupTabs() {
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
        viewPager.setCurrentItem(0);
    }

    private void setupPager(ViewPager viewPager) {
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mainPagerAdapter.setContext(this);
        viewPager.setAdapter(mainPagerAdapter);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_battery_saver_mode;
    }

    @Override
    public int getTitleRes() {
        return R.string.battery;
    }

    @Override
    public void initViews() {
        // Titles are in pager order: saver mode first, smart second.
        tabTitles = new String[]{getString(R.string.tab_saver_mode), getString(R.string.tab_saver_smart)};
    }

    @Override
    public void initData() {
        viewPager = (ViewPager) findViewById(R.id.my_viewpager_saver_mode);
        setupPager(viewPager);
        tabLayout = (SegmentTabLayout) findViewById(R.id.my_tab_layout);
        setupTabs();
    }
}
