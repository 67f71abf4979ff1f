/*
 * Drives arcade matches to their end with the GalaxIRTestCase helpers and checks the game over
 * screen and what each of its answers makes GalaxIR do. A test opens the arcade settings, picks
 * its level and starts a match. winMatch or a direct planet handover then ends the fight.
 * openGameOver builds the screen GalaxIR asked for, and answerGameOver hands its result back. The
 * checks cover the bank and stored sectors, the level Next Level picks, the map Restart replays,
 * and the last sector's end; row reads the stats table cell by cell.
 */
package com.soltara.galaxirstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J4: the end of an arcade match, the game over screen and what its answer does in GalaxIR.
 */
public class GameOverTest extends GalaxIRTestCase {

	@Test
	public void wonMatchOpensGameOverAndNextLevelStartsIt() throws InterruptedException {
		openArcadeSettings();
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet last = iaPlanets().get(0);
		mine.setShipReserve(2);

		// One ship leaves for the last IA planet (half of a reserve of 2) and takes it on landing.
		drag(mine, last);
		Ship ship = waitForShips(true, 1).get(0);
		// With no defenders left, the one landing ship is enough to make the human the owner,
		// which ends the match because this was the only IA planet.
		last.setShipReserve(0);
		last.greetShip(ship);
		// Runs the end-of-match work the landing posted, so the state reads IN_GAME_OVER.
		idle();

		assertTrue(last.isOwnedBy(HumanPlayer.getInstance()));
		assertEquals(State.IN_GAME_OVER, state());
		GameOverActivity screen = openGameOver();
		assertEquals(galaxIR.getString(R.string.gameover_victory), text(screen.findViewById(R.id.tvGameOver1)));
		// Row 0 is the header: cell 0 labels the rows and cells 1 and 2 name the players. Row 2
		// counts conquered planets, 1 for the human here.
		List<String> header = row(screen, 0);
		assertEquals("Human", header.get(1));
		assertEquals("IA1", header.get(2));
		assertEquals(galaxIR.getString(R.string.gameover_planet_conquered), row(screen, 2).get(0));
		assertEquals("1", row(screen, 2).get(1));

		answerGameOver(R.id.btnNextLevel);

		assertEquals(State.IN_GAME, state());
		// Next Level after a win with 1 IA starts the same difficulty with 2 IA, so the players
		// are the human plus 2 IA, 3 in all.
		assertEquals(2, model().getIANumber());
		assertEquals(3, model().getPlayers().size());
		assertNotNull(view(R.id.fl_game));
	}

	@Test
	public void restartReplaysTheSameMap() {
		openArcadeSettings();
		startMatch();
		// Taken before the win, so the comparison after Restart checks both the planet names and
		// their starting owners.
		List<String> map = planetNames();
		winMatch();
		openGameOver();

		answerGameOver(R.id.btnRestart);

		assertEquals(State.IN_GAME, state());
		assertEquals(map, planetNames());
		// Restart also gives back the starting ownership: one planet each for the human and the
		// single IA.
		assertEquals(1, HumanPlayer.getInstance().getPlanets().size());
		assertEquals(1, iaPlanets().size());
	}

	@Test
	public void lostMatchOffersNoNextLevelAndNoReward() {
		openArcadeSettings();
		startMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Player ia = iaPlanets().get(0).getPlayerOwner();

		// The IA takes the human's only planet with the last ship in flight.
		Player.incShipInFight();
		// winMatch with the roles swapped: one ship counts as in flight while the IA takes the
		// planet, and the IA's decShipInFight ends the fight.
		ia.addPlanet(mine, model());
		ia.decShipInFight();
		idle();

		GameOverActivity screen = openGameOver();
		// The intent's "winner" extra is "nohuman" when the human lost.
		assertEquals("nohuman", screen.getIntent().getStringExtra("winner"));
		assertEquals(galaxIR.getString(R.string.gameover1), text(screen.findViewById(R.id.tvGameOver1)));
		assertEquals(View.GONE, screen.findViewById(R.id.btnNextLevel).getVisibility());
		// A defeat banks nothing and leaves sector 0's six levels at 0.
		assertEquals(0, model().getBank());
		assertArrayEquals(new short[6], model().getSectors().get(0));
	}

	@Test
	public void winAddsTheRewardToTheStoredBankAndBackReturnsToArcadeSettings() {
		openArcadeSettings();
		// Spinner row 1 is 2 IA.
		pick(R.id.sp_ia_number, 1);
		startMatch();
		winMatch();

		GameOverActivity screen = openGameOver();

		// 2 IA at EASY: 2 * 1000 * 1 * 2.
		assertEquals(4000, model().getBank());
		// The bank is also stored under the "canard" key, and the screen shows it with a space
		// between the thousands.
		assertEquals(4000, prefs().getInt("canard", -1));
		assertTrue(text(screen.findViewById(R.id.tvGameOver2)).contains("4 000"));
		// The tvGameOver3 label answers RESULT_CANCELED, which returns to the arcade settings with
		// the new bank shown.
		answerGameOver(R.id.tvGameOver3);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(State.IN_SETTINGS, state());
		assertNotNull(view(R.id.btnStartGame));
		assertEquals(galaxIR.getString(R.string.rwd_banque) + " $4 000 ", text(R.id.tvBank));
	}

