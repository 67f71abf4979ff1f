package com.soltara.galaxirstar.game;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.soltara.galaxirstar.GalaxIR;

/**
 * Screen orientation listener : in game mode
 */
public class ScreenOrientationInGameListener implements SensorEventListener {

	/**
	 * Shared with ScreenOrientationMenuListener. 90 means landscape and 0 means portrait.
	 */
	public static float angle = 0;

	/**
	 * Constructor
	 * @param g activity
	 */
	public ScreenOrientationInGameListener(GalaxIR g) {
		if (g.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			angle = 90;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A third sensor value above 25 is read as landscape.
		if (event.values[2] > 25) {
			// device held in landscape
			angle = 90;
		} else {
			// device held in portrait
			angle = 0;
		}
	}

}
