/*
 * Shows a Bluetooth device picker that returns the chosen device's address to its caller. onCreate
 * fills a fixed list from the bonded devices and registers a receiver. The Scan button runs
 * doDiscovery, which first asks for BLUETOOTH_SCAN if it is missing, then starts discovery. The
 * receiver adds each new device to a second list and restores the screen when discovery ends. A
 * tap on a row in either list takes the address from the row's tail, stops discovery and finishes.
 * onDestroy unregisters the receiver that onCreate registered.
 */
package com.soltara.galaxirstar.game.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltara.galaxirstar.R;

import java.util.Set;

/**
 * Lists the paired devices and, after Scan, the devices found nearby. Picking one returns
 * RESULT_OK with its address in EXTRA_DEVICE_ADDRESS; back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity
{
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Request code checked in onRequestPermissionsResult, where a grant starts the scan again.
	 */
	private static final int REQUEST_SCAN_PERMISSION = 1;

	// A row is "name\naddress": the address is its last 17 characters.
	private static final int ADDRESS_LENGTH = 17;

	private BluetoothAdapter mBtAdapter;
	/**
	 * Kept as a field because doDiscovery clears it and the receiver fills it; the paired list is
	 * filled once in onCreate.
	 */
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private TextView mTitleNewDevices;
	private Button mScanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_list);
		setTitle(R.string.select_device);

		// Back leaves with no device.
		setResult(Activity.RESULT_CANCELED);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		mTitleNewDevices = (TextView) findViewById(R.id.title_new_devices);

		mScanButton = (Button) findViewById(R.id.button_scan);
		mScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doDiscovery();
			}
		});

		final ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		final ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesArrayAdapter);
		// Both lists share one listener, so paired and found rows are parsed the same way.
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		final ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The broadcasts come from the Bluetooth process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		}
		else
		{
			registerReceiver(mReceiver, filter);
		}

		// Without BLUETOOTH_CONNECT the bonded set is not read; the null falls through to the
		// "none paired" row.
		final Set<BluetoothDevice> pairedDevices = hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
				? mBtAdapter.getBondedDevices() : null;

		if (pairedDevices != null && pairedDevices.size() > 0)
		{
			for (final BluetoothDevice device : pairedDevices)
			{
				pairedDevicesArrayAdapter.add(getRow(device));
			}
		}
		else
		{
			pairedDevicesArrayAdapter.add(getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// cancelDiscovery needs BLUETOOTH_SCAN on Android 12 and later, so it is called only once
		// that is granted.
		if (mBtAdapter != null && hasPermission(Manifest.permission.BLUETOOTH_SCAN))
		{
			mBtAdapter.cancelDiscovery();
		}

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only one permission is requested, so only the first result is checked; an empty array
		// means no answer.
		if (requestCode == REQUEST_SCAN_PERMISSION
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			doDiscovery();
		}
	}

	private void doDiscovery()
	{
		// Android 12 and later: scanning needs BLUETOOTH_SCAN, asked here if missing.
		if (!hasPermission(Manifest.permission.BLUETOOTH_SCAN))
		{
			// The request returns at once; if it is granted, onRequestPermissionsResult calls
			// doDiscovery again.
			requestPermissions(new String[] { Manifest.permission.BLUETOOTH_SCAN }, REQUEST_SCAN_PERMISSION);
			return;
		}

		setTitle(R.string.scanning);
		// Hidden while scanning; the receiver shows it again on ACTION_DISCOVERY_FINISHED.
		mScanButton.setVisibility(View.GONE);
		mTitleNewDevices.setText(R.string.scanning);
		mTitleNewDevices.setVisibility(View.VISIBLE);
		mNewDevicesArrayAdapter.clear();

		// A scan already running is cancelled, so startDiscovery begins a new one on the cleared
		// list.
		if (mBtAdapter.isDiscovering())
		{
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			final String info = (String) parent.getItemAtPosition(position);

			// The "none paired" and "none found" rows hold no address.
			if (info.length() < ADDRESS_LENGTH)
			{
				return;
			}
			// Example: "Tab\n00:11:22:33:44:55" has 21 characters; the substring from 4 gives the
			// 17-character address.
			final String address = info.substring(info.length() - ADDRESS_LENGTH);
			// Also rejects a placeholder row that is 17 characters or longer.
			if (!BluetoothAdapter.checkBluetoothAddress(address))
			{
				return;
			}

			if (hasPermission(Manifest.permission.BLUETOOTH_SCAN))
			{
				mBtAdapter.cancelDiscovery();
			}

			final Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			// Replaces the RESULT_CANCELED set in onCreate.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Paired devices are already listed.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED)
				{
					final String row = getRow(device);
					// One scan can report the same device more than once; getPosition compares
					// rows with equals, so a row already listed is not added again.
					if (mNewDevicesArrayAdapter.getPosition(row) < 0)
					{
						mNewDevicesArrayAdapter.add(row);
					}
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				setTitle(R.string.select_device);
				mTitleNewDevices.setText(R.string.title_other_devices);
				mScanButton.setVisibility(View.VISIBLE);

				if (mNewDevicesArrayAdapter.getCount() == 0)
				{
					mNewDevicesArrayAdapter.add(getText(R.string.none_found).toString());
				}
			}
		}
	};

	private static String getRow(final BluetoothDevice device)
	{
		final String name = device.getName();

		// With no name the row is the bare 17-character address, which still parses in the click
		// listener.
		return (name == null ? "" : name + "\n") + device.getAddress();
	}

	private boolean hasPermission(final String permission)
	{
		// Below Android 12 these run-time permissions do not exist, so they count as granted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
