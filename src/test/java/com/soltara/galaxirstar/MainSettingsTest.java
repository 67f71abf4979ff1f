/*
 * Checks the main settings screen opened from the main menu. Each control changes the model and
 * its stored preference. Colour picks stay distinct across the four colour spinners, and a colour
 * past the palette opens the upgrade dialog instead. The wipe dialog either clears the model and
 * every preference or keeps both. askWipe clicks the wipe label, checks that the confirm dialog
 * was the one shown and returns it for a test to answer.
 */
package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.item.SimplePlanet;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * J7: the main settings, from the main menu's Settings.
 */
public class MainSettingsTest extends GalaxIRTestCase {

	/**
	 * Index i matches getPlayerAndIAColor(i): 0 is the player, 1 to 3 the IA.
	 */
	private static final int[] COLOUR_SPINNERS = { R.id.spPlayerColor, R.id.spIA1Color, R.id.spIA2Color,
			R.id.spIA3Color };

	private void openSettings() {
		click(R.id.btnSettings);
		assertEquals(State.IN_MAIN_SETTINGS, state());
	}

	private AlertDialog askWipe() {
		click(R.id.tvWipeAllData);
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_CONFIRM_RESET), shadowOf(galaxIR).getLastShownDialogId());
		return latestAlertDialog();
	}

	@Test
	public void settingsAreStoredThenWiped() {
		// Set before the wipe so its effect shows as 5000 going to 0.
		model().setBank(5000);
		openSettings();
		for (int i = 0; i < COLOUR_SPINNERS.length; i++) {
			assertEquals(model().getPlayerAndIAColor(i), shown(COLOUR_SPINNERS[i]));
		}

		pick(R.id.spPlayerColor, 5);
		assertEquals(5, model().getPlayerColor());
		assertEquals(5, prefs().getInt("playerColor", -1));

		click(R.id.cbAutoRotate);
		assertTrue(model().isAutoRotate());
		assertTrue(prefs().getBoolean("autoRotate", false));

		click(R.id.cbSound);
		assertTrue(model().isSoundOn());
		assertTrue(prefs().getBoolean("sound", false));

		// Old School draws the planets anew.
		Bitmap normalPlanet = SimplePlanet.getAvailableColor().get(0);
		pick(R.id.spMode, 2);
		assertEquals(2, model().getMode());
		assertEquals(2, prefs().getInt("mode", -1));
		assertNotSame(normalPlanet, SimplePlanet.getAvailableColor().get(0));

		AlertDialog confirm = askWipe();
		// Asking alone changes nothing; only the positive answer wipes.
		assertEquals(5000, model().getBank());
		press(confirm, AlertDialog.BUTTON_POSITIVE);

		assertEquals(State.IN_MAIN_MENU, state());
		assertEquals(galaxIR.getString(R.string.main_settings_wipe_data_confirm), latestToast());
		assertEquals(0, model().getBank());
		assertEquals(0, model().getPlayerColor());
		assertEquals(0, model().getMode());
		assertFalse(model().isSoundOn());
		// The wipe removes every stored preference, not only the ones this test set.
		assertTrue(prefs().getAll().isEmpty());
	}

	private void assertFourDistinctColoursShown() {
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < COLOUR_SPINNERS.length; i++) {
			assertEquals(model().getPlayerAndIAColor(i), shown(COLOUR_SPINNERS[i]));
			colours.add(model().getPlayerAndIAColor(i));
		}
		// Four distinct values in the set means no two spinners share a colour.
		assertEquals(COLOUR_SPINNERS.length, colours.size());
	}

	@Test
	public void takenColourIsSwapped() {
		openSettings();
		int player = model().getPlayerColor();
		int ia1 = model().getPlayerAndIAColor(1);

		// A colour held by IA1 is swapped: if the player had colour a and IA1 colour b, picking b
		// gives the player b and IA1 a.
		pick(R.id.spPlayerColor, ia1);

		assertEquals(ia1, model().getPlayerColor());
		assertEquals(player, model().getPlayerAndIAColor(1));
		assertFourDistinctColoursShown();

		// Between two IA only the spinners keep the colours apart.
		int ia2 = model().getPlayerAndIAColor(2);
		int ia3 = model().getPlayerAndIAColor(3);

		pick(R.id.spIA3Color, ia2);

		assertEquals(ia2, model().getPlayerAndIAColor(3));
		assertEquals(ia3, model().getPlayerAndIAColor(2));
		assertFourDistinctColoursShown();
	}

	@Test
	public void colourPastTheEighthOpensUpgradeAndGoesBack() {
		openSettings();
		int player = model().getPlayerColor();

		// The palette holds eight colours; the ninth belongs to the full game.
		pick(R.id.spPlayerColor, 8);

		assertEquals(Integer.valueOf(GalaxIR.DIALOG_BUY_GALAXIR_STAR2), shadowOf(galaxIR).getLastShownDialogId());
		// The refused pick leaves both the model and the spinner on the player's previous colour.
		assertEquals(player, model().getPlayerColor());
		assertEquals(player, shown(R.id.spPlayerColor));
	}

	@Test
	public void wipeCancelledKeepsEverything() {
		model().setBank(5000);
		// A sector level marked won and stored, so the cancel can be checked against the stored
		// data as well as the model.
		model().setSectorValue(0, 5, (short) 3);
		model().storeSectorsPref();
		openSettings();

		press(askWipe(), AlertDialog.BUTTON_NEGATIVE);

		assertEquals(galaxIR.getString(R.string.main_settings_wipe_data_cancel), latestToast());
		assertEquals(State.IN_MAIN_SETTINGS, state());
		assertEquals(5000, model().getBank());
		assertEquals(3, model().getSectors().get(0)[5]);
		// The bank stored under "canard" is still 5000 after the cancel.
		assertEquals(5000, prefs().getInt("canard", -1));
	}
}
