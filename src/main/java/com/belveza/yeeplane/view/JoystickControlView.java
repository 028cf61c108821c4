package com.belveza.yeeplane.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A stick drawn as a ring and a knob. The knob stays within the view and its place across the
 * view gives the stick's values.
 */
public class JoystickControlView extends View {
    /** True while a finger is down on the stick. */
    public volatile boolean isTouch;
    // Knob place as a fraction of the width and height, read by the send thread.
    private volatile float mFx = 0.5f, mFy = 0.5f;
    private boolean mCanTouch = true, mDirection = true, mCanReset;
    private int mDefaultPosition = 1;
    private OnMoveChangeListener mListener;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnMoveChangeListener {
        void onMoveChange(float positionX, float positionY);
    }

    public JoystickControlView(Context context) {
        this(context, null);
    }

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4);
        mRingPaint.setColor(0x99FFFFFF);
        mKnobPaint.setColor(0xCCFFFFFF);
    }

    public void setOnMoveChangeListener(OnMoveChangeListener listener) {
        mListener = listener;
    }

    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    /** True: a direction stick, recentred on release. False: a throttle stick. */
    public void setDirection(boolean direction) {
        mDirection = direction;
    }

    /** For a throttle stick: whether its vertical axis also recentres on release. */
    public void setCanReset(boolean canReset) {
        mCanReset = canReset;
    }

    /** 1 the centre, 2 the bottom of the centre line; the knob goes there. */
    public void setDefaultPosition(int position) {
        mDefaultPosition = position;
        reset();
    }

    public void reset() {
        setKnob(0.5f, mDefaultPosition == 2 ? 1f : 0.5f);
    }

    /** Moves the knob to (x, y) in pixels, kept within the view; ignored before layout. */
    public void move(float x, float y) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        setKnob(Math.max(0, Math.min(1, x / w)), Math.max(0, Math.min(1, y / h)));
        if (mListener != null) {
            mListener.onMoveChange(mFx * w, mFy * h);
        }
    }

    public float getCenterX() {
        return getWidth() / 2f;
    }

    public float getCenterY() {
        return getHeight() / 2f;
    }

    public float getPositionX() {
        return mFx * getWidth();
    }

    /** Knob across the view mapped to min (left) .. max (right). */
    public int getXValue(int min, int max) {
        return Math.round(min + (max - min) * mFx);
    }

    /** Knob across the view mapped to max (top) .. min (bottom). */
    public int getYValue(int min, int max) {
        return Math.round(max - (max - min) * mFy);
    }

    private void setKnob(float fx, float fy) {
        mFx = fx;
        mFy = fy;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanTouch) {
            isTouch = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                move(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                move(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                setKnob(0.5f, mDirection || mCanReset ? 0.5f : mFy);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2;
        canvas.drawCircle(w / 2, h / 2, r - 2, mRingPaint);
        canvas.drawCircle(mFx * w, mFy * h, r / 3, mKnobPaint);
    }
}
