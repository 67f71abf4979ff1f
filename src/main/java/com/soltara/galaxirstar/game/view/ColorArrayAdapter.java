/*
 * Supplies the images for a color picker list. The constructor pre-scales the available planet
 * color bitmaps into 40-pixel thumbnails for the selected item and 80-pixel ones for the
 * drop-down, and each request wraps the matching bitmap in a new ImageView.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.soltara.galaxirstar.item.SimplePlanet;

import java.util.List;

public class ColorArrayAdapter extends ArrayAdapter<Bitmap> {
	private Bitmap[] tabDrop;
	private Bitmap[] tabView;

	public ColorArrayAdapter(final Context context, final int textViewResourceId,
			final List<Bitmap> objects) {
		super(context, textViewResourceId, objects);
		final float sizeDrop = 80;
		final float sizeView = 40;
		tabDrop = new Bitmap[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			// Only the size of objects is used here. The bitmaps come from SimplePlanet's
			// available colors at the same index, so that list needs at least as many entries.
			tabDrop[i] = Bitmap.createScaledBitmap(
					SimplePlanet.getAvailableColor().get(i), (int) sizeDrop,
					(int) sizeDrop, false);
		}
		tabView = new Bitmap[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			tabView[i] = Bitmap.createScaledBitmap(
					SimplePlanet.getAvailableColor().get(i), (int) sizeView,
					(int) sizeView, false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView iv = new ImageView(parent.getContext());
		// A position beyond the pre-scaled array gets an empty ImageView instead of an exception.
		if (position < tabView.length) {
			iv.setImageBitmap(tabView[position]);
		}
		return iv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final ImageView iv = new ImageView(parent.getContext());
		if (position < tabDrop.length) {
			iv.setImageBitmap(tabDrop[position]);
		}
		return iv;
	}
}
