package com.soltara.galaxirstar.multiplayer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.BTServerAdapter;
import com.soltara.galaxirstar.game.view.DeviceListActivity;
import com.soltara.galaxirstar.player.RemotePlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Bluetooth game between two phones: the room screen, the link and the messages.
 *
 * The host creates the game and listens for one player, the client joins it from the device
 * list. Messages are text lines in UTF-8, one message per line, and the codes are the ones of the
 * online game: {37};{login} is sent by both sides when the link opens, then the match uses 38, 39,
 * 40 and the codes UDPServer.sendMessage hands over (18, 19, 20, 22, 23, 41).
 *
 * Received messages are handled on the UI thread.
 */
public class BluetoothManager
{
	private static final String NAME = "GalaxIRStar";
	private static final UUID MY_UUID = UUID.fromString("32cd8e68-6102-407c-933b-0a9bdcac6959");

	// Index in R.array.bt_status
	private static final int STATE_NONE = 0;
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private static final int REQUEST_BT_PERMISSIONS = 4;
	private static final int SYNCHRO_PERIOD = 2000;

	private static int mState = STATE_NONE;
	private static boolean mIsHost = false;

	// Host: the socket of the game being created, until a player joins.
	private static BluetoothServerSocket mServerSocket;
	private static AcceptThread mAcceptThread;
	private static ConnectThread mConnectThread;
	private static volatile ConnectedThread mConnectedThread;

	private static RemotePlayer mRemotePlayerListener;
	private static Timer mTimerSynchro;

