/*
 * Records which of nine circles a finger passes and reports the sequence as a digit string when
 * the finger lifts. Touch events fill the linked list. onDraw paints lines between consecutive
 * linked nodes and colours the linked circles, and ACTION_UP turns the list into the string and
 * empties it.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3 x 3 pattern pad: nodes 1 to 9 row by row, each centred in a third of the width and height.
 * A drag links the nodes it passes; on lift the callback gets their digits in order.
 */
public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Node numbers in the order reached; the contains check keeps each one to at most once.
     */
    private final ArrayList<Integer> linked = new ArrayList<>();
    private CallBack callBack;
    private boolean vibrate;
    private float touchX;
    private float touchY;

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setEnableVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    private float nodeX(int node) {
        // The column is (node − 1) % 3: node 9 gives 2 × 2 + 1 = 5, so x is 5/6 of the width.
        return getWidth() * ((node - 1) % 3 * 2 + 1) / 6f;
    }

    private float nodeY(int node) {
        // The row uses integer division, (node − 1) / 3: node 4 gives row 1, so y is half the
        // height.
        return getHeight() * ((node - 1) / 3 * 2 + 1) / 6f;
    }

    private float nodeRadius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                for (int node = 1; node <= 9; node++) {
                    // A node links when the touch is within 1.5 radii: on a 300 px square the
                    // radius is 30 px and the reach 45 px, while centres are 100 px apart, so one
                    // touch point cannot reach two nodes.
                    if (!linked.contains(node) && Math.hypot(touchX - nodeX(node), touchY - nodeY(node)) <= nodeRadius() * 1.5f) {
                        linked.add(node);
                        if (vibrate) {
                            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: a drag across 1, 2, 5 and 9 reports "1259"; with no callback set the
                // pattern is discarded.
                if (!linked.isEmpty() && callBack != null) {
                    StringBuilder password = new StringBuilder();
                    for (int node : linked) {
                        password.append(node);
                    }
                    linked.clear();
                    callBack.onFinish(password.toString());
                }
                linked.clear();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF1565C0);
        // Lines are drawn first, so the circles are painted over their ends.
        for (int i = 1; i < linked.size(); i++) {
            canvas.drawLine(nodeX(linked.get(i - 1)), nodeY(linked.get(i - 1)), nodeX(linked.get(i)), nodeY(linked.get(i)), paint);
        }
        for (int node = 1; node <= 9; node++) {
            paint.setColor(linked.contains(node) ? 0xFF1565C0 : 0xFFB0BEC5);
            canvas.drawCircle(nodeX(node), nodeY(node), nodeRadius(), paint);
        }
    }
}
