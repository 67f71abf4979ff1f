package com.soltara.galaxirstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J4: the end of an arcade match, the game over screen and what its answer does in GalaxIR.
 */
public class GameOverTest extends GalaxIRTestCase {

	private ActivityController<GameOverActivity> gameOver;

	@After
	public void stopGame() {
		if (gameOver != null) {
			gameOver.destroy();
		}
		Game.stopGame();
		idle();
	}

	@Test
	public void wonMatchOpensGameOverAndNextLevelStartsIt() throws InterruptedException {
		openArcadeSettings();
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet last = iaPlanets().get(0);
		mine.setShipReserve(2);

		// One ship leaves for the last IA planet (half of a reserve of 2) and takes it on landing.
		touch(MotionEvent.ACTION_DOWN, mine);
		touch(MotionEvent.ACTION_MOVE, last);
		touch(MotionEvent.ACTION_UP, last);
		Ship ship = waitForHumanShip();
		last.setShipReserve(0);
		last.greetShip(ship);
		idle();

		assertTrue(last.isOwnedBy(HumanPlayer.getInstance()));
		assertEquals(State.IN_GAME_OVER, model().getState());
		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;
		assertEquals(GameOverActivity.class.getName(), intent.getComponent().getClassName());
		GameOverActivity screen = openGameOver(intent);
		assertEquals(galaxIR.getString(R.string.gameover_victory), text(screen, R.id.tvGameOver1));
		List<String> header = row(screen, 0);
		assertEquals("Human", header.get(1));
		assertEquals("IA1", header.get(2));
		assertEquals(galaxIR.getString(R.string.gameover_planet_conquered), row(screen, 2).get(0));
		assertEquals("1", row(screen, 2).get(1));

		answer(screen, R.id.btnNextLevel, intent);

		assertEquals(State.IN_GAME, model().getState());
		assertEquals(2, model().getIANumber());
		assertEquals(3, model().getPlayers().size());
		assertNotNull(view(R.id.fl_game));
	}

	@Test
	public void restartReplaysTheSameMap() {
		openArcadeSettings();
		startMatch();
		List<String> map = planetNames();
		winMatch();
		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;

		answer(openGameOver(intent), R.id.btnRestart, intent);

		assertEquals(State.IN_GAME, model().getState());
		assertEquals(map, planetNames());
		assertEquals(1, HumanPlayer.getInstance().getPlanets().size());
		assertEquals(1, iaPlanets().size());
	}

	@Test
	public void backFromGameOverReturnsToArcadeSettings() {
		openArcadeSettings();
		startMatch();
		winMatch();
		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;
		GameOverActivity screen = openGameOver(intent);

		screen.findViewById(R.id.tvGameOver3).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		shadowOf(galaxIR).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();

		assertEquals(State.IN_SETTINGS, model().getState());
		assertNotNull(view(R.id.btnStartGame));
	}

	@Test
	public void lostMatchOffersNoNextLevelAndNoReward() {
		openArcadeSettings();
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Player ia = iaPlanets().get(0).getPlayerOwner();

		// The IA takes the human's only planet with the last ship in flight.
		Player.incShipInFight();
		ia.addPlanet(mine, model());
		ia.decShipInFight();
		idle();

		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;
		assertEquals("nohuman", intent.getStringExtra("winner"));
		GameOverActivity screen = openGameOver(intent);
		assertEquals(galaxIR.getString(R.string.gameover1), text(screen, R.id.tvGameOver1));
		assertEquals(View.GONE, screen.findViewById(R.id.btnNextLevel).getVisibility());
		assertEquals(0, model().getBank());
		assertArrayEquals(new short[6], model().getSectors().get(0));
	}

	@Test
	public void winAddsTheRewardToTheStoredBank() {
		openArcadeSettings();
		selectIaNumber(2);
		startMatch();
		winMatch();
		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;

		GameOverActivity screen = openGameOver(intent);

		// 2 IA at EASY: 2 * 1000 * 1 * 2.
		assertEquals(4000, model().getBank());
		assertEquals(4000, PreferenceManager.getDefaultSharedPreferences(galaxIR).getInt("canard", -1));
		assertTrue(text(screen, R.id.tvGameOver2).contains("4 000"));
		screen.findViewById(R.id.tvGameOver3).performClick();
		shadowOf(galaxIR).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
		assertEquals(galaxIR.getString(R.string.rwd_banque) + " $4 000 ", ((TextView) view(R.id.tvBank)).getText().toString());
	}

