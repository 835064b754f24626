/*
 * A time display that inflates hour, minute and second text views. A mode attribute of 1 hides the
 * seconds field together with the companion view time_view_second_s. setTime writes the values
 * from an int array, either as plain text or by counting each one up from zero. mode is stored so
 * setTime can skip seconds when they are hidden.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.res.StyleableIds;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;

public class MyTimeView extends LinearLayout {

    private MyTextView hourView;
    private MyTextView minuteView;
    private MyTextView secondView;

    private Context context;
    private int mode;

    public MyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_time, this, true);

        hourView = (MyTextView)this.findViewById(R.id.time_view_hour);
        minuteView = (MyTextView)this.findViewById(R.id.time_view_minute);
        secondView = (MyTextView)this.findViewById(R.id.time_view_second);

        // With no attrs, mode stays 0, so seconds remain visible.
        mode= 0;
        if(null != attrs)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.MY_TIME_VIEW);
            mode = a.getInt(0, 0);
            if (mode == 1){
                secondView.setVisibility(View.GONE);

                // This lookup assumes the layout contains time_view_second_s. A null result would
                // throw here.
                View v= findViewById(R.id.time_view_second_s);
                v.setVisibility(View.GONE);
            }
            a.recycle();
        }
    }

    /**
     * timeArray needs at least two entries: [0] is hours, [1] minutes and the optional [2]
     * seconds. For example, {1, 5} in mode 0 updates hours and minutes and leaves the seconds text
     * unchanged.
     */
    public void setTime(int[] timeArray, boolean isAnimate){
        if (isAnimate)
        {
            DeviceUtils.animateTextNumber(hourView, 0, timeArray[0]);
            DeviceUtils.animateTextNumber(minuteView, 0, timeArray[1]);
            // In mode 1 the third value is ignored even when present.
            if (mode != 1){
                if (timeArray.length>=3)
                    DeviceUtils.animateTextNumber(secondView, 0, timeArray[2]);
            }
        } else {
            // Plain decimal text with no zero padding, so 5 minutes shows as "5".
            hourView.setText(String.valueOf(timeArray[0]));
            minuteView.setText(String.valueOf(timeArray[1]));
            if (mode != 1){
                if (timeArray.length>=3)
                    secondView.setText(String.valueOf(timeArray[2]));
            }
        }
    }
}
