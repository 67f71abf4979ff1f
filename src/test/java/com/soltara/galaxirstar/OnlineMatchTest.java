package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.game.view.PlayerListView;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.multiplayer.Account;
import com.soltara.galaxirstar.multiplayer.ChatManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.player.HumanPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Job J11: an online match between GalaxIR and a second client, through the stand-in server.
 */
public class OnlineMatchTest extends OnlineTestCase {

	private ActivityController<GameOverActivity> gameOver;

	@After
	public void stopMatch() throws Exception {
		Game.stopGame();
		HumanPlayer.getInstance().setInRemoteGame(false);
		MultiplayerManager.RESTART_REMOTE_OK = false;
		MultiplayerManager.RESTART_REMOTE_READY = false;
		MultiplayerManager.RESTART_REMOTE_CANCEL = false;
		ChatManager.PLAYER_INVITE_FROM = "";
		ChatManager.PLAYER_INVITE_TO = "";
		if (gameOver != null) {
			Field f = GameOverActivity.class.getDeclaredField("mTimerExit");
			f.setAccessible(true);
			((Timer) f.get(gameOver.get())).cancel();
		}
	}

	private GameModel model() {
		return galaxIR.getModel();
	}

	/** The arena tab, with the row of login expanded. */
	private PlayerListView expandRow(String login) throws InterruptedException {
		if (view(R.id.lvPlayers) == null) {
			click(R.id.tbArena);
		}
		ListView lv = view(R.id.lvPlayers);
		waitFor("the arena list", () -> position(lv, login) >= 0 && lv.getAdapter().getCount() >= 2);
		shadowOf(lv).populateItems();
		lv.getChildAt(position(lv, login)).performClick();
		idle();
		shadowOf(lv).populateItems();
		return (PlayerListView) lv.getChildAt(position(lv, login));
	}

	private static Button invite(View v) {
		if (v instanceof Button) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = invite(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** GalaxIR invites bob from the arena, bob accepts; returns the "16" bob receives. */
	private String inviteAndAccept(String me, Peer bob) throws Exception {
		invite(expandRow(bob.login)).performClick();
		idle();
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_WAIT_FOR_PLAYER), shadowOf(galaxIR).getLastShownDialogId());
		assertEquals("12;" + me, bob.await("12;"));
		bob.send("5;" + me + ";14;" + bob.login + ";480;800;1:1:1;0:0:0;0:0:0;");
		return bob.await("16;");
	}

	/** A match GalaxIR (me) started against bob, running. */
	private void startMatch(String me, Peer bob) throws Exception {
		enterRoom(me, "secret");
		inviteAndAccept(me, bob);
		bob.send("5;" + me + ";17;");
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		int reserve = mine.getShipReserve();
		waitFor("the match to run", () -> state() == State.IN_GAME && mine.getShipReserve() > reserve);
	}

	@Test
	public void inviteIsRefusedWhenThePlayerIsAwayInGameOrDeclines() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		enterRoom(me, "secret");
		click(R.id.tbArena);

		bob.send("12;" + bob.login + ";1");
		ListView lv = view(R.id.lvPlayers);
		waitFor("bob away", () -> position(lv, bob.login) >= 0
				&& ((Account) lv.getAdapter().getItem(position(lv, bob.login))).getStatus() == 1);
		invite(expandRow(bob.login)).performClick();
		idle();
		assertEquals(galaxIR.getString(R.string.multi_invite_impossible_away), ShadowToast.getTextOfLatestToast());

		bob.send("12;" + bob.login + ";2");
		waitFor("bob in game", () -> ((Account) lv.getAdapter().getItem(position(lv, bob.login))).getStatus() == 2);
		invite(expandRow(bob.login)).performClick();
		idle();
		assertEquals(galaxIR.getString(R.string.multi_invite_impossible_ingame), ShadowToast.getTextOfLatestToast());

		Thread.sleep(200);
		assertFalse(bob.received("12;"));

