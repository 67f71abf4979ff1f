/*
 * Drives the multiplayer room through its UI against the running game server, with a second
 * client, a Peer, playing the other side over the same protocol. Each test takes fresh logins from
 * newLogin and reaches the room through enterRoom. It then checks chat both ways, the general
 * tab's rankings, the arena's player list, the settings colours, and leaving with back. Answers
 * from the server arrive asynchronously, so checks that depend on them come after waitFor or
 * Peer.await, which poll while idling the app.
 */
package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.PlayerListView;
import com.soltara.galaxirstar.multiplayer.TCPClient;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job J10, the multiplayer room: chat, the general, arena and settings tabs, and back.
 */
public class OnlineRoomTest extends OnlineTestCase {

	@Test
	public void chatIsSentAndReceived() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		enterRoom(me, "secret");
		List<String> blocks = new CopyOnWriteArrayList<String>();
		// The list allows adds while the check below iterates it, so a late block cannot break the
		// stream.
		TCPClient.getInstance().addOnReceiveListener(blocks::add);

		EditText etChat = view(R.id.etChat);
		etChat.setText("hello all");
		click(R.id.btnSend);
		assertTrue(text(R.id.tvChat), text(R.id.tvChat).endsWith(me + ": hello all"));
		assertEquals("", etChat.getText().toString());
		// Bob gets the line as message 4, with the sender's login wrapped in font markup; await
		// removes the first message starting with "4;".
		assertEquals("4;<font color='#ffa500'><b>" + me + "</b></font>: hello all", bob.await("4;"));

		// Message 1 carries the sender's login and the text, which the room shows as "login:
		// text".
		bob.send("1;" + bob.login + ";hi there");
		waitFor("bob's line", () -> text(R.id.tvChat).endsWith(bob.login + ": hi there"));
		// What the client hands its managers, an added listener gets too.
		assertTrue(blocks.toString(), blocks.stream().anyMatch(b -> b.contains(": hi there")));

