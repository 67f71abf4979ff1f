package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;

import org.junit.Test;

/**
 * J8: the credits, and behind a long press on the logo and a password, the cheats.
 */
public class CreditsCheatsTest extends SoloScreensTestCase {

	private GameModel model() {
		return galaxIR.getModel();
	}

	/** Credits, long press on the logo, the password typed, OK. */
	private void enterPassword(String password) {
		click(R.id.btnCredits);
		assertEquals(State.IN_CREDITS, model().getState());
		view(R.id.ivLogo).performLongClick();
		idle();
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_CHEATS), shadowOf(galaxIR).getLastShownDialogId());
		AlertDialog dialog = latestAlertDialog();
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String bankLabel() {
		return ((TextView) view(R.id.tvBank)).getText().toString();
	}

	@Test
	public void cheatsMoveTheBankAndStoreASector() {
		enterPassword("1987");
		assertEquals(State.IN_CHEATS, model().getState());
		assertEquals("Bank: 0", bankLabel());

		click(R.id.btnBankMore);
		click(R.id.btnBankMore);
		assertEquals(20000, model().getBank());
		assertEquals("Bank: 20000", bankLabel());
		click(R.id.btnBankLess);
		assertEquals(10000, model().getBank());
		assertEquals(10000, prefs().getInt("canard", -1));
		assertEquals("Bank: 10000", bankLabel());

		// Sector 1, sixth level, status 3: the first sector finished.
		((Spinner) view(R.id.spSector)).setSelection(0);
		((Spinner) view(R.id.spSectorDiff)).setSelection(5);
		((Spinner) view(R.id.spSectorStatus)).setSelection(3);
		click(R.id.btnValidSector);
		assertEquals("Sector updated...", latestToast());
		assertEquals(3, model().getSectors().get(0)[5]);
		assertTrue(prefs().getString("sectors", "").startsWith("0,0,0,0,0,3;"));

		// Which is what the solo menu's campaign waits for.
		galaxIR.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(State.IN_MAIN_MENU, model().getState());
		click(R.id.btnArcade);
		click(R.id.btnCampaign);
		assertEquals(State.IN_CAMPAIGN, model().getState());
	}

	@Test
	public void wrongPasswordShowsTheError() {
		enterPassword("1986");

		assertEquals(text(R.string.password_error), latestToast());
		assertEquals(State.IN_CREDITS, model().getState());
	}
}
