/*
 * Tests for two custom views, MySwitchView and MyTimeView, each built on a plain Robolectric
 * activity from an attribute set. The switch is exercised by touch and by rendering it into
 * bitmaps at chosen widths, then checking single pixels. The time view is fed an hour, minute and
 * second array, and its child text views are read back.
 */
package com.alterel.supercleaner.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void switchTogglesOnATapAndReportsIt() {
        MySwitchView view = new MySwitchView(activity, Robolectric.buildAttributeSet().build());
        // A one-element array lets the lambda record a value; it stays null if the listener is
        // never called.
        Boolean[] reported = {null};
        view.setOnCheckedChangeListener((v, checked) -> reported[0] = checked);
        tap(view);
        assertEquals(Boolean.TRUE, reported[0]);
    }

    private static Bitmap draw(View view, int width) {
        // A height spec of 0 means unspecified with size 0, so the view chooses its own height for
        // the exact width given.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchKeepsItsThumbOnTheRightWhenSetOnAgainAndRedrawsItsTrackAfterAResize() {
        MySwitchView view = new MySwitchView(activity, Robolectric.buildAttributeSet().build());
        draw(view, 200);
        // The view is drawn at 200 px and then at 100 px. The test expects the pixel at x 1, y 60
        // to be transparent after the shrink, so the track must be laid out again for the new
        // width.
        assertEquals(Color.TRANSPARENT, draw(view, 100).getPixel(1, 60));
        view.setChecked(true);
        // Setting checked twice must leave the thumb where one call puts it. The test expects
        // white at x 70 and not white at x 20 on a 100 px wide drawing.
        view.setChecked(true);
        assertNotEquals(Color.WHITE, draw(view, 100).getPixel(20, 30));
        assertEquals(Color.WHITE, draw(view, 100).getPixel(70, 30));
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void timeViewShowsSecondsOnlyInTheModeThatShowsThem() {
        MyTimeView full = new MyTimeView(activity, Robolectric.buildAttributeSet().build());
        full.setTime(new int[]{2, 35, 9}, false);
        assertEquals("2", text(full, R.id.time_view_hour));
        assertEquals("35", text(full, R.id.time_view_minute));
        assertEquals("9", text(full, R.id.time_view_second));

        MyTimeView short_ = new MyTimeView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.timeMode, "1").build());
        short_.setTime(new int[]{2, 35, 9}, false);
        assertEquals(View.GONE, short_.findViewById(R.id.time_view_second).getVisibility());
        assertEquals("35", text(short_, R.id.time_view_minute));
    }
}
