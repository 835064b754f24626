package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Stand-in for FlycoTabLayout's SegmentTabLayout (library not served): a row of titled segments,
 * one selected; a tap selects a segment and tells the listener.
 */
public class SegmentTabLayout extends LinearLayout {
    /**
     * The selected colour is fixed here and the AttributeSet is ignored, whereas the library's
     * SegmentTabLayout takes its indicator and text colours from its tl_ layout attributes.
     */
    private static final int SELECTED = 0xFF1565C0;
    private OnTabSelectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(v -> {
                boolean reselect = position == currentTab;
                setCurrentTab(position);
                if (listener != null) {
                    if (reselect) {
                        listener.onTabReselect(position);
                    } else {
                        listener.onTabSelect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCurrentTab(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == position ? SELECTED : Color.WHITE);
            tab.setTextColor(i == position ? Color.WHITE : SELECTED);
        }
    }
}
