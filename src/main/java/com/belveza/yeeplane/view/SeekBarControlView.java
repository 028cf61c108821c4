/*
 * Draws a trim bar with its mark at progress/max along the line. Each setter stores the value and
 * invalidates, so the next onDraw repaints; the volatile fields let another thread read the
 * values.
 */
package com.belveza.yeeplane.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A trim bar: a line with a middle tick and a mark at the progress (0..max).
 */
public class SeekBarControlView extends View {
    // Read by the send thread.
    private volatile int mMax = 100, mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBarControlView(Context context) {
        this(context, null);
    }

    public SeekBarControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xCCFFFFFF);
        mPaint.setStrokeWidth(4);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setCurrentProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getCurrentProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mark's centre runs from r to w - r, so a circle of radius r stays inside the view;
        // e.g. w 400, h 40 gives r 10, and progress 50 of 100 gives x = 10 + 380 * 0.5 = 200.
        float w = getWidth(), h = getHeight(), r = h / 4, x = r + (w - 2 * r) * mProgress / (float) mMax;
        canvas.drawLine(r, h / 2, w - r, h / 2, mPaint);
        // The vertical tick at w / 2 marks where progress max / 2 lands.
        canvas.drawLine(w / 2, r, w / 2, h - r, mPaint);
        canvas.drawCircle(x, h / 2, r, mPaint);
    }
}
