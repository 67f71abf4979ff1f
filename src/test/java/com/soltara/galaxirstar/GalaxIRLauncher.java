package com.soltara.galaxirstar;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltara.galaxirstar.item.SimplePlanet;

import org.junit.Test;

/**
 * The start: GalaxIR in Robolectric, which stands for the phone. It prints what the main menu
 * shows. Run with: mvn -B -q test -Dtest=GalaxIRLauncher
 */
public class GalaxIRLauncher extends GalaxIRTestCase {

	private static final int[] MENU_BUTTONS = { R.id.btnResume, R.id.btnArcade, R.id.btnCampaign,
			R.id.btnMulti, R.id.btnSettings, R.id.btnCredits, R.id.btnExit };

	@Test
	public void start() throws InterruptedException {
		Thread.sleep(1000);
		idle();
		System.out.println("GalaxIR main menu");
		for (int id : MENU_BUTTONS) {
			Button btn = view(id);
			if (btn.getVisibility() == View.VISIBLE) {
				System.out.println("  [" + btn.getText() + "]");
			}
		}
		TextView tvVersion = view(R.id.tv_debug);
		TextView tvOnline = view(R.id.tvOnlineLabel);
		System.out.println("  " + tvVersion.getText() + "  " + tvOnline.getText());
		System.out.println("Bitmaps loaded: " + SimplePlanet.LOAD_FINISH);
	}
}
