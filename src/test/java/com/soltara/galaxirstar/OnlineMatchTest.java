package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.multiplayer.Account;
import com.soltara.galaxirstar.multiplayer.ChatManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.player.HumanPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job J11: an online match between GalaxIR and a second client, through the stand-in server.
 */
public class OnlineMatchTest extends OnlineTestCase {

	/** GalaxIR's player. */
	private String me;

	/** The other player. */
	private Peer bob;

	@Before
	public void twoPlayers() throws Exception {
		me = newLogin("alice");
		bob = peer(newLogin("bob"));
	}

	@After
	public void stopMatch() {
		Game.stopGame();
		HumanPlayer.getInstance().setInRemoteGame(false);
		MultiplayerManager.RESTART_REMOTE_OK = false;
		MultiplayerManager.RESTART_REMOTE_READY = false;
		MultiplayerManager.RESTART_REMOTE_CANCEL = false;
		ChatManager.PLAYER_INVITE_FROM = "";
		ChatManager.PLAYER_INVITE_TO = "";
	}

	/** Invite on bob's row, expanded in the arena tab. */
	private void pressInvite() throws InterruptedException {
		if (view(R.id.lvPlayers) == null) {
			click(R.id.tbArena);
		}
		ListView lv = view(R.id.lvPlayers);
		waitFor("the arena list", () -> position(lv, bob.login) >= 0 && lv.getAdapter().getCount() >= 2);
		findButton(clickRow(lv, bob.login), galaxIR.getString(R.string.multi_invite)).performClick();
		idle();
	}

