/*
 * A toggle drawn entirely on the canvas: a rounded track, a white inner layer that shrinks away
 * when on, and a shadowed thumb that slides and stretches. State is a four-value machine. A tap
 * moves it to a transitional state, then animateToState settles it at once, recording prevState so
 * onDraw can choose the thumb's path. Motion comes from two counters, thumbAnim and trackAnim.
 * Each onDraw lowers both by 0.1 and eases them through an accelerate interpolator, calling
 * invalidate until both reach zero, roughly ten frames. onSizeChanged builds all geometry, so
 * drawing depends on it having run.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import app.res.StyleableIds;

public class MySwitchView extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MySwitchView v, boolean isChecked);
    }

    /**
     * These fallbacks apply when the on or off colour attribute is absent.
     */
    private final int defaultOnColor = 0xFF53D769;
    private final int defaultOffColor = 0xFFE3E3E3;

    private int onColor = defaultOnColor;
    private int offColor = defaultOffColor;

    private float centerX;
    private float centerY;

    private float startX;
    private float endX;
    private float startY;
    private float endY;

    private float radius;                                //半径
    private float bgScale;                                //背景缩放大小
    private float thumbTravel;                                //滑块的移动距离
    private float strokeWidth;                        //画笔的宽度
    private float leftX;
    private float rightX;

    private float height;
    private float contentWidth;
    private float contentHeight;
    private float originX;
    private float originY;
    private float viewWidthF;
    private float trackHeight;
    private int viewWidth;
    private int viewHeight;

    private final Paint paint = new Paint();
    private final Path trackPath = new Path();
    private final Path thumbPath = new Path();
    private final RectF arcRect = new RectF();

    /**
     * onSizeChanged sets both to 0, so thumb offsets are measured from the track's left edge.
     */
    private float offsetZero;
    private float offsetMid;

    /**
     * Both counters restart at 1.0 and fall toward 0 in onDraw. A zero value means that part of
     * the animation is finished.
     */
    private float thumbAnim;
    private float trackAnim;
    private float verticalOffset;

    private final AccelerateInterpolator interpolator = new AccelerateInterpolator(2.0f);

    /**
     * The numeric order matters, because computeThumbOffset switches on state minus prevState.
     */
    private static final int STATE_OFF = 1;
    private static final int STATE_TO_ON = 2;
    private static final int STATE_TO_OFF = 3;
    private static final int STATE_ON = 4;

    private int state = STATE_OFF;
    private int prevState = STATE_OFF;
    private RadialGradient shadowGradient;
    private OnCheckedChangeListener listener;

    private boolean checked = false;

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The left half-circle stays at the left end, while the right one shifts by dx times
     * thumbTravel. For example, dx 0.5 with thumbTravel 5.6 widens the thumb by 2.8 px.
     */
    private void updateThumbPath(float dx){
        thumbPath.reset();

        arcRect.left = startX + strokeWidth / 2;
        arcRect.right = endX - strokeWidth / 2;
        thumbPath.arcTo(arcRect, 90, 180);

        arcRect.left = startX + dx * thumbTravel + strokeWidth / 2;
        arcRect.right = endX + dx * thumbTravel - strokeWidth / 2;
        thumbPath.arcTo(arcRect, 270, 180);
        thumbPath.close();
    }

    /**
     * Interpolates the thumb's x position between 0, leftX and rightX, chosen by the latest
     * transition. A tap leaves a difference of +2 or -2, while setChecked or an initial checked
     * attribute leaves +3 or -3. For example, with a difference of +2, rightX 40.85 and t 0.81,
     * the offset is 40.85 - 0.81*40.85 ≈ 7.8. As t falls to 0 the thumb reaches rightX.
     */
    private float computeThumbOffset(float t){
        float offset = 0;
        switch (state - prevState) {
            case -3:
                offset = offsetZero + t * (rightX - offsetZero);
                break;
            case -2:
                if (state == STATE_OFF) {
                    offset = offsetZero + t * (leftX - offsetZero);
                } else if (state == STATE_TO_ON) {
                    offset = offsetMid + t * (rightX - offsetMid);
                } else {
                    offset = 0;
                }
                break;
            case -1:
                if (state == STATE_TO_OFF) {
                    offset = leftX + t * (rightX - leftX);
                } else if (state == STATE_OFF) {
                    offset = offsetZero + t * (offsetMid - offsetZero);
                } else {
                    offset = 0;
                }
                break;
            case 1:
                if (state == STATE_TO_ON) {
                    offset = offsetMid - t * (offsetMid - offsetZero);
                } else if (state == STATE_ON) {
                    offset = rightX - t * (rightX - leftX);
                } else {
                    offset = 0;
                }
                break;
            case 2:
                if (state == STATE_ON) {
                    offset = rightX - t * (rightX - offsetMid);
                } else if (state != STATE_ON) {
                    offset = 0;
                } else {
                    offset = leftX - t * (leftX - offsetZero);
                }
                break;
            case 3:
                offset = rightX - t * (rightX - offsetZero);
                break;
            default:
                offset = 0;
                break;
        }
        return offset - offsetZero;
    }

    /**
     * Attribute indices: 2 is the on colour, 1 the off colour and 0 the initial checked flag. A
     * checked start sets state ON while prevState stays OFF.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.MY_SWITCH_VIEW);
        try {
            onColor = a.getColor(2, defaultOnColor);
            offColor = a.getColor(1, defaultOffColor);
            checked = a.getBoolean(0, false);
            state = checked ? STATE_ON : STATE_OFF;
        } finally {
            a.recycle();
        }
    }

    /**
     * checked changes only on the settled states, so the transitional states keep the old value.
     * postInvalidate lets this redraw request come from any thread.
     */
    private void setState(int state) {
        if (!checked && state == STATE_ON) {
            checked = true;
        } else if (checked && state == STATE_OFF) {
            checked = false;
        }
        this.prevState = this.state;
        this.state = state;
        postInvalidate();
    }

    private synchronized void animateToState(int state) {
        // Only settled targets are accepted. Transitional states are set directly by onTouchEvent.
        if (state != STATE_ON && state != STATE_OFF) {
            return;
        }
        // The thumb counter restarts only when arriving from the opposite side, while the track
        // counter always restarts.
        if (state == STATE_ON) {
            if (prevState == STATE_OFF || prevState == STATE_TO_ON) {
                thumbAnim = 1.0f;
            }
        } else if (state == STATE_OFF) {
            if (prevState == STATE_ON || prevState == STATE_TO_OFF) {
                thumbAnim = 1.0f;
            }
        }
        trackAnim = 1.0f;
        setState(state);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // The on colour fills the track while ON and during TO_OFF.
        boolean trackState = state == STATE_ON || state == STATE_TO_OFF;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackState ? onColor : offColor);
        canvas.drawPath(trackPath, paint);

        // Lowers the counter each frame and clamps it at 0, so the animation ends after about ten
        // draws.
        float trackFactor = thumbAnim - 0.1f > 0.0f ? thumbAnim - 0.1f : 0.0f;
        thumbAnim = trackFactor;

        float targetFactor = trackAnim - 0.1f > 0.0f ? trackAnim - 0.1f : 0.0f;
        trackAnim = targetFactor;

        float trackEase = interpolator.getInterpolation(trackFactor);
        float targetEase = interpolator.getInterpolation(targetFactor);
        // When settled ON, the eased value is 0, so the white layer scales to nothing and the on
        // colour shows. When settled OFF, it scales to bgScale (0.95), leaving a thin off-colour
        // ring.
        float scaleFactor = trackState ? trackEase : (1.0f - trackEase);
        scaleFactor = scaleFactor * bgScale;

        // While ON, the scale pivot moves toward the thumb's resting centre near the right end, so
        // the white layer collapses there.
        float translateX = (trackState ? (1.0f - trackEase) : trackEase) * (rightX + radius - centerX);
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor, centerX + translateX, centerY);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        canvas.save();
        // The shadow pass sits lower by verticalOffset, the gap between view height and track
        // height, so it shows beneath the thumb.
        canvas.translate(computeThumbOffset(targetEase), verticalOffset);
        boolean thumbState = state == STATE_TO_ON || state == STATE_TO_OFF;
        float thumbWidth = thumbState ? (1.0f - targetEase) : targetEase;
        updateThumbPath(thumbWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(thumbPath, paint);
        paint.setShader(null);
        canvas.translate(0.0f, -verticalOffset);
        // The white thumb is drawn slightly smaller about its own centre, so the shadow peeks out
        // around it.
        canvas.scale(0.98f, 0.98f, height / 2.0f, height / 2.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(thumbPath, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f);
        paint.setColor(trackState ? 0xFF4ADA60 : 0xFFBFBFBF);
        canvas.drawPath(thumbPath, paint);
        canvas.restore();

        paint.reset();
        // This keeps the frame loop running until both counters have reached zero.
        if (thumbAnim > 0.0f || trackAnim > 0.0f) {
            invalidate();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is always 65% of the given width, whatever the height spec says. For example,
        // width 100 gives height 65.
        int height = (int) (width * 0.65f);
        setMeasuredDimension(width, height);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        originX = 0.0f;
        originY = 0.0f;
        viewWidthF = w;
        // With h 65, trackHeight is 59.15 and verticalOffset is 5.85, which leaves room below for
        // the thumb's shadow.
        trackHeight = h * 0.91f;

        contentWidth = viewWidthF;
        contentHeight = trackHeight;

        centerX = viewWidthF / 2.0f;
        centerY = trackHeight / 2.0f;
        verticalOffset = viewHeight - trackHeight;

        startX = 0.0f;
        startY = 0.0f;
        endX = trackHeight;
        endY = trackHeight;
        height = contentHeight;
        float halfHeight = contentHeight / 2.0f;
        // With trackHeight 59.15: halfHeight 29.58, radius 28.1, strokeWidth 2.96, thumbTravel
        // 5.62 and bgScale 0.95.
        radius = halfHeight * 0.95f;                //半径
        thumbTravel = radius * 0.20f;                                //滑块的移动距离
        strokeWidth = (halfHeight - radius) * 2;
        // rightX is the thumb's left edge at the far right. For width 100 it is 40.85, and leftX
        // is 35.23. Stopping at leftX keeps a thumb stretched by thumbTravel inside the track.
        rightX = contentWidth - height;
        leftX = rightX - thumbTravel;
        offsetZero = 0;
        offsetMid = 0;
        bgScale = 1 - strokeWidth / contentHeight;

        // The track is two half-circles of diameter trackHeight joined across the full width.
        RectF rect = new RectF(originX, originY, trackHeight, trackHeight);
        trackPath.reset();
        trackPath.arcTo(rect, 90, 180);
        rect.left = viewWidthF - trackHeight;
        rect.right = viewWidthF;
        trackPath.arcTo(rect, 270, 180);
        trackPath.close();
        arcRect.left = startX;
        arcRect.right = endX;
        arcRect.top = startY + strokeWidth / 2;
        arcRect.bottom = endY - strokeWidth / 2;
        shadowGradient = new RadialGradient(height / 2, height / 2,
                height / 2, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_ON || state == STATE_OFF) {
            // Taps are ignored until an animation counter has reached zero, so a tap cannot
            // restart motion mid-animation.
            if (thumbAnim * trackAnim == 0.0f) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Consuming DOWN is required, or the view never receives the matching UP.
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    prevState = state;
                    if (state == STATE_OFF) {
                        setState(STATE_TO_ON);
                    } else if (state == STATE_ON) {
                        setState(STATE_TO_OFF);
                    }
                    trackAnim = 1.0f;
                    invalidate();
                    if (state == STATE_TO_ON) {
                        animateToState(STATE_ON);
                    } else if (state == STATE_TO_OFF) {
                        animateToState(STATE_OFF);
                    }
                    // The listener runs after the state has settled, so checked already holds the
                    // new value.
                    if (listener != null) {
                        listener.onCheckedChanged(this, checked);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * No counters are restarted and the listener is not called, so the thumb jumps to its end. The
     * current value is kept as it is, so the last step still places the thumb.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked)
            setState(checked ? STATE_ON : STATE_OFF);
    }

    /**
     * The listener fires only for taps, never for setChecked.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
