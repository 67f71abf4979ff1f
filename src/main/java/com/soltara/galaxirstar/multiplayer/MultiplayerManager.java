/*
 * Runs the client side of online play: it opens the TCP link to the game server, logs the player
 * in, builds the three-tab multiplayer room (general, arena, settings) and turns server replies
 * into game and UI actions. Outgoing requests are semicolon-separated strings whose first field is
 * a numeric code, and onTCPReceive and onUDPReceive split incoming text the same way and switch on
 * that code. The expected order is connect, then authentication; a code 0 reply stores the login
 * and opens the room, and startChat creates the chat manager before it builds the tabs that use
 * it. During a match a Timer pushes planet data over UDP at a fixed rate, while code 41 datagrams
 * from the peer update the model. Static fields hold the rematch flags, the ranking choice and the
 * synchro timer so other classes can read or reset them.
 */
package com.soltara.galaxirstar.multiplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.ColorArrayAdapter;
import com.soltara.galaxirstar.game.view.PlayerArrayAdapter;
import com.soltara.galaxirstar.item.SimplePlanet;
import com.soltara.galaxirstar.player.HumanPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MultiplayerManager implements TCPListener, UDPListener
{
	/** The server address, set by the system property galaxir.server. */
	public static final String IP_SRV = System.getProperty("galaxir.server", "203.0.113.10");
	/**
	 * TCP port that connect pairs with IP_SRV.
	 */
	public static final int PORT_TCP_SRV = 8888;
	public static final int PORT_UDP_SRV = 443;
	
	private final GalaxIR mGalaxir;
	private TCPClient mClient;
	/**
	 * Static so the static stopUDPSynchroTask can reach it; each startUDPSynchroTask call assigns
	 * a new Timer here.
	 */
	private static Timer mTimerSyncho;
	private UDPServer mUDPServer;
	private ChatManager mChat;
	/**
	 * Null until a code 0 reply is handled in startMultiRoom; every request that carries the
	 * player's own login reads it from here.
	 */
	private String mLogin;
	int toto = 0;
	
	/**
	 * Text colour of the active tab; the tab handlers treat white text as "not selected", so
	 * clicking the tab that is already coloured does nothing.
	 */
	public static int mSelectedColor;
	
	/**
	 * Set by code 29 when the opponent asks for a rematch, and cleared when a room starts or on
	 * code 43.
	 */
	public static boolean RESTART_REMOTE_OK = false;
	/**
	 * Checked by code 29: when already true the rematch starts at once instead of a toast being
	 * shown; cleared with the other flags.
	 */
	public static boolean RESTART_REMOTE_READY = false;
	public static boolean RESTART_REMOTE_CANCEL = false;
	/**
	 * Opponent screen width and height, zeroed each time startMultiRoom runs.
	 */
	public static int[] REMOTE_PLAYER_SCREEN_SIZE = new int[2];
	
	/** Only used to save selection of ranking format to display */
	public static int RANKING_INDEX = 1;
	
	/**
	 * Keeps the activity, resets the shared tab colour to an opaque blue, and leaves the login
	 * unset until the server confirms authentication.
	 */
	public MultiplayerManager (GalaxIR g)
	{
		mGalaxir = g;
		mSelectedColor = Color.argb(255, 66, 148, 255);
		mLogin = null;
	}

	/**
	 * Connect to TCP server
	 */
	public void connect () throws IOException{
		// The client comes from TCPClient.getInstance(), the same accessor other methods here use
		// to send status messages; this manager is registered on it once connected and listening.
		mClient = TCPClient.getInstance();	
		
		mClient.connect (IP_SRV, PORT_TCP_SRV);		
		mClient.listening();
		mClient.setMultiPlayerManager(this);
	}
	
	/**
	 *  Try to connect the current player account on server.
	 */
	public void authentication (String login, String pass) throws Exception {
		// Get version software
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalaxIR.getInstance());
		// The login saved by startMultiRoom after a past success, or the login now being tried
		// when none is saved; both go into the second field as "login:oldLogin".
		String oldLogin = pref.getString("login", login);
		
		
		PackageManager manager = mGalaxir.getPackageManager();
		PackageInfo info = manager.getPackageInfo (
				mGalaxir.getPackageName(), 0);
		String versionName = info.versionName;
		
		// Get language
		String l = Locale.getDefault().toString();
		l = l.toLowerCase();
		// Keeps the last two characters of the lowercased locale string, e.g. "fr_FR" gives "fr"
		// and "en_US" gives "us"; a string shorter than two characters makes substring throw out
		// of this method.
		l = l.substring(l.length() - 2, l.length());
		
		// Send login to server
		mClient.send ("0;" +  login + ":" + oldLogin + ";" + GalaxIR.getGameModel().getPlayerPasswd() + ";" + versionName  + ";" + l+ ";1");
	}
	
	/**
	 * Returns the win ratio times the win count times 1.5, i.e. 1.5*v*v/(v+d); for v=3, d=1 that
	 * is 0.75 * 3 * 1.5 = 3.375. With v=d=0 the double division gives NaN.
	 */
	public static double computeScore (int v, int d){		
		double score = v;
		score = score / (v + d);		
		score = score * v;
		score = score * 1.5f;
				
		return score;
	}
	
	/**
	 * Scales by 100 and truncates toward zero: v=3, d=1 gives 337; a NaN score casts to 0 under
	 * Java's rules.
	 */
	public static int computeScore100 (int v, int d){
		return (int) (computeScore(v, d) * 100);
	}

	/**
	 * Builds "a:b:c" from the model's victory and defeat counts for indices 0, 1 and 2, each run
	 * through computeScore(int, int) and printed with Java's default double-to-string format.
	 */
	public static String computeScore (String v, String d){
		// Get values to compute from model
		int v0 = GalaxIR.getInstance().getModel().getPlayerVictory(0);
		int d0 = GalaxIR.getInstance().getModel().getPlayerDefeat(0);
		int v1 = GalaxIR.getInstance().getModel().getPlayerVictory(1);
		int d1 = GalaxIR.getInstance().getModel().getPlayerDefeat(1);
		int v2 = GalaxIR.getInstance().getModel().getPlayerVictory(2);
		int d2 = GalaxIR.getInstance().getModel().getPlayerDefeat(2);
		
		String score0 = ""+ computeScore(v0, d0);
		String score1 = ""+ computeScore(v1, d1);
		String score2 = ""+ computeScore(v2, d2);
		
		return (score0 + ":" + score1 + ":" + score2); 
	}
	
	/**
	 * Opens the General tab: marks the toggles, swaps the layout into ll, hides it behind a
	 * spinner, asks the server with request 6, then wires the tournament, help and ranking
	 * controls found in the freshly inflated layout.
	 */
	private void initOnClickGeneral (final ToggleButton tbGeneral, 
			final ToggleButton tbArena,
			final ToggleButton tbSettings, final LinearLayout ll){

		// White text means this tab is not the active one; otherwise the click is ignored and
		// nothing is rebuilt.
		if (tbGeneral.getTextColors().getDefaultColor() == Color.WHITE)
		{
			// Reset to 1 each time the tab opens, so the ranking label below always starts on the
			// second entry of ranking_label.
			MultiplayerManager.RANKING_INDEX = 1;
			// Set current tab on "general"
			tbGeneral.setChecked(true);
			tbArena.setChecked(false);
			tbSettings.setChecked(false);
			
			final GalaxIR g = GalaxIR.getInstance();
			// Change background selection
			tbGeneral.setTextColor(mSelectedColor);
			tbArena.setTextColor(Color.WHITE);
			tbSettings.setTextColor(Color.WHITE);
			
			// Insert layout "multi_tab_general"
			ViewStub newVs = null;
			
			newVs = new ViewStub (GalaxIR.getInstance(), R.layout.multi_tab_general);
			ll.setGravity(Gravity.NO_GRAVITY);
			ll.removeAllViews();
			// ViewStub.inflate replaces the stub inside its parent, so the stub has to be added to
			// ll before inflate is called.
			ll.addView(newVs);
			newVs.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			newVs.inflate();
			 
			// The inflated content is hidden until data arrives, while the progress bar inserted
			// at index 0 is shown centred.
			for (int i = 0; i < ll.getChildCount(); i++){
				ll.getChildAt(i).setVisibility(View.GONE);
			}

			ll.addView(new ProgressBar(g), 0);
			ll.setGravity(Gravity.CENTER);
			
			// Send request 6 to the server
			try {
				// Request 6 with the player's login; if sending fails only the stack trace is
				// printed and the progress bar stays.
				mClient.send ("6;"+ mLogin);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// TOURNAMENT button
			final Button btnTournament = (Button) g.findViewById(R.id.btnTournament);
			// The button is hidden here, though its click handler is still installed below.
			btnTournament.setVisibility(View.GONE);
			
			btnTournament.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try {
						// Disable Screen orientation
						g.prepareOrientationToGame();
						
						// Display a progress bar
						GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_TOURNAMENT);
						GalaxIR
								.displayDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_TOURNAMENT);
						// Send the request "TOURNAMENT"
						String v = GalaxIR.getInstance().getModel().getPlayerVictory();
						String d = GalaxIR.getInstance().getModel().getPlayerDefeat();
						String rank = GalaxIR.getInstance().getModel().getPlayerRank();
						// Request 9: login, screen width, screen height, rank, victories and
						// defeats, each followed by a semicolon.
						mClient.send ("9;"+ mLogin +";" + 
								g.getModel().getScreenWidth () + ";" +
								g.getModel().getScreenHeight () + ";" + 
								rank + ";"+ 
								v + ";" +
								d + ";");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			
			// HELP button
			final Button btnHelp = (Button) g.findViewById(R.id.btnHelp);			
			Game.addButtonSmallEffect (btnHelp);
			
			// Display help text
			btnHelp.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					AlertDialog dialog = null;
					dialog = new AlertDialog.Builder(g).create();
					dialog.setTitle(R.string.multi_tab_general_help);
					dialog.setIcon(R.drawable.help);
					dialog.setMessage(g.getText(R.string.multi_tab_general_help_content));
					// The positive button's listener is empty; AlertDialog closes itself when one
					// of its buttons is pressed.
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, g.getText(R.string.ok),  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {			
						}
					});
					dialog.show();		
				}	
			});
			
			// Ranking buttons
			final Button btnPreviousRanking = (Button) GalaxIR.getInstance().findViewById(R.id.btnPreviousRanking);
			final Button btnNextRanking = (Button)GalaxIR.getInstance().findViewById(R.id.btnNextRanking);
			final TextView tvLabelRanking = (TextView) GalaxIR.getInstance().findViewById(R.id.tv_multi_ranking);
			btnPreviousRanking.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Adding 2 modulo 3 steps back through the three ranking formats: 1 becomes 0,
					// 0 becomes 2.
					MultiplayerManager.RANKING_INDEX =
							(MultiplayerManager.RANKING_INDEX + 2) % 3;

					tvLabelRanking.setText(GalaxIR.getRessourceStringArray(R.array.ranking_label)[MultiplayerManager.RANKING_INDEX]);
					
					mChat.refreshPersonalData();
				}
			});
			
			btnNextRanking.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Steps forward through the three formats, wrapping 2 back to 0.
					MultiplayerManager.RANKING_INDEX =
						(MultiplayerManager.RANKING_INDEX + 1) % 3;
					
					tvLabelRanking.setText(GalaxIR.getRessourceStringArray(R.array.ranking_label)[MultiplayerManager.RANKING_INDEX]);
					
					mChat.refreshPersonalData();
				}
			});
			
			// Tapping the label does the same as the next button.
			tvLabelRanking.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					MultiplayerManager.RANKING_INDEX = 
						(MultiplayerManager.RANKING_INDEX + 1) % 3;
				
					tvLabelRanking.setText(GalaxIR.getRessourceStringArray(R.array.ranking_label)[MultiplayerManager.RANKING_INDEX]);
					
					mChat.refreshPersonalData();
				}
			});		
			// Shows the label for the current index when the tab opens; mChat is created in
			// startChat before initTab runs, so it is ready here.
			tvLabelRanking.setText(GalaxIR.getRessourceStringArray(R.array.ranking_label)[RANKING_INDEX]);
			
			mChat.refreshPersonalData();
		}
	}

	
	/**
	 * Opens the Arena tab the same way as General, sends request 2 and sets up the player list
	 * with single-row expansion.
	 */
	private void initOnClickArena (final ToggleButton tbGeneral, 
			final ToggleButton tbArena,
			final ToggleButton tbSettings, final LinearLayout ll){

		if (tbArena.getTextColors().getDefaultColor() == Color.WHITE)
		{
			// Set current tab on "arena"
			tbArena.setChecked(true);
			tbGeneral.setChecked(false);
			tbSettings.setChecked(false);
			// Change background selection
			tbArena.setTextColor(mSelectedColor);
			tbGeneral.setTextColor(Color.WHITE);
			tbSettings.setTextColor(Color.WHITE);
			
			// Insert layout "multi_tab_arena"
			ViewStub newVs = null;
			
			newVs = new ViewStub (GalaxIR.getInstance(), R.layout.multi_tab_arena);	
			ll.removeAllViews();
			ll.addView(newVs);
			ll.setGravity(Gravity.NO_GRAVITY);
			
			newVs.inflate();
			
			for (int i = 0; i < ll.getChildCount(); i++){
				ll.getChildAt(i).setVisibility(View.GONE);
			}
				
			// Add progress bar then refresh arena 
			ll.addView(new ProgressBar(GalaxIR.getInstance()), 0);
			ll.setGravity(Gravity.CENTER);
			
			try {
				// Request 2 with the player's login; a send failure is only printed.
				mClient.send ("2;"+ mLogin);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Update list of player
			final ListView lvPlayer = (ListView) GalaxIR.getInstance().findViewById(R.id.lvPlayers);
			// Starts empty; the click handler collapses every Account in this list, expands the
			// tapped row and redraws the list.
			final ArrayList<Account> players = new ArrayList<Account>();
			final PlayerArrayAdapter adapter = new PlayerArrayAdapter (GalaxIR.getInstance(), 
					R.layout.player_row, players);
						
			lvPlayer.setAdapter(adapter);
			lvPlayer.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Iterator<Account> i = players.iterator();
					while (i.hasNext() == true){
						i.next().setExpended(false);					
					}
					
					Account selectedPlayer = adapter.getItem(position);
					selectedPlayer.setExpended(true);
					
					adapter.notifyDataSetChanged();
				}		
			});
		}
	}
	
	/**
	 * Opens the Settings tab, where two spinners choose the player's and opponent's colours; no
	 * server request is made, so the progress bar is removed again before the method returns.
	 */
	private void initOnClickSettings (final ToggleButton tbGeneral, 
			final ToggleButton tbArena,
			final ToggleButton tbSettings, final LinearLayout ll){

		if (tbSettings.getTextColors().getDefaultColor() == Color.WHITE)
		{
			// Set current tab on "setting"
			tbSettings.setChecked(true);
			tbGeneral.setChecked(false);
			tbArena.setChecked(false);	
			
			// Change selection background
			tbSettings.setTextColor(mSelectedColor);
			tbGeneral.setTextColor(Color.WHITE);
			tbArena.setTextColor(Color.WHITE);
			
			// Insert layout file
			ViewStub newVs = null;
			newVs = new ViewStub (GalaxIR.getInstance(), R.layout.multi_tab_settings);
			
			ll.removeAllViews();
			ll.addView(newVs);						
			ll.setGravity(Gravity.NO_GRAVITY);
			newVs.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			final GalaxIR g = GalaxIR.getInstance(); 
			newVs.inflate();
			
			for (int i = 0; i < ll.getChildCount(); i++){
				ll.getChildAt(i).setVisibility(View.GONE);
			}
			
			// Add progress bar
			ll.addView(new ProgressBar(g), 0);
			ll.setGravity(Gravity.CENTER);
			
			// Init layout elements
			final Spinner spColor = (Spinner) g.findViewById(R.id.spColor1);
			final Spinner spColorEnnemy = (Spinner) g.findViewById(R.id.spColor2);			
			spColor.setAdapter(new ColorArrayAdapter (g, R.layout.color_row, SimplePlanet.getAvailableColor()));
			spColor.setSelection(g.getModel().getPlayerColor());
			spColorEnnemy.setSelection(g.getModel().getRemotePlayerColor());
						
			spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				
				// Position to restore when a forbidden entry is picked.
				private int lastPosition = spColor.getSelectedItemPosition();
				// While zero the callback only increments it, so the first selection event after
				// the listener is attached does not touch the model.
				int bug = 0;
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
	
					// Cannot select SIMPLE PLANET
					if (position >= 8)
					{
						GalaxIR.displayDialogFromNoUIThread(14);	
						spColor.setSelection(lastPosition);					
					} else 
					{						
						if (bug != 0)
						{
							// If the same color, change the opponent's color
							if (position == spColorEnnemy.getSelectedItemPosition())
							{
								// On a clash the opponent moves to the next of the first four
								// colours, e.g. position 3 pushes it to 0 and position 5 to 2; the
								// model is updated to match.
								spColorEnnemy.setSelection((position + 1) % 4);
								g.getModel().setRemotePlayerColor((position + 1) % 4);
							}
			
							g.getModel().setPlayerColor(position);
							lastPosition = position;
						}
						
						bug++;
					}

				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}});
		
			spColorEnnemy.setAdapter(new ColorArrayAdapter (g, R.layout.color_row, SimplePlanet.getAvailableColor()));
			spColorEnnemy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				
				// Mirrors the player spinner: same rejection of positions 8 and up, same skipped
				// first event, and on a clash the player's colour moves to (position + 1) % 4.
				private int lastPosition = spColorEnnemy.getSelectedItemPosition();
				int bug = 0;
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Cannot select SIMPLE PLANET
					if (position >= 8)
					{
						GalaxIR.displayDialogFromNoUIThread(14);
						spColorEnnemy.setSelection(lastPosition);						
					} else 
					{
						
						if (bug != 0)
						{
							// If the same color, change the player's color
							if (position == spColor.getSelectedItemPosition())
							{
								spColor.setSelection((position + 1) % 4);
								g.getModel().setPlayerColor((position + 1) % 4);
							}

							g.getModel().setRemotePlayerColor(position);
							lastPosition = position;
						}
						
						bug++;
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}});	
					
			// Selections are applied again now that both spinners have adapters and listeners.
			spColor.setSelection(g.getModel().getPlayerColor());
			spColorEnnemy.setSelection(g.getModel().getRemotePlayerColor());
			
			// Removes the progress bar at index 0 and shows the settings content right away, since
			// nothing here waits for the server.
			ll.removeViewAt(0);
			ll.setGravity(Gravity.NO_GRAVITY);
			for (int i = 0; i < ll.getChildCount(); i++){
				ll.getChildAt(i).setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * Fixes a colour clash in the model, looks up the tab toggles and content area, opens General
	 * first and wires the three toggles to their tab handlers.
	 */
	private void initTab (){
		final GameModel model = mGalaxir.getModel();
		// Avoid the same color for both players
		if (model.getRemotePlayerColor() == model.getPlayerColor() 
				&& model.getPlayerColor() == 1)
			model.setRemotePlayerColor (0);
		
		
		final LinearLayout ll = (LinearLayout) GalaxIR.getInstance().findViewById(R.id.LinearLayout07);
		final ToggleButton tbGeneral = (ToggleButton) GalaxIR.getInstance().findViewById(R.id.tbGeneral);		
		final ToggleButton tbArena = (ToggleButton) GalaxIR.getInstance().findViewById(R.id.tbArena);
		final ToggleButton tbSettings = (ToggleButton) GalaxIR.getInstance().findViewById(R.id.tbSettings);

		
		initOnClickGeneral(tbGeneral, tbArena, tbSettings, ll); 
		
		tbGeneral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// General and Arena clicks call savePersonalMessage before the tab is rebuilt; the
				// Settings click goes straight to its handler.
				savePersonalMessage();
				
				initOnClickGeneral(tbGeneral, tbArena, tbSettings, ll);

			}});	
		
		tbArena.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				savePersonalMessage();
				
				initOnClickArena(tbGeneral, tbArena, tbSettings, ll);
				
			}});
	
		tbSettings.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				initOnClickSettings(tbGeneral, tbArena, tbSettings, ll);
				
			}});
	}

	private void savePersonalMessage() {
	}

	/**
	 * Creates the chat manager on the current TCP client, registers it, sends request 3, builds
	 * the tabs and reports status 0.
	 */
	public void startChat (boolean needConnect) throws Exception {		
		// Init and display chat
		mChat = new ChatManager (mClient);
		mChat.init(mGalaxir);		
		mClient.setChatManager(mChat);
		mClient.send ("3");
		
		// Init the 3 tabs
		initTab ();
		
		// Send status 0
		try {
			// Status message 12 with the login and state 0; a send failure is only logged. Code 17
			// later sends state 2 the same way.
			TCPClient
					.getInstance()
					.send("12"
							+ ";"
							+ mLogin
							+ ";0");
		} catch (IOException e) {
			System.err.println("startMultiRoom()"
					+ "  impossible to send status");
		}
	}
	
	/**
	 * Does nothing if connect was never called.
	 */
	public void disconnect (){
		if (mClient != null)
			mClient.disconnect();
	}
	
	/**
	 * Requires startChat to have run, since mChat is created there.
	 */
	public void sendMessage (String login, String msg){
		mChat.sendMessage(login, msg);
	}
	
	/**
	 * Handles a successful login reply: resets rematch state, stores the account data in the model
	 * and preferences, and opens the room on the UI thread.
	 */
	private void startMultiRoom (final String[] datas){				
		RESTART_REMOTE_OK = false;
		RESTART_REMOTE_READY = false;
		RESTART_REMOTE_CANCEL = false;
		
		REMOTE_PLAYER_SCREEN_SIZE[0] = 0;
		REMOTE_PLAYER_SCREEN_SIZE[1] = 0;		
	
		// Set player's account information
		mLogin = datas[1];
		mGalaxir.getModel().setPlayerLogin(datas[1]);
		mGalaxir.getModel().setPlayerRank(datas[2]);
		mGalaxir.getModel().setDisplayHelpOn(false);
		
		// Save login for future
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mGalaxir);
		SharedPreferences.Editor editor = p.edit();
		// This saved login is what authentication later reads as the old login.
		editor.putString("login", datas[1]);
		editor.putString ("eximei", mGalaxir.getModel().getPlayerPasswd());
		editor.commit();
		
		// Cleared so the next startUDPServer call binds a server again instead of returning early.
		mUDPServer = null;
				
		// The room is built on the UI thread; the connect progress dialog is removed whether it
		// succeeds or throws.
		GalaxIR.getInstance().runOnUiThread(new Runnable(){
			public void run (){
				try {
					Game.startMultiRoom(mGalaxir, false);								
					
					GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_PROGRESS_CONNECT);							
				} catch (Exception e){
					GalaxIR.displayToastFromNoUIThread ("Exception ! Impossible to start multiplayer room :" + e.getMessage());
					GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_PROGRESS_CONNECT);
				}
			}});	
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////// TCP CODE ////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onTCPReceive (String fromServer) {		
		
		final String[] datas = fromServer.split(";");

		// String.split drops trailing empty strings, so a message made only of separators gives an
		// empty array.
		if (datas.length == 0)
		{
			System.err.println("MultiplayerManager() onReceive() : Invalid data length = 0");
			return;
		}				
		
		// Get code 
		int code = -1;
		try {
			// A first field that does not parse leaves the code at -1, which falls to the default
			// case and is ignored.
			code = (new Integer(datas[0])).intValue();
		} catch (Exception e) {
			System.err.println("MultiplayerManager():  onReceive(): impossible to get code: " + fromServer);			
		}
	
		// OK
		// Received : {0};{pseudo};{rank}
		// 	Successfully authenticated
		switch (code){
		case 0: 
			// Needs at least the code, login and rank before startMultiRoom reads datas[1] and
			// datas[2].
			if (datas.length < 3)
			{
				System.err.println("MultiplayerManager():  onReceive(): invalid data length: " + fromServer);
				removeDialogConnectionProgress ();
				break;
			}
			startMultiRoom(datas);
			
			break;
			
		// BAD PASSWORD
		// Received : {1}    
		//    Error, the Emei is different
		case 1:
			// The optional second field is appended to the message after a space.
			GalaxIR.displayToastFromNoUIThread  
					(mGalaxir.getText(R.string.account_err_creation_invalid_emei).toString() 
							+ " "
							+ (datas.length > 1 ? datas[1] : ""));
			removeDialogConnectionProgress ();			
			
			break;
			
			
		// Account doesn't exist
		// Received : {2}   
		// 	Account doesn't exist
		case 2: 
			GalaxIR.displayToastFromNoUIThread (R.string.account_err_creation_invalid_login);
			removeDialogConnectionProgress ();			
			
			break;
			
		// Received : {3}
		//  	Unknown error	
		case 3:
			GalaxIR.displayToastFromNoUIThread (R.string.account_err_auth_unknown);
			removeDialogConnectionProgress ();			
			
			break;
			
		// An invitation to play; field checks and parsing happen in proceedStartRemoteGame.
		case 16:	
			proceedStartRemoteGame (datas, fromServer);
			break;
			
		// GAME HAS BEEN ACCEPTED
		case 17:			
			// Moves the model into game state, removes both waiting dialogs, reports status 2,
			// starts the UDP synchro and restarts the game view on the UI thread.
			if (!GalaxIR.getInstance().getModel().equals(State.IN_GAME))
			{
				// Start the game in model
				GalaxIR.getInstance().getModel ().goInStateGame();
			
				// Remove thread progress connection
				GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_PLAYER_SYNCHRO);
				GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_TOURNAMENT);
			
				// Send status 2
				try {
					TCPClient.getInstance().send("12" + ";" + mLogin + ";2");
				
				} catch (IOException e) {
					System.err.println ("proceedInviteAccepted()" +
							"  impossible to send status");
				}
				
				// The first planet push happens after 2000 ms and then every 2000 ms.
				startUDPSynchroTask (GalaxIR.getGameModel(), 2000);	
				
				// Start game on UI thread
				GalaxIR.getInstance().runOnUiThread(new Runnable(){

					@Override
					public void run() {	
						// The game is stopped before it is resumed so it starts again from the new
						// state.
						Game.stopGame();
						Game.resumeGame();
					}});
			}
  					
			break;
			
		// The version is not correct
		// Received : {25}
		// 		ErrorCode opponent version
		case 25:
			GalaxIR.displayToastFromNoUIThread  
			(mGalaxir.getText(R.string.multi_invalid_version).toString ().replace("%s", datas.length > 1 ? datas[1] : ""));
			removeDialogConnectionProgress ();
			
			break;
			
		// Restart re-match - ask 
		// Receive : {29}
		//	ASK RESTART
		case 29:
			// Records the opponent's rematch request; if this side is already ready the rematch
			// starts, otherwise the player is told who asked.
			RESTART_REMOTE_OK = true;
			
			if (RESTART_REMOTE_READY)
			{
				Game.restartRemoteGame();
			} else 
			{
				String msg = GalaxIR.getInstance().getString(R.string.multi_player_restart);
				GalaxIR.displayToastFromNoUIThread
					(GalaxIR.getInstance().getModel().getRemotePlayerLogin() + " " + msg); 				
			}
				
			break;
			
		// Restart re-match - launch
		// Received : {30};{screeInfo};{opponent player information}
		//	RESTART RE-MATCH RECEIVED
		case 30:
			if (datas.length < 2)
			{
				System.err.println("MultiplayerManager():  onReceive(): invalid data length: " + fromServer);
				break;
			}
			// Stores the screen info, then strips "30;<screen info>;" from the message, so
			// "30;480x800x1.5;rest" passes "rest" to restartRemoteGame.
			GalaxIR.getInstance().getModel().setRemotePlayerScreenInfo(datas[1]);
						
			GalaxIR.getInstance().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Game.restartRemoteGame(fromServer.replaceFirst
							("30" + ";" + datas[1] + ";", ""));
				}});
			
			break;
			
		// Restart re-match - lock
		// Received : {31}
		//	OPPONENT CLICKED RESTART BUTTON
		case 31:
			// The toast is shown only if no request (code 29) has been recorded.
			if (!RESTART_REMOTE_OK)
			{
				String msg = GalaxIR.getInstance().getString(R.string.multi_player_restart);
				GalaxIR.displayToastFromNoUIThread
					(GalaxIR.getInstance().getModel().getRemotePlayerLogin() + " " + msg);						
			}
				
			break;
			
		// Received : {33}
		//	TOO MANY ACCOUNTS
		case 33:
			GalaxIR.displayToastFromNoUIThread(mGalaxir.getString(R.string.account_too_many));
			removeDialogConnectionProgress (); 										
			
			break;
												
		// Received : {36}  
		//	User is already connected. Connection isn't allowed
		case 36:
			// Kill chat client informations
			disconnect();
			
			// Code 36 drops the TCP link first, then re-enables the online button and, on the UI
			// thread, reopens the login form with dialog 13.
			removeDialogConnectionProgress (); 		
			// Launch new authentication form
			GalaxIR.getInstance().runOnUiThread(new Runnable(){ 
				
				public void run (){
					// Re-start authentication form
					Game.startAuthAccount(GalaxIR.getInstance());					
					GalaxIR.displayDialogFromNoUIThread(13);
				}});		
			
			break;						
			
		// OPPONENT ALSO READY
		//	Received : {43}
		case 43:
			// Resumes play, removes the waiting dialog, clears the rematch flags, starts the
			// player's statistics and restarts planet synchro.
			GalaxIR.getInstance().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Game.resumeGame();
				}});
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);										
			
			// Unlock re-match button 
			RESTART_REMOTE_OK = false;
			RESTART_REMOTE_READY = false;
			
			// Start to calculate statistics
			HumanPlayer.getInstance().getStats().start();
			
			// Same 2000 ms delay and period as code 17.
			startUDPSynchroTask (GalaxIR.getGameModel(), 2000);	
			break;
			
		// Player already connected
		// Received {44}  
		//	User is already connected
		case 44:
			// Like most failure codes, it ends by re-enabling the online button through
			// removeDialogConnectionProgress.
			GalaxIR.displayToastFromNoUIThread (R.string.account_err_already_connected);
			removeDialogConnectionProgress ();
			break;			
			
		default:
			break;
		}
		
	}

	/**
	 * Needs six fields: code, inviter login, rank, victories, defeats and screen info; the rest of
	 * the message, after the sixth separator, is the game data for Game.startRemoteGame.
	 */
	private void proceedStartRemoteGame(final String[] datas, final String fromServer) {
		if (datas.length < 6)
		{
			System.err.println("MultiplayerManager():  proceedStartRemoteGame(): invalid data length: " + fromServer);
			return;
		}
		GalaxIR.getInstance().runOnUiThread(new Runnable(){

			@Override
			public void run() {

				// Recording the inviter is what makes synchrozisePlayer skip sending its own setup
				// message on this side.
				ChatManager.PLAYER_INVITE_FROM = datas[1];
				try {
					GalaxIR.getInstance().getModel().setRemotePlayerRank(datas[2]);
					GalaxIR.getInstance().getModel().setRemotePlayerVictory(datas[3]);
					GalaxIR.getInstance().getModel().setRemotePlayerDefeat(datas[4]);
					GalaxIR.getInstance().getModel().setRemotePlayerScreenInfo(datas[5]);

					// Strips the six leading fields, e.g. "16;bob;3;10;5;480x800x1.5;DATA" leaves
					// "DATA".
					Game.startRemoteGame(fromServer.replaceFirst
							("16" + ";" + datas[1]
							                                           + ";" + datas[2]
							                                                         + ";" + datas[3]
							                                                                       + ";" + datas[4]
							                                                                                     + ";" + datas[5]
							                                                                                                   + ";", ""));				
				} catch (Exception e) {
					// Any failure while applying the data or starting the game is reduced to a log
					// line and a toast.
					System.err.println("Error:" + e.getClass().getName());
					GalaxIR.displayToastFromNoUIThread("Impossible to start remote game");
				}						
			}});		
	}
	
	/**
	 * Removes the connect progress dialog and re-enables the online button on the UI thread.
	 */
	private void removeDialogConnectionProgress (){
		GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_PROGRESS_CONNECT);
		final Button btn = (Button) mGalaxir.findViewById(R.id.btnOnline);
		mGalaxir.runOnUiThread(new Runnable(){
			public void run (){
				// The button may be absent from the current layout, in which case findViewById
				// returned null.
				if (btn != null)
					btn.setEnabled(true);
			}});	}
	
	
	/**
	 * Accepts logins of 3 to 15 characters, all letters; either failure throws
	 * IllegalStateException with a localized message suitable for display.
	 */
	public void checkLogin (String login) 
		throws IllegalStateException{			
		String errloginLength = mGalaxir.getText(R.string.account_err_login_length).toString();
		String errLoginAlpha = mGalaxir.getText(R.string.account_err_login_alpha).toString();

		if (login.length() < 3 || login.length() > 15){
			throw new IllegalStateException (errloginLength);
		}
		
		for (int i = 0; i < login.length(); i++){
			// Character.isLetter accepts letters from any script, so digits, spaces and
			// punctuation are the ones rejected.
			if (Character.isLetter (login.charAt(i))  == false){
				throw new IllegalStateException (errLoginAlpha);
			}
		}						
	}
		
	/**
	 * True only for lengths 3 to 10, both ends included.
	 */
	public static boolean checkPassword (String pass){
		return (pass.length() >= 3 && pass.length() <= 10);			
	}

	/**
	 * Send the synchronization message to the invited opponent
	 */
	public void synchrozisePlayer (String planetsData) throws IOException {
		// Only the side that sent the invitation, where no inviter login is recorded, sends the
		// setup message.
		if (ChatManager.PLAYER_INVITE_FROM.equals("")){
			// Get opponent login
			String loginOpponent = ChatManager.PLAYER_INVITE_TO;
			String v = GalaxIR.getInstance().getModel().getPlayerVictory();
			String d = GalaxIR.getInstance().getModel().getPlayerDefeat();
			String rank = mGalaxir.getModel().getPlayerRank();
			
			GameModel model = GalaxIR.getInstance().getModel();
			
			// Screen info is "width x height x density", e.g. "480x800x1.5". After relay code 5
			// and the opponent login, the fields follow the code 16 layout that
			// proceedStartRemoteGame reads, ending with the planet data.
			String screenInfo = model.getScreenWidth() + "x" 
				+ model.getScreenHeight() + "x"+ GalaxIR.getScreenDensity();
			
			// Send server's code
			mClient.send ("5" + ";" +
					loginOpponent + ";" + "16" + ";"+  mLogin + ";" + 
						rank + ";" +
						v + ";" + 
						d + ";" +
						screenInfo + ";" +
						planetsData);
		} else 
		{
			// Get opponent login
			String loginOpponent = ChatManager.PLAYER_INVITE_FROM;
		}
	}
	
	/**
	 * Binds the UDP server once; later calls do nothing while mUDPServer is set, whatever port is
	 * passed.
	 */
	public void startUDPServer (int port) throws Exception {
		if (mUDPServer == null)
		{
			try {				
				mUDPServer = UDPServer.getInstance ();
				mUDPServer.start(port);
				mUDPServer.addListener(this);
				
				nbTryStartUDPServer = 0;
			} catch (Exception e){		
				// Port is busy
				if (nbTryStartUDPServer < 10)
				{
					// On failure retries on a random port from 2000 to 2999, nesting one call per
					// attempt.
					Random rnd = new Random();
					mUDPServer = null;
					nbTryStartUDPServer++;
					
					startUDPServer (rnd.nextInt (1000) + 2000);
				} else 
				{
					// After 10 retries the bind failure is reported to the caller as an exception.
					throw new Exception ("Impossible to bind UDP server.");
				}
			}
		}		
	}
	
	/**
	 * Counts retries across the recursive calls and is reset to 0 after a successful bind.
	 */
	private int nbTryStartUDPServer = 0;
	/**
	 * Same "5;target;code" layout as synchrozisePlayer, addressed to the inviter, with code 17,
	 * which onTCPReceive handles by starting the game.
	 */
	public void sendTCPPlayerReady () throws IOException {
		mClient.send("5" + ";" + 
				ChatManager.PLAYER_INVITE_FROM + ";" + 
				"17" + ";");		
	}
	
	/**
	 * Code 43 is the one onTCPReceive handles by resuming play and restarting synchro.
	 */
	public void sendTCPPlayerReadyRestart () throws IOException {
		mClient.send("5" + ";" + 
				ChatManager.PLAYER_INVITE_FROM + ";" + 
				"43" + ";");
	}
	
	
	/**
	 * Code 0 has no case in onUDPReceive, so an echo that comes back there is ignored.
	 */
	public void sendUDPEcho () throws IOException {		
		// PLAYER MOVE - SEND DATA
		mUDPServer.sendMessage(mLogin, 
				"0" + ";" + "echo" + ";");
	}	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////// UDP CODE ////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onUDPReceive (String message){
		
		// Same splitting rules as onTCPReceive.
		final String [] datas = message.split(";");

		if (datas.length == 0)
		{
			System.err.println ("MultiplayerManager() onUDPReceive: invalid data length = 0" + message);
			return;
		}				
		
		// Get code 
		int code = 0;
		// The code starts at 0, which has no case, so an unparsable first field is ignored.
		try {
			code = (new Integer(datas[0])).intValue();
		} catch (Exception e){			
			System.err.println ("MultiplayerManager() onUDPReceive: invalid data code : " + message);
		}
		
		switch (code){
		// Opponent synchronised all planets
		case 15:
			if (datas.length < 4){
				System.err.println ("MultiplayerManager:  onUDPReceive() invalid data length");
				return;
			}
			
			break;

		case 41:
			// Peer planet data is applied unless the game is already over.
			if (GalaxIR.getGameModel().isInState(State.IN_GAME_OVER) == false)
				GalaxIR.getGameModel().synchronizePlanet (datas);
			
			break;
			
		default:
			break;
		}	
	}

	/**
	 * Every period, after an initial delay of the same length, sends "41;" plus the model's planet
	 * data to the remote player's login; a failed send is logged and the timer keeps running.
	 */
	public void startUDPSynchroTask (final GameModel model, final int time){
		mTimerSyncho = new Timer ();
		mTimerSyncho.scheduleAtFixedRate(new TimerTask()
		{
			public void run() 
			{
				try {
					// Nothing is sent until startUDPServer has set the server.
					if (mUDPServer != null)
					{
						mUDPServer.sendMessage(model.getRemotePlayerLogin(), 
							"41" + ";" + model.getPlanetsSynchroData());
					}	
				} catch (IOException e){
					System.err.println ("Error: startUDPSynchroTask(): Impossible to synchro data");
				}
			}							
		}, time, time);
	}
	
	/**
	 * Cancels and clears the timer; calling it when no timer is running does nothing.
	 */
	public static void stopUDPSynchroTask () 
	{
		if (mTimerSyncho != null)
		{
			mTimerSyncho.cancel();
			mTimerSyncho = null;
		}
	}

}