	/** GalaxIR invites bob from the arena, bob accepts; returns the "16" bob receives. */
	private String inviteAndAccept() throws Exception {
		pressInvite();
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_WAIT_FOR_PLAYER), shadowOf(galaxIR).getLastShownDialogId());
		assertEquals("12;" + me, bob.await("12;"));
		bob.send("5;" + me + ";14;" + bob.login + ";480;800;1:1:1;0:0:0;0:0:0;");
		return bob.await("16;");
	}

	/** Waits until GalaxIR's first planet grows: the match's timers run. */
	private void waitForTheMatchToRun() throws InterruptedException {
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		int reserve = mine.getShipReserve();
		waitFor("the match to run", () -> state() == State.IN_GAME && mine.getShipReserve() > reserve);
	}

	/** A match GalaxIR started against bob, running. */
	private void startOnlineMatch() throws Exception {
		enterRoom(me, "secret");
		inviteAndAccept();
		bob.send("5;" + me + ";17;");
		waitForTheMatchToRun();
	}

	@Test
	public void inviteIsRefusedWhenThePlayerIsAwayInGameOrDeclines() throws Exception {
		enterRoom(me, "secret");
		click(R.id.tbArena);

		bob.send("12;" + bob.login + ";1");
		ListView lv = view(R.id.lvPlayers);
		waitFor("bob away", () -> position(lv, bob.login) >= 0
				&& ((Account) lv.getAdapter().getItem(position(lv, bob.login))).getStatus() == 1);
		pressInvite();
		assertEquals(galaxIR.getString(R.string.multi_invite_impossible_away), latestToast());

		bob.send("12;" + bob.login + ";2");
		waitFor("bob in game", () -> ((Account) lv.getAdapter().getItem(position(lv, bob.login))).getStatus() == 2);
		pressInvite();
		assertEquals(galaxIR.getString(R.string.multi_invite_impossible_ingame), latestToast());

		Thread.sleep(200);
		assertFalse(bob.received("12;"));

		// Available again, bob is invited and declines (13).
		bob.send("12;" + bob.login + ";0");
		waitFor("bob available", () -> ((Account) lv.getAdapter().getItem(position(lv, bob.login))).getStatus() == 0);
		pressInvite();
		assertEquals("12;" + me, bob.await("12;"));
		assertNotNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER));
		bob.send("5;" + me + ";13;" + bob.login + ";");
		waitFor("the refusal", () -> (bob.login + " " + galaxIR.getString(R.string.multi_invite_cancel))
				.equals(latestToast()));
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER));
		assertEquals(State.IN_MULTI_ROOM, state());
	}

	@Test
	public void invitedPlayerAcceptsAndGetsTheInvitersMap() throws Exception {
		enterRoom(me, "secret");

		String map = inviteAndAccept();

		// 16;inviter;rank;victories;defeats;screen;planets, the planets as GalaxIR holds them
		String[] f = map.split(";", 7);
		assertEquals(me, f[1]);
		assertTrue(f[5], f[5].matches("\\d+x\\d+x[\\d.]+"));
		String planets = f[6];
		assertEquals(model().getPlanetsFormatData() + ";", planets);
		assertTrue(planets.contains(";" + me + "::"));
		assertTrue(planets.contains(";" + bob.login + "::"));
		assertEquals(State.IN_GAME, state());

		// bob is ready (17): the match runs, and GalaxIR tells the room it is in game.
		bob.send("5;" + me + ";17;");
		waitForTheMatchToRun();
		while (!bob.await("5;" + me + ";").split(";")[5].equals("2")) {
			// earlier statuses
		}
	}

	@Test
	public void attacksAndPlanetSyncPassThroughTheUdpRelay() throws Exception {
		startOnlineMatch();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet his = model().getPlayerByName(bob.login).getPlanets().get(0);

		// GalaxIR's player drags from a planet onto bob's: the attack (18) reaches bob.
		drag(mine, his);
		String attack = bob.awaitUdp("18;");
		assertTrue(attack, attack.matches("18;\\d+;" + his.getName() + ";\\d+;" + mine.getName() + ";\\d+;"));

		// bob attacks GalaxIR's planet (18): ships leave bob's planet.
		int shipsBefore = model().getShips().size();
		bob.udp(me, "18;100;" + mine.getName() + ";" + mine.getShipReserve() + ";" + his.getName() + ";80;");
		waitFor("bob's ships", () -> his.getShipReserve() < 80 && model().getShips().size() > shipsBefore);

		// bob's planet sync (41): owner and reserve, in GalaxIR's planet order.
		Planet neutral = null;
		StringBuilder sync = new StringBuilder("41;");
		for (Planet p : model().getPlanets()) {
			boolean take = neutral == null && p.getPlayerOwner().isDefaultPlayer();
			if (take) {
				neutral = p;
			}
			sync.append(take ? bob.login : p.getPlayerOwner().getName()).append(';').append(take ? 77 : p.getShipReserve()).append(';');
		}
		Planet taken = neutral;
		bob.udp(me, sync.toString());
		waitFor("the planet sync", () -> taken.getPlayerOwner().getName().equals(bob.login) && taken.getShipReserve() >= 77);

		// GalaxIR's own sync (41) reaches bob every two seconds.
		String fromGalaxIR = bob.awaitUdp("41;");
		assertTrue(fromGalaxIR, fromGalaxIR.startsWith("41;" + model().getPlanets().get(0).getPlayerOwner().getName() + ";"));
	}

	/** bob tells the match's end (22: bob won, 23: bob lost); GalaxIR opens the game over screen. */
	private GameOverActivity gameOverAfter(String end) throws Exception {
		bob.udp(me, end);
		waitFor("the game over screen", () -> shadowOf(galaxIR).peekNextStartedActivityForResult() != null);
		return openGameOver();
	}

	@Test
	public void matchEndsOnTheGameOverScreenAndTheResultIsReported() throws Exception {
		startOnlineMatch();

		GameOverActivity over = gameOverAfter("22;");
		assertEquals(State.IN_GAME_OVER, state());
		assertEquals(galaxIR.getString(R.string.gameover1), text(over.findViewById(R.id.tvGameOver1)));
		// The online table: a header with both players, then the score rows.
		TableLayout table = null;
		ViewGroup ll = over.findViewById(R.id.LinearLayout02);
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (ll.getChildAt(i) instanceof TableLayout) {
				table = (TableLayout) ll.getChildAt(i);
			}
		}
		assertNotNull(table);
		TableRow header = (TableRow) table.getChildAt(0);
		assertEquals(3, header.getChildCount());
		String names = text((TextView) header.getChildAt(1)) + " " + text((TextView) header.getChildAt(2));
		assertTrue(names, names.contains(me) && names.contains(bob.login));
		// GalaxIR told bob it lost (23).
		bob.awaitUdp("23;");

		// Leaving the game over screen goes back to the room (bob is told: 20), where the general
		// tab counts the defeat GalaxIR reported (8).
		answerGameOver(R.id.tvGameOver3);
		bob.awaitUdp("20;");
		backInTheRoomWithOneDefeat();
	}

	private void backInTheRoomWithOneDefeat() throws InterruptedException {
		waitFor("the room", () -> state() == State.IN_MULTI_ROOM && view(R.id.tvDefeat) != null
				&& text(R.id.tvDefeat).equals("Defeats: 1"));
	}

	@Test
	public void victoryIsShownAndReported() throws Exception {
		startOnlineMatch();

		GameOverActivity over = gameOverAfter("23;");
		assertEquals(galaxIR.getString(R.string.gameover_victory), text(over.findViewById(R.id.tvGameOver1)));
		bob.awaitUdp("22;");
		waitFor("the reported victory", () -> {
			try {
				bob.send("6;" + me);
				return bob.await("21;" + me + ";").split(";")[3].equals("1:1:1");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void rematch() throws Exception {
		startOnlineMatch();
		gameOverAfter("22;");

		// GalaxIR presses restart first: bob learns it (31) while GalaxIR waits (dialog 4).
		answerGameOver(R.id.btnRestart);
		bob.await("31");
		assertNotNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER));
		// bob asks too (29): GalaxIR deals a new map (30); bob is ready (43) and the match runs again.
		bob.send("5;" + me + ";29;480;800");
		String map = bob.await("30;");
		assertTrue(map, map.contains(";" + me + "::") && map.contains(";" + bob.login + "::"));
		bob.send("5;" + me + ";43;");
		waitFor("the rematch", () -> state() == State.IN_GAME
				&& shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER) == null);
		waitForTheMatchToRun();
	}

	@Test
	public void exitDialogLeavesTheMatchForTheRoom() throws Exception {
		startOnlineMatch();

		back();
		AlertDialog exit = (AlertDialog) shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_CONFIRM_EXIT_ONLINE);
		assertTrue(exit.isShowing());
		press(exit, AlertDialog.BUTTON_POSITIVE);
		bob.awaitUdp("20;");
		backInTheRoomWithOneDefeat();
	}

	private int reserve(String planet) {
		Planet p = model().getPlanetByName(planet);
		return p == null ? -1 : p.getShipReserve();
	}

	/** bob's map: his planet, GalaxIR's, a free one. */
	private String map() {
		return "Errai;100.0;100.0;30.0;60;100;" + bob.login + "::Pleione;200.0;300.0;30.0;60;100;" + me
				+ "::Acrux;150.0;200.0;20.0;20;5;DefaultPlayer::";
	}

	/** bob invites GalaxIR, GalaxIR accepts and gets bob's map (16); returns once the match runs. */
	private void acceptInvitation() throws Exception {
		enterRoom(me, "secret");
		bob.send("4;" + bob.login + ";" + me);
		waitFor("the invitation", () -> view(R.id.llInvite).getVisibility() == View.VISIBLE);
		click(R.id.ibAccept);
		String[] accept = bob.await("14;" + me + ";").split(";");
		assertEquals(String.valueOf(model().getScreenWidth()), accept[2]);
		bob.send("5;" + me + ";16;" + bob.login + ";1:1:1;0:0:0;0:0:0;" + accept[2] + "x" + accept[3] + "x1.0;"
				+ map());
		bob.await("17");
		waitFor("the match", () -> state() == State.IN_GAME && reserve("Pleione") > 100);
	}

	@Test
	public void acceptingAnInvitationLoadsTheInvitersMap() throws Exception {
		acceptInvitation();
		assertEquals(3, model().getPlanets().size());
		assertEquals(me, model().getPlanetByName("Pleione").getPlayerOwner().getName());
		assertEquals(bob.login, model().getPlanetByName("Errai").getPlayerOwner().getName());
		assertEquals(bob.login, model().getRemotePlayerLogin());
	}

	@Test
	public void rematchAskedByTheInvitedPlayer() throws Exception {
		acceptInvitation();
		gameOverAfter("22;");

		// GalaxIR, invited, asks for a rematch (29); the inviter deals the map (30), GalaxIR is ready (43).
		answerGameOver(R.id.btnRestart);
		bob.await("29;");
		bob.send("5;" + me + ";30;" + model().getScreenWidth() + "x" + model().getScreenHeight() + "x1.0;"
				+ map().replace(";100;", ";50;"));
		bob.await("43");
		waitFor("the rematch to run", () -> state() == State.IN_GAME && reserve("Pleione") > 50);
	}
}
