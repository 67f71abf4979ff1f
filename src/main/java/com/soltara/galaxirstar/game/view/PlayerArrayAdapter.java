/*
 * Backs the player list with Account items, building a new PlayerListView for every row instead of
 * reusing convertView. Expansion state is kept on each Account rather than on the views, and
 * collapseAll clears it for every item so a row can then mark just itself expanded before
 * refreshing.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.multiplayer.Account;

import java.util.List;

public class PlayerArrayAdapter extends ArrayAdapter<Account> {

	private final Context mContext;
	private Account selectedAcc;
	
	public PlayerArrayAdapter(Context context, int textViewResourceId, List<Account> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}
	
	public Account getSelectedAccount() {
		return selectedAcc;
	}
	
	public void collapseAll() {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setExpended(false);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.player_row, null);
		}
		
		// Each call resets the parent's layout params to fill its container in both directions.
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		final Account ac = getItem(position);
		// The inflated or recycled view is discarded; the new view reads the Account's expansion
		// flag to choose its initial state.
		view = new PlayerListView(mContext, ac, this);
		return view;
	}
	
	
}
