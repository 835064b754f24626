/*
 * Draws the stored points as evenly spaced vertical bars, one slot per point, with a strip at the
 * bottom for hour labels. Callers append or clear points. Neither method redraws the view, so
 * callers must ask for a redraw after changing them.
 */
package s3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import r3.ChartPoint;

/**
 * Bars of hourly battery levels: each at its value in percent of the height, grey without data,
 * with the hour under labelled points.
 */
public class BatteryChartView extends View {
    private final ArrayList<ChartPoint> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryChartView(Context context) {
        super(context);
        // Ten density-independent pixels converted to pixels for the label text.
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Appends a point.
     */
    public void addPoint(ChartPoint point) {
        points.add(point);
    }

    /**
     * Clears the points.
     */
    public void clearPoints() {
        points.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        // The label strip is 1.5 text sizes tall, and bars end above it.
        float labelHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - labelHeight;
        // 24 points across 480 px give 20-px slots.
        float slot = getWidth() / (float) points.size();
        for (int i = 0; i < points.size(); i++) {
            ChartPoint point = points.get(i);
            paint.setColor(point.hasData ? 0xFF43A047 : Color.LTGRAY);
            // Each bar is 70% of its slot, with a 15% gap on each side. With 20-px slots, bar 1
            // spans 23 to 37.
            float left = i * slot + slot * 0.15f;
            // The bar top sits value percent of chartHeight above its bottom. With value 75 and
            // chartHeight 200 the top is at 50. Values are not clamped to 0–100.
            canvas.drawRect(left, chartHeight * (1 - point.value / 100f), left + slot * 0.7f, chartHeight, paint);
            if (point.showLabel) {
                paint.setColor(Color.DKGRAY);
                // The label is the point's index i, centred in its slot, with its baseline a third
                // of the text size above the bottom edge.
                canvas.drawText(String.valueOf(i), i * slot + slot / 2f, getHeight() - paint.getTextSize() / 3f, paint);
            }
        }
    }
}
