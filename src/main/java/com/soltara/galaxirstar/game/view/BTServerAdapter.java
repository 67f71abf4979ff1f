/*
 * Turns a list of Bluetooth devices into rows. The list starts empty, so devices must be added
 * through the ArrayAdapter methods, and each row is a new BTServerView built from the device at
 * that position.
 */
package com.soltara.galaxirstar.game.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.soltara.galaxirstar.R;

import java.util.ArrayList;

/**
 * Bluetooth server adapter
 */
public class BTServerAdapter extends ArrayAdapter<BluetoothDevice> {

	private final Context mContext;

	/**
	 * Constructor
	 * @param context context
	 * @param textViewResourceId resource
	 */
	public BTServerAdapter(final Context context, final int textViewResourceId
			) {
		// The backing list is created here and owned by the adapter, so callers hold no reference
		// to it.
		super(context, textViewResourceId, new ArrayList<BluetoothDevice>());
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			final LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(R.layout.player_row, null);
		}
		// On every row request, the parent list is stretched to fill its container in both
		// directions.
		parent.setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final BluetoothDevice device = getItem(position);

		// A fresh view is built on each call, so the returned row never comes from the convertView
		// passed in.
		v = new BTServerView(mContext, device);

		return v;
	}

}
