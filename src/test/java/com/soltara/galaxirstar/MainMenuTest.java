/*
 * Checks the main menu from GalaxIR's start: which buttons show and where each leads. It then
 * checks that, with a match left to resume, each leaving button warns first. leaveAMatch starts a
 * fresh arcade match and backs out of it, so Resume shows before each button is tried.
 */
package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.soltara.galaxirstar.game.State;

import org.junit.Test;

/**
 * J1: the start on the main menu and what each of its buttons opens.
 */
public class MainMenuTest extends GalaxIRTestCase {

	@Test
	public void mainMenuButtonsOpenTheirScreens() {
		assertEquals(State.IN_MAIN_MENU, state());
		for (int id : new int[] { R.id.btnArcade, R.id.btnCampaign, R.id.btnMulti, R.id.btnSettings,
				R.id.btnCredits, R.id.btnExit }) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
		// No match has been played yet, so there is nothing to resume.
		assertEquals(View.GONE, view(R.id.btnResume).getVisibility());
		assertEquals("v 1.0", text(R.id.tv_debug));

		// Each screen reached is left with back(), so the next click starts again from the main
		// menu.
		click(R.id.btnArcade);
		assertEquals(State.IN_SOLO_GAME, state());
		assertNotNull(view(R.id.btnRewards));
		back();

		click(R.id.btnCampaign);
		// Campaign only shows a toast and stays on the menu.
		assertEquals(galaxIR.getString(R.string.in_progress), latestToast());
		assertEquals(State.IN_MAIN_MENU, state());

		click(R.id.btnMulti);
		assertEquals(State.IN_AUTH, state());
		assertNotNull(view(R.id.etLogin));
		back();

		click(R.id.btnSettings);
		assertEquals(State.IN_MAIN_SETTINGS, state());
		assertNotNull(view(R.id.spPlayerColor));
		back();

		click(R.id.btnCredits);
		assertEquals(State.IN_CREDITS, state());
		assertNotNull(view(R.id.ivLogo));
		back();

		assertEquals(State.IN_MAIN_MENU, state());
		click(R.id.btnExit);
		assertTrue(galaxIR.isFinishing());
	}

	@Test
	public void withAGameToResumeTheButtonsWarnBeforeLeavingIt() {
		// Parallel arrays: reached[i] is the state after confirming buttons[i]. Exit's entry is
		// IN_MAIN_MENU because it finishes the activity without leaving the menu.
		int[] buttons = { R.id.btnArcade, R.id.btnMulti, R.id.btnSettings, R.id.btnExit };
		State[] reached = { State.IN_SOLO_GAME, State.IN_AUTH, State.IN_MAIN_SETTINGS, State.IN_MAIN_MENU };
		for (int i = 0; i < buttons.length; i++) {
			// Needed on each round, because the positive answer of the round before leaves the
			// match.
			leaveAMatch();

			click(buttons[i]);
			AlertDialog warning = (AlertDialog) latestDialog();
			assertTrue(warning.isShowing());
			assertEquals(galaxIR.getString(R.string.exit_warning), shadowOf(warning).getMessage().toString());
			// The negative answer keeps the menu and the match, and Exit does not finish.
			press(warning, AlertDialog.BUTTON_NEGATIVE);
			assertEquals(State.IN_MAIN_MENU, state());
			assertFalse(galaxIR.isFinishing());

			click(buttons[i]);
			press((AlertDialog) latestDialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals(reached[i], state());
		}
		assertTrue(galaxIR.isFinishing());
	}

	/** From wherever the last button led: a new arcade match, then back to the main menu. */
	private void leaveAMatch() {
		// The button tried last may have left GalaxIR on another screen, such as settings or auth.
		while (state() != State.IN_MAIN_MENU) {
			back();
		}
		openArcadeSettings();
		startMatch();
		back();
		assertEquals(State.IN_MAIN_MENU, state());
		assertEquals(View.VISIBLE, view(R.id.btnResume).getVisibility());
	}
}
