/*
 * Draws a faint full ring and, over it, a green arc with round ends starting at twelve o'clock and
 * sized by progress over max. Both setters clamp the value and trigger a redraw.
 */
package com.alterel.supercleaner.ui.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc from the top, clockwise, for progress out of max.
 */
public class CircularProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private double progress;
    private int max = 100;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF4CAF50);
    }

    public void setProgress(double progress, int max) {
        // Max is set first so the value is clamped against the new max.
        this.max = max;
        setCurrentProgress(progress);
    }

    public void setCurrentProgress(double progress) {
        // Clamped to 0..max: with max 100, 150 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the ring's outer edge is not clipped at the view's border.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // The sweep is 360 × progress / max: 25 of 100 gives 90°, from the top to three o'clock.
        canvas.drawArc(bounds, -90, (float) (360 * progress / max), false, progressPaint);
    }
}
