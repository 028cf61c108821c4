package com.belveza.yeeplane.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tilt control from the accelerometer. In landscape (phone's top to the left) screen up is the
 * phone's +x and screen right its -y, so tilting forward lowers x and tilting right raises y.
 */
public abstract class GSensor implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean mOpen;

    public void initSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void onResume() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        mOpen = true;
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
        mOpen = false;
    }

    public void onDestroy() {
        onPause();
        mSensorManager = null;
        mSensor = null;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public abstract void onAcceleration(float x, float y, float z);

    /** Both values run 0..255: 127.5 level, 0 or 255 at 45 degrees, forward and right higher. */
    public abstract void onOrientation(int beforeAndAfter, int leftAndRight);

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        onAcceleration(x, y, z);
        onOrientation(tilt(-x, y, z), tilt(y, x, z));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Angle of the axis reading a above the horizontal (b, c the other two), as 0..255. */
    private static int tilt(float a, float b, float c) {
        double deg = Math.toDegrees(Math.atan2(a, Math.hypot(b, c)));
        return (int) Math.round(Math.max(0, Math.min(255, 127.5 + deg * 127.5 / 45)));
    }
}
