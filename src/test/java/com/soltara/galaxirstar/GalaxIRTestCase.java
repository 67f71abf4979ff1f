package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.item.SimplePlanet;
import com.soltara.galaxirstar.player.IAPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts GalaxIR as the host would (media info for the music, the activity's life cycle) and
 * waits for the bitmaps, which each GalaxIR loads on its own thread. Tests go on from the main
 * menu; GalaxIR and the game over screen are stopped after each test. The helpers press what a
 * user would on GalaxIR's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GalaxIRTestCase {

	protected ActivityController<GalaxIR> controller;

	protected GalaxIR galaxIR;

	/** The game over screen, once a test has built it. */
	protected ActivityController<GameOverActivity> gameOver;

	@Before
	public void startGalaxIR() throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each GalaxIR loads the bitmaps anew on its own thread, which sets LOAD_FINISH at its end:
		// cleared first, as in a new process, so the wait is for this GalaxIR's load.
		SimplePlanet.LOAD_FINISH = false;
		controller = Robolectric.buildActivity(GalaxIR.class).setup();
		galaxIR = controller.get();
		for (int i = 0; i < 200 && !SimplePlanet.LOAD_FINISH; i++) {
			Thread.sleep(50);
		}
		idle();
	}

	@After
	public void stopGalaxIR() throws Exception {
		if (gameOver != null) {
			// Its exit timer runs on a thread of its own, which only the Restart button cancels.
			Field timer = GameOverActivity.class.getDeclaredField("mTimerExit");
			timer.setAccessible(true);
			((Timer) timer.get(gameOver.get())).cancel();
			gameOver.pause().stop().destroy();
		}
		// Android dismisses an activity's dialogs when they are removed or it is destroyed;
		// Robolectric only forgets them, and an episode's animated text would go on posting.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		// onStop stops a local match's timers.
		controller.pause().stop().destroy();
	}

	/** Runs what the timer threads posted to the UI thread. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, or fails after 5 s. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	protected GameModel model() {
		return galaxIR.getModel();
	}

	protected State state() {
		return model().getState();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(galaxIR);
	}

	protected <T extends View> T view(int id) {
		return galaxIR.findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	/** The text of a TextView of GalaxIR's screen. */
	protected String text(int id) {
		return text((TextView) view(id));
	}

	protected static String text(TextView view) {
		return view.getText().toString();
	}

	/** What picking a row in the spinner's drop-down does. */
	protected void pick(int spinnerId, int position) {
		((Spinner) view(spinnerId)).setSelection(position);
		idle();
	}

	/** The row the spinner shows. */
	protected int shown(int spinnerId) {
		return ((Spinner) view(spinnerId)).getSelectedItemPosition();
	}

	/** The back key. */
	protected void back() {
		galaxIR.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected AlertDialog latestAlertDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A button of the dialog (AlertDialog.BUTTON_POSITIVE...) pressed. */
	protected void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Continue on the help shown at a match's start or by its help corner. */
	protected void continueDialog() {
		press((AlertDialog) latestDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/** The first button under root whose label is text, or null. */
	protected static Button findButton(View root, String text) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button b = findButton(group.getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Main menu, Solo, Arcade: the arcade settings. */
	protected void openArcadeSettings() {
		click(R.id.btnArcade);
		click(R.id.btnArcade);
	}

	/** On the arcade settings: Start, then Continue on the help shown at the first opening. */
	protected void startMatch() {
		click(R.id.btnStartGame);
		continueDialog();
		assertEquals(State.IN_GAME, state());
	}

	/** The match's World view. */
	protected View world() {
		return ((FrameLayout) view(R.id.fl_game)).getChildAt(0);
	}

	/** A finger on the World view at (x, y). */
	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		world().dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** The finger put down on a planet, moved onto another and lifted there: an attack. */
	protected void drag(Planet from, Planet to) {
		touch(MotionEvent.ACTION_DOWN, from.getX(), from.getY());
		touch(MotionEvent.ACTION_MOVE, to.getX(), to.getY());
		touch(MotionEvent.ACTION_UP, to.getX(), to.getY());
	}

	protected List<Planet> iaPlanets() {
		List<Planet> result = new ArrayList<Planet>();
		for (Planet p : model().getPlanets()) {
			if (p.getPlayerOwner() instanceof IAPlayer) {
				result.add(p);
			}
		}
		return result;
	}

	/** The map: each planet's name and owner. */
	protected List<String> planetNames() {
		List<String> names = new ArrayList<String>();
		for (Planet p : model().getPlanets()) {
			names.add(p.getName() + "@" + p.getPlayerOwner().getName());
		}
		return names;
	}

	/** The ships in flight of the human player, or of the others. */
	protected List<Ship> ships(boolean human) {
		List<Ship> result = new ArrayList<Ship>();
		for (Ship s : new ArrayList<Ship>(model().getShips())) {
			if (s.getPlayerOwner().isHumanPlayer() == human) {
				result.add(s);
			}
		}
		return result;
	}

	/** Ships are deployed on the planets' timers and added on the UI thread. */
	protected List<Ship> waitForShips(boolean human, int count) throws InterruptedException {
		waitFor(count + " ships", () -> ships(human).size() >= count);
		return ships(human);
	}

	/** Builds the game over screen GalaxIR started for a result, as the host would. */
	protected GameOverActivity openGameOver() {
		ShadowActivity.IntentForResult started = shadowOf(galaxIR).getNextStartedActivityForResult();
		assertEquals(GalaxIR.ACTIVITY_GAME_OVER, started.requestCode);
		assertEquals(GameOverActivity.class.getName(), started.intent.getComponent().getClassName());
		gameOver = Robolectric.buildActivity(GameOverActivity.class, started.intent).setup();
		return gameOver.get();
	}

	/** A button or label of the game over screen pressed, and its answer handed back to GalaxIR. */
	protected void answerGameOver(int id) {
		GameOverActivity screen = gameOver.get();
		screen.findViewById(id).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(galaxIR).receiveResult(gameOver.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		idle();
	}
}
