package com.soltara.galaxirstar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltara.galaxirstar.item.SimplePlanet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric is the phone. It does the host's part (media info for the music, the
 * activity's life cycle), waits for the bitmaps and prints what the main menu shows.
 * Run with: mvn -B -q test -Dtest=GalaxIRLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxIRLauncher {

	private static final int[] MENU_BUTTONS = { R.id.btnResume, R.id.btnArcade, R.id.btnCampaign,
			R.id.btnMulti, R.id.btnSettings, R.id.btnCredits, R.id.btnExit };

	@Test
	public void start() throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GalaxIR galaxIR = Robolectric.buildActivity(GalaxIR.class).setup().get();
		for (int i = 0; i < 100 && !SimplePlanet.LOAD_FINISH; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("GalaxIR main menu");
		for (int id : MENU_BUTTONS) {
			Button btn = (Button) galaxIR.findViewById(id);
			if (btn.getVisibility() == View.VISIBLE) {
				System.out.println("  [" + btn.getText() + "]");
			}
		}
		TextView tvVersion = (TextView) galaxIR.findViewById(R.id.tv_debug);
		TextView tvOnline = (TextView) galaxIR.findViewById(R.id.tvOnlineLabel);
		System.out.println("  " + tvVersion.getText() + "  " + tvOnline.getText());
		System.out.println("Bitmaps loaded: " + SimplePlanet.LOAD_FINISH);
	}
}
