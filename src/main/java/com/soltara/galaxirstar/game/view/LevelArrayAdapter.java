/*
 * Adapts LevelListView items for a difficulty spinner: the closed spinner shows the name in
 * spinner_row, while drop-down rows use difficulty_row with a lock icon and a star mark. The
 * drop-down reads the current sector's status array from the game model and indexes it by row
 * position, so the list order must match that array. A status of 0 shows an empty star, and 1 to 3
 * show a lit star with that many bars.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;

import java.util.List;

public class LevelArrayAdapter extends ArrayAdapter<LevelListView> {

	public LevelArrayAdapter(Context context, int textViewResourceId, List<LevelListView> objects) {
		super(context, textViewResourceId, objects);
	}
	
	/**
	 * Fills one drop-down row; a null item leaves the recycled view untouched. Newlines in the
	 * name are replaced by spaces so a multi-line name is joined on one line.
	 */
	private void formatDifficultyTextForGetDropDownView(View view, int position) {
		LevelListView lvlView = getItem(position);
		
		if (lvlView != null) {
			TextView tvIem = ((TextView)view.findViewById(R.id.DifficultyText));
			tvIem.setText(lvlView.getDifficultyName().replace("\n"," "));
			tvIem.setPadding(5, 20, 5, 20);
			ImageView ivLock = ((ImageView)view.findViewById(R.id.ivLock));

			// Disabled difficulties show the lock; enabled ones keep its space with INVISIBLE so
			// rows stay aligned.
			if (!lvlView.isEnabled()) {
				ivLock.setVisibility(View.VISIBLE);
			} else {
				ivLock.setVisibility(View.INVISIBLE);	
			}

			ImageView iv = ((ImageView)view.findViewById(R.id.ivSector1));
			TextView tv = ((TextView)view.findViewById(R.id.tvSector1));
			
			int sector = GalaxIR.getInstance().getModel().getSector();
			// The row position doubles as the index into the current sector's status array.
			int statut = GalaxIR.getInstance().getModel().getSectors().get(sector)[position];
			
			// Values outside 0 to 3 match no case, so the image and text already in the recycled
			// row stay as they were.
			switch (statut) {
			case (0) :
				iv.setImageResource(R.drawable.star_off);
				tv.setText("");
				break;
			case (1) :
				iv.setImageResource(R.drawable.star);
				tv.setText("|");
				break;
			case (2) :
				iv.setImageResource(R.drawable.star);
				tv.setText("||");
				break;
			case (3) :
				iv.setImageResource(R.drawable.star);
				tv.setText("|||");
				break;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.spinner_row, null);
		}
		LevelListView val = getItem(position);
		TextView tv = (TextView)view.findViewById(R.id.spinnerTarget);
		tv.setText(val.getDifficultyName());
		tv.setTextColor(GalaxIR.getInstance().getResources().getColor(R.color.title));
		// Size is only set for position 5 and for two names matched by their exact text; every
		// other row keeps the layout's size.
		if (position == 5)
			tv.setTextSize(10);
		if (val.getDifficultyName().equals("moins facile") || val.getDifficultyName().equals("très difficile"))
			tv.setTextSize(12);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.difficulty_row, null);
		}

		formatDifficultyTextForGetDropDownView(view, position);
		return view;
	}
}
