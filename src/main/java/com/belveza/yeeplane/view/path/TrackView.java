/*
 * Turns a finger-drawn stroke into a moving mark. Touch events add points to a list and a Path,
 * and on lift mTick moves the mark along those points a fixed distance every 20 ms, re-posting
 * itself on the view's handler until it reaches the last point. While it runs, mMoving and
 * mDirection hold the state another thread polls. reset removes any pending tick and clears both,
 * and each new touch-down begins with a reset.
 */
package com.belveza.yeeplane.view.path;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Path mode: the finger draws a path and, when it lifts, a mark travels along it.
 */
public class TrackView extends View {
    private static final int TICK_MS = 20;
    private final List<PointF> mPoints = new ArrayList<>();
    private final Path mPath = new Path();
    private final PointF mMark = new PointF();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    // The mark is on the segment from mPoints[mIndex] to mPoints[mIndex + 1].
    private int mIndex;
    private int mSpeedLevel = 1;
    // Read by the send thread.
    private volatile boolean mMoving;
    private volatile PointF mDirection = new PointF();

    /** One step of the mark; level 1 covers the view's width in 5 s. */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Distance per tick: a 1000 px wide view at level 1 gives 1000 * 1 * 20 / 5000 = 4 px,
            // so 250 ticks cross it; level 2 gives 8 px.
            float step = getWidth() * mSpeedLevel * TICK_MS / 5000f;
            // Points closer than the remaining step are passed in the same tick and the leftover
            // distance carries on; e.g. step 4 with 1.5 px to the next point lands on it and keeps
            // 2.5 px for the next segment.
            while (mIndex < mPoints.size() - 1) {
                PointF next = mPoints.get(mIndex + 1);
                float dx = next.x - mMark.x, dy = next.y - mMark.y, len = (float) Math.hypot(dx, dy);
                // With a positive step, a repeated point (len 0) fails this test, so the divisions
                // below never divide by a zero length.
                if (len > step) {
                    mMark.offset(dx * step / len, dy * step / len);
                    // Unit vector of travel with y negated, because screen y grows downward; a
                    // stroke toward the top gives +1 on y. Each tick stores a new PointF, so a
                    // reader of the volatile field gets one complete object.
                    mDirection = new PointF(dx / len, -dy / len);
                    invalidate();
                    postDelayed(this, TICK_MS);
                    return;
                }
                mMark.set(next);
                step -= len;
                mIndex++;
            }
            // The last point has been reached: the mark stops being drawn and the direction goes
            // back to zero.
            mMoving = false;
            mDirection = new PointF();
            invalidate();
        }
    };

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3 * mDensity);
        mLinePaint.setColor(0xCCFFFFFF);
        mMarkPaint.setColor(0xFFFF4040);
    }

    public void setSpeedLevel(int level) {
        mSpeedLevel = level;
    }

    public boolean isMove() {
        return mMoving;
    }

    /** Direction of travel, each axis -1..1, x to the right and y up. */
    public PointF getCurrentTouchPoint() {
        return mDirection;
    }

    /** Clears the path and stops the mark. */
    public void reset() {
        removeCallbacks(mTick);
        mMoving = false;
        mDirection = new PointF();
        mPoints.clear();
        mPath.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a mark still moving along the previous stroke before a new stroke
                // begins.
                reset();
                mPath.moveTo(x, y);
                mPoints.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                mPoints.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_UP:
                // A tap with no movement leaves a single point and no segment, so nothing moves.
                if (mPoints.size() > 1) {
                    mIndex = 0;
                    mMark.set(mPoints.get(0));
                    mMoving = true;
                    // The first step runs at once on the UI thread; the later steps come through
                    // postDelayed.
                    mTick.run();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mLinePaint);
        if (mMoving) {
            canvas.drawCircle(mMark.x, mMark.y, 8 * mDensity, mMarkPaint);
        }
    }
}