	@Test
	public void wonSectorIsStoredAndOpensTheNextSectorAndLevel() {
		openArcadeSettings();
		Spinner sectors = view(R.id.sp_map_size);
		sectors.setSelection(1);
		idle();
		assertEquals(0, model().getSector());

		model().setScore(Difficulty.NORMAL.getScoreValue());
		selectIaNumber(3);
		Spinner difficulty = view(R.id.sp_difficulty);
		difficulty.setSelection(Difficulty.NORMAL.ordinal());
		idle();
		startMatch();
		winMatch();
		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;
		GameOverActivity screen = openGameOver(intent);
		screen.findViewById(R.id.tvGameOver3).performClick();
		shadowOf(galaxIR).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();

		// NORMAL won with 3 IA, and the easier levels of this sector count as won too.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(galaxIR).getString("sectors", "")
				.startsWith("3,3,3,0,0,0;0,0,0,0,0,0;"));
		String closedToast = galaxIR.getString(R.string.sector_closed);
		ShadowToast.reset();
		sectors = view(R.id.sp_map_size);
		sectors.setSelection(1);
		idle();
		assertEquals(1, model().getSector());
		assertNull(ShadowToast.getTextOfLatestToast());
		sectors.setSelection(2);
		idle();
		assertEquals(closedToast, ShadowToast.getTextOfLatestToast());
		assertEquals(1, model().getSector());

		// The win's score (3 IA * 40) opens the next difficulty.
		difficulty = view(R.id.sp_difficulty);
		difficulty.setSelection(Difficulty.HARD.ordinal());
		idle();
		assertEquals(Difficulty.HARD, model().getDifficulty());
	}

	@Test
	public void nextLevelAfterThreeIaGoesToOneIaAtTheNextDifficulty() {
		openArcadeSettings();
		selectIaNumber(3);
		startMatch();
		winMatch();
		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;

		answer(openGameOver(intent), R.id.btnNextLevel, intent);

		assertEquals(State.IN_GAME, model().getState());
		assertEquals(1, model().getIANumber());
		assertEquals(Difficulty.LESS_EASY, model().getDifficulty());
		assertEquals(2, model().getPlayers().size());
	}

	@Test
	public void lastLevelOfTheLastSectorOffersNoNextLevel() {
		openArcadeSettings();
		int last = model().getSectors().size() - 1;
		for (int sector = 0; sector < last; sector++) {
			model().setSectorValue(sector, Difficulty.NORMAL.ordinal(), (short) 3);
		}
		model().setScore(Difficulty.TOO_HARD.getScoreValue());
		Spinner sectors = view(R.id.sp_map_size);
		sectors.setSelection(last);
		idle();
		Spinner difficulty = view(R.id.sp_difficulty);
		difficulty.setSelection(Difficulty.TOO_HARD.ordinal());
		idle();
		selectIaNumber(3);
		assertEquals(last, model().getSector());
		startMatch();
		winMatch();

		Intent intent = shadowOf(galaxIR).getNextStartedActivityForResult().intent;
		assertTrue(intent.getBooleanExtra("finish", false));
		GameOverActivity screen = openGameOver(intent);
		assertEquals(View.GONE, screen.findViewById(R.id.btnNextLevel).getVisibility());
		// 3 IA at TOO_HARD: 3 * 1000 * 6 * 2.
		assertEquals(galaxIR.getString(R.string.gameover7).replace("%s", "36 000 "), text(screen, R.id.tvGameOver2));
		assertEquals(36000, model().getBank());
	}

	private GameModel model() {
		return galaxIR.getModel();
	}

	private void openArcadeSettings() {
		click(R.id.btnArcade);
		click(R.id.btnArcade);
	}

	private void selectIaNumber(int n) {
		Spinner spinner = view(R.id.sp_ia_number);
		spinner.setSelection(n - 1);
		idle();
	}

	/** Start, then Continue on the help shown at the first opening. */
	private void startMatch() {
		click(R.id.btnStartGame);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(State.IN_GAME, model().getState());
	}

	/** The human's ships take every IA planet; the last one to land ends the fight. */
	private void winMatch() {
		Player.incShipInFight();
		for (Planet p : iaPlanets()) {
			HumanPlayer.getInstance().addPlanet(p, model());
		}
		HumanPlayer.getInstance().decShipInFight();
		idle();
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

	private void touch(int action, Planet at) {
		View world = ((FrameLayout) view(R.id.fl_game)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, at.getX(), at.getY(), 0);
		world.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	private Ship waitForHumanShip() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			idle();
			for (Ship s : new ArrayList<Ship>(model().getShips())) {
				if (s.getPlayerOwner().isHumanPlayer()) {
					return s;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no ship left the planet");
	}

	private GameOverActivity openGameOver(Intent intent) {
		gameOver = Robolectric.buildActivity(GameOverActivity.class, intent).setup();
		return gameOver.get();
	}

	/** A button of the game over screen, and its answer handed back to GalaxIR. */
	private void answer(GameOverActivity screen, int id, Intent intent) {
		screen.findViewById(id).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(galaxIR).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The cells of a row of the stats table. */
	private static List<String> row(GameOverActivity screen, int index) {
		TableLayout table = (TableLayout) ((LinearLayout) screen.findViewById(R.id.LinearLayout02)).getChildAt(0);
		TableRow row = (TableRow) table.getChildAt(index);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			cells.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		return cells;
	}
}