	@Test
	public void wonSectorIsStoredAndOpensTheNextSectorAndLevel() {
		openArcadeSettings();
		pick(R.id.sp_map_size, 1);
		// Sector 1 is not open before a win, so picking it leaves sector 0.
		assertEquals(0, model().getSector());

		// Setting the score to NORMAL's value lets the difficulty spinner accept NORMAL.
		model().setScore(Difficulty.NORMAL.getScoreValue());
		pick(R.id.sp_ia_number, 2);
		pick(R.id.sp_difficulty, Difficulty.NORMAL.ordinal());
		startMatch();
		winMatch();
		openGameOver();
		answerGameOver(R.id.tvGameOver3);

		// NORMAL won with 3 IA, and the easier levels of this sector count as won too.
		assertTrue(prefs().getString("sectors", "").startsWith("3,3,3,0,0,0;0,0,0,0,0,0;"));
		// Clears older toasts, so the null check proves that opening sector 1 showed none.
		ShadowToast.reset();
		pick(R.id.sp_map_size, 1);
		assertEquals(1, model().getSector());
		assertNull(latestToast());
		pick(R.id.sp_map_size, 2);
		// Sector 2 is still closed: a toast, and the sector stays 1.
		assertEquals(galaxIR.getString(R.string.sector_closed), latestToast());
		assertEquals(1, model().getSector());

		// The win's score (3 IA * 40) opens the next difficulty.
		pick(R.id.sp_difficulty, Difficulty.HARD.ordinal());
		assertEquals(Difficulty.HARD, model().getDifficulty());
	}

	@Test
	public void nextLevelAfterThreeIaGoesToOneIaAtTheNextDifficulty() {
		openArcadeSettings();
		pick(R.id.sp_ia_number, 2);
		startMatch();
		winMatch();
		openGameOver();

		answerGameOver(R.id.btnNextLevel);

		assertEquals(State.IN_GAME, state());
		// After 3 IA, Next Level goes back to 1 IA one difficulty up, so the players are the human
		// and one IA.
		assertEquals(1, model().getIANumber());
		assertEquals(Difficulty.LESS_EASY, model().getDifficulty());
		assertEquals(2, model().getPlayers().size());
	}

	@Test
	public void lastLevelOfTheLastSectorOffersNoNextLevel() {
		openArcadeSettings();
		// Every sector before the last is marked won at NORMAL with 3 IA, which opens the last
		// one; the TOO_HARD score makes that difficulty pickable.
		int last = model().getSectors().size() - 1;
		for (int sector = 0; sector < last; sector++) {
			model().setSectorValue(sector, Difficulty.NORMAL.ordinal(), (short) 3);
		}
		model().setScore(Difficulty.TOO_HARD.getScoreValue());
		pick(R.id.sp_map_size, last);
		pick(R.id.sp_difficulty, Difficulty.TOO_HARD.ordinal());
		pick(R.id.sp_ia_number, 2);
		assertEquals(last, model().getSector());
		startMatch();
		winMatch();

		GameOverActivity screen = openGameOver();
		// The "finish" extra marks the last level of the last sector, and Next Level is hidden.
		assertTrue(screen.getIntent().getBooleanExtra("finish", false));
		assertEquals(View.GONE, screen.findViewById(R.id.btnNextLevel).getVisibility());
		// 3 IA at TOO_HARD: 3 * 1000 * 6 * 2.
		assertEquals(galaxIR.getString(R.string.gameover7).replace("%s", "36 000 "),
				text(screen.findViewById(R.id.tvGameOver2)));
		assertEquals(36000, model().getBank());
	}

	/** The human's ships take every IA planet; the last one to land ends the fight. */
	private void winMatch() {
		// One ship counts as in flight while the planets change hands, so the human's
		// decShipInFight finds no IA planet left and ends the fight.
		Player.incShipInFight();
		for (Planet p : iaPlanets()) {
			HumanPlayer.getInstance().addPlanet(p, model());
		}
		HumanPlayer.getInstance().decShipInFight();
		idle();
	}

	/** The cells of a row of the stats table. */
	private static List<String> row(GameOverActivity screen, int index) {
		// The stats table is the first child of LinearLayout02, and each cell of a row is a
		// TextView.
		TableLayout table = (TableLayout) ((LinearLayout) screen.findViewById(R.id.LinearLayout02)).getChildAt(0);
		TableRow row = (TableRow) table.getChildAt(index);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			cells.add(text((TextView) row.getChildAt(i)));
		}
		return cells;
	}
}
