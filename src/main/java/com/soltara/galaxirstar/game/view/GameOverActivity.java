/*
 * Shows the end-of-game screen and reports the player's choice back through the launching intent.
 * onCreate reads the extras "nbia", "remote", "winner", "stats" and "finish". A non-zero "nbia"
 * runs the single-player path, which builds a per-player combat table, sets the victory or defeat
 * texts, credits the bank or advances the campaign, and may show an epilogue. A non-null "remote"
 * runs the online path, which builds a table of old and projected ranking scores and arms a timer
 * that closes the screen after two minutes. Both tables parse the same semicolon-separated stats
 * string into PlayerStat objects, nine fields per player. Buttons and the timer end the activity
 * by putting a "status" extra of "main", "restart", "next" or "timeout" on the intent.
 */
package com.soltara.galaxirstar.game.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GalaxIRStats;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.multiplayer.ChatManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.utils.GalaxIRUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gesture callbacks are implemented only to satisfy the listener; every touch is passed to
 * mGestureScanner and none of the callbacks acts on it.
 */
public class GameOverActivity extends Activity implements OnGestureListener {
	
	/**
	 * One player's parsed stats row; victories and defeats stay as colon-separated strings and are
	 * split again on each getVictory or getDefeat call.
	 */
	class PlayerStat{
		private final int color;
		private final String name;
		private final String victories;
		private final String defeats;
		private final int planetWin;
		private final int planetLost;
		private final int shipDeployed;
		private final int shipDestroyed;
		private final int totalPlanet;
		
		/**
		 * Arguments come in the same order as the nine fields of the stats string; see the parsing
		 * loops in displayStats and displayStatsOnline.
		 */
		public PlayerStat(String name, int planetTotal,String v, String d, int color, int win, int lost, int deployed, int destroyed) {
			// In a campaign game the raw name is looked up in the current episode data, and a null
			// result falls back to the raw name, so unmapped players keep their original names.
			if(GalaxIR.getGameModel().isInCampaignGame()) {
				String n = GalaxIR.getGameModel().getEpisodeData().getIAName(name);
				if(n==null) 
					this.name=name;
				else
					this.name=n;
			}else
				this.name = name;
			// planetTotal is later compared with 1 to decide who won the online game.
			totalPlanet = planetTotal;
			victories = v;
			defeats = d;
			this.color = color;
			planetWin=win;
			planetLost=lost;
			shipDeployed=deployed;
			shipDestroyed=destroyed;
		}
		public int getTotalPlanet(){return totalPlanet;}
		/**
		 * The cast applies to the computeScore result before the multiplication, so the score is
		 * truncated to an int first and then scaled by 100.
		 */
		public int getScore(int n){ return (int)MultiplayerManager.computeScore(getVictory(n), getDefeat(n))*100;}
		
		/**
		 * Returns field n of the colon-separated victories string; displayStatsOnline uses index 0
		 * for general, 1 for week and 2 for month. For "5:2:1", n=1 gives 2. A missing index or a
		 * non-numeric field is swallowed by the catch and gives 0.
		 */
		public int getVictory(int n) {
			
			String[] v = victories.split(":");
			int i = 0;
			try{
				i = new Integer(v[n]);
			}catch(Exception e){}
			
			return i;
		}
		/**
		 * Same lookup as getVictory, applied to the defeats string.
		 */
		public int getDefeat(int n) {
			String[] d = defeats.split(":");
			int i = 0;
			try{
				i = new Integer(d[n]);
			}catch(Exception e){}
			
			return i;
		}
		public int getColor() {
			return color;
		}
		public String getName() {
			return name;
		}
		public int getPlanetWin() {
			return planetWin;
		}
		public int getPlanetLost() {
			return planetLost;
		}
		public int getShipDeployed() {
			return shipDeployed;
		}
		public int getShipDestroyed() {
			return shipDestroyed;
		}
		
	}
	
