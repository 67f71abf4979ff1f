package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J5: the campaign, from the solo menu to the next episode.
 */
public class CampaignTest extends SoloScreensTestCase {

	private GameModel model() {
		return galaxIR.getModel();
	}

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

	/** Row 0, Play in its description, Continue in its objective: episode 1 runs. */
	private void playFirstEpisode() {
		clickEpisodeRow(0);
		Button play = findButton(latestDialog().findViewById(R.id.lvContent), text(R.string.cpg_play));
		play.performClick();
		idle();
		latestDialog().findViewById(R.id.btnStartCpg).performClick();
		idle();
	}

	private Planet planet(String name) {
		for (Planet p : model().getPlanets()) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		throw new AssertionError("no planet " + name);
	}

	/** Builds the game over screen GalaxIR started, leaves it by its back label, hands the result back. */
	private GameOverActivity leaveGameOver(Intent started) {
		ActivityController<GameOverActivity> go = Robolectric.buildActivity(GameOverActivity.class, started).setup();
		GameOverActivity activity = go.get();
		activity.findViewById(R.id.tvGameOver3).performClick();
		shadowOf(galaxIR).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
		go.pause().stop().destroy();
		return activity;
	}

	@Test
	public void wonFirstEpisodeOpensTheSecond() {
		finishFirstSector();
		openCampaign();
		assertEquals(State.IN_CAMPAIGN, model().getState());
		assertEquals(15, ((ListView) view(R.id.lvChapter)).getCount());

		// Row 0 is episode 1, open for a new player: its description, then Play.
		clickEpisodeRow(0);
		Dialog description = latestDialog();
		assertTrue(description.isShowing());
		assertEquals(galaxIR.getResources().getStringArray(R.array.cpg_title_season1)[0],
				((TextView) description.findViewById(R.id.tvEpisodeTitle)).getText().toString());
		findButton(description.findViewById(R.id.lvContent), text(R.string.cpg_play)).performClick();
		idle();
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_EPISODE_DESCRIPTION));

		// The objective holds the match until Continue.
		assertTrue(model().isInCampaignGame());
		Dialog objective = latestDialog();
		assertTrue(objective.isShowing());
		assertEquals(galaxIR.getResources().getStringArray(R.array.cpg_aim_season1)[0],
				((TextView) objective.findViewById(R.id.tvObjectif)).getText().toString());
		assertEquals(State.IN_PAUSE, model().getState());
		objective.findViewById(R.id.btnStartCpg).performClick();
		idle();
		// (Robolectric's removeDialog forgets the dialog without dismissing it.)
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_EPISODE_OBJECTIVE));
		assertEquals(State.IN_GAME, model().getState());

		// Paused by its label, the player takes HEDDA, HARDING, HALIFAX; the Emperor follows and
		// his arrival on HALIFAX wins the episode.
		click(R.id.tvPause);
		assertEquals(State.IN_PAUSE, model().getState());
		for (String name : new String[] { "HEDDA", "HARDING", "HALIFAX" }) {
			HumanPlayer.getInstance().addPlanet(planet(name), model());
		}
		Episode episode = model().getEpisodeData();
		for (int tick = 0; tick < 2000 && shadowOf(galaxIR).peekNextStartedActivityForResult() == null; tick++) {
			episode.getEmperorShip().runtime();
		}
		assertEquals(State.IN_GAME_OVER, model().getState());
		Intent started = shadowOf(galaxIR).getNextStartedActivityForResult().intent;
		assertEquals("human", started.getStringExtra("winner"));

		GameOverActivity gameOver = leaveGameOver(started);
		assertEquals(text(R.string.cpg_mission_ok),
				((TextView) gameOver.findViewById(R.id.tvGameOver1)).getText().toString());

		// Back on the list, episode 2 is the current one, stored, and open.
		assertEquals(State.IN_CAMPAIGN, model().getState());
		assertEquals(1, model().getEpisode());
		assertEquals(1, prefs().getInt("episode", -1));
		assertEquals(102, prefs().getInt("datelimit", -1));
		clickEpisodeRow(1);
		Dialog next = latestDialog();
		assertTrue(next.isShowing());
		assertEquals(galaxIR.getResources().getStringArray(R.array.cpg_title_season1)[1],
				((TextView) next.findViewById(R.id.tvEpisodeTitle)).getText().toString());
	}

	@Test
	public void campaignLockedUntilFirstSectorFinished() {
		openCampaign();

		assertEquals(text(R.string.cpg_locked_msg), latestToast());
		assertEquals(State.IN_SOLO_GAME, model().getState());
		assertNull(view(R.id.lvChapter));
	}

	@Test
	public void closedEpisodeShowsNoDescription() {
		finishFirstSector();
		openCampaign();

		clickEpisodeRow(1);

		assertEquals(text(R.string.cpg_episode_closed), latestToast());
		assertNull(latestDialog());
		assertFalse(model().isInCampaignGame());
	}

	@Test
	public void lostEpisodeKeepsTheNextClosed() {
		finishFirstSector();
		openCampaign();
		playFirstEpisode();
		click(R.id.tvPause);

		// An enemy takes the planet the Emperor stands on.
		Player enemy = model().getEpisodeData().getIAPlayers().get(0);
		enemy.addPlanet(model().getEpisodeData().getEmperorPlanet(), model());

		Intent started = shadowOf(galaxIR).getNextStartedActivityForResult().intent;
		assertNotNull(started);
		GameOverActivity gameOver = leaveGameOver(started);
		assertEquals(text(R.string.cpg_mission_ko),
				((TextView) gameOver.findViewById(R.id.tvGameOver1)).getText().toString());

		assertEquals(State.IN_CAMPAIGN, model().getState());
		assertEquals(0, model().getEpisode());
		assertEquals(101, model().getCampaignLimit());
		clickEpisodeRow(1);
		assertEquals(text(R.string.cpg_episode_closed), latestToast());
	}
}
