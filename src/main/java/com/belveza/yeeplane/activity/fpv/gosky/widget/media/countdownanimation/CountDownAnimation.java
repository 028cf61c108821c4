/*
 * Counts down on the main looper by rescheduling one Runnable a second. start resets the count and
 * shows the first number, and each tick decrements and shows again until the count reaches 0,
 * which hides the view and calls the listener. With startCount 3, the screen shows 3, 2, 1, and
 * the listener runs about 3 s after start.
 */
package com.belveza.yeeplane.activity.fpv.gosky.widget.media.countdownanimation;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows startCount, startCount - 1, ... 1 in a TextView, one a second, then hides it and tells the listener.
 */
public class CountDownAnimation {
    private final TextView mTextView;
    private final int mStartCount;
    private final Handler mHandler;
    private Animation mAnimation;
    private CountDownListener mListener;
    private int mCurrentCount;
    /**
     * Volatile so isCountingDown can be read from other threads.
     */
    private volatile boolean mCountingDown;

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: a startCount of 0 or less still shows once and then ends on the first
            // tick.
            if (--mCurrentCount > 0) {
                show();
                return;
            }
            mTextView.setVisibility(View.GONE);
            mCountingDown = false;
            if (mListener != null) {
                mListener.onCountDownEnd(CountDownAnimation.this);
            }
        }
    };

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    public CountDownAnimation(TextView textView, int startCount) {
        mTextView = textView;
        mStartCount = startCount;
        mHandler = new Handler(textView.getContext().getMainLooper());
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    public void start() {
        // Drops any pending tick, so restarting mid-count does not run two countdowns at once.
        mHandler.removeCallbacks(mCountDown);
        mCountingDown = true;
        mCurrentCount = mStartCount;
        show();
    }

    public void cancel() {
        mHandler.removeCallbacks(mCountDown);
        mCountingDown = false;
        mTextView.clearAnimation();
        mTextView.setVisibility(View.GONE);
    }

    public boolean isCountingDown() {
        return mCountingDown;
    }

    private void show() {
        mTextView.setText(String.valueOf(mCurrentCount));
        mTextView.setVisibility(View.VISIBLE);
        if (mAnimation != null) {
            mTextView.startAnimation(mAnimation);
        }
        // Each show schedules exactly one tick, so only one callback is ever pending.
        mHandler.postDelayed(mCountDown, 1000);
    }
}