	private GestureDetector mGestureScanner;
	/**
	 * Created in onCreate for every game, but only the online path schedules a task on it; the
	 * restart button cancels it.
	 */
	private Timer mTimerExit;
        private int mTimeoutDelay = 2 * 60 * 1000; // 2 min
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before setContentView, since Android rejects
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		super.onCreate(savedInstanceState);

		// All game data comes from the launching intent's extras; a missing bundle makes the
		// getInt call below throw.
		Bundle b = this.getIntent().getExtras();
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.setContentView(R.layout.game_over);
		
		mTimerExit = new Timer();
		mGestureScanner = new GestureDetector(this);
		
		// Referencing the label
		final TextView tv1 = (TextView) findViewById(R.id.tvGameOver1);
		final TextView tv2 = (TextView) findViewById(R.id.tvGameOver2);
		final TextView tvBackMainMenu = (TextView) findViewById(R.id.tvGameOver3);
		final Button btnRestart = (Button) findViewById(R.id.btnRestart);
		final Button btnNextLevel = (Button) findViewById(R.id.btnNextLevel);
		
		// Formatting the label
		tv1.setBackgroundColor(Color.BLACK);
		tv2.setBackgroundColor(Color.BLACK);
		tvBackMainMenu.setBackgroundColor(Color.BLACK);

		tv2.setTextSize(25);
				
