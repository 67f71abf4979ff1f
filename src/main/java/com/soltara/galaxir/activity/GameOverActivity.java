/*
 * Shows the end-of-match screen and sends the player's choice back to the launching activity as a
 * result. onCreate reads the launch extras and fills the screen: a non-zero "nbia" draws the local
 * result through showLocalResult and showGameStats, and a non-null "remote" draws the online
 * result through showRemoteResult and showScoreTable. Both tables are appended to the same
 * LinearLayout02 container, so when both extras are set, both tables appear one after the other.
 * The restart, next-level and return controls, the back key and a two-minute timer (online games
 * only) each finish the activity. Each puts a "status" extra on the launching Intent and returns
 * it through setResult.
 */
package com.soltara.galaxir.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltara.galaxir.game.ButtonStyler;
import com.soltara.galaxir.game.GameSession;
import com.soltara.galaxir.game.GameState;
import com.soltara.galaxir.game.view.MissionResultView;
import com.soltara.galaxir.manager.GameSessionHolder;
import com.soltara.galaxir.player.PlayerProfile;
import com.soltara.galaxir.player.ScoreFormatter;
import com.soltara.galaxir.util.Analytics;
import com.soltara.galaxir.util.ViewFormatter;
import com.soltara.galaxirstar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnGestureListener so that it can pass itself to the GestureDetector. All of its
 * callbacks return false or do nothing, so touches are not consumed here.
 */
public class GameOverActivity extends Activity implements OnGestureListener {

	/**
	 * Created in onCreate. Only showRemoteResult schedules a task on it, and only the restart
	 * button cancels it.
	 */
	private Timer timer;
	/**
	 * Two minutes, that is 120000 ms, before an online result screen closes itself with status
	 * "timeout".
	 */
	private int timeoutMillis = 1000 * 60 * 2;
	/**
	 * Static, so it keeps its value across instances. It is set once mission 15 of a campaign is
	 * won and is sent back as the "cpgOver" extra by returnToMenu.
	 */
	public static boolean campaignWon = false;

	/** Detects gestures */
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView. For that reason this and the
		// flag setup come before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		super.onCreate(savedInstanceState);
		// Extras are read without a null check. The launcher is expected to always pass at least
		// "nbia", "stats" and "winner".
		Bundle extras = getIntent().getExtras();

		// Starting screen orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.game_over);

		timer = new Timer();
		gestureDetector = new GestureDetector(this);

		TextView tvGameOver1 = (TextView) findViewById(R.id.tvGameOver1);
		TextView tvGameOver2 = (TextView) findViewById(R.id.tvGameOver2);
		TextView tvGameOver3 = (TextView) findViewById(R.id.tvGameOver3);
		Button btnRestart = (Button) findViewById(R.id.btnRestart);
		Button btnNextLevel = (Button) findViewById(R.id.btnNextLevel);

		tvGameOver1.setBackgroundColor(Color.BLACK);
		tvGameOver2.setBackgroundColor(Color.BLACK);
		tvGameOver3.setBackgroundColor(Color.BLACK);
		tvGameOver2.setTextSize(25);

		// getInt yields 0 when "nbia" is absent. Zero therefore means no local computer-opponent
		// result to show.
		int nbia = extras.getInt("nbia");
		String remote = extras.getString("remote");

		// The two branches are independent ifs. A bundle that carries both a non-zero "nbia" and a
		// "remote" name builds both the local and the online tables.
		if (nbia != 0) {
			showLocalResult(extras);
		}

		if (remote != null) {
			showRemoteResult(extras);
		}

