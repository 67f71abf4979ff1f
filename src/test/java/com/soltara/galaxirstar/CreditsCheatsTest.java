package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.soltara.galaxirstar.game.State;

import org.junit.Test;

/**
 * J8: the credits, and behind a long press on the logo and a password, the cheats.
 */
public class CreditsCheatsTest extends GalaxIRTestCase {

	/** Credits, long press on the logo, the password typed, OK. */
	private void enterPassword(String password) {
		click(R.id.btnCredits);
		assertEquals(State.IN_CREDITS, state());
		view(R.id.ivLogo).performLongClick();
		idle();
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_CHEATS), shadowOf(galaxIR).getLastShownDialogId());
		AlertDialog dialog = latestAlertDialog();
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void cheatsMoveTheBankAndStoreASector() {
		enterPassword("1987");
		assertEquals(State.IN_CHEATS, state());
		assertEquals("Bank: 0", text(R.id.tvBank));

		click(R.id.btnBankMore);
		click(R.id.btnBankMore);
		assertEquals(20000, model().getBank());
		assertEquals("Bank: 20000", text(R.id.tvBank));
		click(R.id.btnBankLess);
		assertEquals(10000, model().getBank());
		assertEquals(10000, prefs().getInt("canard", -1));
		assertEquals("Bank: 10000", text(R.id.tvBank));

		// Sector 1, sixth level, status 3: the first sector finished.
		pick(R.id.spSector, 0);
		pick(R.id.spSectorDiff, 5);
		pick(R.id.spSectorStatus, 3);
		click(R.id.btnValidSector);
		assertEquals("Sector updated...", latestToast());
		assertEquals(3, model().getSectors().get(0)[5]);
		assertTrue(prefs().getString("sectors", "").startsWith("0,0,0,0,0,3;"));

		// Which is what the solo menu's campaign waits for.
		back();
		assertEquals(State.IN_MAIN_MENU, state());
		click(R.id.btnArcade);
		click(R.id.btnCampaign);
		assertEquals(State.IN_CAMPAIGN, state());
	}

	@Test
	public void wrongPasswordShowsTheError() {
		enterPassword("1986");

		assertEquals(galaxIR.getString(R.string.password_error), latestToast());
		assertEquals(State.IN_CREDITS, state());
	}
}
