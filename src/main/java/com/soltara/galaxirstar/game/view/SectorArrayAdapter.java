/*
 * Adapts sector names for a spinner: the closed spinner shows the name in spinner_row, and each
 * drop-down row in sector_row shows six star slots, a lock and a completion percentage. The
 * drop-down takes the row position as the sector index, both for the model's status arrays and for
 * its open check.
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

public class SectorArrayAdapter extends ArrayAdapter<String> {

	public SectorArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.spinner_row, null);
		}
		String val = getItem(position);
		TextView tv = (TextView)view.findViewById(R.id.spinnerTarget);
		tv.setText(val);
		tv.setTextColor(GalaxIR.getInstance().getResources().getColor(R.color.title));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.sector_row, null);
		}
		
		String val = getItem(position);
		TextView tvLabel = ((TextView)view.findViewById(R.id.tvSectorLabel));
		
		// The two ID arrays pair by index: slot i uses ivSector(i+1) and tvSector(i+1) and reads
		// values[i].
		int idIv[] = {
			R.id.ivSector1, R.id.ivSector2, R.id.ivSector3, R.id.ivSector4, R.id.ivSector5, R.id.ivSector6,
		};

		int idTv[] = {
			R.id.tvSector1, R.id.tvSector2, R.id.tvSector3, R.id.tvSector4, R.id.tvSector5, R.id.tvSector6,
		};

		// The loop reads the first six entries of this array, one per slot.
		short[] values = GalaxIR.getInstance().getModel().getSectors().get(position);
		
		int i = 0;
		int totalSector = 0;
		for (int id : idIv) {
			ImageView iv = ((ImageView)view.findViewById(id));
			TextView tv = ((TextView)view.findViewById(idTv[i]));

			short statut = values[i];
			totalSector += statut;
			
			// Values outside 0 to 3 leave the slot's recycled image and text as they were but
			// still add to the total.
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
			
			i++;
		}

		ImageView ivLock = (ImageView) view.findViewById(R.id.ivLock);
		if (GalaxIR.getInstance().getModel().isSectorOpen(position)) {
			ivLock.setVisibility(View.INVISIBLE);
		} else {
			ivLock.setVisibility(View.VISIBLE);
		}
		
		// Six slots worth at most 3 each give 18 as the full total; a total of 9 gives 50%, and 17
		// gives 94.4, shown as 94% after truncation.
		double percentComplete = ((double)totalSector/18)*100;
		
		tvLabel.setText(GalaxIR.getRessourceString(R.string.sector)+ " " + val);
		tvLabel.setTextColor(GalaxIR.getInstance().getResources().getColor(R.color.title));
		TextView tvPercent = (TextView)view.findViewById(R.id.tvSectorPercent);
		tvPercent.setText((int)percentComplete + "%");
		return view;
	}

	
}
