package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.soltara.galaxirstar.game.view.DeviceListActivity;

import com.soltara.galaxirstar.multiplayer.BluetoothManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.player.HumanPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * The Bluetooth room as a user reaches it, and the other phone played through the socket's
 * streams: what GalaxIR sends is read from the output sink, what the other phone says is fed into
 * the input.
 */
public abstract class BluetoothTestCase extends GalaxIRTestCase {

	protected static final String LOGIN = "Alice";
	protected static final String OTHER_LOGIN = "Bob";
	protected static final String OTHER_ADDRESS = "00:11:22:33:44:55";

	protected BluetoothAdapter adapter;

	@Before
	public void bluetoothOn() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The user grants what Android 12 and later ask for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_ADVERTISE);
	}

	@After
	public void closeLink() {
		BluetoothManager.stopConnection();
		idle();
		// Static state a match leaves behind, which nothing in the program clears.
		HumanPlayer.getInstance().setInRemoteGame(false);
		MultiplayerManager.RESTART_REMOTE_OK = false;
		MultiplayerManager.RESTART_REMOTE_READY = false;
		MultiplayerManager.RESTART_REMOTE_CANCEL = false;
	}

	/** Main menu → Multiplayer → login → Bluetooth button. */
	protected void pressBluetoothButton(final String login) {
		click(R.id.btnMulti);
		// A game that could be resumed makes the menu warn first: the user goes on.
		final AlertDialog warning = latestAlertDialog();
		if (warning != null && warning.isShowing()) {
			press(warning, AlertDialog.BUTTON_POSITIVE);
		}
		final EditText etLogin = view(R.id.etLogin);
		assertNotNull("auth screen shown", etLogin);
		etLogin.setText(login);
		click(R.id.btnBluetooth);
	}

	protected void openRoom() {
		pressBluetoothButton(LOGIN);
		assertNotNull("Bluetooth room shown", view(R.id.btnCreateGame));
	}

	protected BluetoothDevice otherPhone() {
		return adapter.getRemoteDevice(OTHER_ADDRESS);
	}

	/** Host: Create, then the other phone connects to the game being created. */
	protected Link createAndLetJoin() throws Exception {
		click(R.id.btnCreateGame);
		final Field field = BluetoothManager.class.getDeclaredField("mServerSocket");
		field.setAccessible(true);
		final BluetoothServerSocket server = (BluetoothServerSocket) field.get(null);
		assertNotNull("listening for a player", server);
		final ShadowBluetoothServerSocket shadowServer = shadowOf(server);
		final BluetoothSocket socket = shadowServer.deviceConnected(otherPhone());
		final Link link = new Link(socket);
		link.expect("37;" + LOGIN);
		return link;
	}

	/**
	 * Client: Join opens the device list over GalaxIR (which Android stops meanwhile); the user
	 * picks the other phone among the paired devices, or goes back without one.
	 */
	protected void joinThroughDeviceList(final boolean pick) {
		final BluetoothDevice phone = otherPhone();
		shadowOf(phone).setName(OTHER_LOGIN + "Phone");
		shadowOf(adapter).setBondedDevices(Collections.singleton(phone));

		click(R.id.btnJoinGame);
		final ShadowActivity.IntentForResult request = shadowOf(galaxIR).getNextStartedActivityForResult();
		assertEquals(GalaxIR.REQUEST_CONNECT_DEVICE, request.requestCode);
		controller.pause().stop();

		final ActivityController<DeviceListActivity> list =
				Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup();
		if (pick) {
			final ListView paired = list.get().findViewById(R.id.paired_devices);
			assertEquals(OTHER_LOGIN + "Phone\n" + OTHER_ADDRESS, paired.getItemAtPosition(0));
			shadowOf(paired).performItemClick(0);
		} else {
			list.get().onBackPressed();
		}
		assertTrue(list.get().isFinishing());
		final int resultCode = shadowOf(list.get()).getResultCode();
		final Intent data = shadowOf(list.get()).getResultIntent();
		list.pause().stop().destroy();

		controller.restart();
		shadowOf(galaxIR).receiveResult(request.intent, resultCode, data);
		controller.resume();
		idle();
	}

	/**
	 * Client: room, Join, the other phone picked in the device list, logins exchanged; the room
	 * shows the link connected.
	 */
	protected Link clientJoined() throws Exception {
		openRoom();
		joinThroughDeviceList(true);
		// The socket GalaxIR's client side opens towards the other phone.
		final Link link = new Link(otherPhone().createRfcommSocketToServiceRecord(UUID.randomUUID()));
		link.expect("37;" + LOGIN);
		link.send("37;" + OTHER_LOGIN);
		final String connected = galaxIR.getResources().getStringArray(R.array.bt_status)[3];
		waitFor("connected to " + OTHER_LOGIN, () -> OTHER_LOGIN.equals(model().getRemotePlayerLogin())
				&& text(R.id.tvBtStatus).endsWith(connected));
		return link;
	}

	/** Whether GalaxIR shows the dialog of that id (GalaxIR.showDialog). */
	protected boolean isShowing(final int id) {
		final Dialog d = shadowOf(galaxIR).getDialogById(id);
		return d != null && d.isShowing();
	}

	/** The other phone, at the far end of the socket. */
	protected class Link {

		final BluetoothSocket socket;
		private final PipedInputStream sink;
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

		Link(final BluetoothSocket socket) {
			this.socket = socket;
			this.sink = shadowOf(socket).getOutputStreamSink();
		}

		void send(final String message) throws IOException {
			shadowOf(socket).getInputStreamFeeder().write((message + "\n").getBytes(StandardCharsets.UTF_8));
			shadowOf(socket).getInputStreamFeeder().flush();
		}

		/** Next line GalaxIR sent, or null if none comes within 3 s. */
		String readLine() throws Exception {
			return readLine(3000);
		}

		String readLine(final int millis) throws Exception {
			for (int i = 0; i < millis / 10; i++) {
				idle();
				while (sink.available() > 0) {
					final int b = sink.read();
					if (b == '\n') {
						final String line = new String(pending.toByteArray(), StandardCharsets.UTF_8);
						pending.reset();
						return line;
					}
					pending.write(b);
				}
				Thread.sleep(10);
			}
			return null;
		}

		/** Skips lines until one that starts with the prefix, and returns it. */
		String expect(final String prefix) throws Exception {
			String line;
			while ((line = readLine()) != null) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			fail("GalaxIR did not send " + prefix);
			return null;
		}
	}
}
