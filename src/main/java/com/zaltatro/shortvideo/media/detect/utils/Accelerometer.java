/*
 * Listens to the accelerometer between start and stop and keeps the latest direction in one static
 * volatile field. Any thread can therefore read it through getDirection, without an instance.
 */
package com.zaltatro.shortvideo.media.detect.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tracks which way up the device is held: 0 upright, 1 turned left, 2 upside down, 3 turned right.
 */
public class Accelerometer implements SensorEventListener {
    private static volatile int sDirection = 0;
    private final SensorManager mSensorManager;
    private boolean mRunning;

    public Accelerometer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static int getDirection() {
        return sDirection;
    }

    public void start() {
        // Calling start again has no effect. If there is no sensor manager or no accelerometer,
        // mRunning stays false and stop does nothing.
        if (mRunning || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            mRunning = true;
        }
    }

    public void stop() {
        if (mRunning) {
            mSensorManager.unregisterListener(this);
            mRunning = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // The axis with the larger reading wins and its sign picks the side; z is ignored.
        // Example: x 2 and y 9 give 0, x -8 and y 1 give 3, and equal magnitudes take the y
        // branch.
        if (Math.abs(x) > Math.abs(y)) {
            sDirection = x > 0 ? 1 : 3;
        } else {
            sDirection = y > 0 ? 0 : 2;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
