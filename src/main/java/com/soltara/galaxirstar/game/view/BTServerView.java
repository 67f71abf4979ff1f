/*
 * Shows one Bluetooth device as a horizontal layout holding a single black text line with the
 * device name, a space, then its address.
 */
package com.soltara.galaxirstar.game.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bluetooth server view
 */
public class BTServerView extends LinearLayout {

	private final BluetoothDevice mDevice;
	private final TextView mTvDevice;

	/**
	 * Constructor
	 * @param context context
	 * @param device device
	 */
	public BTServerView(final Context context, final BluetoothDevice device) {
		super(context);
		this.mDevice = device;
		this.mTvDevice = new TextView(context);
		// The one-argument setTextSize takes scaled pixels, so 30 grows with the user's font
		// scale.
		mTvDevice.setTextSize(30f);
		mTvDevice.setTextColor(0xFF000000);
		mTvDevice.setText(mDevice.getName() + " " + mDevice.getAddress());

		this.addView(mTvDevice);
	}

}
