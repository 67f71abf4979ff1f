/*
 * Drives the multiplayer lobby screen from semicolon-separated server lines. onTCPReceive moves
 * each line onto the UI thread, splits it on ';' and parses the leading number, and dispatch
 * routes the fields to the matching handler. The handlers cover chat text, player arrivals and
 * departures, full player lists, personal stats with a top-10 ranking, invitations and
 * disconnection, and they update views looked up through the GalaxIR activity. Chat lines go out
 * through the injected SenderEntity, while invitation replies go out through
 * TCPClient.sendMessage. The account map and both invite logins are static and shared by every
 * instance, and only init installs the listeners that send chat.
 */
package com.soltara.galaxirstar.multiplayer;

import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.PlayerArrayAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class ChatManager implements TCPListener {

	/**
	 * Static chat input shared by every instance; each constructor and init look it up again from
	 * the current activity.
	 */
	public static EditText					mEtChat;

	// The logged in player can handle serveral invitations in the same time.
	public final HashMap<String, Object>	mPlayerInviteInitiator	= new HashMap<String, Object>();

	// Login of the opponent targeted by the current invitation.
	public static String					PLAYER_INVITE_TO			= "";
	// This is the invitation send by another player.
	public static String					PLAYER_INVITE_FROM			= "";

	/**
	 * Carries outgoing chat lines; the no-argument constructor leaves it null.
	 */
	private SenderEntity					mClient;
	/**
	 * Set only by init; used to mark the player's own row, fill tvLogin and sign refusals.
	 */
	private String							mLogin;
	private TextView						mTvChat;
	private Button							mBtnSend;

	// This array keeps the latest personal data received before refreshing data.
	private String[]						mSavedPersonalData			= null;

	// This HashMap keeps all players and their corresponded account/stat.
	private final static HashMap<String, Account>	mAccounts	= new HashMap<String, Account>();

	/**
	 * Binds the chat views without a sender; init later looks the same views up again.
	 */
	public ChatManager() {
		mTvChat = (TextView) GalaxIR.getInstance().findViewById(R.id.tvChat);
		mBtnSend = (Button) GalaxIR.getInstance().findViewById(R.id.btnSend);
		mEtChat = (EditText) GalaxIR.getInstance().findViewById(R.id.etChat);
		mClient = null;
	}

	public ChatManager(final SenderEntity client) {
		mTvChat = (TextView) GalaxIR.getInstance().findViewById(R.id.tvChat);
		mBtnSend = (Button) GalaxIR.getInstance().findViewById(R.id.btnSend);
		mEtChat = (EditText) GalaxIR.getInstance().findViewById(R.id.etChat);
		mClient = client;
	}

	/**
	 * Resets both invite logins, registers the local account under the default locale string and
	 * clears the chat. It then wires three send paths, the IME send action, Enter or D-pad centre,
	 * and the send button; each one sends the field text and then clears it.
	 */
	public void init(final GalaxIR g) throws Exception {
		mTvChat = (TextView) GalaxIR.getInstance().findViewById(R.id.tvChat);
		mBtnSend = (Button) GalaxIR.getInstance().findViewById(R.id.btnSend);
		mEtChat = (EditText) GalaxIR.getInstance().findViewById(R.id.etChat);
		mLogin = GalaxIR.getInstance().getModel().getPlayerLogin();
		PLAYER_INVITE_FROM = "";
		PLAYER_INVITE_TO = "";
		mAccounts.put(mLogin, new Account(mLogin, "", Locale.getDefault().toString()));
		mTvChat.setText("");

		mEtChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					sendMessage(mLogin, mEtChat.getText().toString());
					mEtChat.getText().clear();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		mEtChat.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				// The key listener is called for both key down and key up, so the second call
				// finds the field already cleared, and sendMessage ignores empty text.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
					sendMessage(mLogin, mEtChat.getText().toString());
					mEtChat.getText().clear();
				}
				return false;
			}
		});

		mEtChat.requestFocus();

		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendMessage(mLogin, mEtChat.getText().toString());
				mEtChat.getText().clear();
			}
		});
	}

	/**
	 * A missing chat view only logs a warning, so a late server notice cannot crash the screen.
	 */
	public void appendServerMessageInChat(final String msg) {
		if (mTvChat != null) {
			mTvChat.append("\n");
			mTvChat.append(Html.fromHtml("<font color='#40e000'><b>Server: </b></font>: " + msg));
		} else {
			System.err.println("Warning ! appendServerMessageInChat() null chat composant");
		}
	}

	/**
	 * Text that is empty or begins with a newline is ignored. Otherwise all newlines are removed,
	 * the message is echoed locally under the given login, and it is sent under the model's login
	 * with semicolons stripped, because ';' separates the fields. For example, "hi;you" is shown
	 * as is but sent as "1;me;hiyou".
	 */
	public void sendMessage(final String login, String msg) {
		if (msg.length() != 0 && msg.charAt(0) != '\n') {
			msg = msg.replace("\n", "");
			mTvChat.append("\n");
			mTvChat.append(Html.fromHtml("<font color='#6495ED'><b><i>" + login + "</i></b></font>: " + msg));
			if (msg.startsWith("@bug")) {
				GalaxIR.displayToastFromNoUIThread(R.string.notify_bug_sent);
			}
			// Scrolls one line once the text is taller than the view; for example, a 20 px line
			// height with 11 lines gives 220 px, which is more than a 200 px view, so it scrolls
			// by 20 px.
			if ((mTvChat.getLineHeight() * mTvChat.getLineCount()) > mTvChat.getHeight()) {
				mTvChat.scrollBy(0, mTvChat.getLineHeight());
			}

			try {
				mClient.send("1;" + GalaxIR.getInstance().getModel().getPlayerLogin() + ";" + msg.replace(";", ""));
			} catch (final IOException e) {
				GalaxIR.displayToastFromNoUIThread("Impossible to send message:" + e.getMessage());
			}
		}
	}

	/**
	 * Field 1 is HTML prepared by the server. A newline is added only when the chat already has
	 * text, so the first message does not start with a blank line.
	 */
	public void proceedMessage(final String[] data) {
		if (mTvChat.getText().length() != 0) {
			mTvChat.append("\n");
		}
		mTvChat.append(Html.fromHtml(data[1]));
		if ((mTvChat.getLineHeight() * mTvChat.getLineCount()) > mTvChat.getHeight()) {
			mTvChat.scrollBy(0, mTvChat.getLineHeight());
		}
	}

	/**
	 * Field layout: 1 login, 2 rank, 3 victory, 4 defeat, 5 status, 6 star flag (1 means true), 7
	 * the third constructor argument. Removing before adding replaces an existing row wherever the
	 * adapter treats it as equal to the new Account, and the map entry is overwritten.
	 */
	private void playerIncoming(final String[] data) {
		final ListView lvPlayer = (ListView) GalaxIR.getInstance().findViewById(R.id.lvPlayers);
		if (lvPlayer != null) {
			final PlayerArrayAdapter adapter = (PlayerArrayAdapter) lvPlayer.getAdapter();
			final Account ac = new Account(data[1], "0", data[7]);
			ac.setRank(data[2]);
			ac.setVictory(data[3]);
			ac.setDefeat(data[4]);
			ac.setStatus(new Integer(data[5]));
			ac.setStar(new Integer(data[6]) == 1 ? true : false);
			adapter.remove(ac);
			adapter.add(ac);
			adapter.notifyDataSetChanged();
			mAccounts.put(data[1], ac);

			updateTotalPlayerOnline(adapter);
		}
	}

	/**
	 * Returns null for a login that has never appeared in a list, arrival or init.
	 */
	public Account getAccount(final String login) {
		return mAccounts.get(login);
	}

	/**
	 * Rebuilds the list from index 4 onward in blocks of seven fields: login, victory, defeat,
	 * rank, status, star, third constructor argument. Note that rank sits in a different place
	 * than in playerIncoming. For example, 11 fields hold exactly one player. A short block throws
	 * inside the try, leaving the already cleared adapter partly filled and showing a toast.
	 * mAccounts is never cleared, so logins that are no longer listed stay in it.
	 */
	public void updatePlayerList(final String[] data) {
		final ListView lvPlayer = (ListView) GalaxIR.getInstance().findViewById(R.id.lvPlayers);
		if (lvPlayer != null) {
			final PlayerArrayAdapter adapter = (PlayerArrayAdapter) lvPlayer.getAdapter();

			adapter.clear();

			try {
				int i = 4;
				while (i < data.length) {
					final String login = data[i++];
					final String victory = data[i++];
					final String defeat = data[i++];
					final String rank = data[i++];
					final int win = new Integer(data[i++]);
					final int star = new Integer(data[i++]);
					final Account ac = new Account(login, "0", data[i++]);
					ac.setRank(rank);
					ac.setVictory(victory);
					ac.setDefeat(defeat);
					ac.setStatus(win);
					ac.setStar(star == 1 ? true : false);
					adapter.add(ac);
					mAccounts.put(login, ac);

					if (login.equals(mLogin)) {
						ac.setPrefix(">");
					}
				}

				// Sorts with String.compareTo, which is case-sensitive, so "Zed" comes before
				// "amy".
				adapter.sort(new Comparator<Account>() {
					@Override
					public int compare(final Account object1, final Account object2) {
						return object1.getLogin().compareTo(object2.getLogin());
					}
				});

				updateTotalPlayerOnline(adapter);

				final LinearLayout ll = (LinearLayout) GalaxIR.getInstance().findViewById(R.id.LinearLayout07);
				// Only the tab's progress bar goes: a later update finds it gone.
				if (ll.getChildAt(0) instanceof ProgressBar)
					ll.removeViewAt(0);
				// Once data has arrived, the tab drops its centred loading layout and shows all
				// its remaining children.
				ll.setGravity(Gravity.NO_GRAVITY);
				for (i = 0; i < ll.getChildCount(); i++) {
					ll.getChildAt(i).setVisibility(View.VISIBLE);
				}

				adapter.notifyDataSetChanged();
			} catch (final Exception e) {
				e.printStackTrace();
				GalaxIR.displayToastFromNoUIThread("Impossible to udpate data. Please reconnect to the server");
			}
		}
	}

	/**
	 * Inserts the adapter's row count by plain text replacement of "%d", not by String.format.
	 */
	private void updateTotalPlayerOnline(final PlayerArrayAdapter adapter) {
		final TextView tvTotalOnline = (TextView) GalaxIR.getInstance().findViewById(R.id.tvTotalPlayerOnline);
		if (tvTotalOnline != null) {
			tvTotalOnline.setText(GalaxIR.getInstance().getString(R.string.multi_tab_arena_total_connected).replace("%d", new Integer(adapter.getCount()).toString()));
		}
	}

	/**
	 * When the departing player is the one we invited while we wait in the multiplayer room, the
	 * departure is handled as a cancel. When that player had invited us, the invite dialog is
	 * closed. The row is then removed through the account map, which passes null for an unknown
	 * login.
	 */
	private void playerLeaving(final String[] data) {
		if (ChatManager.PLAYER_INVITE_TO.equals(data[1]) && GalaxIR.getInstance().getModel().getState().equals(State.IN_MULTI_ROOM)) {
			proceedInviteCancel(data);
		}

		if (ChatManager.PLAYER_INVITE_FROM.equals(data[1])) {
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_INVITE_FROM);
		}

		final ListView lvPlayer = (ListView) GalaxIR.getInstance().findViewById(R.id.lvPlayers);
		if (lvPlayer != null) {
			final PlayerArrayAdapter adapter = (PlayerArrayAdapter) lvPlayer.getAdapter();
			adapter.remove(mAccounts.get(data[1]));

			updateTotalPlayerOnline(adapter);
		}
	}

	/**
	 * Shows the server's farewell text and then disables chat, tabs, buttons and the player list
	 * instead of leaving the screen. If any of the three chat views is missing, it sends the user
	 * back to the main menu.
	 */
	private void proceedDisconnection(final String[] data) {
		proceedMessage(data);

		if (mTvChat != null && mBtnSend != null && mEtChat != null) {
			mTvChat.setEnabled(false);
			mBtnSend.setEnabled(false);
			mEtChat.setEnabled(false);

			final ToggleButton tbGeneral = (ToggleButton) GalaxIR.getInstance().findViewById(R.id.tbGeneral);
			final ToggleButton tbArena = (ToggleButton) GalaxIR.getInstance().findViewById(R.id.tbArena);
			final ToggleButton tbSettings = (ToggleButton) GalaxIR.getInstance().findViewById(R.id.tbSettings);
			if (tbGeneral != null) {
				tbGeneral.setEnabled(false);
				tbArena.setEnabled(false);
				tbSettings.setEnabled(false);
			}

			final Button btnHelp = (Button) GalaxIR.getInstance().findViewById(R.id.btnHelp);
			final Button btnTournament = (Button) GalaxIR.getInstance().findViewById(R.id.btnTournament);

			if (btnHelp != null && btnTournament != null) {
				btnHelp.setEnabled(false);
				btnTournament.setEnabled(false);
			}

			final ListView lvPlayers = (ListView) GalaxIR.getInstance().findViewById(R.id.lvPlayers);
			if (lvPlayers != null) {
				lvPlayers.setEnabled(false);
			}
		} else {
			GalaxIR.displayToastFromNoUIThread("Error ! Impossible to restart multiplayer room. Please reconnect");
			GalaxIR.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Game.startMainMenu(GalaxIR.getInstance(), false);
				}
			});
		}
	}

	/**
	 * Every handler touches views, so parsing and dispatch run on the UI thread. A line whose
	 * first field is not a number is logged and dropped. Missing fields and bad numbers inside a
	 * handler are logged, while other exceptions are not caught here.
	 */
	@Override
	public void onTCPReceive(final String fromServer) {
		GalaxIR.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final String[] datas = fromServer.split(";");
				int code;

				try {
					code = new Integer(datas[0]);
				} catch (final Exception e) {
					System.err.println("ChatManager:  onReceive(): invalid data: " + fromServer);
					return;
				}

				try {
					dispatch(code, datas);
				} catch (final ArrayIndexOutOfBoundsException e) {
					System.err.println("ChatManager:  onReceive(): invalid data: " + fromServer);
				} catch (final NumberFormatException e) {
					System.err.println("ChatManager:  onReceive(): invalid data: " + fromServer);
				}
			}
		});
	}

	/**
	 * Maps message codes to handlers; for example, "4;<b>hi</b>" reaches proceedMessage. Codes
	 * that are not listed are ignored.
	 */
	private void dispatch(final int code, final String[] datas) {
				switch (code) {
					case 12:
						proceedInviteFrom(datas);
						break;

					case 13:
						proceedInviteCancel(datas);
						break;

					case 14:
						proceedInviteAccepted(datas);
						break;

					case 21:
						updatePersonalData(datas, false);
						break;

					case 10:
						proceedDisconnection(datas);
						break;

					case 4:
						proceedMessage(datas);
						break;

					case 5:
						playerIncoming(datas);
						break;

					case 7:
						playerLeaving(datas);
						break;

					case 6:
						updatePlayerList(datas);
						break;

					case 11:
						proceedInvitePlayerNotConnected();
						break;

					default:
						break;
				}
	}

	/**
	 * Replays the last stats with refresh set to true, so the loading layout is left alone. Saved
	 * data that fails to parse is dropped, so it is not replayed again.
	 */
	public void refreshPersonalData() {
		if (mSavedPersonalData != null) {
			try {
				updatePersonalData(mSavedPersonalData, true);
			} catch (final ArrayIndexOutOfBoundsException e) {
				System.err.println("ChatManager:  refreshPersonalData(): invalid data");
				mSavedPersonalData = null;
			} catch (final NumberFormatException e) {
				System.err.println("ChatManager:  refreshPersonalData(): invalid data");
				mSavedPersonalData = null;
			}
		}
	}

	/**
	 * The array is saved before parsing, which lets refreshPersonalData replay it. Fields 2, 3 and
	 * 4 hold the number of registered players, the victories and the defeats. Nothing is filled
	 * unless the tvDefeat view exists.
	 */
	private void updatePersonalData(final String[] datas, final boolean refresh) {
		mSavedPersonalData = datas;

		final TextView tvLogin = (TextView) GalaxIR.getInstance().findViewById(R.id.tvLogin);
		final TextView tvRank = (TextView) GalaxIR.getInstance().findViewById(R.id.tvRank);
		final TextView tvVictory = (TextView) GalaxIR.getInstance().findViewById(R.id.tvVictory);
		final TextView tvDefeat = (TextView) GalaxIR.getInstance().findViewById(R.id.tvDefeat);
		final TextView tvRatio = (TextView) GalaxIR.getInstance().findViewById(R.id.tvRatio);

		// Fill the top 10 ranking tab.
		final int tvId[] = {
				R.id.tvRank1,
				R.id.tvRank2,
				R.id.tvRank3,
				R.id.tvRank4,
				R.id.tvRank5,
				R.id.tvRank6,
				R.id.tvRank7,
				R.id.tvRank8,
				R.id.tvRank9,
				R.id.tvRank10,
		};

		final TextView[] tvTop10 = new TextView[10];
		int tvTop10Index = 0;
		for (final int id : tvId) {
			tvTop10[tvTop10Index++] = (TextView) GalaxIR.getInstance().findViewById(id);
		}

		if (tvDefeat != null) {
			final GalaxIR g = GalaxIR.getInstance();
			g.getModel().setPlayerVictory(datas[3]);
			g.getModel().setPlayerDefeat(datas[4]);
			final int victoryCount = g.getModel().getPlayerVictory(MultiplayerManager.RANKING_INDEX);
			final int defeatCount = g.getModel().getPlayerDefeat(MultiplayerManager.RANKING_INDEX);
			// For example, 3 victories and 1 defeat give 0.75 and then "75.00". With 0 games the
			// division gives NaN, so percent is forced to 0 before it is scaled.
			double percent = (double) victoryCount / (victoryCount + defeatCount);
			if (victoryCount + defeatCount == 0) {
				percent = 0;
			}
			percent *= 100;
			final DecimalFormat df = new DecimalFormat("#######0.00");

			tvLogin.setText(mLogin);

			g.getModel().setTotalOnlinePlayerRegistered(new Integer(datas[2]));
			// A player with no games is ranked last, for example "120/120" when 120 players are
			// registered.
			int rank = g.getModel().getPlayerRank(MultiplayerManager.RANKING_INDEX);
			if (victoryCount == 0 && defeatCount == 0) {
				rank = g.getModel().getTotalOnlinePlayerRegistered();
			}
			final String percentVictory = df.format(percent);
			tvRank.setText(g.getString(R.string.multi_tab_general_rank) + " " + rank + "/" + datas[2]);
			tvVictory.setText(g.getString(R.string.multi_tab_general_victory) + " " + g.getModel().getPlayerVictory(MultiplayerManager.RANKING_INDEX) + " (" + percentVictory + "%)");
			tvDefeat.setText(g.getString(R.string.multi_tab_general_defeat) + " " + g.getModel().getPlayerDefeat(MultiplayerManager.RANKING_INDEX));
			tvRatio.setText(g.getString(R.string.multi_tab_general_score) + " " + (int) (MultiplayerManager.computeScore(victoryCount, defeatCount) * 100));

			// Each ranking index owns 30 fields, ten entries of login, victories and defeats,
			// starting at field 5. For example, index 0 reads fields 5 to 34. The victories and
			// defeats are colon-separated lists that are indexed again by RANKING_INDEX.
			int dataIndex = MultiplayerManager.RANKING_INDEX * 30 + 5;

			// Fill the top 10 ranking tabs.
			for (final TextView tv : tvTop10) {
				String login = datas[dataIndex++];

				final String[] victories = datas[dataIndex++].split(":");
				final String[] defeats = datas[dataIndex++].split(":");
				final int v2 = new Integer(victories[MultiplayerManager.RANKING_INDEX]);
				final int d2 = new Integer(defeats[MultiplayerManager.RANKING_INDEX]);

				final int score = (int) (MultiplayerManager.computeScore(v2, d2) * 100);
				// An entry whose score works out to 0 is shown as "empty" instead of a login.
				if (score == 0) {
					login = "empty";
				}

				tv.setText(login);
				final String finalLogin = login;
				// The listener captures the login and score of this entry, so tapping it shows
				// them in a toast.
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						GalaxIR.displayToastFromNoUIThread("[" + finalLogin + "] score: " + score);
					}
				});

				if (dataIndex == MultiplayerManager.RANKING_INDEX * 30 + 15) {
					break;
				}
			}

			// Only the first load removes the progress bar and reveals the tab; a refresh skips
			// this step.
			if (!refresh) {
				final LinearLayout ll = (LinearLayout) GalaxIR.getInstance().findViewById(R.id.LinearLayout07);
				if (ll != null) {
					if (ll.getChildAt(0) instanceof ProgressBar)
						ll.removeViewAt(0);
					ll.setGravity(Gravity.NO_GRAVITY);
					for (int j = 0; j < ll.getChildCount(); j++) {
						ll.getChildAt(j).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Ignored during a game. A cancel from the player who invited us closes the invite dialog and
	 * drops that player's pending entry. Any other cancel is taken as the player we invited
	 * backing out, so our waiting dialog is closed. Both invite logins are then cleared and the
	 * invite bars are hidden.
	 */
	private void proceedInviteCancel(final String[] datas) {
		if (!GalaxIR.getInstance().getModel().getState().equals(State.IN_GAME)) {
			String msg;

			if (datas[1].equals(PLAYER_INVITE_FROM)) {
				msg = GalaxIR.getInstance().getText(R.string.multi_invite_owner_cancel).toString();
				GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_INVITE_FROM);
				mPlayerInviteInitiator.remove(datas[1]);
			} else {
				msg = GalaxIR.getInstance().getText(R.string.multi_invite_cancel).toString();
				GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
			}

			PLAYER_INVITE_FROM = PLAYER_INVITE_TO = "";
			GalaxIR.displayToastFromNoUIThread(datas[1] + " " + msg);

			final LinearLayout llInvite = (LinearLayout) GalaxIR.getInstance().findViewById(R.id.llInvite);
			final LinearLayout llBarSouthInvite = (LinearLayout) GalaxIR.getInstance().findViewById(R.id.llBarSouthInvite);
			if (llInvite != null && llBarSouthInvite != null) {
				llInvite.setVisibility(View.GONE);
				llBarSouthInvite.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The waiting dialogs close even during a game. Fields 1 to 6 hold the opponent, the
	 * opponent's screen width and height, then rank, victory and defeat. The board uses the
	 * smaller size on each axis; for example, 800x480 remote and 854x480 local give 800x480.
	 */
	private void proceedInviteAccepted(final String[] datas) {
		GalaxIR.getInstance().prepareOrientationToGame();

		GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
		GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_TOURNAMENT);

		if (!GalaxIR.getInstance().getModel().getState().equals(State.IN_GAME)) {
			final String loginOpponent = datas[1];
			PLAYER_INVITE_TO = loginOpponent;
			final int screenX = new Integer(datas[2]);
			final int screenY = new Integer(datas[3]);
			GalaxIR.getInstance().getModel().setRemotePlayerRank(datas[4]);
			GalaxIR.getInstance().getModel().setRemotePlayerVictory(datas[5]);
			GalaxIR.getInstance().getModel().setRemotePlayerDefeat(datas[6]);

			final int minX = screenX < GalaxIR.getInstance().getModel().getScreenWidth() ? screenX : GalaxIR.getInstance().getModel().getScreenWidth();
			final int minY = screenY < GalaxIR.getInstance().getModel().getScreenHeight() ? screenY : GalaxIR.getInstance().getModel().getScreenHeight();

			GalaxIR.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MultiplayerManager.REMOTE_PLAYER_SCREEN_SIZE[0] = minX;
					MultiplayerManager.REMOTE_PLAYER_SCREEN_SIZE[1] = minY;
					Game.startRemoteGame(loginOpponent, minX, minY);
				}
			});
		}
	}

	/**
	 * Acts only when the invite bars exist and no game is running. The inviter is recorded, and
	 * the accept and refuse buttons are rebound for this invitation.
	 */
	private void proceedInviteFrom(final String[] datas) {
		GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
		final LinearLayout llInvite = (LinearLayout) GalaxIR.getInstance().findViewById(R.id.llInvite);
		final LinearLayout llBarSouthInvite = (LinearLayout) GalaxIR.getInstance().findViewById(R.id.llBarSouthInvite);
		if (llInvite != null && llBarSouthInvite != null) {
			if (!GalaxIR.getInstance().getModel().getState().equals(State.IN_GAME)) {
				final String login = datas[1];
				PLAYER_INVITE_FROM = login;
				mPlayerInviteInitiator.put(login, new Object());

				llInvite.setVisibility(View.VISIBLE);
				llBarSouthInvite.setVisibility(View.VISIBLE);

				final TextView tvInvite = (TextView) GalaxIR.getInstance().findViewById(R.id.tvInvite);
				if (tvInvite != null) {
					tvInvite.setText(login + " " + GalaxIR.getInstance().getString(R.string.multi_invite_notif));
				} else {
					GalaxIR.displayToastFromNoUIThread("Fatal error ! Impossible to display invite.");
					GalaxIR.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Game.startMainMenu(GalaxIR.getInstance(), false);
						}
					});

					return;
				}

				final ImageButton ibAccept = (ImageButton) GalaxIR.getInstance().findViewById(R.id.ibAccept);
				final ImageButton ibRefuse = (ImageButton) GalaxIR.getInstance().findViewById(R.id.ibRefuse);

				// Accepting sends code 14 with our login, screen size, rank, victory and defeat.
				// After relay, the inviter's proceedInviteAccepted reads these as fields 1 to 6.
				// The target is PLAYER_INVITE_FROM as it stands at click time.
				ibAccept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						GalaxIR.getInstance().prepareOrientationToGame();
						final GameModel model = GalaxIR.getInstance().getModel();
						final String screenResolution = model.getScreenWidth() + ";" + model.getScreenHeight();
						final String v = model.getPlayerVictory();
						final String d = model.getPlayerDefeat();
						final String rank = model.getPlayerRank();

						final String fullMessage = "5;" + PLAYER_INVITE_FROM + ";14;"
								+ model.getPlayerLogin() + ";" + screenResolution
								+ ";" + rank + ";" + v + ";" + d + ";";

						TCPClient.sendMessage(fullMessage);

						GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_PLAYER_SYNCHRO);
						// Removing the dialog first means the display call starts from a closed
						// dialog.
						GalaxIR.displayDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_PLAYER_SYNCHRO);
						mPlayerInviteInitiator.remove(login);
						llInvite.setVisibility(View.GONE);
						llBarSouthInvite.setVisibility(View.GONE);
					}
				});

				// Refusing sends code 13 with our login, which the inviter's proceedInviteCancel
				// reads as field 1.
				ibRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						TCPClient.sendMessage("5;" + PLAYER_INVITE_FROM + ";13;" + mLogin + ";");

						mPlayerInviteInitiator.remove(login);
						llInvite.setVisibility(View.GONE);
						llBarSouthInvite.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Code 11: the invited player is offline, so the waiting dialog closes, and the notice is
	 * shown only outside a game.
	 */
	private void proceedInvitePlayerNotConnected() {
		GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
		if (!GalaxIR.getInstance().getModel().getState().equals(State.IN_GAME)) {
			GalaxIR.displayToastFromNoUIThread(R.string.multi_invite_player_not_connected);
		}
	}
}
