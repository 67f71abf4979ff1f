package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;

import java.util.List;

/**
 * Spinner adapter for the plain text menus. The row layout's root is the spinnerTarget TextView,
 * shown in the title colour like the other menu spinners.
 */
public class MenuSpinnerAdapter extends ArrayAdapter<String> {

	public MenuSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTextColor(GalaxIR.getInstance().getResources().getColor(R.color.title));
		return tv;
	}
}