		// A line of 1026 bytes with its end: the first read of 1024 ends in ";;", the second
		// brings the last ";;".
		StringBuilder sb = new StringBuilder("long");
		// "long" plus 1016 '!' makes 1020 characters; the "5;login;4;" header and the ";;" end
		// bring it to 1026 bytes.
		while (sb.length() < 1020) {
			sb.append('!');
		}
		String line = sb.toString();
		// Message 5 addressed to me carries an inner message 4 whose payload is the long line.
		bob.send("5;" + me + ";4;" + line);
		waitFor("the long line", () -> text(R.id.tvChat).endsWith(line));
	}

	@Test
	public void generalTabShowsTheRankingAndTheTopTen() throws Exception {
		String me = newLogin("alice");
		// me's account first plays three games (two victories, one defeat) from another client,
		// which then logs in as bob.
		Peer bob = peer(me);
		bob.send("7;" + me + ";0");
		bob.send("7;" + me + ";0");
		bob.send("8;" + me + ";0");
		String bobLogin = newLogin("bob");
		bob.send("0;" + bobLogin + ":" + bobLogin + ";secret;1.0;en_gb;0");
		// Waiting for bob's login answer ensures the three results sent before it have already
		// reached the server before the room is opened.
		bob.await("0;" + bobLogin + ";");

		enterRoom(me, "secret");
		waitFor("the general tab", () -> text(R.id.tvLogin).equals(me));
		assertEquals("Week ranking", text(R.id.tv_multi_ranking));
		assertTrue(text(R.id.tvRank), text(R.id.tvRank).matches("Rank: 1/\\d+"));
		// Two victories out of three games gives 66.67%.
		assertEquals("Victories: 2 (66.67%)", text(R.id.tvVictory));
		assertEquals("Defeats: 1", text(R.id.tvDefeat));
		assertEquals("Score: 200", text(R.id.tvRatio));
		assertEquals(me, text(R.id.tvRank1));
		// Only one account has played, so the second slot of the top ten shows "empty".
		assertEquals("empty", text(R.id.tvRank2));

		click(R.id.btnNextRanking);
		assertEquals("Month ranking", text(R.id.tv_multi_ranking));
		assertEquals("Victories: 2 (66.67%)", text(R.id.tvVictory));
		assertEquals(me, text(R.id.tvRank1));
		// The room opens on the week ranking, and next moves to month. Previous twice then goes
		// from month to week to general.
		click(R.id.btnPreviousRanking);
		click(R.id.btnPreviousRanking);
		assertEquals("General ranking", text(R.id.tv_multi_ranking));
		assertEquals("Defeats: 1", text(R.id.tvDefeat));
		assertEquals(me, text(R.id.tvRank1));
	}

	/**
	 * The Invite button is found by its label; a collapsed row either lacks it or does not show
	 * it.
	 */
	private boolean inviteShown(View row) {
		Button invite = findButton(row, galaxIR.getString(R.string.multi_invite));
		return invite != null && invite.isShown();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void arenaTabListsThePlayersAndExpandsARow() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		enterRoom(me, "secret");
		click(R.id.tbArena);
		ListView lv = view(R.id.lvPlayers);
		waitFor("the player list", () -> position(lv, me) >= 0 && position(lv, bob.login) >= 0);
		assertTrue(position(lv, me) < position(lv, bob.login));
		assertEquals(lv.getAdapter().getCount() + " players online", text(R.id.tvTotalPlayerOnline));

		// A row expands on a click and offers Invite, on the other player's row only.
		shadowOf(lv).populateItems();
		PlayerListView bobRow = (PlayerListView) lv.getChildAt(position(lv, bob.login));
		assertTrue(bobRow.isShown() && !inviteShown(bobRow));
		// The login's 16 sp at the density of 2.
		ArrayList<View> login = new ArrayList<View>();
		bobRow.findViewsWithText(login, bob.login, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(32f, ((TextView) login.get(0)).getTextSize(), 0.01f);
		assertTrue(inviteShown(clickRow(lv, bob.login)));
		clickRow(lv, me);
		// Clicking me's row collapses bob's, and a player's own row never offers Invite.
		assertTrue(!inviteShown(lv.getChildAt(position(lv, me))) && !inviteShown(lv.getChildAt(position(lv, bob.login))));

		// Players coming in and leaving.
		Peer carol = peer(newLogin("carol"));
		waitFor("carol in the list", () -> position(lv, carol.login) >= 0);
		carol.close();
		waitFor("carol gone", () -> position(lv, carol.login) < 0);

		// The list sent once more (6, here through bob): the tab stays whole.
		bob.send("5;" + me + ";6;" + me + ";1;2;" + bob.login + ";0:0:0;0:0:0;0:0:0;0;0;en_GB");
		// The view may be briefly absent while the tab redraws; the next line checks that the same
		// ListView instance is back and shown.
		waitFor("bob alone", () -> view(R.id.lvPlayers) == null || lv.getAdapter().getCount() == 1);
		assertTrue(view(R.id.lvPlayers) == lv && lv.isShown());
	}

	@Test
	public void settingsTabKeepsTheColoursDistinct() throws Exception {
		enterRoom(newLogin("alice"), "secret");
		click(R.id.tbSettings);
		assertEquals(model().getPlayerColor(), shown(R.id.spColor1));
		assertEquals(model().getRemotePlayerColor(), shown(R.id.spColor2));

		// Taking the other's colour moves the other one on.
		int taken = shown(R.id.spColor2);
		pick(R.id.spColor1, taken);
		assertEquals(taken, model().getPlayerColor());
		// There are four colours, so the displaced one wraps round: with 3 taken, the other
		// becomes 0.
		assertEquals((taken + 1) % 4, model().getRemotePlayerColor());
		assertEquals((taken + 1) % 4, shown(R.id.spColor2));
		pick(R.id.spColor2, taken);
		assertEquals(taken, model().getRemotePlayerColor());
		assertNotEquals(taken, model().getPlayerColor());
		assertEquals(model().getPlayerColor(), shown(R.id.spColor1));
	}

	@Test
	public void backLeavesTheRoomAndDisconnects() throws Exception {
		String me = newLogin("alice");
		Peer bob = peer(newLogin("bob"));
		enterRoom(me, "secret");
		// Bob is told of me's arrival first, so the departure message below has someone to reach.
		bob.await("5;" + me + ";");

		back();
		assertEquals(State.IN_MAIN_MENU, state());
		assertTrue(view(R.id.btnMulti).isShown());
		// Leaving the room reaches bob as message 7 with me's login.
		assertEquals("7;" + me, bob.await("7;"));
	}
}
