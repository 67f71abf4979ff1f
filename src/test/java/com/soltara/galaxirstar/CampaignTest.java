package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.Player;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * J5: the campaign, from the solo menu to the next episode.
 */
public class CampaignTest extends GalaxIRTestCase {

	/** What a finished first sector leaves in the model (highest level, 3 IA). */
	private void finishFirstSector() {
		model().setSectorValue(0, 5, (short) 3);
	}

	private void openCampaign() {
		click(R.id.btnArcade);
		click(R.id.btnCampaign);
	}

	private void clickEpisodeRow(int row) {
		ListView lv = view(R.id.lvChapter);
		lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
		idle();
	}

	/** Play in the episode's description. */
	private void play(Dialog description) {
		findButton(description.findViewById(R.id.lvContent), galaxIR.getString(R.string.cpg_play)).performClick();
		idle();
	}

	/** Continue in the episode's objective. */
	private void startEpisode(Dialog objective) {
		objective.findViewById(R.id.btnStartCpg).performClick();
		idle();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void wonFirstEpisodeOpensTheSecond() {
		finishFirstSector();
		openCampaign();
		assertEquals(State.IN_CAMPAIGN, state());
		assertEquals(15, ((ListView) view(R.id.lvChapter)).getCount());

		// Row 0 is episode 1, open for a new player: its description, then Play.
		clickEpisodeRow(0);
		Dialog description = latestDialog();
		assertTrue(description.isShowing());
		assertEquals(galaxIR.getResources().getStringArray(R.array.cpg_title_season1)[0],
				text(description.findViewById(R.id.tvEpisodeTitle)));
		play(description);
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_EPISODE_DESCRIPTION));

		// The objective holds the match until Continue. HEDDA's radius of 18 is scaled once by the
		// density of 2.
		assertTrue(model().isInCampaignGame());
		assertEquals(36, model().getPlanetByName("HEDDA").getRadius());
		Dialog objective = latestDialog();
		assertTrue(objective.isShowing());
		assertEquals(galaxIR.getResources().getStringArray(R.array.cpg_aim_season1)[0],
				text(objective.findViewById(R.id.tvObjectif)));
		assertEquals(State.IN_PAUSE, state());
		startEpisode(objective);
		// (Robolectric's removeDialog forgets the dialog without dismissing it.)
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_EPISODE_OBJECTIVE));
		assertEquals(State.IN_GAME, state());

		// Paused by its label, the player takes HEDDA, HARDING, HALIFAX; the Emperor follows and
		// his arrival on HALIFAX wins the episode.
		click(R.id.tvPause);
		assertEquals(State.IN_PAUSE, state());
		for (String name : new String[] { "HEDDA", "HARDING", "HALIFAX" }) {
			HumanPlayer.getInstance().addPlanet(model().getPlanetByName(name), model());
		}
		Episode episode = model().getEpisodeData();
		for (int tick = 0; tick < 2000 && shadowOf(galaxIR).peekNextStartedActivityForResult() == null; tick++) {
			episode.getEmperorShip().runtime();
		}
		assertEquals(State.IN_GAME_OVER, state());
		GameOverActivity gameOverScreen = openGameOver();
		assertEquals("human", gameOverScreen.getIntent().getStringExtra("winner"));
		answerGameOver(R.id.tvGameOver3);
		assertEquals(galaxIR.getString(R.string.cpg_mission_ok), text(gameOverScreen.findViewById(R.id.tvGameOver1)));

		// Back on the list, episode 2 is the current one, stored, and open.
		assertEquals(State.IN_CAMPAIGN, state());
		assertEquals(1, model().getEpisode());
		assertEquals(1, prefs().getInt("episode", -1));
		assertEquals(102, prefs().getInt("datelimit", -1));
		clickEpisodeRow(1);
		Dialog next = latestDialog();
		assertTrue(next.isShowing());
		assertEquals(galaxIR.getResources().getStringArray(R.array.cpg_title_season1)[1],
				text(next.findViewById(R.id.tvEpisodeTitle)));
	}

	@Test
	public void campaignLockedUntilFirstSectorFinished() {
		openCampaign();

		assertEquals(galaxIR.getString(R.string.cpg_locked_msg), latestToast());
		assertEquals(State.IN_SOLO_GAME, state());
		assertNull(view(R.id.lvChapter));
	}

	@Test
	public void closedEpisodeShowsNoDescription() {
		finishFirstSector();
		openCampaign();

		clickEpisodeRow(1);

		assertEquals(galaxIR.getString(R.string.cpg_episode_closed), latestToast());
		assertNull(latestDialog());
		assertFalse(model().isInCampaignGame());
	}

	@Test
	public void episodeDialogsWithoutACurrentEpisodeAreNotShown() {
		// As when Android restores an open description or objective in a GalaxIR created anew,
		// which holds no current episode yet.
		galaxIR.showDialog(GalaxIR.DIALOG_EPISODE_DESCRIPTION);
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_EPISODE_DESCRIPTION));
		assertEquals(State.IN_MAIN_MENU, state());
		galaxIR.showDialog(GalaxIR.DIALOG_EPISODE_OBJECTIVE);
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_EPISODE_OBJECTIVE));
	}

	@Test
	public void lostEpisodeKeepsTheNextClosed() {
		finishFirstSector();
		openCampaign();
		// Row 0, Play in its description, Continue in its objective: episode 1 runs.
		clickEpisodeRow(0);
		play(latestDialog());
		startEpisode(latestDialog());
		click(R.id.tvPause);

		// An enemy takes the planet the Emperor stands on.
		Player enemy = model().getEpisodeData().getIAPlayers().get(0);
		enemy.addPlanet(model().getEpisodeData().getEmperorPlanet(), model());

		GameOverActivity gameOverScreen = openGameOver();
		answerGameOver(R.id.tvGameOver3);
		assertEquals(galaxIR.getString(R.string.cpg_mission_ko), text(gameOverScreen.findViewById(R.id.tvGameOver1)));

		assertEquals(State.IN_CAMPAIGN, state());
		assertEquals(0, model().getEpisode());
		assertEquals(101, model().getCampaignLimit());
		clickEpisodeRow(1);
		assertEquals(galaxIR.getString(R.string.cpg_episode_closed), latestToast());
	}
}