	/**
	 * Called by the Bluetooth button of the account screen, dialog 9 being shown. With Bluetooth
	 * off, the system is asked to turn it on and GalaxIR.onActivityResult opens the room.
	 */
	public static void startBluetooth() {
		final GalaxIR galaxIR = GalaxIR.getInstance();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter == null) {
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_BT);
			GalaxIR.displayToastFromNoUIThread(R.string.bt_impossible_to_start);
			return;
		}

		// Android 12 and later: the permissions are asked, and the button is pressed again once
		// they are granted.
		if (!checkPermissions(galaxIR)) {
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_BT);
			return;
		}

		if (!adapter.isEnabled()) {
			galaxIR.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					GalaxIR.ACTIVITY_REQUEST_ENABLE_BT);
		} else {
			Game.startBTRoom(galaxIR);
		}
	}

	/**
	 * Wires the room that Game has just set as content view. A new room (restart false) closes any
	 * old link; after a match (restart true) the link is kept.
	 */
	public static void init(final GalaxIR galaxIR, final boolean restart) {
		if (!restart) {
			stopConnection();
		}

		final GameModel model = galaxIR.getModel();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		final LinearLayout ll = (LinearLayout) galaxIR.findViewById(R.id.LinearLayout08);
		final LayoutInflater inflater = LayoutInflater.from(galaxIR);
		ll.removeAllViews();
		inflater.inflate(R.layout.bluetooth_tab_general, ll);
		inflater.inflate(R.layout.bluetooth_tab_settings, ll);

		// This device
		final TextView tvBtIdValue = (TextView) galaxIR.findViewById(R.id.tvBtIdValue);
		final TextView tvBtAddressValue = (TextView) galaxIR.findViewById(R.id.tvBtAddressValue);
		tvBtIdValue.setText(adapter.getName());
		tvBtAddressValue.setText(adapter.getAddress());

		// CREATE button: host, waits for one player
		final Button btnCreateGame = (Button) galaxIR.findViewById(R.id.btnCreateGame);
		Game.addButtonEffect(btnCreateGame);
		btnCreateGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGame(galaxIR);
			}
		});

		// JOIN button: client, picks the host in the device list
		final Button btnJoinGame = (Button) galaxIR.findViewById(R.id.btnJoinGame);
		Game.addButtonEffect(btnJoinGame);
		btnJoinGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopThreads();
				mIsHost = false;
				setState(STATE_NONE);

				galaxIR.startActivityForResult(new Intent(galaxIR, DeviceListActivity.class),
						GalaxIR.REQUEST_CONNECT_DEVICE);
			}
		});

		// START button: enabled on the host when a player has joined, and by RemotePlayer when the
		// opponent comes back to the room after a match.
		final Button btnStartGame = (Button) galaxIR.findViewById(R.id.btnStartGame);
		Game.addButtonEffect(btnStartGame);
		btnStartGame.setEnabled(false);
		btnStartGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.startBTGame();
			}
		});

		// Settings of the Bluetooth room
		final CheckBox cbAllowDoubleTap = (CheckBox) galaxIR.findViewById(R.id.cbAllowDoubleTap);
		cbAllowDoubleTap.setChecked(model.isDoubleTapAllowed());
		cbAllowDoubleTap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.setDoubeTapAllowed(isChecked);
			}
		});

		final CheckBox cbBtAutoOff = (CheckBox) galaxIR.findViewById(R.id.cbBtAutoOff);
		cbBtAutoOff.setChecked(model.isAutoBtOff());
		cbBtAutoOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.setAutoBtOff(isChecked);
			}
		});
	}

	/**
	 * 0 none, 1 waiting for a player, 2 connecting, 3 connected (R.array.bt_status). The room shows
	 * it when it is on screen. A link that is gone is never shown as connected.
	 */
	public static void setState(final int state) {
		if (state == STATE_CONNECTED && mConnectedThread == null) {
			mState = STATE_NONE;
		} else {
			mState = state;
		}

		final int shown = mState;
		final GalaxIR galaxIR = GalaxIR.getInstance();
		galaxIR.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// tvBtStatus is only in the Bluetooth room (btnStartGame is also in the arcade
				// settings).
				final TextView tvBtStatus = (TextView) galaxIR.findViewById(R.id.tvBtStatus);
				if (tvBtStatus == null) {
					return;
				}
				tvBtStatus.setText(galaxIR.getString(R.string.bt_status_label) + " "
						+ galaxIR.getResources().getStringArray(R.array.bt_status)[shown]);

				if (shown != STATE_CONNECTED) {
					final Button btnStartGame = (Button) galaxIR.findViewById(R.id.btnStartGame);
					if (btnStartGame != null) {
						btnStartGame.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * Client side: the address comes from DeviceListActivity.
	 */
	public static void connect(final String address) {
		stopThreads();
		mIsHost = false;

		try {
			final BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(address).createRfcommSocketToServiceRecord(MY_UUID);
			mConnectThread = new ConnectThread(socket);
			mConnectThread.start();
			setState(STATE_CONNECTING);
		} catch (final Exception e) {
			System.err.println("BluetoothManager: connect(): " + e.getMessage());
			setState(STATE_NONE);
		}
	}

	public static void cancelDiscovery() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && hasPermission(Manifest.permission.BLUETOOTH_SCAN)) {
			adapter.cancelDiscovery();
		}
	}

	/**
	 * Closes the link and stops waiting for a player.
	 */
	public static void stopConnection() {
		stopThreads();
		mIsHost = false;
		mRemotePlayerListener = null;
		setState(STATE_NONE);
	}

	public static void disableBT() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
			adapter.disable();
		}
	}

	public static boolean isHost() {
		return mIsHost;
	}

	/**
	 * Adapter of dialog 10.
	 */
	public static BTServerAdapter getBTSrvAdapter() {
		return new BTServerAdapter(GalaxIR.getInstance(), R.layout.bluetooth_srv_row);
	}

	/**
	 * Receives the match codes (18, 19, 20, 22, 23), as UDPServer's remote player listener does.
	 */
	public static void setRemotePlayerListener(final RemotePlayer rp) {
		mRemotePlayerListener = rp;
	}

	/**
	 * Sends one message to the other phone, from any thread. Nothing is sent without a link.
	 */
	public static void instanceSend(final String message) {
		final ConnectedThread connected = mConnectedThread;
		if (connected != null) {
			connected.send(message);
		}
	}

	public static synchronized void stopBTSynchroTask() {
		if (mTimerSynchro != null) {
			mTimerSynchro.cancel();
			mTimerSynchro = null;
		}
	}

	/**
	 * The side that sent the planets sends their owners and reserves every 2 s, as
	 * MultiplayerManager.startUDPSynchroTask does online.
	 */
	private static synchronized void startBTSynchroTask(final GameModel model) {
		stopBTSynchroTask();
		mTimerSynchro = new Timer();
		mTimerSynchro.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				instanceSend("41" + ";" + model.getPlanetsSynchroData());
			}
		}, SYNCHRO_PERIOD, SYNCHRO_PERIOD);
	}

	private static void createGame(final GalaxIR galaxIR) {
		stopThreads();
		mIsHost = true;

		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		// A phone that is not paired finds the host only while it is discoverable.
		if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			final Intent discoverable = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverable.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			galaxIR.startActivity(discoverable);
		}

		try {
			mServerSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			mAcceptThread = new AcceptThread(mServerSocket);
			mAcceptThread.start();
			setState(STATE_LISTEN);
		} catch (final IOException e) {
			System.err.println("BluetoothManager: createGame(): " + e.getMessage());
			mServerSocket = null;
			GalaxIR.displayToastFromNoUIThread(R.string.bt_impossible_to_start);
			setState(STATE_NONE);
		}
	}

	private static void stopThreads() {
		stopBTSynchroTask();

		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
			mServerSocket = null;
		}
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * UI thread: the link is open, both sides send their login.
	 */
	private static void connected(final BluetoothSocket socket) {
		try {
			mConnectedThread = new ConnectedThread(socket);
		} catch (final IOException e) {
			System.err.println("BluetoothManager: connected(): " + e.getMessage());
			close(socket);
			setState(STATE_NONE);
			return;
		}
		mConnectedThread.start();

		instanceSend("37" + ";" + GalaxIR.getGameModel().getPlayerLogin());
	}

	/**
	 * UI thread: the other phone is gone. Its remote player is told as if it had quit.
	 */
	private static void connectionLost() {
		stopThreads();

		if (mRemotePlayerListener != null) {
			mRemotePlayerListener.onUDPReceive("20;");
		}

		setState(STATE_NONE);
	}

	/**
	 * UI thread: one message from the other phone.
	 */
	private static void onReceive(final String message) {
		final String[] datas = message.split(";");

		if (datas.length == 0) {
			System.err.println("BluetoothManager: onReceive(): invalid data length = 0");
			return;
		}

		int code = -1;
		try {
			code = Integer.parseInt(datas[0]);
		} catch (final NumberFormatException e) {
			System.err.println("BluetoothManager: onReceive(): impossible to get code: " + message);
			return;
		}

		final GalaxIR galaxIR = GalaxIR.getInstance();
		final GameModel model = galaxIR.getModel();

		switch (code) {
		// OPPONENT LOGIN, sent by both sides when the link opens
		// Received : {37};{login}
		case 37:
			if (datas.length < 2) {
				System.err.println("BluetoothManager: onReceive(): invalid data length: " + message);
				break;
			}
			model.setRemotePlayerLogin(datas[1]);
			setState(STATE_CONNECTED);

			if (mIsHost) {
				GalaxIR.displayToastFromNoUIThread(
						galaxIR.getString(R.string.bt_player_incoming).replace("%s", datas[1]));

				if (galaxIR.findViewById(R.id.tvBtStatus) != null) {
					galaxIR.findViewById(R.id.btnStartGame).setEnabled(true);
				}
			}
			break;

		// START GAME, sent by Game.startBTGame()
		// Received : {38};{screenInfo};{version};{planets}
		case 38:
			final String[] start = message.split(";", 4);
			if (start.length < 4) {
				System.err.println("BluetoothManager: onReceive(): invalid data length: " + message);
				break;
			}
			if (!start[2].equals(Game.VERSION)) {
				GalaxIR.displayToastFromNoUIThread(
						galaxIR.getString(R.string.bt_invalid_version).replace("%s", start[2]));
				break;
			}
			model.setRemotePlayerScreenInfo(start[1]);
			Game.startBTGame(start[3]);
			break;

		// OPPONENT LOADED THE PLANETS, sent by Game.startBTGame(planets)
		// Received : {39}
		case 39:
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_PLAYER_SYNCHRO);
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_ONLINE_GAME);
			GalaxIR.displayDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_ONLINE_GAME);

			startBTSynchroTask(model);
			break;

		// RE-MATCH asked by the opponent; the host starts once both sides asked
		// Received : {40}
		case 40:
			MultiplayerManager.RESTART_REMOTE_OK = true;

			if (MultiplayerManager.RESTART_REMOTE_READY) {
				if (mIsHost) {
					Game.startBTGame();
				}
			} else {
				GalaxIR.displayToastFromNoUIThread(model.getRemotePlayerLogin() + " "
						+ galaxIR.getString(R.string.multi_player_restart));
			}
			break;

		// PLANETS SYNCHRONISATION
		// Received : {41};{owner};{reserve};...
		case 41:
			if (!model.isInState(State.IN_GAME_OVER)) {
				model.synchronizePlanet(datas);
			}
			break;

		// Match codes: 18 attack, 19 planet taken, 20 quit, 22 and 23 end
		default:
			if (mRemotePlayerListener != null) {
				mRemotePlayerListener.onUDPReceive(message);
			}
			break;
		}
	}

	/**
	 * Android 12 and later need the Bluetooth permissions at run time. The missing ones are
	 * asked.
	 */
	private static boolean checkPermissions(final GalaxIR galaxIR) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return true;
		}

		final ArrayList<String> missing = new ArrayList<String>();
		for (final String permission : new String[] {
				Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_ADVERTISE }) {
			if (!hasPermission(permission)) {
				missing.add(permission);
			}
		}

		if (!missing.isEmpty()) {
			galaxIR.requestPermissions(missing.toArray(new String[missing.size()]),
					REQUEST_BT_PERMISSIONS);
			return false;
		}
		return true;
	}

	private static boolean hasPermission(final String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| GalaxIR.getInstance().checkSelfPermission(permission)
					== PackageManager.PERMISSION_GRANTED;
	}

	private static void close(final BluetoothSocket socket) {
		try {
			socket.close();
		} catch (final IOException e) {
			System.err.println("BluetoothManager: close(): " + e.getMessage());
		}
	}

	private static void runOnUiThread(final Runnable r) {
		GalaxIR.getInstance().runOnUiThread(r);
	}

	/**
	 * Host: waits for one player, then stops listening.
	 */
	private static class AcceptThread extends Thread
	{
		private final BluetoothServerSocket mSocket;

		AcceptThread(final BluetoothServerSocket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			BluetoothSocket socket = null;
			try {
				socket = mSocket.accept();
			} catch (final IOException e) {
				System.err.println("BluetoothManager: accept(): " + e.getMessage());
			}

			try {
				mSocket.close();
			} catch (final IOException e) {
				System.err.println("BluetoothManager: accept(): " + e.getMessage());
			}

			final BluetoothSocket accepted = socket;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A thread that has been cancelled hands nothing over.
					if (mAcceptThread != AcceptThread.this) {
						if (accepted != null) {
							close(accepted);
						}
						return;
					}
					mAcceptThread = null;
					mServerSocket = null;

					if (accepted != null) {
						connected(accepted);
					} else {
						setState(STATE_NONE);
					}
				}
			});
		}

		void cancel() {
			try {
				mSocket.close();
			} catch (final IOException e) {
				System.err.println("BluetoothManager: cancel(): " + e.getMessage());
			}
			interrupt();
		}
	}

	/**
	 * Client: opens the link to the host.
	 */
	private static class ConnectThread extends Thread
	{
		private final BluetoothSocket mSocket;

		ConnectThread(final BluetoothSocket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			// Discovery slows the connection down.
			cancelDiscovery();

			boolean ok = true;
			try {
				mSocket.connect();
			} catch (final IOException e) {
				System.err.println("BluetoothManager: connect(): " + e.getMessage());
				close(mSocket);
				ok = false;
			}

			final boolean opened = ok;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mConnectThread != ConnectThread.this) {
						close(mSocket);
						return;
					}
					mConnectThread = null;

					if (opened) {
						connected(mSocket);
					} else {
						setState(STATE_NONE);
					}
				}
			});
		}

		void cancel() {
			close(mSocket);
			interrupt();
		}
	}

	/**
	 * The open link: this thread reads one message per line, a single sender thread writes them
	 * in order.
	 */
	private static class ConnectedThread extends Thread
	{
		private final BluetoothSocket mSocket;
		private final InputStream mIn;
		private final OutputStream mOut;
		private final ExecutorService mSender = Executors.newSingleThreadExecutor();
		private volatile boolean mCanceled = false;

		ConnectedThread(final BluetoothSocket socket) throws IOException {
			mSocket = socket;
			mIn = socket.getInputStream();
			mOut = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				final BufferedReader reader = new BufferedReader(new InputStreamReader(mIn, "utf-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					final String message = line;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mConnectedThread == ConnectedThread.this) {
								onReceive(message);
							}
						}
					});
				}
			} catch (final IOException e) {
				System.err.println("BluetoothManager: read: " + e.getMessage());
			}

			if (!mCanceled) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mConnectedThread == ConnectedThread.this) {
							connectionLost();
						}
					}
				});
			}
		}

		void send(final String message) {
			try {
				mSender.execute(new Runnable() {
					@Override
					public void run() {
						try {
							mOut.write((message + "\n").getBytes("utf-8"));
							mOut.flush();
						} catch (final IOException e) {
							System.err.println("BluetoothManager: send: " + e.getMessage());
						}
					}
				});
			} catch (final RejectedExecutionException e) {
				System.err.println("BluetoothManager: send after close: " + message);
			}
		}

		void cancel() {
			mCanceled = true;
			mSender.shutdown();
			close(mSocket);
			interrupt();
		}
	}
}
