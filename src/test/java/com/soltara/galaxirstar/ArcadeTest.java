package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.World;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.PowerBar;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.sound.SoundManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J2 and J3: the arcade settings reached from the solo menu, and the match they start.
 */
public class ArcadeTest extends GalaxIRTestCase {

	@After
	public void stopGame() {
		Game.stopGame();
		idle();
	}

	@Test
	public void settingsChosenThenStartOpensTheMatch() {
		click(R.id.btnArcade);
		assertEquals(State.IN_SOLO_GAME, model().getState());
		click(R.id.btnArcade);
		assertEquals(State.IN_SETTINGS, model().getState());
		assertEquals(galaxIR.getString(R.string.rwd_banque) + " $0 ", text(R.id.tvBank));

		Spinner iaNumber = view(R.id.sp_ia_number);
		iaNumber.setSelection(1);
		idle();
		assertEquals(2, model().getIANumber());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(galaxIR).getInt("ianumber", 0));

		click(R.id.btnStartGame);
		continueDialog();

		assertEquals(State.IN_GAME, model().getState());
		assertTrue(((FrameLayout) view(R.id.fl_game)).getChildAt(0) instanceof World);
		assertEquals(3, model().getPlayers().size());
		assertEquals(1, HumanPlayer.getInstance().getPlanets().size());
		assertEquals(2, iaPlanets().size());
		assertTrue(model().getPlanets().size() > 3);
	}

	@Test
	public void touchOwnPlanetThenReleaseOnAnotherSendsShips() throws InterruptedException {
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet target = iaPlanets().get(0);

		touch(MotionEvent.ACTION_DOWN, mine.getX(), mine.getY());
		touch(MotionEvent.ACTION_MOVE, target.getX(), target.getY());
		touch(MotionEvent.ACTION_UP, target.getX(), target.getY());

		List<Ship> ships = waitForShips(true, 1);
		assertFalse(ships.isEmpty());
		for (Ship s : ships) {
			assertEquals((int) target.getX(), s.getTarget().x);
			assertEquals((int) target.getY(), s.getTarget().y);
		}
		assertTrue(mine.getShipReserve() < 100);
	}

	@Test
	public void powerBarSetsTheShareOfShipsSent() throws InterruptedException {
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet target = iaPlanets().get(0);
		int bar = model().getScreenHeight() - PowerBar.BARSIZE / 2;
		assertEquals(50, HumanPlayer.getInstance().getPower());

		touch(MotionEvent.ACTION_DOWN, 0, bar);
		touch(MotionEvent.ACTION_MOVE, 0, bar);
		touch(MotionEvent.ACTION_UP, 0, bar);
		assertEquals(20, HumanPlayer.getInstance().getPower());

		mine.setShipReserve(30);
		touch(MotionEvent.ACTION_DOWN, mine.getX(), mine.getY());
		touch(MotionEvent.ACTION_MOVE, target.getX(), target.getY());
		touch(MotionEvent.ACTION_UP, target.getX(), target.getY());

		// 20 % of 30 ships leave in one wave; at the default 50 % the first wave would be 10.
		assertEquals(6, waitForShips(true, 1).size());
	}

	@Test
	public void iaPlayersAttackOnTheirTimer() throws InterruptedException {
		click(R.id.btnArcade);
		click(R.id.btnArcade);
		// TOO_HARD thinks for a fixed 5 turns of the 500 ms player timer.
		model().setScore(Difficulty.TOO_HARD.getScoreValue());
		Spinner difficulty = view(R.id.sp_difficulty);
		difficulty.setSelection(Difficulty.TOO_HARD.ordinal());
		idle();
		assertEquals(Difficulty.TOO_HARD, model().getDifficulty());
		click(R.id.btnStartGame);
		continueDialog();

		assertFalse(waitForShips(false, 1).isEmpty());
	}

	@Test
	public void lockedDifficultyIsRefused() {
		click(R.id.btnArcade);
		click(R.id.btnArcade);
		Spinner difficulty = view(R.id.sp_difficulty);

		difficulty.setSelection(Difficulty.HARD.ordinal());
		idle();

		String message = galaxIR.getString(R.string.invalidLevel).replace("%s", "300000");
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(Difficulty.EASY, model().getDifficulty());
		assertEquals(Difficulty.EASY.ordinal(), difficulty.getSelectedItemPosition());
	}

	@Test
	public void closedSectorIsRefused() {
		click(R.id.btnArcade);
		click(R.id.btnArcade);
		Spinner sectors = view(R.id.sp_map_size);

		sectors.setSelection(2);
		idle();

		assertEquals(galaxIR.getString(R.string.sector_closed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, model().getSector());
		assertEquals(0, sectors.getSelectedItemPosition());
	}

	@Test
	public void helpBoxOffStartsWithoutHelp() {
		click(R.id.btnArcade);
		click(R.id.btnArcade);
		assertTrue(((android.widget.CheckBox) view(R.id.cbDisplayHelp)).isChecked());

		click(R.id.cbDisplayHelp);
		click(R.id.btnStartGame);

		assertFalse(model().isDisplayHelpOn());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(State.IN_GAME, model().getState());
		assertEquals(View.GONE, view(R.id.tvGameHelp).getVisibility());
	}

	@Test
	public void helpCornerPausesUntilContinue() {
		startMatch();

		click(R.id.tvGameHelp);

		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(State.IN_PAUSE, model().getState());
		continueDialog();
		assertEquals(State.IN_GAME, model().getState());
	}

	@Test
	public void pauseLabelPausesAndResumes() {
		startMatch();

		click(R.id.tvPause);
		assertEquals(State.IN_PAUSE, model().getState());
		assertEquals(galaxIR.getString(R.string.pause1), text(R.id.tvPause));

		click(R.id.tvPause);
		assertEquals(State.IN_GAME, model().getState());
		assertEquals(galaxIR.getString(R.string.pause), text(R.id.tvPause));
	}

	@Test
	public void optionsMenuRestartsPausesAndGoesToMainMenu() {
		Menu menu = new RoboMenu(galaxIR);
		galaxIR.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertFalse(galaxIR.onPrepareOptionsMenu(menu));
		startMatch();
		assertTrue(galaxIR.onPrepareOptionsMenu(menu));
		List<String> map = planetNames();
		HumanPlayer.getInstance().getPlanets().get(0).setShipReserve(7);

		galaxIR.onOptionsItemSelected(menu.getItem(0));
		idle();
		assertEquals(State.IN_GAME, model().getState());
		assertEquals(map, planetNames());
		assertEquals(100, HumanPlayer.getInstance().getPlanets().get(0).getShipReserve());

		galaxIR.onOptionsItemSelected(menu.getItem(1));
		idle();
		assertEquals(State.IN_PAUSE, model().getState());

		galaxIR.onOptionsItemSelected(menu.getItem(2));
		idle();
		assertEquals(State.IN_MAIN_MENU, model().getState());
		assertEquals(View.VISIBLE, view(R.id.btnResume).getVisibility());
	}

	@Test
	public void backKeyGoesToMainMenuWhereResumeBringsTheMatchBack() {
		startMatch();
		List<String> map = planetNames();

		galaxIR.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(State.IN_MAIN_MENU, model().getState());
		assertNull(view(R.id.fl_game));

		click(R.id.btnResume);
		assertEquals(State.IN_GAME, model().getState());
		assertTrue(((FrameLayout) view(R.id.fl_game)).getChildAt(0) instanceof World);
		assertEquals(map, planetNames());
	}

	@Test
	public void soundOnPlaysTheBattleMusicInTheMatch() throws Exception {
		// The player is built once per process; a test that ran before may have stopped it.
		Field player = SoundManager.class.getDeclaredField("mpLoopMusic");
		player.setAccessible(true);
		player.set(null, null);
		click(R.id.btnArcade);
		click(R.id.btnArcade);

		click(R.id.cbSound);
		assertTrue(model().isSoundOn());
		click(R.id.btnStartGame);
		continueDialog();

		MediaPlayer music = (MediaPlayer) player.get(null);
		assertNotNull(music);
		assertTrue(music.isPlaying());
		click(R.id.tvPause);
		assertFalse(music.isPlaying());
	}

	private GameModel model() {
		return galaxIR.getModel();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void continueDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Solo, Arcade, Start, then Continue on the help shown at the first opening. */
	private void startMatch() {
		click(R.id.btnArcade);
		click(R.id.btnArcade);
		click(R.id.btnStartGame);
		continueDialog();
		assertEquals(State.IN_GAME, model().getState());
	}

	private List<Planet> iaPlanets() {
		List<Planet> result = new ArrayList<Planet>();
		for (Planet p : model().getPlanets()) {
			if (p.getPlayerOwner() instanceof IAPlayer) {
				result.add(p);
			}
		}
		return result;
	}

	private List<String> planetNames() {
		List<String> names = new ArrayList<String>();
		for (Planet p : model().getPlanets()) {
			names.add(p.getName() + "@" + p.getPlayerOwner().getName());
		}
		return names;
	}

	private void touch(int action, float x, float y) {
		View world = ((FrameLayout) view(R.id.fl_game)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		world.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	private List<Ship> humanShips(boolean human) {
		List<Ship> result = new ArrayList<Ship>();
		for (Ship s : new ArrayList<Ship>(model().getShips())) {
			if (s.getPlayerOwner().isHumanPlayer() == human) {
				result.add(s);
			}
		}
		return result;
	}

	/** Ships are deployed on the planets' timers and added on the UI thread. */
	private List<Ship> waitForShips(boolean human, int count) throws InterruptedException {
		for (int i = 0; i < 80 && humanShips(human).size() < count; i++) {
			Thread.sleep(50);
			idle();
		}
		return humanShips(human);
	}
}
