/*
 * Hosts the whole game inside one activity. At creation it sets up a fullscreen window that keeps
 * the screen on, stores itself in a static instance, builds and initializes a GameModel, picks an
 * orientation sensor listener and opens the main menu, while a background thread loads ship and
 * planet bitmaps. Static helpers let other threads post toasts and show or remove numbered dialogs
 * through runOnUiThread, and onCreateDialog builds each of those dialogs from its id. Orientation
 * requests pass through requestOrientation, which also refreshes the model's screen size and the
 * demo, and they are dropped while the model is in game or paused. Lifecycle callbacks send status
 * messages over TCP in room and chat states, stop local games and stop or restart the sensor
 * listener, and onActivityResult routes game-over, Bluetooth-enable and device-selection results.
 */
package com.soltara.galaxirstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.ScreenOrientationInGameListener;
import com.soltara.galaxirstar.game.ScreenOrientationMenuListener;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.ChatTextAnimatedView;
import com.soltara.galaxirstar.game.view.DeviceListActivity;
import com.soltara.galaxirstar.item.DeltaShip;
import com.soltara.galaxirstar.item.SimplePlanet;
import com.soltara.galaxirstar.multiplayer.BluetoothManager;
import com.soltara.galaxirstar.multiplayer.ChatManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.multiplayer.TCPClient;
import com.soltara.galaxirstar.multiplayer.UDPServer;
import com.soltara.galaxirstar.player.HumanPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class GalaxIR extends Activity
{
	public static String version;
	
	private GameModel mModel;
	
	/**
	 * The orientation listener currently registered, or null. setOrientationListener keeps it so
	 * it can unregister it later, onPause unregisters it, and onResume registers it again from
	 * this field.
	 */
	private SensorEventListener oldSensorListener;

	/**
	 * Set in onCreate. Every static helper below dereferences it, so they can only be called once
	 * onCreate has run.
	 */
	private static GalaxIR mInstance = null;
	
	/**
	 * Option menu item ids 0, 1 and 2, each one more than the last. onOptionsItemSelected switches
	 * on them.
	 */
	private static final int MENU_RESTART = 0;
	private static final int MENU_PAUSE = MENU_RESTART + 1;
	private static final int MENU_BACK_MAIN_MENU = MENU_PAUSE + 1;

	/**
	 * Display density scale, read once in onCreate. It turns layout sizes into pixels: with a
	 * density of 2.0, 15f * mDensity gives 30 pixels of padding in the episode dialog.
	 */
	private float mDensity;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before any content view is set, because requestWindowFeature only takes effect
		// before content is added.
		initWindow();
		
		// Stored before the model and the main menu are created, so code they reach through
		// getInstance or the static helpers already finds this activity.
		mInstance = this;
		
		mDensity = getResources().getDisplayMetrics().density;
		
		System.err.println("DENSITY = "+mDensity);

		// Until this assignment mModel is null, which is why setRequestedOrientation and
		// onConfigurationChanged check it for null.
		mModel = new GameModel(this);

		mModel.init(false);

		// With auto-rotate on, the menu listener follows the sensor. Otherwise null is passed,
		// which only unregisters a listener left from before.
		if (mModel.isAutoRotate())
		{
			setOrientationListener(new ScreenOrientationMenuListener(this));
		}
		else
		{
			setOrientationListener(null);
		}

		// Passes false here, while the configuration-change path passes Game.canResume() for the
		// same screen.
		Game.startMainMenu(this, false);
		
		// Runs after the menu is started, and onCreate does not wait for the loading thread to
		// finish.
		initRessources(mModel);
		

	}

	private void initRessources(final GameModel model)
	{
		// A plain thread that is never joined. Both bitmap initializers run on it one after the
		// other, ship first, then planet.
		new Thread(
				new Runnable() {
					
					@Override
					public void run()
					{
						// static init
						DeltaShip.initBitmap(model);
						SimplePlanet.initBitmap(model);
					}
				}).start();
	}

	/**
	 * Swaps the menu listener for the in-game listener and asks for portrait. Accepting an
	 * invitation calls this before reading the screen width and height, so the size sent to the
	 * other player is the one updateScreenSize computed for portrait.
	 */
	public void prepareOrientationToGame()
	{
		setOrientationListener(new ScreenOrientationInGameListener(this));
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * For the game layout, asks for portrait and hides the soft keyboard before the layout is set.
	 * Every other layout goes straight to the superclass.
	 */
	public void setContentView(int layoutResID)
	{
		if (layoutResID == R.layout.game)
		{
			// setRequestedOrientation below drops the request when the state is IN_GAME or
			// IN_PAUSE, so this only has an effect while the state is neither.
			requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			if (ChatManager.mEtChat != null)
			{
				// Hide virtual keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard that belongs to the chat field's window, so it is not left
				// over the game view.
				imm.hideSoftInputFromWindow(ChatManager.mEtChat.getApplicationWindowToken(), 0);
			}
		}
		super.setContentView(layoutResID);
	}

	/**
	 * Order: request the orientation, recompute the model's screen size, then redraw the demo with
	 * that size. The size is recomputed even when setRequestedOrientation drops the request.
	 */
	public void requestOrientation(int orientation)
	{
		setRequestedOrientation(orientation);

		mModel.updateScreenSize(this);

		Game.refreshDemo();

	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Configuration changes are handled only outside IN_GAME. The null check covers a callback
		// that arrives before onCreate has built the model.
		if (mModel != null && !mModel.getState().equals(State.IN_GAME))
		{
			// An open hardware keyboard selects landscape. A hidden or undefined keyboard selects
			// portrait.
			if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
			{
				requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{
				requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Rebuilds the screen of the current menu state so its layout matches the new
			// orientation. States not listed here keep their current screen.
			switch (mModel.getState())
			{
				case IN_MAIN_MENU:
					Game.startMainMenu(this, Game.canResume());
					break;

				case IN_SOLO_GAME:
					Game.startSoloGameMenu(this);
					break;

				case IN_SETTINGS:
					Game.startArcadeSettings(this);
					break;

				case IN_AUTH:
					Game.startAuthAccount(this);
					break;

				case IN_MAIN_SETTINGS:
					Game.startMainSettings(this);
					break;

				case IN_REWARDS:
					Game.startRewards(this);
					break;

				default:
					break;
			}

			Game.refreshDemo();
		}
	}

	/**
	 * The previous listener is unregistered before the new one is registered, so at most one
	 * orientation listener gets sensor events. Passing null only unregisters, and onResume then
	 * registers none.
	 */
	public void setOrientationListener(SensorEventListener listener)
	{
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (oldSensorListener != null)
		{
			sm.unregisterListener(oldSensorListener);
		}

		if (listener != null)
		{
			// Registers on the default orientation sensor at the normal delay.
			sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Stored even when null, so the next call has nothing to unregister and onResume registers
		// nothing.
		oldSensorListener = listener;
	}

	/**
	 * Reads the density through the static instance, so it needs onCreate to have run.
	 */
	public static float getScreenDensity()
	{
		return mInstance.mDensity;
	}

	public static GalaxIR getInstance()
	{
		return mInstance;
	}

	/**
	 * Removes the title bar, sets fullscreen and keeps the screen on for the lifetime of the
	 * window flags.
	 */
	private void initWindow()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}

	/**
	 * Posted to the UI thread, so it can be called from any thread. FLAG_FORCE_NOT_FULLSCREEN,
	 * which exitFullScreen sets, is cleared first so that the fullscreen flag takes effect again.
	 */
	public void goInFullScreen()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				GalaxIR.getInstance().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				GalaxIR.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * Sets FLAG_FORCE_NOT_FULLSCREEN on the UI thread. goInFullScreen clears it again, and
	 * keep-screen-on stays set in both modes.
	 */
	public void exitFullScreen()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				GalaxIR.getInstance().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				GalaxIR.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * Shows a long toast from any thread by posting it to the UI thread. The message string is
	 * captured when the call is made.
	 */
	public static void displayToastFromNoUIThread(final String msg)
	{
		getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				Toast.makeText(mInstance, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Same as the long version, with the short toast duration.
	 */
	public static void displayToastShortFromNoUIThread(final String msg)
	{
		getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				Toast.makeText(mInstance, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Resolves the string resource on the calling thread, then posts the text through the string
	 * overload.
	 */
	public static void displayToastFromNoUIThread(int resID)
	{
		displayToastFromNoUIThread(mInstance.getText(resID).toString());
	}

	public static void displayToastShortFromNoUIThread(int resID)
	{
		displayToastShortFromNoUIThread(mInstance.getText(resID).toString());
	}

	/**
	 * Shows a managed dialog on the UI thread. Android calls onCreateDialog with this id the first
	 * time and reuses the built dialog on later shows until removeDialog is called.
	 */
	public static void displayDialogFromNoUIThread(final int d)
	{
		mInstance.runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				mInstance.showDialog(d);
			}
		});
	}

	/**
	 * Discards the managed dialog, so the next show of this id calls onCreateDialog again and
	 * rebuilds it from current data.
	 */
	public static void removeDialogFromNoUIThread(final int d)
	{
		mInstance.runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				mInstance.removeDialog(d);
			}
		});
	}

	/**
	 * Always adds all three items. onPrepareOptionsMenu decides whether the menu is shown at all.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_RESTART, 0, R.string.menu_restart).setIcon(R.drawable.restart);
		menu.add(0, MENU_PAUSE, 0, R.string.menu_pause).setIcon(R.drawable.pause);
		menu.add(0, MENU_BACK_MAIN_MENU, 0, R.string.menu_main_menu).setIcon(R.drawable.main_menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case MENU_RESTART:
				// The model is moved to the main-menu state first, then either the campaign game
				// or the arcade game is restarted, depending on which kind is running.
				mModel.goInStateMainMenu();

				if (mModel.isInCampaignGame())
				{
					Game.restartCampaignGame();
				}
				else
				{
					Game.restartGame();
				}
				break;
			case MENU_BACK_MAIN_MENU:
				Game.startMainMenu(this, true);
				break;
			case MENU_PAUSE:
				Game.stopGame();
				break;

			default:
				break;
		}
		

		// The super result is returned even for the handled items.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning false keeps the menu from opening. It opens only in IN_GAME or IN_GAME_OVER, and
	 * never while the player is in a remote game.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (!mModel.getState().equals(State.IN_GAME) && !mModel.getState().equals(State.IN_GAME) && !mModel.getState().equals(State.IN_GAME_OVER))
		{
			return false;
		}

		if (HumanPlayer.getInstance().isInRemoteGame())
		{
			return false;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Dialog ids for showDialog, from 0 up to 21, each one more than the one before. Inserting one
	 * shifts every id after it. These are separate from the activity request codes further down.
	 */
	public static final int DIALOG_PROGRESS_CREATE_ACCOUNT = 0;
	public static final int DIALOG_PROGRESS_CONNECT = DIALOG_PROGRESS_CREATE_ACCOUNT + 1;
	public static final int DIALOG_PROGRESS_REFRESH = DIALOG_PROGRESS_CONNECT + 1;
	public static final int DIALOG_PROGRESS_DISCONNECT = DIALOG_PROGRESS_REFRESH + 1;
	public static final int DIALOG_WAIT_FOR_PLAYER = DIALOG_PROGRESS_DISCONNECT + 1;
	public static final int DIALOG_INVITE_FROM = DIALOG_WAIT_FOR_PLAYER + 1;
	public static final int DIALOG_WAIT_PLAYER_SYNCHRO = DIALOG_INVITE_FROM + 1;
	public static final int DIALOG_CONFIRM_EXIT_ONLINE = DIALOG_WAIT_PLAYER_SYNCHRO + 1;
	public static final int DIALOG_WAIT_FOR_TOURNAMENT = DIALOG_CONFIRM_EXIT_ONLINE + 1;
	public static final int DIALOG_WAIT_BT = DIALOG_WAIT_FOR_TOURNAMENT + 1;
	public static final int DIALOG_SELECT_BT_SRV = DIALOG_WAIT_BT + 1;
	public static final int DIALOG_WAIT_BT_CLOSE = DIALOG_SELECT_BT_SRV + 1;
	public static final int DIALOG_WAIT_FOR_ONLINE_GAME = DIALOG_WAIT_BT_CLOSE + 1;
	public static final int DIALOG_BUY_GALAXIR_STAR = DIALOG_WAIT_FOR_ONLINE_GAME + 1;
	public static final int DIALOG_BUY_GALAXIR_STAR2 = DIALOG_BUY_GALAXIR_STAR + 1;
	public static final int DIALOG_SELL_SQUADRON = DIALOG_BUY_GALAXIR_STAR2 + 1;
	public static final int DIALOG_BETA = DIALOG_SELL_SQUADRON + 1;
	public static final int DIALOG_PASSWORD = DIALOG_BETA +1;
	public static final int DIALOG_CONFIRM_RESET = DIALOG_PASSWORD +1;
	public static final int DIALOG_EPISODE_DESCRIPTION = DIALOG_CONFIRM_RESET +1;
	public static final int DIALOG_EPISODE_OBJECTIVE = DIALOG_EPISODE_DESCRIPTION +1;
	public static final int DIALOG_CHEATS = DIALOG_EPISODE_OBJECTIVE+1;

	/**
	 * Builds the dialog for an id the first time it is shown. Because Android keeps that dialog,
	 * dialogs whose content depends on current data, such as the inviter name or the episode, are
	 * removed after use so the next show rebuilds them. Unknown ids go to the superclass. The
	 * episode cases return null when the model has no episode.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;

		switch (id)
		{
			case DIALOG_PROGRESS_CREATE_ACCOUNT: {
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.account_wait_account_creation));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				result = progress;
				break;
			}
			case DIALOG_PROGRESS_CONNECT: {
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.account_wait_account_auth));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				// Cancelling this dialog asks Game to cancel the background work identified by
				// this dialog's id.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Game.cancelBgProcess(DIALOG_PROGRESS_CONNECT);
					}
				});
				result = progress;
				break;
			}
			case DIALOG_PROGRESS_REFRESH: {
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.account_wait_account_refresh));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				result = progress;
				break;
			}
			case DIALOG_PROGRESS_DISCONNECT: {
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.account_wait_account_logout));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				result = progress;
				break;
			}
			case DIALOG_WAIT_FOR_PLAYER:
				// Declared inside a case without braces, so it stays in scope for later cases. The
				// synchro and Bluetooth waiting cases assign it again before use.
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.multi_invite_waiting));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// The rejection is sent only from the room or chat states. The invite
						// names are cleared in every state.
						if (mModel.getState().equals(State.IN_MULTI_ROOM) || mModel.getState().equals(State.IN_CHAT))
						{
							// Reject the pending invitation
							TCPClient.sendMessage("5;" + ChatManager.PLAYER_INVITE_TO + ";13;"
									+ mModel.getPlayerLogin() + ";");
						}
						ChatManager.PLAYER_INVITE_FROM = "";
						ChatManager.PLAYER_INVITE_TO = "";

						// When a restart was marked ready in proceedGameOverResultOk, cancelling
						// the wait returns to the multiplayer room. If that throws, a toast is
						// shown and the main menu opens.
						if (MultiplayerManager.RESTART_REMOTE_READY)
						{
							try
							{
								Game.restartMultiRoom();
							}
							catch (Exception e)
							{
								displayToastFromNoUIThread(R.string.multi_back_mito_room_impossible);
								Game.startMainMenu(GalaxIR.this, false);
							}
						}

					}
				});
				result = progress;
				break;
			case DIALOG_WAIT_PLAYER_SYNCHRO:
				progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.multi_invite_synchro));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				result = progress;
				break;
			case DIALOG_INVITE_FROM:
			
				// Create the adb
				AlertDialog.Builder adb = new AlertDialog.Builder(this);

				// Every literal "%s" in the resource text is replaced with the inviter's name.
				// This is a plain string replace, not format processing.
				String message = getInstance().getText(R.string.multi_invite_notif).toString();

				message = message.replace("%s", ChatManager.PLAYER_INVITE_FROM);

				adb.setIcon(R.drawable.blueship);

				// The title is built from literal text, not from a resource.
				adb.setTitle("Invitation from " + ChatManager.PLAYER_INVITE_FROM);
				adb.setMessage(message);

				adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Removed rather than dismissed, so the next invitation rebuilds the
						// dialog with the new sender's name.
						removeDialog(DIALOG_INVITE_FROM);
						prepareOrientationToGame();

						// Read after prepareOrientationToGame, so it is the portrait size,
						// formatted as width;height, for example 480;800.
						String screenResolution = mModel.getScreenWidth() + ";" + mModel.getScreenHeight();

						// Accept the invitation
						TCPClient.sendMessage("5;" + ChatManager.PLAYER_INVITE_FROM + ";14;"
								+ mModel.getPlayerLogin() + ";" + screenResolution + ";" + mModel.getPlayerRank());

						// Removing before showing forces a newly built synchro dialog even if one
						// was cached.
						removeDialogFromNoUIThread(DIALOG_WAIT_PLAYER_SYNCHRO);
						displayDialogFromNoUIThread(DIALOG_WAIT_PLAYER_SYNCHRO);

					}
				});

				adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						removeDialog(DIALOG_INVITE_FROM);
						// User clicked Cancel button.
						TCPClient.sendMessage("5;" + ChatManager.PLAYER_INVITE_FROM + ";13;"
								+ mModel.getPlayerLogin() + ";");
					}
				});
				// Cancelling with the back key sends the same message as the No button.
				adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{

						// On a cancel... cancel ! no more chatting !
						removeDialog(DIALOG_INVITE_FROM);
						TCPClient.sendMessage("5;" + ChatManager.PLAYER_INVITE_FROM + ";13;"
								+ mModel.getPlayerLogin() + ";");
					}
				});
				result = adb.create();
				break;
			case DIALOG_CONFIRM_EXIT_ONLINE:
		
				// Create the adb
				AlertDialog.Builder adbexit = new AlertDialog.Builder(this);

				adbexit.setMessage(R.string.multi_game_exit);

				adbexit.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{

						// Bluetooth games go back to the Bluetooth room. Online games send the
						// "8;" message with the login and ratio, then reopen the multiplayer room.
						// A failed send is only logged; any other exception ends in a toast and
						// the main menu.
						try
						{
							if (mModel.isInBluetoothGame())
							{
								Game.restartBTRoom(GalaxIR.this);
							}
							else
							{
								String ratio = mModel.getPlayerRatio();

								try
								{
									TCPClient.getInstance().send("8;" + mModel.getPlayerLogin() + ";" + ratio);
								}
								catch (IOException e)
								{
									System.err.println("DIALOG_CONFIRM_EXIT_ONLINE;  Impossible to send victory/defeat notification");
								}

								Game.restartMultiRoom();
							}
						}
						catch (Exception e)
						{
							displayToastFromNoUIThread(R.string.multi_back_mito_room_impossible);
							Game.startMainMenu(GalaxIR.this, false);
						}

					}
				});

				adbexit.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// User clicked Cancel button.
					}
				});
				adbexit.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						// User clicked Cancel button.
					}
				});

				result = adbexit.create();
				break;
			case DIALOG_WAIT_FOR_TOURNAMENT:
				// A countdown runs while the dialog waits for a tournament. It starts when the
				// dialog is built, not when it is shown.
				final ProgressDialog progressTournament = new ProgressDialog(this);
				progressTournament.setMessage(mInstance.getText(R.string.multi_tab_general_wait_for_tournament));
				progressTournament.setIndeterminate(true);
				progressTournament.setCancelable(true);
				
				final Timer timer = new Timer();
				
				// Ticks every 2000 ms from the start. Each tick posts to the UI thread and shows
				// i/max, then increments i. At 0 s it shows 0/10 and at 20 s it shows 10/10; at 22
				// s i is 11, above max, so the dialog is cancelled and the cancel listener runs.
				timer.schedule(new TimerTask() {
					
					int i = 0;
					int max = 10;
					
					@Override
					public void run()
					{
						GalaxIR.this.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								if (i > max)
								{
									progressTournament.cancel();
								}
								progressTournament.setMessage(mInstance.getText(R.string.multi_tab_general_wait_for_tournament)+" ("+(i++)+"/"+max+")");
							}
						});
						
					}
				}, 0, 2000);
				
				// Both a user cancel and the timer's own cancel send the "10;" message with the
				// login and stop the timer.
				progressTournament.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						TCPClient.sendMessage("10;" + mModel.getPlayerLogin() + ";");
						timer.cancel();
					}
				});
				// Closed by code, e.g. when the tournament starts, the countdown stops too.
				progressTournament.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						timer.cancel();
					}
				});
				result = progressTournament;
				break;
			case DIALOG_WAIT_BT:
				progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.bt_please_wait_bt_enabled));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				result = progress;
				break;
			case DIALOG_SELECT_BT_SRV:
				AlertDialog.Builder adbbtsrv = new AlertDialog.Builder(this);
				adbbtsrv.setTitle(R.string.bt_select_srv);

				adbbtsrv.setAdapter(BluetoothManager.getBTSrvAdapter(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				// Cancelling the server list stops discovery, resets the Bluetooth state to 0 and
				// reopens the Bluetooth room. The device-list result does the same on cancel.
				adbbtsrv.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						BluetoothManager.cancelDiscovery();
						BluetoothManager.setState(0);
						Game.startBTRoom(GalaxIR.this);
					}
				});
				result = adbbtsrv.create();
				break;
			case DIALOG_WAIT_BT_CLOSE:
				progress = new ProgressDialog(this);
				progress.setMessage(mInstance.getText(R.string.bt_please_wait_game_closing));
				progress.setIndeterminate(true);
				// Not cancelable, so the back key cannot close it. Code must remove it.
				progress.setCancelable(false);
				result = progress;
				break;
			case DIALOG_WAIT_FOR_ONLINE_GAME:
				// A countdown dialog that the user cannot cancel, so only the timer below closes
				// it and triggers the cancel listener.
				final ProgressDialog progressOnlineGame = new ProgressDialog(this);
				progressOnlineGame.setMessage(mInstance.getText(R.string.dialog_wait_game_started));
				progressOnlineGame.setIndeterminate(true);
				progressOnlineGame.setCancelable(false);
				
				final Timer timerOnlineGame = new Timer();
				
				// Ticks every 1000 ms. It shows i and then decrements it, displaying 3, 2, 1 and
				// 0. After 0 is shown at 3 s, i is -1 and the dialog is cancelled.
				timerOnlineGame.schedule(new TimerTask() {
					
					int i = 3;
					
					@Override
					public void run()
					{
						GalaxIR.this.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								progressOnlineGame.setMessage(mInstance.getText(R.string.dialog_wait_game_started)+" "+(i--));
								if(i < 0){
									progressOnlineGame.cancel();
								}
							}
						});
						
					}
				}, 0, 1000);
				
				// When the countdown ends, the timer is stopped, the game is resumed and the
				// Bluetooth synchronization task is stopped.
				progressOnlineGame.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						timerOnlineGame.cancel();
						Game.resumeGame();
						BluetoothManager.stopBTSynchroTask();
					}
				});
				result = progressOnlineGame;
				break;
			case DIALOG_BUY_GALAXIR_STAR:{
				AlertDialog.Builder adb2 = new AlertDialog.Builder(this);
				adb2.setIcon(R.drawable.icon);
				adb2.setTitle(R.string.galaxirstar_limited_time);
				adb2.setMessage(R.string.galaxirstar_timeout);
				adb2.setPositiveButton(R.string.galaxirstar_go_market, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Both market dialogs and the beta dialog lead to the same launchMarket
						// call.
						launchMarket();
					}
				});
				adb2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Nothing to do in cancel mode
					}
				});
				result = adb2.create();
			}
				break;
			case DIALOG_BUY_GALAXIR_STAR2: {
				AlertDialog.Builder adb3 = new AlertDialog.Builder(this);
				adb3.setIcon(R.drawable.icon);
				adb3.setTitle(R.string.gs_ad2_title);
				adb3.setMessage(R.string.gs_ad2_msg);
				adb3.setPositiveButton(R.string.galaxirstar_go_market, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						launchMarket();
					}
				});
				adb3.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Nothing to do in cancel mode
					}
				});
				result = adb3.create();
			}
				break;
			case DIALOG_SELL_SQUADRON: {
				AlertDialog.Builder adbSellSquadron = new AlertDialog.Builder(this);
				adbSellSquadron.setMessage(R.string.rwd_confirm_sell);
				adbSellSquadron.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
				
				adbSellSquadron.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				
				result = adbSellSquadron.create();
				
			}
				break;
			case DIALOG_BETA:	{
				AlertDialog.Builder adbBeta = new AlertDialog.Builder(this);
				adbBeta.setIcon(R.drawable.icon);
				adbBeta.setTitle(R.string.gs_beta_title);
				adbBeta.setMessage(R.string.gs_beta_msg);
				adbBeta.setPositiveButton(R.string.galaxirstar_go_market, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						launchMarket();
					}
				});
				adbBeta.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Nothing to do in cancel mode
					}
				});
				result = adbBeta.create();
			}
				break;
			case DIALOG_PASSWORD:	{
			
				LayoutInflater factory = LayoutInflater.from(this);

				// Reuses the password layout. The field is pre-filled with the password stored in
				// the model.
				final View textEntryView = factory.inflate(R.layout.password, null);
				
				final EditText mTvPass = (EditText)textEntryView.findViewById(R.id.password_edit);
				mTvPass.setText(mModel.getPlayerPasswd());
				
				AlertDialog.Builder adbPassword = new AlertDialog.Builder(this);
				adbPassword.setIcon(R.drawable.alert_dialog_icon);
				adbPassword.setTitle(R.string.password_title);
				adbPassword.setView(textEntryView);
				
				adbPassword.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Looks up the same field again from the inflated view to read what the
						// user typed.
						EditText mTvPass = (EditText)textEntryView.findViewById(R.id.password_edit);
						
						String pass = mTvPass.getText().toString(); //can be empty
						
						// Only a password accepted by checkPassword is saved in the model and used
						// to connect. A rejected one shows an error toast and nothing is saved.
						if(MultiplayerManager.checkPassword(pass)){
							GalaxIR.this.mModel.setPlayerPasswd(pass);
							Game.proceedOnlineConnect(GalaxIR.getInstance(), pass);
						}
						else {
							GalaxIR.displayToastFromNoUIThread(R.string.password_error);
						}
							
					}
				});
				
				adbPassword.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Nothing to do in cancel mode
					}
				});
				
				result = adbPassword.create();
				
			}
				break;
			case DIALOG_CONFIRM_RESET:{
				// Create the adb
				AlertDialog.Builder adbResetData = new AlertDialog.Builder(GalaxIR.this);
				adbResetData.setIcon(R.drawable.alert_dialog_icon);

				adbResetData.setTitle(R.string.warning);
				adbResetData.setMessage(R.string.main_settings_wipe_data_warning);

				adbResetData.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{

						// Order: wipe the data, go back to the main menu, then confirm with a
						// toast.
						mModel.wipeAllData();

						Game.startMainMenu(GalaxIR.getInstance(), false);

						displayToastFromNoUIThread(R.string.main_settings_wipe_data_confirm);
					}
				});

				adbResetData.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						displayToastFromNoUIThread(R.string.main_settings_wipe_data_cancel);
					}
				});

				result = adbResetData.create();
			}
				
				break;
			case DIALOG_EPISODE_DESCRIPTION: {
				
				final Episode curEpisode = mModel.getEpisodeData();
				// No dialog without a current episode, e.g. before any episode has been picked.
				if (curEpisode == null) break;
								
		
				LayoutInflater factory = LayoutInflater.from(this);
				
				final View textEntryView = factory.inflate(R.layout.episode_description, null);
				
				TextView tvTitle = (TextView)textEntryView.findViewById(R.id.tvEpisodeTitle);
				TextView tvInfo = (TextView)textEntryView.findViewById(R.id.tvEpisodeInfo);
				LinearLayout llContent = (LinearLayout)textEntryView.findViewById(R.id.lvContent);
				
				// Title and info are filled only when the content layout exists. The info line
				// reads, for example, "<season word> 1 - <episode word> 3", with both words taken
				// from resources.
				if(llContent != null && curEpisode != null)
				{
					
					llContent.removeAllViews();
					
					tvTitle.setText(curEpisode.getTitle());
					tvInfo.setText(getRessourceString(R.string.cpg_season) + " "+curEpisode.getSeasonID() + " - "+getRessourceString(R.string.cpg_episode)+" "+curEpisode.getEpisodeID());
				
				}
				
				// Built in code. The text is reset and cleared, the episode summary is appended
				// with animation and scrolled to the top, and the view is inserted at index 0 so
				// it sits above the button row added next.
				ChatTextAnimatedView tvChat = new ChatTextAnimatedView(this);
				tvChat.resetText();
				tvChat.setText("");
				tvChat.animatedAppendText(curEpisode.getResume());
				tvChat.scrollTo(0, 0);
				
				tvChat.setMinLines(5);
				llContent.addView(tvChat,0);
				
				
				// A full-width, centred button row with 15 density-scaled pixels of padding above
				// and below, and 40 on the button's left. At density 1.5 that is 22 and 60 pixels,
				// because the int cast truncates 22.5.
				LinearLayout llBtn = new LinearLayout(this);
				llBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				llBtn.setGravity(Gravity.CENTER);
				llBtn.setPadding(0,  (int)(15f*mDensity), 0, (int)(15f*mDensity));
				
				Button btnStartCampaign = new Button(this);
				btnStartCampaign.setText(getString(R.string.cpg_play));
				btnStartCampaign.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				btnStartCampaign.setGravity(Gravity.CENTER);
				btnStartCampaign.setPadding((int)(40f*mDensity), 0, 0, 0);
				
				llContent.addView(llBtn);
				llBtn.addView(btnStartCampaign);

				Game.addButtonEffect(btnStartCampaign);

				
				btnStartCampaign.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						// A click on a closed episode does nothing and leaves the dialog open. On
						// an open episode, either a toast is shown or the campaign game starts,
						// and in both cases the dialog is removed so it is rebuilt for the next
						// episode.
						if(curEpisode.isOpen()){
							// Episodes with this limit are not playable yet
							if(curEpisode.getLimit() == 114){
								displayToastFromNoUIThread(R.string.cpg_episode_in_progress);
							}
							else{
								Game.startCampaignGame(GalaxIR.getInstance(), curEpisode);
							}
							mInstance.removeDialog(DIALOG_EPISODE_DESCRIPTION);
						}
					}
				});
				
				AlertDialog.Builder adbEpisodeDesc = new AlertDialog.Builder(this);
						
				adbEpisodeDesc.setView(textEntryView);
				
				
				adbEpisodeDesc.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						mInstance.removeDialog(DIALOG_EPISODE_DESCRIPTION);
					}
				});
				
				result = adbEpisodeDesc.create();
			}
				 
				break;
			case DIALOG_EPISODE_OBJECTIVE:
			{
				// Building this dialog stops the game. Continue resumes it, but only for an open
				// episode. A cancel removes the dialog without calling resumeGame.
				Game.stopGame();
				final Episode  curEpisode2 = mModel.getEpisodeData();
				if (curEpisode2 == null) break;
				
				LayoutInflater factory = LayoutInflater.from(this);
				
				final View textEntryView = factory.inflate(R.layout.episode_objective, null);
				
				TextView tvObjective = (TextView)textEntryView.findViewById(R.id.tvObjectif);
				
				// The model's episode number indexes the season-one objectives array, so it must
				// be between 0 and the array length minus one.
				tvObjective.setText(getRessourceStringArray(R.array.cpg_aim_season1)[getGameModel().getEpisode()]);
				
				Button btnContinue = (Button)textEntryView.findViewById(R.id.btnStartCpg);

				Game.addButtonEffect(btnContinue);

				btnContinue.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if (curEpisode2.isOpen())
						{
							mInstance.removeDialog(DIALOG_EPISODE_OBJECTIVE);
							Game.resumeGame();
						}
					}
				});
				
				AlertDialog.Builder adbEpisodeObj = new AlertDialog.Builder(this);
				
				adbEpisodeObj.setView(textEntryView);
				
				adbEpisodeObj.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						mInstance.removeDialog(DIALOG_EPISODE_OBJECTIVE);
					}
				});
				
				result = adbEpisodeObj.create();
			}
				break;
				// Reuses the password layout. The positive button compares the entry with a fixed
				// code and either opens the cheats screen or shows the password error toast.
				case DIALOG_CHEATS: {
					LayoutInflater factory = LayoutInflater.from(this);

					final View textEntryView = factory.inflate(R.layout.password, null);
					
					final EditText mTvPassCheats = (EditText)textEntryView.findViewById(R.id.password_edit);
					mTvPassCheats.setText(mModel.getPlayerPasswd());
					
					AlertDialog.Builder adbPasswordCheats = new AlertDialog.Builder(this);
					adbPasswordCheats.setIcon(R.drawable.alert_dialog_icon);
					adbPasswordCheats.setTitle(R.string.password_title);
					adbPasswordCheats.setView(textEntryView);
					
					adbPasswordCheats.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							EditText mTvPassCheats = (EditText)textEntryView.findViewById(R.id.password_edit);
							
							if(mTvPassCheats.getText().toString().equals("1987")){
								Game.startCheats(mInstance);
							}
							else {
								GalaxIR.displayToastFromNoUIThread(R.string.password_error);
							}
								
						}
					});
					

					adbPasswordCheats.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Nothing to do in cancel mode
						}
					});
					

					result = adbPasswordCheats.create();
				}
				break;
				default:
				// Ids with no case here are passed to the superclass.
				result = super.onCreateDialog(id);
				break; }
		return result;
	}

	/**
	 * Opens a market search through an ACTION_VIEW intent on a market: URI.
	 */
	public void launchMarket()
	{
		Uri marketUri = Uri.parse("market://search?q=pub:ExampleStudio");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivity(marketIntent);
	}

	/**
	 * Back is always passed to Game.proceedKeyBack, and result stays false for it. Every other key
	 * goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Game.proceedKeyBack(this);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult. They are
	 * independent of the dialog ids.
	 */
	public static final int REQUEST_CONNECT_DEVICE = 3;
	public static final int ACTIVITY_GAME_OVER = 1;
	public static final int ACTIVITY_REQUEST_ENABLE_BT = 2;

	@Override
	protected void onPause()
	{
		// In the room and chat states, a "12;" status message ending in 1 is sent. onResume sends
		// the same message ending in 0. A failed send is only logged.
		switch (mModel.getState())
		{
			case IN_MULTI_ROOM:
			case IN_CHAT:
				try
				{
					TCPClient.getInstance().send("12;" + mModel.getPlayerLogin() + ";1");
				}
				catch (IOException e)
				{
					System.err.println("onPause()  impossible to send status");
				}
				break;
			default:
				break;
		}

		// Applies only when the state is IN_GAME. The pause text is set if that view exists, and a
		// local game is stopped while a remote game keeps running.
		if (!mModel.getState().equals(State.IN_MAIN_MENU) && mModel.getState().equals(State.IN_GAME))
		{
			TextView tvPause = (TextView) findViewById(R.id.tvPause);
			if (tvPause != null)
			{
				tvPause.setText(getText(R.string.pause1));
			}

			if (!HumanPlayer.getInstance().isInRemoteGame())
			{
				Game.stopGame();
			}
		}

		super.onPause();
		
		// The orientation listener stops while the activity is not in front; onResume registers it
		// again.
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(oldSensorListener);

		// Cleared on pause. onResume sets the flag again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The Bluetooth waiting dialog is removed for every result. OK shows a toast and opens the
	 * Bluetooth room, CANCELED only shows a toast, and any other code does nothing more.
	 */
	private void proceedBTEnabledResultActivity(int resultCode)
	{
		removeDialogFromNoUIThread(DIALOG_WAIT_BT);
		if (resultCode == Activity.RESULT_OK)
		{
			displayToastFromNoUIThread(R.string.bt_enabled);
			Game.startBTRoom(this);
		}
		if (resultCode == Activity.RESULT_CANCELED)
		{
			displayToastFromNoUIThread(R.string.bt_not_enabled);
		}
	}

	/**
	 * Remote games go back to the multiplayer room, falling back to a toast and the main menu if
	 * that throws. Local campaign games return to the campaign screen, and other local games
	 * return to arcade settings.
	 */
	private void proceedGameOverResultCancel()
	{
		if (HumanPlayer.getInstance().isInRemoteGame())
		{
			try
			{
				Game.restartMultiRoom();
			}
			catch (Exception e)
			{
				displayToastFromNoUIThread(R.string.multi_back_mito_room_impossible);
				Game.startMainMenu(GalaxIR.this, false);
			}
		}
		else
		{
			if (mModel.isInCampaignGame())
			{
				Game.startCampaign(this);
			}
			else
			{
				Game.startArcadeSettings(this);
			}
		}

	}

	private void proceedGameOverResultOk(Intent data)
	{
		// data must carry extras with a non-null "status", because the checks below call equals on
		// it. The statuses "timeout", "next" and "restart" are tested by separate ifs, and any
		// other value does nothing.
		Bundle extras = data.getExtras();
		String status = extras.getString("status");

		if (status.equals("timeout"))
		{
			// A failed UDP send only prints its trace. The UDP server is stopped, TCP is
			// disconnected and the activity finishes either way.
			try
			{
				UDPServer.getInstance().sendMessage(mModel.getRemotePlayerLogin(), "20;");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			UDPServer.getInstance().stop();
			TCPClient.getInstance().disconnect();

			finish();
		}

		if (status.equals("next"))
		{
			// Order: stop the current game, advance the model's level, then start the solo game on
			// the new level.
			Game.stopGame();
			mModel.nextLevel();
			Game.startSoloGame(this);
		}

		if (status.equals("restart"))
		{
			if (mModel.isInBluetoothGame())
			{
				// If the remote side has cancelled, the activity reopens the room and returns.
				// Otherwise it shows the waiting dialog, sends "40" over Bluetooth and marks
				// itself ready. The host starts the game at once when the remote side is already
				// OK.
				if (MultiplayerManager.RESTART_REMOTE_CANCEL)
				{
					try
					{
						Game.restartMultiRoom();
						return;
					}
					catch (Exception e)
					{
						displayToastFromNoUIThread(R.string.multi_back_mito_room_impossible);
						Game.startMainMenu(GalaxIR.this, false);
					}
				}

				displayDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
				BluetoothManager.instanceSend("40");
				MultiplayerManager.RESTART_REMOTE_READY = true;

				if (MultiplayerManager.RESTART_REMOTE_OK && BluetoothManager.isHost())
				{
					Game.startBTGame();
				}
			}
			else
			{
				if (HumanPlayer.getInstance().isInRemoteGame())
				{
					// The model is put back into the game state before the cancel check and the
					// restart handshake below.
					mModel.goInStateGame();

					if (MultiplayerManager.RESTART_REMOTE_CANCEL)
					{
						try
						{
							Game.restartMultiRoom();
							return;
						}
						catch (Exception e)
						{
							displayToastFromNoUIThread(R.string.multi_back_mito_room_impossible);
							Game.startMainMenu(GalaxIR.this, false);
						}
					}

					MultiplayerManager.RESTART_REMOTE_READY = true;

					displayDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);

					// User wants to restart game
					if (ChatManager.PLAYER_INVITE_TO.equals(""))
					{
						try
						{
							String screenResolution = mModel.getScreenWidth() + ";" + mModel.getScreenHeight();

							TCPClient.getInstance().send(
									"5;" + mModel.getRemotePlayerLogin() + ";29;" + screenResolution);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{ // the other player want to restart
						if (!MultiplayerManager.RESTART_REMOTE_OK)
						{
							try
							{
								TCPClient.getInstance().send("5;" + mModel.getRemotePlayerLogin() + ";31");
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}

					// When the remote side is already OK, the remote game restarts now. Otherwise
					// the waiting dialog stays up.
					if (MultiplayerManager.RESTART_REMOTE_OK)
					{
						Game.restartRemoteGame();
					}

				}
				else
				{
					// Local games restart the campaign game or the arcade game, depending on which
					// kind is running.
					if (mModel.isInCampaignGame())
					{
						Game.restartCampaignGame();
					}
					else
					{
						Game.restartGame();
					}
				}
			}
		}
	}

	/**
	 * Only CANCELED and OK are handled. Any other result code from the game-over activity is
	 * ignored.
	 */
	private void proceedGameOverResultActivity(int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_CANCELED)
		{
			proceedGameOverResultCancel();
		}

		if (resultCode == Activity.RESULT_OK)
		{
			proceedGameOverResultOk(data);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
			case ACTIVITY_GAME_OVER:

				proceedGameOverResultActivity(resultCode, data);

				break;
			case ACTIVITY_REQUEST_ENABLE_BT:
				proceedBTEnabledResultActivity(resultCode);
				break;

			case REQUEST_CONNECT_DEVICE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK)
				{
					// Get the device MAC address
					String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

					// Connects to the address returned by the device list.
					BluetoothManager.connect(address);

				}
				else
				{
					// cancel
					BluetoothManager.cancelDiscovery();
					BluetoothManager.setState(0);
					Game.startBTRoom(this);
				}

				break;

			default:
				break;
		}

		
	}

	/**
	 * Turns keep-screen-on back on and registers the stored listener again. setOrientationListener
	 * first unregisters it, so it is never registered twice, and with a null listener nothing is
	 * registered.
	 */
	protected void onResume()
	{
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setOrientationListener(oldSensorListener);
		
		switch (mModel.getState())
		{
			case IN_MULTI_ROOM:
				// NO BREAK HERE !
			case IN_CHAT:
				try
				{
					TCPClient.getInstance().send("12;" + mModel.getPlayerLogin() + ";0");
				}
				catch (IOException e)
				{
					System.err.println("onResume()  impossible to send status");
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void onStop()
	{
		// Local games are stopped when the activity is no longer visible. Remote games keep
		// running.
		if (!HumanPlayer.getInstance().isInRemoteGame())
		{
			Game.stopGame();
		}
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}

	public GameModel getModel()
	{
		return mModel;
	}

	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish. It unregisters the listener and leaves the stored one null, so
		// sensor events stop and onResume would register nothing.
		setOrientationListener(null);
	}

	public void setRequestedOrientation(int requestedOrientation)
	{
		// Requests pass through before the model exists and in every state except IN_GAME and
		// IN_PAUSE. During play, the orientation set on entering the game stays fixed.
		if (mModel == null || (!mModel.getState().equals(State.IN_GAME) && !mModel.getState().equals(State.IN_PAUSE)))
		{
			super.setRequestedOrientation(requestedOrientation);
		}
	}
	
	/**
	 * Both resource helpers read through the static instance, so they need onCreate to have run.
	 * An unknown resource id makes the Resources call throw.
	 */
	public static String[] getRessourceStringArray(int resID){
		return mInstance.getResources().getStringArray(resID);
	}
	public static String getRessourceString(int resID){
		return mInstance.getResources().getString(resID);
	}
	

	/**
	 * Returns the model of the activity created last, through the static instance.
	 */
	public static GameModel getGameModel(){
		return mInstance.getModel();
	}
	
	
	
}
