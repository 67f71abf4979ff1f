package com.soltara.galaxirstar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.soltara.galaxirstar.item.SimplePlanet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts GalaxIR as the host would (media info for the music, the activity's life cycle) and
 * waits for the bitmaps, which load on their own thread. Tests go on from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GalaxIRTestCase {

	protected ActivityController<GalaxIR> controller;

	protected GalaxIR galaxIR;

	@Before
	public void startGalaxIR() throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GalaxIR.class).setup();
		galaxIR = controller.get();
		for (int i = 0; i < 100 && !SimplePlanet.LOAD_FINISH; i++) {
			Thread.sleep(100);
		}
		idle();
	}

	/** Runs what the timer threads posted to the UI thread. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends View> T view(int id) {
		return galaxIR.findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}
}
