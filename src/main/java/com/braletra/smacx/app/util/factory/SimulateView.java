/*
 * Draws one bitmap at a position driven by the accelerometer. onSensorChanged only stores the
 * latest two axis values under the view's lock and asks for a redraw. Each onDraw then advances a
 * damped velocity and the position by the real time since the previous frame, and clamps the image
 * inside the view. Drawing keeps asking for frames while either speed is above half a pixel per
 * second, so the image coasts to a stop. The owner must pair startSimulation with stopSimulation
 * to register and release the sensor listener.
 */
package com.braletra.smacx.app.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.View;

import com.braletra.smacx.logging.Logger;

/**
 * The "float" effect: draws the page image and lets the accelerometer move it slowly, as if it
 * floated on water. Unlike BounceView it does not bounce off the edges: the drift is damped and the
 * image stops at the edges of the view. Same API as BounceView.
 */
public class SimulateView extends View implements SensorEventListener {

	/** Pixels per (m/s^2) per second of tilt; small so the image drifts rather than falls. */
	private static final float DRIFT = 4f;

	/** Share of the speed kept per second (damping of the float). */
	private static final float DAMPING = 0.3f;

	private Bitmap mBitmap;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private float posX, posY;
	private float velocityX, velocityY;
	private float accelX, accelY;
	/**
	 * -1 means there is no previous frame; the first onDraw after startSimulation only records the
	 * time, so a long pause does not become one large jump.
	 */
	private long lastTimeMs = -1L;

	/**
	 * sensorManager and display may be null; without a manager the image stays where it is.
	 */
	public SimulateView(Context context, SensorManager sensorManager, Display mDisplay) {
		super(context);
		mSensorManager = sensorManager;
		if (mSensorManager != null) {
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}

	/** Top-left corner of the image, in pixels of this view. */
	public void setInitialPosition(float x, float y) {
		posX = x;
		posY = y;
		velocityX = 0;
		velocityY = 0;
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	/** Starts listening to the accelerometer. */
	public void startSimulation() {
		Logger.info("SimulateView --- Start Simulation");
		lastTimeMs = -1L;
		if (mSensorManager != null && mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** Stops listening to the accelerometer. */
	public void stopSimulation() {
		Logger.info("SimulateView --- Stop Simulation");
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Sensor callbacks and onDraw both use accelX and accelY; the lock keeps the pair
			// consistent when updatePosition reads it.
			synchronized (this) {
				// Same axes as BounceView: view x follows sensor y, view y follows sensor x.
				accelX = event.values[1];
				accelY = event.values[0];
			}
			invalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Ignore
	}

	private void updatePosition() {
		long now = System.currentTimeMillis();
		if (lastTimeMs < 0) {
			lastTimeMs = now;
			return;
		}
		float seconds = (now - lastTimeMs) / 1000f;
		lastTimeMs = now;
		float ax, ay;
		synchronized (this) {
			ax = accelX;
			ay = accelY;
		}
		// Damping is per second, so the kept share is DAMPING raised to the elapsed seconds: a
		// 1/60 s frame keeps about 0.98 of the speed and a full second keeps 0.3, whatever the
		// frame rate.
		float keep = (float) Math.pow(DAMPING, seconds);
		// A tilt of 5 m/s^2 held for 0.5 s adds 4 * 5 * 0.5 = 10 px/s to the speed.
		velocityX = velocityX * keep + DRIFT * ax * seconds;
		velocityY = velocityY * keep + DRIFT * ay * seconds;
		posX += velocityX * seconds;
		posY += velocityY * seconds;

		int imageW = mBitmap != null ? mBitmap.getWidth() : 0;
		int imageH = mBitmap != null ? mBitmap.getHeight() : 0;
		// Clamping waits for layout, because a zero-sized view would pin the image at 0,0.
		if (getWidth() > 0 && getHeight() > 0) {
			// An image larger than the view gets a range of 0 and is pinned to the top-left.
			// Reaching an edge zeroes that axis's speed, so the image stops there instead of
			// bouncing.
			float maxX = Math.max(0, getWidth() - imageW);
			float maxY = Math.max(0, getHeight() - imageH);
			if (posX < 0 || posX > maxX) {
				posX = Math.max(0, Math.min(posX, maxX));
				velocityX = 0;
			}
			if (posY < 0 || posY > maxY) {
				posY = Math.max(0, Math.min(posY, maxY));
				velocityY = 0;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		updatePosition();
		// A recycled bitmap is skipped, because drawing it would throw.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, posX, posY, null);
		}
		// Keeps drifting while there is speed left.
		if (Math.abs(velocityX) > 0.5f || Math.abs(velocityY) > 0.5f) {
			invalidate();
		}
	}
}
