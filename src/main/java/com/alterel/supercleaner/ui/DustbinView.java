/*
 * Draws a bin as two rectangles and steps through a five-stage animation, one stage every 200 ms,
 * redrawing after each. The step counter links timing and drawing: the runnable calls the listener
 * for the current step, advances it and reposts itself until it reaches 5. onDraw shifts the bin
 * sideways at step 2 and raises the lid at step 3.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain bin that shakes, drops its lid and closes it again; each step is told to the listener.
 */
public class DustbinView extends View {

    public interface AnimationListener {
        void onStart();

        void onShake();

        void onDrop();

        void onFinish();

        void onEnd();
    }

    private static final long STEP_MS = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimationListener listener;
    private int step;

    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                // Step 0 calls onStart, 1 onShake, 2 onDrop, 3 onFinish and 4 onEnd; the step
                // advances even with no listener set.
                switch (step) {
                    case 0: listener.onStart(); break;
                    case 1: listener.onShake(); break;
                    case 2: listener.onDrop(); break;
                    case 3: listener.onFinish(); break;
                    default: listener.onEnd(); break;
                }
            }
            step++;
            invalidate();
            // After step 4 the counter is 5 and no more posts are made, so a run spans four
            // delays, about 800 ms.
            if (step < 5) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public DustbinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF43A047);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Rewinds and plays the animation from its first step.
     */
    public void reset() {
        // Cancels a run already queued, so two runnables never advance the same counter.
        removeCallbacks(stepper);
        step = 0;
        invalidate();
        post(stepper);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // On a view 200 px wide the sideways shift is 10 px.
        float shake = step == 2 ? w * 0.05f : 0;
        float lidLift = step == 3 ? h * 0.1f : 0;
        canvas.drawRect(w * 0.25f + shake, h * 0.35f, w * 0.75f + shake, h * 0.9f, paint);
        canvas.drawRect(w * 0.2f + shake, h * 0.25f - lidLift, w * 0.8f + shake, h * 0.32f - lidLift, paint);
    }
}
