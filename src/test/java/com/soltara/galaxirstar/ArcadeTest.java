/*
 * Robolectric tests of the arcade flow, driven through the helpers of GalaxIRTestCase. Most tests
 * open the arcade settings, may change a spinner or box, start a match, and then check the model,
 * the players' planets, ships in flight, dialogs, toasts, the options menu or the activity
 * lifecycle. Ships leave on timers and not on the test thread, so the attack tests wait with
 * waitForShips or waitFor instead of asserting at once.
 */
package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GalaxIRStats;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.World;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.PowerBar;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.sound.SoundManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * J2 and J3: the arcade settings reached from the solo menu, and the match they start.
 */
public class ArcadeTest extends GalaxIRTestCase {

	@Test
	public void settingsChosenThenStartOpensTheMatch() {
		// The same button id is tapped twice: the first tap opens the solo menu, the second opens
		// the arcade settings.
		click(R.id.btnArcade);
		assertEquals(State.IN_SOLO_GAME, state());
		click(R.id.btnArcade);
		assertEquals(State.IN_SETTINGS, state());
		assertEquals(galaxIR.getString(R.string.rwd_banque) + " $0 ", text(R.id.tvBank));

		// Spinner position 1 gives 2 IA players, and the value is also written to the preferences
		// under "ianumber".
		pick(R.id.sp_ia_number, 1);
		assertEquals(2, model().getIANumber());
		assertEquals(2, prefs().getInt("ianumber", 0));

		startMatch();

		assertTrue(world() instanceof World);
		// The human and the 2 IA players each own one planet, so a map of more than 3 planets also
		// holds planets that none of them owns.
		assertEquals(3, model().getPlayers().size());
		assertEquals(1, HumanPlayer.getInstance().getPlanets().size());
		assertEquals(2, iaPlanets().size());
		assertTrue(model().getPlanets().size() > 3);
	}

	@Test
	public void powerBarSetsTheShareOfShipsADragSendsToTheTarget() throws InterruptedException {
		openArcadeSettings();
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet target = iaPlanets().get(0);
		// This y lies inside the power bar: half a bar height above the bottom of the screen.
		int bar = model().getScreenHeight() - PowerBar.BARSIZE / 2;
		assertEquals(50, HumanPlayer.getInstance().getPower());

		// Down, move and up at x 0 on the bar lower the power from the default 50 to 20.
		touch(MotionEvent.ACTION_DOWN, 0, bar);
		touch(MotionEvent.ACTION_MOVE, 0, bar);
		touch(MotionEvent.ACTION_UP, 0, bar);
		assertEquals(20, HumanPlayer.getInstance().getPower());

		// Touched on its own planet, released on an IA's: 20 % of 30 ships leave for it in one
		// wave; at the default 50 % the first wave would be 10.
		mine.setShipReserve(30);
		drag(mine, target);

		List<Ship> ships = waitForShips(true, 1);
		// 20 % of 30 gives 6 ships, each one aimed at the target's integer coordinates.
		assertEquals(6, ships.size());
		for (Ship s : ships) {
			assertEquals((int) target.getX(), s.getTarget().x);
			assertEquals((int) target.getY(), s.getTarget().y);
		}
		assertTrue(mine.getShipReserve() < 30);
	}

	@Test
	public void attackOrderedAsTheLastWaveLeavesIsSentWhole() throws InterruptedException {
		openArcadeSettings();
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet target = iaPlanets().get(0);
		GalaxIRStats stats = HumanPlayer.getInstance().getStats();

		// 50 % of 10: a single wave of 5, after which the deploy timer ticks once more.
		mine.setShipReserve(10);
		drag(mine, target);
		waitForShips(true, 1);
		// The ships deployed so far are the baseline for the second order.
		int sent = stats.getTotalShipDeployed();

		// Ordered before that tick: 50 % of 100 leave in waves of 10.
		mine.setShipReserve(100);
		drag(mine, target);
		// Two more waves of 10 add at least 20, so this passes only if the second order is not
		// lost while the first one ends.
		waitFor("two waves more", () -> stats.getTotalShipDeployed() >= sent + 20);
	}

	@Test
	public void iaPlayersAttackOnTheirTimer() throws InterruptedException {
		openArcadeSettings();
		// TOO_HARD thinks for a fixed 5 turns of the 500 ms player timer.
		model().setScore(Difficulty.TOO_HARD.getScoreValue());
		pick(R.id.sp_difficulty, Difficulty.TOO_HARD.ordinal());
		assertEquals(Difficulty.TOO_HARD, model().getDifficulty());
		startMatch();

		// false waits for IA ships, not the human's.
		waitForShips(false, 1);
	}

	@Test
	public void lockedDifficultyIsRefused() {
		openArcadeSettings();

		pick(R.id.sp_difficulty, Difficulty.HARD.ordinal());

		// The refusal toast has 300000 put in its %s.
		String message = galaxIR.getString(R.string.invalidLevel).replace("%s", "300000");
		assertEquals(message, latestToast());
		assertEquals(Difficulty.EASY, model().getDifficulty());
		// Both the model and the spinner go back to EASY after the refusal.
		assertEquals(Difficulty.EASY.ordinal(), shown(R.id.sp_difficulty));
	}

