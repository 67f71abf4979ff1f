/*
 * Turns a list of DevPost items into expandable rows. It builds a new DevPostView for each
 * position and passes itself in, so a row can ask for a refresh after it is toggled.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.soltara.galaxirstar.devcorner.DevPost;

import java.util.List;

/**
 * DevPost adapter
 */
public class DevPostAdapter extends ArrayAdapter<DevPost> {

	private final Context mContext;

	/**
	 * Constructor
	 * @param context context
	 * @param textViewResourceId resource
	 * @param objects object
	 */
	public DevPostAdapter(final Context context, final int textViewResourceId, 
			final List<DevPost> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Each call resizes the parent list to fill its container in both directions.
		parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		final DevPost post = getItem(position);
		// A new view is built on every call, so each row's expanded state must come from the post,
		// not from a reused view.
		return new DevPostView(mContext, post, this);
	}

}
