package com.soltara.galaxirstar.game;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.soltara.galaxirstar.GalaxIR;

/**
 * Screen orientation listener : in menu mode
 */
public class ScreenOrientationMenuListener implements SensorEventListener {

	/**
	 * Requests an orientation change only when the sensor reading differs from the current
	 * request.
	 */
	private final GalaxIR mG;

	/**
	 * Constructor
	 * @param g activity
	 */
	public ScreenOrientationMenuListener(GalaxIR g) {
		// Carries the in-game landscape state into the menu so it opens in the same orientation.
		this.mG = g;
		// in game, orientation is in landscape mode, here we need to force
		// landscape mode
		if (ScreenOrientationInGameListener.angle == 90) {
			mG.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values[2] > 25) {
			// in landscape mode, remap all the devices orientation to landscape
			if (mG.getRequestedOrientation()
					!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mG.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			// in portrait mode, remap all the devices orientation to portrait
			if (mG.getRequestedOrientation()
					!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mG.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
}
