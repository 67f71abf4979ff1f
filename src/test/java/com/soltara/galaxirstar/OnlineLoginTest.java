package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Html;
import android.widget.TextView;

import com.soltara.galaxirstar.game.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * Job J10, the way in: from the auth screen to the multiplayer room, the refusals on the way, and
 * the online count on the main menu (J1).
 */
public class OnlineLoginTest extends OnlineTestCase {

	@Test
	public void onlineAsksThePasswordAndOpensTheRoom() throws Exception {
		Peer bob = peer(newLogin("bob"));
		String me = newLogin("alice");
		openAuthScreen();
		online(me, "secret");
		waitFor("the multiplayer room", () -> state() == State.IN_MULTI_ROOM);
		// The progress dialog (1) showed while connecting, and is gone.
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_PROGRESS_CONNECT), shadowOf(galaxIR).getLastShownDialogId());
		assertEquals(me, model().getPlayerLogin());
		assertNull(shadowOf(galaxIR).getDialogById(GalaxIR.DIALOG_PROGRESS_CONNECT));
		TextView tvLogin = view(R.id.tvLogin);
		waitFor("the general tab", () -> tvLogin.getText().toString().equals(me));
		// The server has the player in the room.
		bob.await("5;" + me + ";");
	}

	@Test
	public void badLoginIsRefusedWithItsMessage() throws Exception {
		openAuthScreen();
		online("ab", "secret");
		// The toast and the button's enabling are posted one after the other from the login thread.
		waitFor("the length message", () -> galaxIR.getString(R.string.account_err_login_length)
				.equals(latestToast()) && view(R.id.btnOnline).isEnabled());

		online("bob1", "secret");
		waitFor("the letters message", () -> galaxIR.getString(R.string.account_err_login_alpha)
				.equals(latestToast()) && view(R.id.btnOnline).isEnabled());
		assertEquals(State.IN_AUTH, state());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		Peer bob = peer(newLogin("bob"));
		openAuthScreen();
		online(bob.login, "other");
		waitFor("the refusal", () -> (galaxIR.getString(R.string.account_err_creation_invalid_emei) + " " + bob.login)
				.equals(latestToast()) && view(R.id.btnOnline).isEnabled());
		assertEquals(State.IN_AUTH, state());
	}

	@Test
	public void passwordTooShortIsRefused() throws Exception {
		openAuthScreen();
		online(newLogin("alice"), "ab");
		assertEquals(galaxIR.getString(R.string.password_error), latestToast());
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_PASSWORD), shadowOf(galaxIR).getLastShownDialogId());
		assertTrue(view(R.id.btnOnline).isEnabled());
	}

	@Test
	public void mainMenuShowsHowManyPlayersAreOnline() throws Exception {
		Peer bob = peer(newLogin("bob"));
		peer(newLogin("carol"));
		bob.send("2;" + bob.login);
		String online = bob.await("6;").split(";")[2];

		List<Throwable> died = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			openAuthScreen();
			back();
			assertEquals(State.IN_MAIN_MENU, state());
			TextView tvOnline = view(R.id.tvOnlineLabel);
			waitFor("the online count", () -> tvOnline.getText().length() > 0);
			assertEquals(Html.fromHtml("Server: online<br>" + online + " players online").toString(),
					tvOnline.getText().toString());
			// The task stops its UDP server 500 ms after sending at the latest: no thread has died.
			Thread.sleep(700);
			assertTrue(died.toString(), died.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
