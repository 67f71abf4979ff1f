package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;

import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.player.Player;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BluetoothMatchTest extends BluetoothTestCase {

	/** The host's map as a client receives it: mine, his and a free planet. */
	private static final String MAP = "P1;60;80;30;1;20;" + LOGIN + "::P2;200;300;30;1;20;" + OTHER_LOGIN
			+ "::P3;120;200;20;1;10;DefaultPlayer::";

	/** The planets the host sent, as name;x;y;radius;production;reserve;owner. */
	private List<String[]> planets;

	@After
	public void stopMatch() {
		// The countdown dialog (12) starts the match when it closes: closed here if a test stops
		// before.
		final Dialog countdown = shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_WAIT_FOR_ONLINE_GAME);
		if (countdown != null && countdown.isShowing()) {
			countdown.cancel();
		}
		Game.stopGame();
		idle();
	}

	@Test
	public void hostPlaysAMatchToTheGameOverScreenAndBackToTheRoom() throws Exception {
		final Link link = hostMatch();
		final String[] mine = ownedBy(LOGIN);
		final String[] his = ownedBy(OTHER_LOGIN);

		// His attack from his planet on mine: his ships leave towards it.
		link.send("18;100;" + mine[0] + ";" + mine[5] + ";" + his[0] + ";" + his[5]);
		waitFor("his ships", () -> shipsOf(OTHER_LOGIN) > 0);

		// He takes my planet.
		link.send("19;" + mine[0]);
		waitFor("planet taken", () -> ownerOf(mine[0]).equals(OTHER_LOGIN));

		// He has won: the game over screen, and the other phone is told.
		link.send("22;");
		final GameOverActivity screen = gameOverScreen(link, "23;");
		assertEquals(galaxIR.getString(R.string.gameover1), text(screen.findViewById(R.id.tvGameOver1)));

		// Back to the room: the link is kept.
		answerGameOver(R.id.tvGameOver3);
		assertEquals(State.IN_BLUETOOTH_ROOM, state());
		assertNotNull(view(R.id.btnCreateGame));
		link.expect("20;");
		assertTrue(link.socket.isConnected());
		// He comes back to the room too: a new match can start.
		link.send("20;");
		waitFor("Start enabled", ((Button) view(R.id.btnStartGame))::isEnabled);
	}

	@Test
	public void rematchStartsOnceBothAskedWith40() throws Exception {
		final Link link = hostMatch();

		// I have won and press Restart: he is asked, I wait for him.
		link.send("23;");
		gameOverScreen(link, "22;");
		answerGameOver(R.id.btnRestart);
		link.expect("40");
		assertTrue(isShowing(GalaxIR.DIALOG_WAIT_FOR_PLAYER));

		// He wants it too: a new map for the new match, and the wait for his planets.
		link.send("40");
		link.expect("38;");
		assertEquals(State.IN_GAME, state());
		assertFalse(isShowing(GalaxIR.DIALOG_WAIT_FOR_PLAYER));
		assertTrue(isShowing(GalaxIR.DIALOG_WAIT_PLAYER_SYNCHRO));
	}

	@Test
	public void clientJoinsAndLoadsTheHostsPlanets() throws Exception {
		final Link link = clientMatchLoaded();

		assertEquals(3, model().getPlanets().size());
		assertEquals(LOGIN, ownerOf("P1"));
		assertEquals(OTHER_LOGIN, ownerOf("P2"));
		assertTrue(model().getPlanetByName("P3").getPlayerOwner().isDefaultPlayer());

		waitFor("match running", () -> !isShowing(GalaxIR.DIALOG_WAIT_FOR_ONLINE_GAME));
		assertEquals(State.IN_GAME, state());

		// The host's sync (41) sets every planet, the last one too.
		link.send("41;" + LOGIN + ";25;" + OTHER_LOGIN + ";41;" + OTHER_LOGIN + ";77;");
		waitFor("P3 synchronised", () -> ownerOf("P3").equals(OTHER_LOGIN));
		assertTrue(model().getPlanetByName("P3").getShipReserve() >= 77);
	}

	@Test
	public void hostOfAnotherVersionIsRefused() throws Exception {
		final Link link = clientJoined();

		link.send("38;" + screen() + ";0.0-other;" + MAP);
		waitFor("refused", () -> galaxIR.getString(R.string.bt_invalid_version).replace("%s", "0.0-other")
				.equals(latestToast()));

		assertEquals(State.IN_BLUETOOTH_ROOM, state());
		assertNotNull(view(R.id.btnJoinGame));
		// Nothing is loaded, so nothing is answered.
		assertNull(link.readLine(300));
	}

	@Test
	public void messageForAnUnknownPlanetIsDropped() throws Exception {
		final Link link = clientMatchLoaded();

		link.send("18;100;P9;20;P2;20");
		// A known target from an unknown planet: dropped, and no planet counted as won.
		link.send("18;100;P1;20;P9;20");
		link.send("19;P9");
		// The link goes on: the next message is applied.
		link.send("19;P1");
		waitFor("P1 taken", () -> ownerOf("P1").equals(OTHER_LOGIN));

		assertEquals(0, shipsOf(OTHER_LOGIN));
		assertEquals(3, model().getPlanets().size());
		for (final Player p : model().getPlayers()) {
			assertEquals(p.getName(), 0, p.getStats().getPlanetWin());
		}
	}

	/** Host: room, Create, he joins, Start, he loads the planets, the countdown ends. */
	private Link hostMatch() throws Exception {
		openRoom();
		final Link link = createAndLetJoin();

		link.send("37;" + OTHER_LOGIN);
		final Button start = view(R.id.btnStartGame);
		waitFor("Start enabled", start::isEnabled);
		assertEquals(galaxIR.getString(R.string.bt_player_incoming).replace("%s", OTHER_LOGIN),
				latestToast());

		start.performClick();
		idle();
		final String[] started = link.expect("38;").split(";", 4);
		assertEquals(versionName(), started[2]);
		planets = planets(started[3]);

		link.send("39");
		waitFor("countdown", () -> isShowing(GalaxIR.DIALOG_WAIT_FOR_ONLINE_GAME));
		waitFor("match running", () -> !isShowing(GalaxIR.DIALOG_WAIT_FOR_ONLINE_GAME));
		assertEquals(State.IN_GAME, state());
		return link;
	}

	/** Client: the host starts with MAP; the planets are loaded and the host told so. */
	private Link clientMatchLoaded() throws Exception {
		final Link link = clientJoined();
		link.send("38;" + screen() + ";" + versionName() + ";" + MAP);
		assertEquals("39", link.readLine());
		return link;
	}

	/**
	 * The game over screen GalaxIR opens, once it has told the other phone the result: at once and
	 * again 200 ms later, both read here so that the repeat reaches no later test's link.
	 */
	private GameOverActivity gameOverScreen(final Link link, final String told) throws Exception {
		waitFor("game over", () -> model().isInState(State.IN_GAME_OVER));
		link.expect(told);
		link.expect(told);
		return openGameOver();
	}

	/** This phone's own screen, so the planets keep their place. */
	private String screen() {
		return model().getScreenWidth() + "x" + model().getScreenHeight() + "x1.0";
	}

	private String[] ownedBy(final String owner) {
		for (final String[] p : planets) {
			if (p[6].equals(owner)) {
				return p;
			}
		}
		throw new AssertionError("no planet of " + owner);
	}

	private String ownerOf(final String planet) {
		return model().getPlanetByName(planet).getPlayerOwner().getName();
	}

	private String versionName() throws Exception {
		return galaxIR.getPackageManager().getPackageInfo(galaxIR.getPackageName(), 0).versionName;
	}

	/** name;x;y;radius;production;reserve;owner records, as Game.startBTGame sends them. */
	private static List<String[]> planets(final String data) {
		final List<String[]> list = new ArrayList<String[]>();
		for (final String record : data.split("::")) {
			if (!record.isEmpty()) {
				list.add(record.split(";"));
			}
		}
		return list;
	}

	private int shipsOf(final String owner) {
		int n = 0;
		for (final Ship s : new ArrayList<Ship>(model().getShips())) {
			if (s.getPlayerOwner().getName().equals(owner)) {
				n++;
			}
		}
		return n;
	}
}