	@Test
	public void closedSectorIsRefused() {
		openArcadeSettings();

		pick(R.id.sp_map_size, 2);

		assertEquals(galaxIR.getString(R.string.sector_closed), latestToast());
		assertEquals(0, model().getSector());
		// Position 2 is refused, so the spinner goes back to 0 and the model keeps sector 0.
		assertEquals(0, shown(R.id.sp_map_size));
	}

	@Test
	public void helpBoxOffStartsWithoutHelp() {
		openArcadeSettings();
		assertTrue(((CheckBox) view(R.id.cbDisplayHelp)).isChecked());

		// Help starts checked; one tap unchecks it, so the match starts with no help dialog and
		// the help corner hidden.
		click(R.id.cbDisplayHelp);
		click(R.id.btnStartGame);

		assertFalse(model().isDisplayHelpOn());
		assertNull(latestDialog());
		assertEquals(State.IN_GAME, state());
		assertEquals(View.GONE, view(R.id.tvGameHelp).getVisibility());
	}

	@Test
	public void helpCornerPausesUntilContinue() {
		openArcadeSettings();
		startMatch();

		// The help dialog pauses the match until continueDialog.
		click(R.id.tvGameHelp);

		AlertDialog help = (AlertDialog) latestDialog();
		assertTrue(help.isShowing());
		assertEquals(State.IN_PAUSE, state());
		continueDialog();
		assertEquals(State.IN_GAME, state());
	}

	@Test
	public void pauseLabelPausesAndResumes() {
		openArcadeSettings();
		startMatch();

		click(R.id.tvPause);
		assertEquals(State.IN_PAUSE, state());
		// The label swaps between pause1 while paused and pause while playing.
		assertEquals(galaxIR.getString(R.string.pause1), text(R.id.tvPause));

		click(R.id.tvPause);
		assertEquals(State.IN_GAME, state());
		assertEquals(galaxIR.getString(R.string.pause), text(R.id.tvPause));
	}

	@Test
	public void optionsMenuRestartsPausesAndGoesToMainMenu() {
		Menu menu = new RoboMenu(galaxIR);
		galaxIR.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		// With no match running the menu is not shown; after startMatch it is.
		assertFalse(galaxIR.onPrepareOptionsMenu(menu));
		openArcadeSettings();
		startMatch();
		assertTrue(galaxIR.onPrepareOptionsMenu(menu));
		List<String> map = planetNames();
		// Set to 7 so the check below can show that the restart resets the reserve to 100 on the
		// same map.
		HumanPlayer.getInstance().getPlanets().get(0).setShipReserve(7);

		galaxIR.onOptionsItemSelected(menu.getItem(0));
		// Runs the work posted to the main looper before the state is read.
		idle();
		assertEquals(State.IN_GAME, state());
		assertEquals(map, planetNames());
		assertEquals(100, HumanPlayer.getInstance().getPlanets().get(0).getShipReserve());

		galaxIR.onOptionsItemSelected(menu.getItem(1));
		idle();
		assertEquals(State.IN_PAUSE, state());

		galaxIR.onOptionsItemSelected(menu.getItem(2));
		idle();
		assertEquals(State.IN_MAIN_MENU, state());
		assertEquals(View.VISIBLE, view(R.id.btnResume).getVisibility());
	}

	@Test
	public void homeStopsTheOrientationSensorUntilGalaxIRIsBack() {
		openArcadeSettings();
		startMatch();
		ShadowSensorManager sensors = shadowOf((SensorManager) galaxIR.getSystemService(Context.SENSOR_SERVICE));
		// One orientation listener runs during the match; pause and stop remove it, restart and
		// resume register it again.
		assertEquals(1, sensors.getListeners().size());

		controller.pause().stop();
		assertTrue(sensors.getListeners().isEmpty());
		controller.restart().resume();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void backKeyGoesToMainMenuWhereResumeBringsTheMatchBack() {
		openArcadeSettings();
		startMatch();
		List<String> map = planetNames();

		back();
		assertEquals(State.IN_MAIN_MENU, state());
		// Back removes the game frame; Resume rebuilds the World on the same planets.
		assertNull(view(R.id.fl_game));

		click(R.id.btnResume);
		assertEquals(State.IN_GAME, state());
		assertTrue(world() instanceof World);
		assertEquals(map, planetNames());
	}

	@Test
	public void soundOnPlaysTheBattleMusicInTheMatch() throws Exception {
		// The player is built once per process; a test that ran before may have stopped it.
		Field player = SoundManager.class.getDeclaredField("mpLoopMusic");
		player.setAccessible(true);
		// Clears the static player so that this match builds a new one.
		player.set(null, null);
		openArcadeSettings();

		// Sound starts off here, so one tap turns it on.
		click(R.id.cbSound);
		assertTrue(model().isSoundOn());
		startMatch();

		MediaPlayer music = (MediaPlayer) player.get(null);
		assertNotNull(music);
		assertTrue(music.isPlaying());
		// Pausing the match also stops the music.
		click(R.id.tvPause);
		assertFalse(music.isPlaying());
	}
}