		// The two checks are independent: a non-zero nbia together with a non-null remote runs
		// both paths, and each adds its own table to LinearLayout02. If neither holds, only the
		// buttons and tap handling are set up.
		int nbia = b.getInt("nbia");
		String remotePlayer=b.getString("remote");
		// game against the computer
		if(nbia!=0)
			initSingleGameOver(b);
		// online game
		if(remotePlayer!=null)
			initMultiplayerGameOver(b);
		
		
		// tap action
		initDoubleTapLister();
		// button
		initButton(btnRestart, btnNextLevel, tvBackMainMenu);
	}
        
        
        /**
         * Online end screen. The "winner" extra must be non-null because equals is called on it,
         * and it is compared with the local login to choose the victory or defeat texts.
         */
        private void initMultiplayerGameOver(Bundle b) {
            TextView tv1=(TextView)findViewById(R.id.tvGameOver1);
            TextView tv2=(TextView)findViewById(R.id.tvGameOver2);
            TextView tvBackMainMenu=(TextView)findViewById(R.id.tvGameOver3);
            final Button btnNextLevel=(Button)findViewById(R.id.btnNextLevel);
            
            // The task runs on the Timer's own thread after mTimeoutDelay ms, returning status
            // "timeout" with RESULT_OK unless the timer was cancelled first.
            mTimerExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Intent it = getIntent();
                    it.putExtra("status", "timeout");
                    setResult(Activity.RESULT_OK, it);
                    finish();
                }
            }, this.mTimeoutDelay);
            
            // Next level is hidden in every online result; the defeat branch hides it again.
            btnNextLevel.setVisibility((btnNextLevel.GONE));
            
            tv2.setTextSize(25);
            
            String sReward=getResources().getString(R.string.gameover2);
            String sBattleLost=getResources().getString(R.string.gameover3);
            String sWinner=getResources().getString(R.string.gameover5);
            String sBeaten=getResources().getString(R.string.gameover8);
            String sBackToRoom=getResources().getString(R.string.gameover9);
            String winner = b.getString("winner");
            String remote = b.getString("remote");
            String stats = b.getString("stats");
            
            // Built before the texts are set, so the score table is in place whatever the result.
            displayStatsOnline(stats);
            
            if(winner.equals(GalaxIR.getGameModel().getPlayerLogin())){
            	tv1.setText(R.string.gameover_victory);
            	sReward=sReward.replace(" n$", "").replace(" %s", "");
            	// On a win, the defeated opponent's name from "remote" replaces %s in gameover8.
            	tv2.setText(sBeaten.replace("%s", remote));
            	
            }else{
            	tv1.setText(R.string.gameover1);
                tv2.setText(sBattleLost+"\n"+sWinner.replace("%s", remote));
                btnNextLevel.setVisibility(btnNextLevel.GONE);
            }
            tvBackMainMenu.setText("\n("+sBackToRoom+")\n");            
        }
	
	/**
	 * Single-player end screen. The "winner" extra must be non-null; the value "human" means the
	 * local player won and anything else is treated as a loss to the computer.
	 */
	private void initSingleGameOver(Bundle b) {

		// Referencing the label
		final TextView tv1 = (TextView) findViewById(R.id.tvGameOver1);
		final TextView tv2 = (TextView) findViewById(R.id.tvGameOver2);
		final TextView tvBackMainMenu = (TextView) findViewById(R.id.tvGameOver3);
		final Button btnNextLevel=(Button)findViewById(R.id.btnNextLevel);
		final Button btnRestart = (Button) findViewById(R.id.btnRestart);
		
		// Formatting the label
		tvBackMainMenu.setBackgroundColor(Color.BLACK);

		tv2.setTextSize(25);

		String sDefeat = getResources().getString(R.string.gameover1);
		String sReward = getResources().getString(R.string.gameover2);
		String sBattleLost = getResources().getString(R.string.gameover3);
		String sTryNextLevel = getResources().getString(R.string.gameover4);
		String sWinner = getResources().getString(R.string.gameover5);
		String sFinalReward = getResources().getString(R.string.gameover7);
		String sBackToArcadeMenu;
		
		// Campaign games hide the next-level button and the reward line, and use the campaign
		// wording for the back link.
		if(GalaxIR.getGameModel().isInCampaignGame()){
			sBackToArcadeMenu=getResources().getString(R.string.gameover_back_to_campaign);
			btnNextLevel.setVisibility(btnNextLevel.GONE);
			tv2.setVisibility(tv2.GONE);
		}
		else
			sBackToArcadeMenu=getResources().getString(R.string.gameover_back_to_arcade);
		
		String stats = b.getString("stats");
		String player = b.getString("winner");
		int nbia = b.getInt("nbia");

		// get the current game model
		GameModel gm = GalaxIR.getInstance().getModel();
				
		// Reward = nbia × 1000 × (difficulty ordinal + 1) × 2. For example, 2 computer players at
		// ordinal 1 give 2 × 1000 × 2 × 2 = 8000. The same amount fills both reward strings.
		int diff = gm.getDifficulty().ordinal();
		int money = (nbia * 1000)*(diff+1)*2;
		sReward = sReward.replace("%s", GalaxIRUtils.getMoneyFormattedString(money));
		sFinalReward = sFinalReward.replace("%s", GalaxIRUtils.getMoneyFormattedString(money));
		// remoteGame is passed as false and displayStats does not read it.
		displayStats(stats, false);

		if (player.equals("human")) {
			if(GalaxIR.getGameModel().isInCampaignGame()){
				tv1.setText(R.string.cpg_mission_ok);
				btnRestart.setVisibility(btnRestart.GONE);
				// The epilogue is chosen by the current episode index, so it must run before
				// setEpisode increments it; otherwise it would show the next episode's text.
				displayEpilogue(true);
				// Updates the campaign limit from the episode just completed, then moves the model
				// to the following episode.
				GalaxIR.getGameModel().updateCampaignLimit(GalaxIR.getGameModel().getEpisodeData());
				GalaxIR.getGameModel().setEpisode(GalaxIR.getGameModel().getEpisode()+1);
			}else
				tv1.setText(R.string.gameover_victory);
			
			// "finish" selects the final-reward text instead of the reward line followed by
			// gameover4.
			if(b.getBoolean("finish"))
				tv2.setText(sFinalReward);
			else
				tv2.setText(sReward + "\n" + sTryNextLevel);

			// Only arcade wins credit the bank; campaign wins change the episode instead.
			if(!GalaxIR.getGameModel().isInCampaignGame())
				gm.setBank(gm.getBank() + money);
		} else {
			if(GalaxIR.getGameModel().isInCampaignGame())
				tv1.setText(R.string.cpg_mission_ko);
			else
				tv1.setText(R.string.gameover1);

			// The computer's display name depends on whether the gameover1 string equals the fixed
			// word "Victoire"; any other value selects "Computer".
			if(sDefeat.equals("Victoire"))
				sWinner = sWinner.replace("%s", "L'ordinateur");
			else
				sWinner = sWinner.replace("%s", "Computer");

			
			if(GalaxIR.getGameModel().isInCampaignGame())
				displayEpilogue(false);
			
			tv2.setText(sBattleLost + "\n" + sWinner);
			btnNextLevel.setVisibility(btnNextLevel.GONE);
		}

		// A finished game hides next level whatever the result.
		if (b.getBoolean("finish"))
			btnNextLevel.setVisibility(btnNextLevel.GONE);
		tvBackMainMenu.setText("\n(" + sBackToArcadeMenu + ")\n");
	}

	/**
	 * Builds the online score table: a header row of player names, then an old and a new score row
	 * for week, month and general, with grey 1-pixel lines between the groups, followed by a
	 * game-time line.
	 */
	private void displayStatsOnline(String strStats) {
		final LinearLayout ll2 = (LinearLayout) findViewById(R.id.LinearLayout02);
		ll2.setBackgroundColor(Color.BLACK);
		ll2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		TableLayout tl = new TableLayout(this);
		ll2.addView(tl);
		
		TableRow trHeader = new TableRow(this);
		
		// corner empty header
		TextView tvEmptyView = new TextView(this);
		tvEmptyView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tvEmptyView.setPadding(20,0,20,0);
		trHeader.addView(tvEmptyView);
		
		// line
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line.setBackgroundColor(Color.GRAY);
		LinearLayout line2 = new LinearLayout(this);
		line2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line2.setBackgroundColor(Color.GRAY);
		
		LinearLayout line3 = new LinearLayout(this);
		line3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line3.setBackgroundColor(Color.GRAY);
		LinearLayout line4 = new LinearLayout(this);
		line4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line4.setBackgroundColor(Color.GRAY);
		
		tl.addView(trHeader);
		tl.addView(line);
		// rows
		
		TableRow trOldWeekScore= addStatRows(GalaxIR.getRessourceString(R.string.gameover_old_week_score), tl);
		TableRow trNewWeekScore= addStatRows(GalaxIR.getRessourceString(R.string.gameover_week_score), tl);
		
		tl.addView(line3);
		
		TableRow trOldMonthScore= addStatRows(GalaxIR.getRessourceString(R.string.gameover_old_month_score), tl);
		TableRow trNewMonthScore= addStatRows(GalaxIR.getRessourceString(R.string.gameover_month_score), tl);
		
		tl.addView(line4);
		
		TableRow trOldGeneralScore= addStatRows(GalaxIR.getRessourceString(R.string.gameover_old_general_score), tl);
		TableRow trNewGeneralScore= addStatRows(GalaxIR.getRessourceString(R.string.gameover_general_score), tl);
		
		// Each player takes nine consecutive fields: name, planet total, victories, defeats,
		// colour index, planets won, planets lost, ships deployed, ships destroyed. The field
		// count must be a multiple of nine; otherwise the index runs past the array end and
		// throws. A non-numeric field makes the Integer constructor throw NumberFormatException.
		String[] stats = strStats.split(";");
		System.out.println("PUT STAT2222 ==> " + strStats);
		List<PlayerStat> statsPlayer = new ArrayList<PlayerStat>();
		// Eight explicit increments plus the loop's own step advance i by nine per player, so 18
		// fields give two players.
		for (int i = 0; i < stats.length; i++) {
			String name = stats[i];
			i++;
			int planetTotal=new Integer(stats[i]);
			i++;
			String victories = stats[i];
			i++;
			String defeats = stats[i];
			i++;
			int color=new Integer(stats[i]);
			i++;
			int win=new Integer(stats[i]);
			i++;
			int lost=new Integer(stats[i]);
			i++;
			int deployed=new Integer(stats[i]);
			i++;
			int destroyed=new Integer(stats[i]);
			PlayerStat curStats = new PlayerStat(name, planetTotal, victories, defeats, color, win, lost, deployed, destroyed);
			statsPlayer.add(curStats);
			
		}
		// For each player
		for(PlayerStat stat : statsPlayer) {
			// row name
			TextView tvPlayerName = new TextView(this);
			tvPlayerName.setText(""+stat.getName());
			tvPlayerName.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tvPlayerName.setPadding(10,0,10,0);
			tvPlayerName.setTextColor(getPlayerColor(stat.getColor()));
			trHeader.addView(tvPlayerName);
			
			
			// Index 0 of the colon lists is the general record, 1 the week and 2 the month.
			int vGeneral=stat.getVictory(0);
			int dGeneral=stat.getDefeat(0);
			int vWeek=stat.getVictory(1);
			int dWeek=stat.getDefeat(1);
			int vMonth=stat.getVictory(2);
			int dMonth=stat.getDefeat(2);
			
			// A player whose planet total is exactly 1 is taken as the winner; every other player
			// gets the defeat projection.
			boolean isWinner ;
			if(stat.getTotalPlanet()==1)
				isWinner=true;
			else
				isWinner=false;
			
			// The "old" cell shows the score from the recorded totals, with an empty arrow so it
			// lines up with the new cell below.
			TextView trOldWeekScore2 =new TextView(this);
			trOldWeekScore2.setText(""+MultiplayerManager.computeScore100(vWeek,dWeek));
			trOldWeekScore2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			trOldWeekScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_empty, 0); 
			trOldWeekScore.addView(trOldWeekScore2);
			
			// The "new" cell projects the score after this game: one more victory (green, up
			// arrow) for the winner, one more defeat (red, down arrow) otherwise. The same pattern
			// repeats for month and general.
			TextView trNewWeekScore2 = new TextView(this);
			if(isWinner){
				trNewWeekScore2.setText(""+MultiplayerManager.computeScore100(vWeek+1,dWeek));
				trNewWeekScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
				trNewWeekScore2.setTextColor(Color.GREEN);
			}	    
			else{
				trNewWeekScore2.setText(""+MultiplayerManager.computeScore100(vWeek,dWeek+1));
				trNewWeekScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
				trNewWeekScore2.setTextColor(Color.RED);
			}	    
			trNewWeekScore2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			trNewWeekScore.addView(trNewWeekScore2);
			
			TextView trOldMonthScore2 =new TextView(this);
			trOldMonthScore2.setText(""+MultiplayerManager.computeScore100(vMonth,dMonth));
			trOldMonthScore2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			trOldMonthScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_empty, 0); 
			trOldMonthScore.addView(trOldMonthScore2);
			
			TextView trNewMonthScore2 = new TextView(this);
			if(isWinner){
				trNewMonthScore2.setText(""+MultiplayerManager.computeScore100(vMonth+1,dMonth));
				trNewMonthScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
				trNewMonthScore2.setTextColor(Color.GREEN);
			}	    
			else{
				trNewMonthScore2.setText(""+MultiplayerManager.computeScore100(vMonth,dMonth+1));
				trNewMonthScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
				trNewMonthScore2.setTextColor(Color.RED);
			}	    
			trNewMonthScore2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			trNewMonthScore.addView(trNewMonthScore2);
			
			TextView trOldGeneralScore2 =new TextView(this);
		    trOldGeneralScore2.setText(""+MultiplayerManager.computeScore100(vGeneral,dGeneral));
		    trOldGeneralScore2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		    trOldGeneralScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_empty, 0); 
			trOldGeneralScore.addView(trOldGeneralScore2);
			
			TextView trNewGeneralScore2 = new TextView(this);
		    if(isWinner){
		    	trNewGeneralScore2.setText(""+MultiplayerManager.computeScore100(vGeneral+1,dGeneral));
		    	trNewGeneralScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
		    	trNewGeneralScore2.setTextColor(Color.GREEN);
		    }	    
			else{
				trNewGeneralScore2.setText(""+MultiplayerManager.computeScore100(vGeneral,dGeneral+1));
				trNewGeneralScore2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
				trNewGeneralScore2.setTextColor(Color.RED);
			}	    
			trNewGeneralScore2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			trNewGeneralScore.addView(trNewGeneralScore2);
			
		}
		// The time line sits in ll2 after the table, not in the table, so it spans the full width.
		tl.addView(line2);
		TextView tvTime = new TextView(this);
		GalaxIRStats statistics = HumanPlayer.getInstance().getStats();
		// When ChatManager.PLAYER_INVITE_TO is null or empty, one second is added to the displayed
		// time, or two in a Bluetooth game; an invited game adds nothing.
		int fix=0;
		if(ChatManager.PLAYER_INVITE_TO==null || ChatManager.PLAYER_INVITE_TO.equals(""))
			{
			fix=1;
			if(GalaxIR.getGameModel().isInBluetoothGame())
				fix=2;
			}
		
		int seconde = statistics.getTime().getSeconds()+fix;
		int minute= 0;
		int addM=0;
		// A full minute in the seconds goes to the minutes. For example, 59 s plus a fix of 2
		// gives 1 min 1 sec.
		addM=seconde/60;
		seconde%=60;
		minute=statistics.getTime().getMinutes()+addM;
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvTime.setLayoutParams(p);
		tvTime.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		String time=minute+"min "+seconde+"sec";
		tvTime.setText("Time : "+ time);
		ll2.addView(tvTime);
		ll2.setOrientation(LinearLayout.VERTICAL);
		tvTime.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		
		// Bluetooth games keep only the general score rows; the week and month rows and their
		// separators are hidden. GONE is a View constant, so reading it through trOldMonthScore
		// gives the same value for every view.
		if(GalaxIR.getGameModel().isInBluetoothGame()){
			trOldMonthScore.setVisibility(trOldMonthScore.GONE);
			trOldWeekScore.setVisibility(trOldMonthScore.GONE);
			trNewMonthScore.setVisibility(trOldMonthScore.GONE);
			trNewWeekScore.setVisibility(trOldMonthScore.GONE);
			line4.setVisibility(trOldMonthScore.GONE);
			line3.setVisibility(trOldMonthScore.GONE);
		}
		
	}

	/**
	 * Adds an animated text view above the table area and shows the entry for the current episode
	 * from the campaign-complete or campaign-failed array. The episode index must be within the
	 * array bounds.
	 */
	private void displayEpilogue(boolean win) {		
	
		final LinearLayout ll2 = (LinearLayout) findViewById(R.id.LinearLayout02);
		ChatTextAnimatedView epi = new ChatTextAnimatedView(this);
		epi.setPadding(0,0,0,5);
		epi.setHeight(120);
		ll2.addView(epi);	
		if(win==true)
			epi.animatedAppendText(GalaxIR.getRessourceStringArray(R.array.cpg_complete_season1)[GalaxIR.getGameModel().getEpisode()]);
		else
			epi.animatedAppendText(GalaxIR.getRessourceStringArray(R.array.cpg_failed_season1)[GalaxIR.getGameModel().getEpisode()]);
	}
	
	/**
	 * Builds the single-player table: a header of player names, then rows for planets conquered,
	 * planets lost, ships deployed and ships destroyed, and a game-time line.
	 */
	private void displayStats(String strStats, boolean remoteGame) {
		final LinearLayout ll2 = (LinearLayout) findViewById(R.id.LinearLayout02);
		ll2.setBackgroundColor(Color.BLACK);
		ll2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		TableLayout tl = new TableLayout(this);
		ll2.addView(tl);
		
		TableRow trHeader = new TableRow(this);
		
		// corner empty header
		TextView tvEmptyView = new TextView(this);
		tvEmptyView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tvEmptyView.setPadding(20,0,20,0);
		trHeader.addView(tvEmptyView);
		
		// line
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line.setBackgroundColor(Color.GRAY);
		LinearLayout line2 = new LinearLayout(this);
		line2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line2.setBackgroundColor(Color.GRAY);
		LinearLayout line3 = new LinearLayout(this);
		line3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line3.setBackgroundColor(Color.GRAY);
		LinearLayout line4 = new LinearLayout(this);
		line4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		line4.setBackgroundColor(Color.GRAY);
		
		tl.addView(trHeader);
		tl.addView(line);
		// rows
		
		TableRow trPlanetsWin= addStatRows(GalaxIR.getRessourceString(R.string.gameover_planet_conquered), tl);
		TableRow trPlanetsLost= addStatRows(GalaxIR.getRessourceString(R.string.gameover_planet_lost), tl);
		TableRow trShipDeployed= addStatRows(GalaxIR.getRessourceString(R.string.gameover_ship_deployed), tl);
		TableRow trShipDestroyed= addStatRows(GalaxIR.getRessourceString(R.string.gameover_ship_destroyed), tl);
		
		String[] stats = strStats.split(";");
		List<PlayerStat> statsPlayer = new ArrayList<PlayerStat>();
		// With a field count that is a multiple of nine, each pass consumes nine fields as in
		// displayStatsOnline. Otherwise every field index produces a zero-filled placeholder
		// player, so 10 fields give 10 placeholder columns.
		for (int i = 0; i < stats.length; i++) {	
			PlayerStat curStats;
			if (stats.length % 9 == 0) {
				String name = stats[i];
				i++;
				int planetTotal=new Integer(stats[i]);
				i++;
				String victories = stats[i];
				i++;
				String defeats = stats[i];
				i++;
				int color=new Integer(stats[i]);
				i++;
				int win=new Integer(stats[i]);
				i++;
				int lost=new Integer(stats[i]);
				i++;
				int deployed=new Integer(stats[i]);
				i++;
				int destroyed=new Integer(stats[i]);
				curStats = new PlayerStat(name, planetTotal, victories, defeats, color, win, lost, deployed, destroyed);
			}
			else
				curStats = new PlayerStat(":-D", 0, "0:0:0", "0:0:0", 0, 0, 0, 0, 0);
			statsPlayer.add(curStats);			
		}
		
		// For each player
		for(PlayerStat stat : statsPlayer) {
			// row name
			TextView tvPlayerName = new TextView(this);
			tvPlayerName.setText(""+stat.getName());
			tvPlayerName.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tvPlayerName.setPadding(10,0,10,0);
			tvPlayerName.setTextColor(getPlayerColor(stat.getColor()));
			trHeader.addView(tvPlayerName);
			
			TextView tvPlanetsWin = new TextView(this);
			tvPlanetsWin.setText(""+stat.getPlanetWin());
			tvPlanetsWin.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tvPlanetsWin.setPadding(10,0,10,0);
			trPlanetsWin.addView(tvPlanetsWin);
			
			TextView tvPlanetsLost = new TextView(this);
			tvPlanetsLost.setText(""+stat.getPlanetLost());
			tvPlanetsLost.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tvPlanetsLost.setPadding(10,0,10,0);
			trPlanetsLost.addView(tvPlanetsLost);
			
			TextView tvShipDeployed = new TextView(this);
			tvShipDeployed.setText(""+stat.getShipDeployed());
			tvShipDeployed.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tvShipDeployed.setPadding(10,0,10,0);
			trShipDeployed.addView(tvShipDeployed);
			
			TextView tvShipDestroyed = new TextView(this);
			tvShipDestroyed.setText(""+stat.getShipDestroyed());
			tvShipDestroyed.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			tvShipDestroyed.setPadding(10,0,10,0);
			trShipDestroyed.addView(tvShipDestroyed);
			
		}
		
		tl.addView(line2);
		TextView tvTime = new TextView(this);
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvTime.setLayoutParams(p);
		GalaxIRStats statistics = HumanPlayer.getInstance().getStats();
		// Unlike the online table, the time is shown as recorded, with no seconds adjustment.
		String time=statistics.getTime().getMinutes()+"min "+statistics.getTime().getSeconds()+"sec";
		tvTime.setText("Time : "+ time);
		tvTime.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		ll2.addView(tvTime);
		ll2.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Creates a row whose first cell is the label, appends it to the table at once and returns it
	 * so the caller can add one cell per player.
	 */
	private TableRow addStatRows(String name,TableLayout tl ) {
		TableRow tr = new TableRow(this);
		TextView tv = new TextView(this);
		tv.setText(name);
		tr.addView(tv);
		tl.addView(tr);
		return tr;
	}
	
	/**
	 * Maps a player's colour index to a display colour: 0 uses the title colour resource, 1 to 7
	 * use fixed RGB values, and any other index, negative ones included, falls back to the
	 * default.
	 */
	private int getPlayerColor(int c) {
		int color;
		
		switch(c) {  
			case 0: color = GalaxIR.getInstance().getResources().getColor(R.color.title);
			break;  
			case 1: color = Color.rgb(255, 0, 0);
			break;  
			case 2: color = Color.rgb(51, 204, 51);
			break; 
			case 3: color = Color.rgb(255, 255, 0);
			break; 
			case 4: color = Color.rgb(102, 0, 204);
			break; 
			case 5: color = Color.rgb(255, 51, 153);
			break; 
			case 6: color = Color.rgb(0, 0, 204);
			break; 
			case 7: color = Color.rgb(255, 102, 0);
			break; 
			default: color = Color.rgb(51, 153, 255);
			break;  
		}
		
		return color;
	}

	/**
	 * Wires the three exit actions. Each puts its "status" on the launching intent and finishes
	 * the activity.
	 */
	private void initButton(Button btnRestart, Button btnNextLevel, final TextView tvBackMainMenu) {
		Game.addButtonEffect(btnRestart);
		Game.addButtonEffect(btnNextLevel);
		
		// Registering action on click
		tvBackMainMenu.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final Intent it = getIntent();
				it.putExtra("status", "main");
				finish();
			}
		});
		
		btnRestart.setOnClickListener(new OnClickListener() {

			// Cancelling first stops the online timeout from firing after the activity has already
			// finished.
			public void onClick(View v) {
				mTimerExit.cancel();
				final Intent it = getIntent();
				it.putExtra("status", "restart");
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
		
		btnNextLevel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final Intent it = getIntent();
				it.putExtra("status", "next");
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
	}
	
	/**
	 * Registers a double-tap listener whose callbacks take no action; onSingleTapConfirmed returns
	 * true and the other two return false.
	 */
	private void initDoubleTapLister() {
		mGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			// nothing to do here
			public boolean onSingleTapConfirmed(MotionEvent e){
				return true;
			}
			
			// nothing to do here
			public boolean onDoubleTapEvent(MotionEvent e){
				return false;
			}
			
			// nothing to do here
			public boolean onDoubleTap(MotionEvent e){
				return false;
			}	
		});
	}

	/**
	 * Every touch on the activity goes to the gesture detector, and its return value decides
	 * whether the event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return mGestureScanner.onTouchEvent(me);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
