package com.belveza.yeeplane.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belveza.yeeplane.entity.Control;

/**
 * The flag byte (byte 5 of every control frame) and the three trim ranges.
 */
public class ControlUtil {
    public static final Control FINE_TUNING_LEFT_RIGHT = new Control(-20, 0, 20);
    public static final Control FINE_TUNING_BEFORE_AFTER = new Control(-20, 0, 20);
    public static final Control FINE_TUNING_LEFT_RIGHT_TURN = new Control(-20, 0, 20);
    /** Read by the send thread. */
    public static volatile int CONTROL_FLAG;

    private static final int UP = 0x01, DOWN = 0x02, STOP = 0x04, ROLL_360 = 0x08, NO_HEAD = 0x10,
            BACK = 0x20, CALIBRATION = 0x80;

    /** Clears the one-shot bit held in msg.what. */
    private static final Handler CLEAR = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            set(msg.what, false);
        }
    };

    public static void setFlyUp() {
        pulse(UP);
    }

    public static void setFlyDown() {
        pulse(DOWN);
    }

    public static void setFlyStop() {
        pulse(STOP);
    }

    public static void setFlyCalibration() {
        pulse(CALIBRATION);
    }

    public static void setFlyNoHead(boolean on) {
        set(NO_HEAD, on);
    }

    public static void setFly360Roll(boolean on) {
        set(ROLL_360, on);
    }

    public static void setFlyBack(boolean on) {
        set(BACK, on);
    }

    private static synchronized void set(int bit, boolean on) {
        CONTROL_FLAG = on ? CONTROL_FLAG | bit : CONTROL_FLAG & ~bit;
    }

    /** Sets a one-shot bit and clears it 1 s after the last press. */
    private static void pulse(int bit) {
        set(bit, true);
        CLEAR.removeMessages(bit);
        CLEAR.sendEmptyMessageDelayed(bit, 1000);
    }
}