		setupGestures();
		setupButtons(btnRestart, btnNextLevel, tvGameOver3);
	}

	/**
	 * Fills the screen for an online match against the player named in the "remote" extra. It also
	 * arms the timeout that closes the screen if the user does nothing.
	 */
	private void showRemoteResult(Bundle extras) {
		TextView tvGameOver1 = (TextView) findViewById(R.id.tvGameOver1);
		TextView tvGameOver2 = (TextView) findViewById(R.id.tvGameOver2);
		TextView tvGameOver3 = (TextView) findViewById(R.id.tvGameOver3);
		Button btnNextLevel = (Button) findViewById(R.id.btnNextLevel);

		// The task runs on the Timer's own thread. It reuses the launching Intent, tags it
		// "timeout", and finishes with RESULT_OK, the same result code used by restart and next
		// level.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Intent returnIntent = getIntent();
				returnIntent.putExtra("status", "timeout");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}, timeoutMillis);

		// Online games never offer a next level, so the button is hidden before either outcome is
		// chosen.
		btnNextLevel.setVisibility(View.GONE);
		tvGameOver2.setTextSize(25);

		final String gameOver2 = getResources().getString(R.string.gameover2);
		final String gameOver3 = getResources().getString(R.string.gameover3);
		final String gameOver5 = getResources().getString(R.string.gameover5);
		final String gameOver8 = getResources().getString(R.string.gameover8);
		final String gameOver9 = getResources().getString(R.string.gameover9);

		String winner = extras.getString("winner");
		String gameOverSubtitle = "";
		String remotePlayerName = extras.getString("remote");

		// Builds the week/month/general win-loss table from the semicolon-separated "stats" extra.
		showScoreTable(extras.getString("stats"));

		// The online winner is reported by player name. The local player wins when that name
		// matches the game context's player name.
		if (winner.equals(GalaxIRActivity.getGameContext().getPlayerName())) {
			tvGameOver1.setText(R.string.gameover_victory);
			gameOver2.replace(" n$", "").replace(" %s", "");
			// The gameover8 text gets the opponent's name substituted for its "%s" placeholder.
			gameOverSubtitle = gameOver8.replace("%s", remotePlayerName);
			tvGameOver2.setText(gameOverSubtitle);
		} else {
			tvGameOver1.setText(R.string.gameover1);
			// On defeat, the subtitle is two lines: the generic defeat text, then gameover5 with
			// the opponent's name in place of "%s".
			gameOverSubtitle = gameOver3 + "\n" + gameOver5.replace("%s", remotePlayerName);
			tvGameOver2.setText(gameOverSubtitle);
			btnNextLevel.setVisibility(View.GONE);
		}

		// Online results always show gameover9 as the tappable return hint. Local results use a
		// campaign or arcade text instead.
		tvGameOver3.setText("\n(" + gameOver9 + ")\n");
	}

	/**
	 * Fills the screen for a local game against "nbia" computer opponents. On a win it also
	 * updates the campaign progress or the arcade score, and it decides which buttons remain
	 * visible.
	 */
	private void showLocalResult(Bundle extras) {
		TextView tvGameOver1 = (TextView) findViewById(R.id.tvGameOver1);
		TextView tvGameOver2 = (TextView) findViewById(R.id.tvGameOver2);
		TextView tvGameOver3 = (TextView) findViewById(R.id.tvGameOver3);
		Button btnNextLevel = (Button) findViewById(R.id.btnNextLevel);
		Button btnRestart = (Button) findViewById(R.id.btnRestart);

		tvGameOver3.setBackgroundColor(Color.BLACK);
		tvGameOver2.setTextSize(25);
		final String gameOver1 = getResources().getString(R.string.gameover1);
		final String gameOver2 = getResources().getString(R.string.gameover2);
		final String gameOver3 = getResources().getString(R.string.gameover3);
		final String gameOver4 = getResources().getString(R.string.gameover4);
		final String gameOver5 = getResources().getString(R.string.gameover5);
		final String gameOver7 = getResources().getString(R.string.gameover7);

		String finishOperationText;

		// In a campaign, the next-level button and the score subtitle are hidden. The return hint
		// then points back to the campaign; otherwise it points back to arcade mode.
		if (GalaxIRActivity.getGameContext().isCampaign()) {
			finishOperationText = getResources().getString(R.string.gameover_back_to_campaign);
			btnNextLevel.setVisibility(View.GONE);
			tvGameOver2.setVisibility(View.GONE);
		} else {
			finishOperationText = getResources().getString(R.string.gameover_back_to_arcade);
		}

		String statistics = extras.getString("stats");
		String winner = extras.getString("winner");

		int nbia = extras.getInt("nbia");
		GameState gameState = GalaxIRActivity.getInstance().getGameState();

		// Score grows with the number of computer opponents and the difficulty. For example, 3
		// opponents at the difficulty with ordinal 1 give 3 × 2 × 1000 × 2 = 12000.
		int score = nbia * (gameState.getDifficulty().ordinal() + 1) * 1000 * 2;

		String gameOverSubtitle = gameOver2.replace("%s", ViewFormatter.formatAmount(score));
		String gameOverSubtitle2 = gameOver7.replace("%s", ViewFormatter.formatAmount(score));

		// Local games show the per-player planet and ship counts, not the win-loss history table.
		showGameStats(statistics, false);

		// Local results mark a player victory with the literal winner value "human".
		if (winner.equals("human")) {
			if (GalaxIRActivity.getGameContext().isCampaign()) {
				// Finishing mission number 15 with a win sets the static campaignWon flag.
				// returnToMenu later reports it as "cpgOver".
				if (GalaxIRActivity.getGameContext().getCurrentMission().getNumber() == 15) {
					campaignWon = true;
				}

				tvGameOver1.setText(R.string.cpg_mission_ok);
				btnRestart.setVisibility(View.GONE);

				// Must run before the mission index is advanced below. The result text is picked
				// from the array by the current index, so it has to be the mission just played.
				showCampaignResult(true);

				// Records the mission as completed and moves the index to the next one. A campaign
				// win therefore changes the shared game context before the user presses anything.
				GalaxIRActivity.getGameContext().completeMission(GalaxIRActivity.getGameContext().getCurrentMission());
				GalaxIRActivity.getGameContext().setCurrentMissionIndex(GalaxIRActivity.getGameContext().getCurrentMissionIndex() + 1);
			} else {
				tvGameOver1.setText(R.string.gameover_victory);
			}

			// The "finish" extra selects the gameover7 wording. Otherwise the score subtitle is
			// followed by the gameover4 line.
			if (extras.getBoolean("finish")) {
				tvGameOver2.setText(gameOverSubtitle2);
			} else {
				tvGameOver2.setText(gameOverSubtitle + "\n" + gameOver4);
			}

			// not a campaign: add score
			if (!GalaxIRActivity.getGameContext().isCampaign()) {
				int currentScore = gameState.getScore();
				gameState.setScore(currentScore + score);
			}

		} else {

			if (GalaxIRActivity.getGameContext().isCampaign()) {
				tvGameOver1.setText(R.string.cpg_mission_ko);
			} else {
				tvGameOver1.setText(R.string.gameover1);
			}

			// The opponent's display name depends on the language of the gameover1 resource. The
			// French name is used when that text is "Victoire", and "Computer" otherwise.
			String playerName = "L'ordinateur";
			if (!gameOver1.equals("Victoire"))
				playerName = "Computer";
			String defeatSubtitle = gameOver3 + "\n" + gameOver5.replace("%s", playerName);

			if (GalaxIRActivity.getGameContext().isCampaign()) {
				showCampaignResult(false);
			}
			tvGameOver2.setText(defeatSubtitle);
			btnNextLevel.setVisibility(View.GONE);

		}

		// A set "finish" extra hides the next-level button whatever the outcome.
		if (extras.getBoolean("finish")) {
			btnNextLevel.setVisibility(View.GONE);
		}

		tvGameOver3.setText("\n(" + finishOperationText + ")\n");
	}

	/**
	 * Builds the online history table: a header row of player names, then a row before this match
	 * and a row after it for each of week, month and general. One-pixel grey LinearLayouts act as
	 * separators between the groups.
	 */
	private void showScoreTable(String statistics) {

		LinearLayout table = (LinearLayout) this.findViewById(R.id.LinearLayout02);
		table.setBackgroundColor(Color.BLACK);
		table.setGravity(Gravity.CENTER);

		TableLayout ts = new TableLayout(this);
		table.addView(ts);
		TableRow tr = new TableRow(this);
		TextView tv0 = new TextView(this);
		tv0.setGravity(Gravity.CENTER);
		tv0.setPadding(20, 0, 20, 0);
		tr.addView(tv0);
		final LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll.setBackgroundColor(Color.GRAY);
		final LinearLayout ll2 = new LinearLayout(this);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll2.setBackgroundColor(Color.GRAY);
		final LinearLayout ll3 = new LinearLayout(this);
		ll3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll3.setBackgroundColor(Color.GRAY);
		final LinearLayout ll4 = new LinearLayout(this);
		ll4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll4.setBackgroundColor(Color.GRAY);

		ts.addView(tr);
		ts.addView(ll);

		TableRow oldScoreRowWeek = addRow(GalaxIRActivity.getStringResource(R.string.gameover_old_week_score), ts);
		TableRow scoreRowWeek = addRow(GalaxIRActivity.getStringResource(R.string.gameover_week_score), ts);
		ts.addView(ll3);

		TableRow oldScoreRowMonth = addRow(GalaxIRActivity.getStringResource(R.string.gameover_old_month_score), ts);
		TableRow scoreRowMonth = addRow(GalaxIRActivity.getStringResource(R.string.gameover_month_score), ts);
		ts.addView(ll4);

		TableRow oldScoreRowGeneral = addRow(GalaxIRActivity.getStringResource(R.string.gameover_old_general_score), ts);
		TableRow scoreRowGeneral = addRow(GalaxIRActivity.getStringResource(R.string.gameover_general_score), ts);

		// Tokens are read in fixed groups of nine per player: name, trend, previous stats, current
		// stats, colour id, planets conquered, planets lost, ships deployed and ships destroyed.
		String[] scoreTableRows = statistics.split(";");

		List<ScoreEntry> scoreRows = new ArrayList<ScoreEntry>();

		// The loop index advances only inside the body, by nine per pass, so each pass consumes
		// exactly one player's group.
		for (int i = 0; i < scoreTableRows.length;) {

			String name = scoreTableRows[i++];
			int trend = new Integer(scoreTableRows[i++]).intValue();
			String oldStats = scoreTableRows[i++];
			String currentStats = scoreTableRows[i++];
			int color = new Integer(scoreTableRows[i++]).intValue();
			int planetsConquered = new Integer(scoreTableRows[i++]).intValue();
			int planetsLost = new Integer(scoreTableRows[i++]).intValue();
			int shipsDeployed = new Integer(scoreTableRows[i++]).intValue();
			int shipsDestroyed = new Integer(scoreTableRows[i++]).intValue();

			ScoreEntry scoreRow = new ScoreEntry(name, trend, oldStats, currentStats, color, planetsConquered,
					planetsLost, shipsDeployed, shipsDestroyed);
			scoreRows.add(scoreRow);
		}

		for (ScoreEntry scoreEntry : scoreRows) {
			TextView tve = new TextView(this);
			tve.setText(scoreEntry.getName() + "");
			tve.setGravity(Gravity.CENTER);
			tve.setPadding(10, 0, 10, 0);
			tve.setTextColor(getPlayerColor(scoreEntry.getColor2()));
			tr.addView(tve);

			// The colon-separated stat strings hold general at position 0, week at 1 and month at
			// 2. Previous supplies the win count and current supplies the loss count.
			int generalScoreWin = scoreEntry.getPreviousStat(0);
			int generalScoreLoss = scoreEntry.getCurrentStat(0);
			int weekScoreWin = scoreEntry.getPreviousStat(1);
			int weekScoreLoss = scoreEntry.getCurrentStat(1);
			int monthScoreWin = scoreEntry.getPreviousStat(2);
			int monthScoreLoss = scoreEntry.getCurrentStat(2);
			// A trend of 1 means this match was won. Any other value is treated as a loss.
			boolean up = scoreEntry.getTrend() == 1;
			TextView tve2 = new TextView(this);

			tve2.setText(ScoreFormatter.format(weekScoreWin, weekScoreLoss) + "");
			tve2.setGravity(Gravity.CENTER);
			tve2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_empty, 0);
			oldScoreRowWeek.addView(tve2);
			TextView tve22 = new TextView(this);

			// The after-match cell adds this match to the count. For example, a week record of 4
			// wins and 2 losses with trend 1 shows 5 and 2 in green with an up arrow. With another
			// trend it shows 4 and 3 in red with a down arrow.
			if (up) {
				weekScoreWin++;
				tve22.setText(ScoreFormatter.format(weekScoreWin, weekScoreLoss) + "");
				tve22.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
				tve22.setTextColor(Color.GREEN);
			} else {
				weekScoreLoss++;
				tve22.setText(ScoreFormatter.format(weekScoreWin, weekScoreLoss) + "");
				tve22.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
				tve22.setTextColor(Color.RED);
			}

			tve22.setGravity(Gravity.CENTER);
			scoreRowWeek.addView(tve22);

			TextView tve3 = new TextView(this);
			tve3.setText(ScoreFormatter.format(monthScoreWin, monthScoreLoss) + "");
			tve3.setGravity(Gravity.CENTER);
			tve3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_empty, 0);
			oldScoreRowMonth.addView(tve3);

			TextView tve32 = new TextView(this);
			if (up) {
				monthScoreWin++;
				tve32.setText(ScoreFormatter.format(monthScoreWin, monthScoreLoss) + "");
				tve32.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
				tve32.setTextColor(Color.GREEN);
			} else {
				monthScoreLoss++;
				tve32.setText(ScoreFormatter.format(monthScoreWin, monthScoreLoss) + "");
				tve32.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
				tve32.setTextColor(Color.RED);
			}

			tve32.setGravity(Gravity.CENTER);
			scoreRowMonth.addView(tve32);

			TextView tve4 = new TextView(this);
			tve4.setText(ScoreFormatter.format(generalScoreWin, generalScoreLoss) + "");
			tve4.setGravity(Gravity.CENTER);
			tve4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_empty, 0);
			oldScoreRowGeneral.addView(tve4);

			TextView tve42 = new TextView(this);
			if (up) {
				generalScoreWin++;
				tve42.setText(ScoreFormatter.format(generalScoreWin, generalScoreLoss) + "");
				tve42.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
				tve42.setTextColor(Color.GREEN);
			} else {
				generalScoreLoss++;
				tve42.setText(ScoreFormatter.format(generalScoreWin, generalScoreLoss) + "");
				tve42.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
				tve42.setTextColor(Color.RED);
			}

			tve42.setGravity(Gravity.CENTER);
			scoreRowGeneral.addView(tve42);
		}

		ts.addView(ll2);

		TextView duration = new TextView(this);
		GameSession gameSession = GameSessionHolder.getInstance().getCurrentGame();
		// Reports the game's duration to analytics before the duration line is built.
		Analytics.getInstance().trackEvent("GENERAL", "DURATION", "GAME/DURATION", gameSession.getDuration().getTime());

		// Adds one extra second to the displayed time when the profile has no player name, and two
		// when that player is also a guest.
		int timeManagement = 0;
		if ((PlayerProfile.playerName == null) || (PlayerProfile.playerName.equals(""))) {
			timeManagement = 1;
			if (GalaxIRActivity.getGameContext().isGuest()) {
				timeManagement = 2;
			}
		}

		// Seconds, plus the offset, are folded into minutes. For example, 59 s + 1 = 60 s becomes
		// 1 extra minute and 0 s, and that minute is added to the duration's own minutes.
		int s = gameSession.getDuration().getSeconds() + timeManagement;
		int m = s / 60;
		s %= 60;
		m += gameSession.getDuration().getMinutes();
		
		duration.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		duration.setGravity(Gravity.CENTER);
		duration.setText(getString(R.string.gameover_time, m + "min " + s + "sec"));
		ViewFormatter.applyTextSize(duration, R.dimen.txt_size_normal);

		table.addView(duration);
		table.setOrientation(LinearLayout.VERTICAL);

		duration.setGravity(Gravity.CENTER);

		// Guests see only the general rows. The week and month rows and the separators after them
		// are hidden.
		if (GalaxIRActivity.getGameContext().isGuest()) {
			oldScoreRowMonth.setVisibility(View.GONE);
			oldScoreRowWeek.setVisibility(View.GONE);
			scoreRowMonth.setVisibility(View.GONE);
			scoreRowWeek.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
		}

	}

	/**
	 * Adds a mission text panel to the results container. The text is picked by the current
	 * mission index from the season-one completed or failed array, so the index must still point
	 * at the mission that was played.
	 */
	private void showCampaignResult(boolean win) {
		LinearLayout table = (LinearLayout) this.findViewById(R.id.LinearLayout02);
		MissionResultView missionResultView = new MissionResultView(this);
		missionResultView.setPadding(0, 0, 0, 5);
		table.addView(missionResultView);
		if (win) {
			missionResultView.setResultText(GalaxIRActivity.getStringArray(R.array.cpg_complete_season1)[GalaxIRActivity.getGameContext().getCurrentMissionIndex()]);
		} else {
			missionResultView.setResultText(GalaxIRActivity.getStringArray(R.array.cpg_failed_season1)[GalaxIRActivity.getGameContext().getCurrentMissionIndex()]);
		}

	}

	/**
	 * Builds the local statistics table: a header row of player names and one row each for planets
	 * conquered, planets lost, ships deployed and ships destroyed. The displayTimeManagement
	 * parameter is not read in this method.
	 */
	private void showGameStats(String statistics, boolean displayTimeManagement) {

		LinearLayout table = (LinearLayout) this.findViewById(R.id.LinearLayout02);
		table.setBackgroundColor(Color.BLACK);
		table.setGravity(Gravity.CENTER);

		TableLayout ts = new TableLayout(this);
		table.addView(ts);
		TableRow tr = new TableRow(this);
		TextView tv0 = new TextView(this);
		tv0.setGravity(Gravity.CENTER);
		tv0.setPadding(20, 0, 20, 0);
		tr.addView(tv0);
		final LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll.setBackgroundColor(Color.GRAY);
		final LinearLayout ll2 = new LinearLayout(this);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll2.setBackgroundColor(Color.GRAY);
		final LinearLayout ll3 = new LinearLayout(this);
		ll3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll3.setBackgroundColor(Color.GRAY);
		final LinearLayout ll4 = new LinearLayout(this);
		ll4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		ll4.setBackgroundColor(Color.GRAY);

		ts.addView(tr);
		ts.addView(ll);

		TableRow planetConqueredRow = addRow(GalaxIRActivity.getStringResource(R.string.gameover_planet_conquered), ts);
		TableRow planetLostRow = addRow(GalaxIRActivity.getStringResource(R.string.gameover_planet_lost), ts);
		TableRow shipDeployedRow = addRow(GalaxIRActivity.getStringResource(R.string.gameover_ship_deployed), ts);
		TableRow shipDestroyedRow = addRow(GalaxIRActivity.getStringResource(R.string.gameover_ship_destroyed), ts);

		// Uses the same nine-token-per-player layout as the history table.
		String[] scoreTableRows = statistics.split(";");

		List<ScoreEntry> scoreRows = new ArrayList<ScoreEntry>();

		for (int i = 0; i < scoreTableRows.length;) {
			ScoreEntry se = null;
			// When the token count is not a multiple of nine, no entry is parsed. Each token
			// instead becomes a zeroed placeholder column named ":-D", so 10 tokens give 10
			// placeholder columns.
			if ((scoreTableRows.length % 9) == 0) {
				String name = scoreTableRows[i++];
				int trend = new Integer(scoreTableRows[i++]).intValue();
				String oldStats = scoreTableRows[i++];
				String currentStats = scoreTableRows[i++];
				int color = new Integer(scoreTableRows[i++]).intValue();
				int planetsConquered = new Integer(scoreTableRows[i++]).intValue();
				int planetsLost = new Integer(scoreTableRows[i++]).intValue();
				int shipsDeployed = new Integer(scoreTableRows[i++]).intValue();
				int shipsDestroyed = new Integer(scoreTableRows[i++]).intValue();

				se = new ScoreEntry(name, trend, oldStats, currentStats, color, planetsConquered, planetsLost,
						shipsDeployed, shipsDestroyed);
			} else {
				// malformed statistics: one placeholder entry per token
				se = new ScoreEntry(":-D", 0, "0:0:0", "0:0:0", 0, 0, 0, 0, 0);
				// Advances by one so that the loop still ends after one placeholder per token.
				i++;
			}

			scoreRows.add(se);
		}

		for (ScoreEntry scoreEntry : scoreRows) {
			TextView tve = new TextView(this);
			tve.setText(scoreEntry.getName() + "");
			tve.setGravity(Gravity.CENTER);
			tve.setPadding(10, 0, 10, 0);
			tve.setTextColor(getPlayerColor(scoreEntry.getColor2()));
			tr.addView(tve);

			TextView tve2 = new TextView(this);
			tve2.setText(scoreEntry.getPlanetsConquered() + "");
			tve2.setGravity(Gravity.CENTER);
			tve2.setPadding(10, 0, 10, 0);
			planetConqueredRow.addView(tve2);

			TextView tve3 = new TextView(this);
			tve3.setText(scoreEntry.getPlanetsLost() + "");
			tve3.setGravity(Gravity.CENTER);
			tve3.setPadding(10, 0, 10, 0);
			planetLostRow.addView(tve3);

			TextView tve4 = new TextView(this);
			tve4.setText(scoreEntry.getShipsDeployed() + "");
			tve4.setGravity(Gravity.CENTER);
			tve4.setPadding(10, 0, 10, 0);
			shipDeployedRow.addView(tve4);

			TextView tve5 = new TextView(this);
			tve5.setText(scoreEntry.getShipsDestroyed() + "");
			tve5.setGravity(Gravity.CENTER);
			tve5.setPadding(10, 0, 10, 0);
			shipDestroyedRow.addView(tve5);

		}

		ts.addView(ll2);

		TextView duration = new TextView(this);
		duration.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		GameSession gameSession = GameSessionHolder.getInstance().getCurrentGame();
		// Shows the duration's minutes and seconds as they are, without the offset added in
		// showScoreTable.
		String gameDuration = (gameSession.getDuration().getMinutes() + "min " + gameSession.getDuration().getSeconds() + "sec");
		duration.setText(getString(R.string.gameover_time, gameDuration));
		duration.setGravity(Gravity.CENTER);
		ViewFormatter.applyTextSize(duration, R.dimen.txt_size_normal);

		table.addView(duration);
		table.setOrientation(LinearLayout.VERTICAL);

	}

	/** Adds a row with a label to the table and returns it */
	private TableRow addRow(String label, TableLayout ts) {
		TableRow row = new TableRow(this);
		TextView labelView = new TextView(this);
		labelView.setText(label);
		row.addView(labelView);
		ts.addView(row);
		return row;
	}

	/** Get the corresponding color according to the player id */
	private int getPlayerColor(int color) {
		int colorId;

		switch (color) {
		case 0:
			colorId = GalaxIRActivity.getInstance().getResources().getColor(R.color.title);
			break;
		case 1:
			colorId = Color.rgb(255, 0, 0); // Red
			break;
		case 2:
			colorId = Color.rgb(51, 204, 51); // Green
			break;
		case 3:
			colorId = Color.rgb(255, 255, 0); // Yellow
			break;
		case 4:
			colorId = Color.rgb(102, 00, 204); // Purple
			break;
		case 5:
			colorId = Color.rgb(255, 51, 153); // Pink
			break;
		case 6:
			colorId = Color.rgb(0, 0, 204); // Dark blue
			break;
		case 7:
			colorId = Color.rgb(255, 102, 0); // Orange
			break;
		default:
			colorId = Color.rgb(51, 153, 255); // blue
			break;
		}
		return colorId;
	}

	/**
	 * Ends the screen with RESULT_CANCELED and status "main". It carries the campaign-completion
	 * flag and the winner from the launch extras back on the reused launching Intent.
	 */
	private void returnToMenu() {
		Intent returnIntent = getIntent();
		returnIntent.putExtra("status", "main");
		returnIntent.putExtra("cpgOver", campaignWon);
		Bundle extras = getIntent().getExtras();
		returnIntent.putExtra("winner", extras.getString("winner"));
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	/**
	 * Wires the three exits. Tapping the hint text returns to the menu, while restart and next
	 * level finish with RESULT_OK and status "restart" or "next".
	 */
	private void setupButtons(Button btnRestart, Button btnNextLevel, TextView tvGameOver3) {
		ButtonStyler.style(btnRestart);
		ButtonStyler.style(btnNextLevel);
		
		tvGameOver3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.getInstance().trackEvent("GENERAL", "CLICK", "GAME/GAME_OVER/RETURN");
				returnToMenu();
			}
		});

		btnRestart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.getInstance().trackEvent("GENERAL", "CLICK", "GAME/GAME_OVER/RESTART");
				// Stops the online timeout so that it cannot fire after this restart result has
				// been set.
				timer.cancel();
				Intent returnIntent = getIntent();
				returnIntent.putExtra("status", "restart");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		btnNextLevel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.getInstance().trackEvent("GENERAL", "CLICK", "GAME/GAME_OVER/NEXT_LEVEL");
				Intent returnIntent = getIntent();
				returnIntent.putExtra("status", "next");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

	}

	// GESTURES

	/** Sets the double-tap listener on the gesture detector */
	private void setupGestures() {
		// Only the single tap reports the event as consumed. Double taps are left unhandled, and
		// no tap triggers any action on this screen.
		gestureDetector.setOnDoubleTapListener(new OnDoubleTapListener() {

			/** Sets the event for a simple tap */
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return true;
			}


			/** Sets the event for a double tap */
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				return false;
			}


			@Override
			public boolean onDoubleTapEvent(MotionEvent event) {
				return false;
			}
		});
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is routed to the gesture detector, which calls the listener methods below.
		return this.gestureDetector.onTouchEvent(event);
	}


	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent event) {}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent event) {}


	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	// KEYBOARD
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through returnToMenu like a tap on the hint text. All other keys keep
		// the default Activity handling.
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMenu();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Holds one player's column of data. Its stat strings are split on demand by getPreviousStat
	 * and getCurrentStat rather than once when the entry is built.
	 */
	class ScoreEntry {

		private final String name;
		private final int trend;
		private final String previousStats;
		private final String currentStats;
		private final int color;
		private final int planetsConquered;
		private final int planetsLost;
		private final int shipsDeployed;
		private final int shipsDestroyed;


		public ScoreEntry(String name, int trend, String previousStats, String currentStats, int color,
				int planetsConquered, int planetsLost, int shipsDeployed, int shipsDestroyed) {
			
			// In a campaign, the mission may supply a localized name for the raw player name. A
			// null result keeps the raw name.
			if (GalaxIRActivity.getGameContext().isCampaign()) {
				String localizedName = GalaxIRActivity.getGameContext().getCurrentMission().getLocalizedName(name);
				if (localizedName != null) {
					this.name = localizedName;
				} else {
					this.name = name;	
				}
			} else {
				this.name = name;
			}

			this.trend = trend;
			this.previousStats = previousStats;
			this.currentStats = currentStats;
			this.color = color;
			this.planetsConquered = planetsConquered;
			this.planetsLost = planetsLost;
			this.shipsDeployed = shipsDeployed;
			this.shipsDestroyed = shipsDestroyed;
		}


		public int getTrend() {
			return trend;
		}


		/**
		 * Returns the number at statPosition in the colon-separated previous stats. A missing
		 * position or a non-numeric part yields 0, because any exception is swallowed. For
		 * example, "7:3" at position 2 gives 0.
		 */
		public int getPreviousStat(int statPosition) {
			String oldStatsArray[] = previousStats.split(":");
			int stat = 0;
			try {
				stat = new Integer(oldStatsArray[statPosition]).intValue();
			} catch (Exception e) {
			}

			return stat;
		}


		/**
		 * Same parsing as getPreviousStat, applied to the current stats string.
		 */
		public int getCurrentStat(int statPosition) {
			String currentStatsArray[] = currentStats.split(":");
			int stat = 0;
			try {
				stat = new Integer(currentStatsArray[statPosition]).intValue();
			} catch (Exception e) {
			}

			return stat;
		}


		/**
		 * The colour id passed to getPlayerColor, not an ARGB value.
		 */
		public int getColor2() {
			return color;
		}


		public String getName() {
			return name;
		}


		public int getPlanetsConquered() {
			return planetsConquered;
		}


		public int getPlanetsLost() {
			return planetsLost;
		}


		public int getShipsDeployed() {
			return shipsDeployed;
		}


		public int getShipsDestroyed() {
			return shipsDestroyed;
		}
	}

}
