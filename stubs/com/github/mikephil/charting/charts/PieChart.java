package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart (not served): draws a slice per entry in proportion to
 * its value, clockwise from the rotation angle (0 is three o'clock), with the hole and the whole
 * percent of each slice; a tap highlights the slice under it, or clears the highlight.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The description and the legend are handed out and kept, but onDraw never draws them, unlike
     * MPAndroidChart, which draws both when they are enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final float density;
    private String noDataText = "No chart data available.";
    private PieData data;
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues;
    private boolean drawHole = true;
    /**
     * The center text, the entry labels and the transparent circle set by these fields are never
     * drawn in this stub; MPAndroidChart's PieChart draws each of them when enabled.
     */
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    /**
     * These values are stored but never read: onTouchEvent here handles only taps.
     * MPAndroidChart's PieChart lets the user rotate the pie by dragging, with momentum slowed by
     * the friction coefficient, when rotation is enabled.
     */
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private float frictionCoef = 0.9f;
    private final float[] offsets = new float[4];
    private float phase = 1f;
    private int highlighted = -1;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /**
     * Null clears the highlight.
     */
    public void highlightValues(Highlight[] highlights) {
        highlighted = highlights == null || highlights.length == 0 ? -1 : (int) highlights[0].getX();
        invalidate();
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Extra space around the pie, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        frictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /**
     * In percent of the radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /**
     * Degrees; 0 is three o'clock.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * The slices sweep in over the given time.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private RectF pieBounds() {
        float left = offsets[0] * density, top = offsets[1] * density;
        float width = getWidth() - left - offsets[2] * density, height = getHeight() - top - offsets[3] * density;
        float radius = Math.min(width, height) / 2f * 0.9f;
        float cx = left + width / 2f, cy = top + height / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private float total(List<PieEntry> entries) {
        float sum = 0;
        for (PieEntry entry : entries) {
            sum += entry.getY();
        }
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getValues();
        float sum = total(entries);
        RectF bounds = pieBounds();
        float radius = bounds.width() / 2f;
        float gap = (float) Math.toDegrees(set.getSliceSpace() * density / radius);
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / sum * 360f * phase;
            RectF slice = new RectF(bounds);
            if (i == highlighted) {
                double middle = Math.toRadians(start + sweep / 2f);
                slice.offset((float) Math.cos(middle) * radius * 0.06f, (float) Math.sin(middle) * radius * 0.06f);
            }
            paint.setColor(set.getColors()[i % set.getColors().length]);
            canvas.drawArc(slice, start, Math.max(0f, sweep - gap), true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * holeRadius / 100f, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
        start = rotationAngle;
        for (PieEntry entry : entries) {
            float sweep = entry.getY() / sum * 360f * phase;
            double middle = Math.toRadians(start + sweep / 2f);
            String value = usePercentValues ? Math.round(entry.getY() / sum * 100f) + "%" : String.valueOf(entry.getY());
            canvas.drawText(value, bounds.centerX() + (float) Math.cos(middle) * textRadius,
                    bounds.centerY() + (float) Math.sin(middle) * textRadius, paint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            if (index < 0 || index == highlighted) {
                highlightValues(null);
                if (listener != null) {
                    listener.onNothingSelected();
                }
            } else {
                Highlight highlight = new Highlight(index);
                highlightValues(new Highlight[]{highlight});
                if (listener != null) {
                    listener.onValueSelected(data.getDataSet().getValues().get(index), highlight);
                }
            }
        }
        return true;
    }

    /**
     * The slice under a point, or -1 off the pie.
     */
    private int sliceAt(float x, float y) {
        RectF bounds = pieBounds();
        float dx = x - bounds.centerX(), dy = y - bounds.centerY();
        if (Math.hypot(dx, dy) > bounds.width() / 2f) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        List<PieEntry> entries = data.getDataSet().getValues();
        float sum = total(entries), end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getY() / sum * 360f;
            if (angle < end) {
                return i;
            }
        }
        return entries.size() - 1;
    }
}
