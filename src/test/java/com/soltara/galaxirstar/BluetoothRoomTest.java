/*
 * Drives the Bluetooth room through Robolectric from the main menu's Bluetooth button, using the
 * helpers of BluetoothTestCase, whose setup turns the adapter on and grants the three Bluetooth
 * permissions. Tests that need Bluetooth off or permissions missing undo that setup first. The
 * system's enable request is answered by feeding a result back to GalaxIR, then idle() lets the
 * posted work run before the room is checked.
 */
package com.soltara.galaxirstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.soltara.galaxirstar.game.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class BluetoothRoomTest extends BluetoothTestCase {

	@Test
	public void bluetoothOffIsTurnedOnThenTheRoomOpens() {
		shadowOf(adapter).setEnabled(false);
		// Revoked here so the first press must ask for them.
		final String[] asked = { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_ADVERTISE };
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);

		// A new user is first asked for the permissions, grants them and presses again.
		pressBluetoothButton(LOGIN);
		final ShadowActivity.PermissionsRequest permissions = shadowOf(galaxIR).getLastRequestedPermission();
		// The request names exactly these three, in this order.
		assertArrayEquals(asked, permissions.requestedPermissions);
		assertFalse(isShowing(GalaxIR.DIALOG_WAIT_BT));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// The second press, with permissions now granted, goes on to the system's enable request.
		click(R.id.btnBluetooth);

		final ShadowActivity.IntentForResult request = shadowOf(galaxIR).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(GalaxIR.ACTIVITY_REQUEST_ENABLE_BT, request.requestCode);

		// The system turns Bluetooth on and answers OK.
		shadowOf(adapter).setEnabled(true);
		// The answer comes back with the request's own intent, as the system would return it.
		shadowOf(galaxIR).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();

		assertNotNull("Bluetooth room shown", view(R.id.btnCreateGame));
		assertEquals(galaxIR.getString(R.string.bt_enabled), latestToast());
		assertFalse("no more waiting", isShowing(GalaxIR.DIALOG_WAIT_BT));
	}

	@Test
	public void refusedBluetoothLeavesNoRoom() {
		// Permissions stay granted from setup, so the press goes straight to the enable request.
		shadowOf(adapter).setEnabled(false);

		pressBluetoothButton(LOGIN);

		final ShadowActivity.IntentForResult request = shadowOf(galaxIR).getNextStartedActivityForResult();
		shadowOf(galaxIR).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		idle();

		assertNull(view(R.id.btnCreateGame));
		assertEquals(galaxIR.getString(R.string.bt_not_enabled), latestToast());
	}

	@Test
	public void leavingTheRoomClosesTheLink() throws Exception {
		final Link link = clientJoined();

		// Back from the room returns to the main menu and closes the socket.
		back();

		assertNotNull("main menu", view(R.id.btnMulti));
		assertFalse(link.socket.isConnected());
	}

	@Test
	public void noDevicePickedGoesBackToTheRoom() {
		openRoom();
		// False backs out of the device list with no device picked.
		joinThroughDeviceList(false);

		assertNotNull("Bluetooth room shown", view(R.id.btnCreateGame));
		assertEquals(State.IN_BLUETOOTH_ROOM, state());
	}
}
