/*
 * Registers itself for accelerometer readings between start and stop and keeps at most one sample
 * every 70 ms. It turns the change in x, y and z between two kept samples into a speed and calls
 * the listener when that speed reaches 3000. Fields carry the last sample and its time from one
 * callback to the next.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the device is shaken: the accelerometer's readings change faster than a
 * threshold. Listens only between start() and stop().
 */
public class ShakeListener implements SensorEventListener {
	// 速度阈值，摇晃速度达到该值后产生作用
	private static final int SPEED_THRESHOLD = 3000;
	// 两次检测的时间间隔
	private static final int UPDATE_INTERVAL_TIME = 70;

	public interface OnShakeListener {
		boolean onShake();
	}

	private SensorManager mSensorManager;
	private OnShakeListener mListener = null;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private long mLastUpdateTime = 0;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void start() {
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				// Zero marks "no previous sample", so the first reading after a start only sets
				// the baseline and raises no shake.
				mLastUpdateTime = 0;
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - mLastUpdateTime;
		if (interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		boolean first = mLastUpdateTime == 0;
		float dx = x - mLastX;
		float dy = y - mLastY;
		float dz = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mLastUpdateTime = now;
		if (first) {
			return;
		}
		// The length of the change is divided by the milliseconds and multiplied by 10000. A
		// change of 21 over 70 ms gives 21 / 70 × 10000 = 3000, just enough; a change of 5 over
		// 100 ms gives only 500.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && mListener != null) {
			mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