		// Available again, bob is invited and declines (13).
		bob.send("12;" + bob.login + ";0");
		waitFor("bob available", () -> ((Account) lv.getAdapter().getItem(position(lv, bob.login))).getStatus() == 0);
		invite(expandRow(bob.login)).performClick();
		idle();
		assertEquals("12;" + me, bob.await("12;"));
		assertNotNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER));
		bob.send("5;" + me + ";13;" + bob.login + ";");
		waitFor("the refusal", () -> (bob.login + " " + galaxIR.getString(R.string.multi_invite_cancel))
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER));
		assertEquals(State.IN_MULTI_ROOM, state());
	}

	@Test
	public void invitedPlayerAcceptsAndGetsTheInvitersMap() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		enterRoom(me, "secret");

		String map = inviteAndAccept(me, bob);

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
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		int reserve = mine.getShipReserve();
		waitFor("the match to run", () -> mine.getShipReserve() > reserve);
		while (!bob.await("5;" + me + ";").split(";")[5].equals("2")) {
			// earlier statuses
		}
	}

	@Test
	public void attacksAndPlanetSyncPassThroughTheUdpRelay() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		startMatch(me, bob);
		GameModel model = model();
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		Planet his = model.getPlayerByName(bob.login).getPlanets().get(0);

		// GalaxIR's player drags from a planet onto bob's: the attack (18) reaches bob.
		View world = ((FrameLayout) view(R.id.fl_game)).getChildAt(0);
		touch(world, MotionEvent.ACTION_DOWN, mine);
		touch(world, MotionEvent.ACTION_MOVE, his);
		touch(world, MotionEvent.ACTION_UP, his);
		String attack = bob.awaitUdp("18;");
		assertTrue(attack, attack.matches("18;\\d+;" + his.getName() + ";\\d+;" + mine.getName() + ";\\d+;"));

		// bob attacks GalaxIR's planet (18): ships leave bob's planet.
		int shipsBefore = model.getShips().size();
		bob.udp(me, "18;100;" + mine.getName() + ";" + mine.getShipReserve() + ";" + his.getName() + ";80;");
		waitFor("bob's ships", () -> his.getShipReserve() < 80 && model.getShips().size() > shipsBefore);

		// bob's planet sync (41): owner and reserve, in GalaxIR's planet order.
		Planet neutral = null;
		StringBuilder sync = new StringBuilder("41;");
		for (Planet p : model.getPlanets()) {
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
		assertTrue(fromGalaxIR, fromGalaxIR.startsWith("41;" + model.getPlanets().get(0).getPlayerOwner().getName() + ";"));
	}

	private void touch(View world, int action, Planet p) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, p.getX(), p.getY(), 0);
		world.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** bob wins (22): GalaxIR opens the game over screen, built here as the host would. */
	private GameOverActivity loseTo(String me, Peer bob) throws Exception {
		bob.udp(me, "22;");
		waitFor("the game over screen", () -> shadowOf(galaxIR).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(galaxIR).getNextStartedActivityForResult();
		assertEquals(GalaxIR.ACTIVITY_GAME_OVER, started.requestCode);
		gameOver = Robolectric.buildActivity(GameOverActivity.class, started.intent).setup();
		return gameOver.get();
	}

	private void handBack(GameOverActivity activity) {
		ShadowActivity s = shadowOf(activity);
		assertTrue(activity.isFinishing());
		shadowOf(galaxIR).receiveResult(gameOver.getIntent(), s.getResultCode(), s.getResultIntent());
		idle();
	}

	@Test
	public void matchEndsOnTheGameOverScreenAndTheResultIsReported() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		startMatch(me, bob);

		GameOverActivity over = loseTo(me, bob);
		assertEquals(State.IN_GAME_OVER, state());
		assertEquals(galaxIR.getString(R.string.gameover1), ((TextView) over.findViewById(R.id.tvGameOver1)).getText().toString());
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
		String names = ((TextView) header.getChildAt(1)).getText() + " " + ((TextView) header.getChildAt(2)).getText();
		assertTrue(names, names.contains(me) && names.contains(bob.login));
		// GalaxIR told bob it lost (23).
		bob.awaitUdp("23;");

		// Leaving the game over screen goes back to the room (bob is told: 20), where the general
		// tab counts the defeat GalaxIR reported (8).
		over.findViewById(R.id.tvGameOver3).performClick();
		handBack(over);
		bob.awaitUdp("20;");
		backInTheRoomWithOneDefeat();
	}

	private void backInTheRoomWithOneDefeat() throws InterruptedException {
		waitFor("the room", () -> state() == State.IN_MULTI_ROOM && view(R.id.tvDefeat) != null
				&& ((TextView) view(R.id.tvDefeat)).getText().toString().equals("Defeats: 1"));
	}

	@Test
	public void victoryIsShownAndReported() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		startMatch(me, bob);

		bob.udp(me, "23;");
		waitFor("the game over screen", () -> shadowOf(galaxIR).peekNextStartedActivityForResult() != null);
		gameOver = Robolectric.buildActivity(GameOverActivity.class,
				shadowOf(galaxIR).getNextStartedActivityForResult().intent).setup();
		assertEquals(galaxIR.getString(R.string.gameover_victory),
				((TextView) gameOver.get().findViewById(R.id.tvGameOver1)).getText().toString());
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
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		startMatch(me, bob);
		GameOverActivity over = loseTo(me, bob);

		// GalaxIR presses restart first: bob learns it (31) while GalaxIR waits (dialog 4).
		over.findViewById(R.id.btnRestart).performClick();
		handBack(over);
		bob.await("31");
		assertNotNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER));
		// bob asks too (29): GalaxIR deals a new map (30); bob is ready (43) and the match runs again.
		bob.send("5;" + me + ";29;480;800");
		String map = bob.await("30;");
		assertTrue(map, map.contains(";" + me + "::") && map.contains(";" + bob.login + "::"));
		bob.send("5;" + me + ";43;");
		waitFor("the rematch", () -> state() == State.IN_GAME
				&& shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_PLAYER) == null);
		Planet mine = HumanPlayer.getInstance().getPlanets().get(0);
		int reserve = mine.getShipReserve();
		waitFor("the rematch to run", () -> mine.getShipReserve() > reserve);
	}

	@Test
	public void exitDialogLeavesTheMatchForTheRoom() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		startMatch(me, bob);

		galaxIR.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog exit = (AlertDialog) shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_CONFIRM_EXIT_ONLINE);
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		bob.awaitUdp("20;");
		backInTheRoomWithOneDefeat();
	}

	private int reserve(String planet) {
		Planet p = model().getPlanetByName(planet);
		return p == null ? -1 : p.getShipReserve();
	}

	private static String map(String me, String bob) {
		return "Errai;100.0;100.0;30.0;60;100;" + bob + "::Pleione;200.0;300.0;30.0;60;100;" + me
				+ "::Acrux;150.0;200.0;20.0;20;5;DefaultPlayer::";
	}

	/** bob invites GalaxIR, GalaxIR accepts and gets bob's map (16); returns once the match runs. */
	private void acceptInvitation(String me, Peer bob) throws Exception {
		enterRoom(me, "secret");
		bob.send("4;" + bob.login + ";" + me);
		waitFor("the invitation", () -> view(R.id.llInvite).getVisibility() == View.VISIBLE);
		click(R.id.ibAccept);
		String[] accept = bob.await("14;" + me + ";").split(";");
		assertEquals(String.valueOf(model().getScreenWidth()), accept[2]);
		bob.send("5;" + me + ";16;" + bob.login + ";1:1:1;0:0:0;0:0:0;" + accept[2] + "x" + accept[3] + "x1.0;"
				+ map(me, bob.login));
		bob.await("17");
		waitFor("the match", () -> state() == State.IN_GAME && reserve("Pleione") > 100);
	}

	@Test
	public void acceptingAnInvitationLoadsTheInvitersMap() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		acceptInvitation(me, bob);
		assertEquals(3, model().getPlanets().size());
		assertEquals(me, model().getPlanetByName("Pleione").getPlayerOwner().getName());
		assertEquals(bob.login, model().getPlanetByName("Errai").getPlayerOwner().getName());
		assertEquals(bob.login, model().getRemotePlayerLogin());
	}

	@Test
	public void rematchAskedByTheInvitedPlayer() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		acceptInvitation(me, bob);
		GameOverActivity over = loseTo(me, bob);

		// GalaxIR, invited, asks for a rematch (29); the inviter deals the map (30), GalaxIR is ready (43).
		over.findViewById(R.id.btnRestart).performClick();
		handBack(over);
		bob.await("29;");
		bob.send("5;" + me + ";30;" + model().getScreenWidth() + "x" + model().getScreenHeight() + "x1.0;"
				+ map(me, bob.login).replace(";100;", ";50;"));
		bob.await("43");
		waitFor("the rematch to run", () -> state() == State.IN_GAME && reserve("Pleione") > 50);
	}
}
