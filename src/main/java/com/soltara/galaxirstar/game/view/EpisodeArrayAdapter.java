/*
 * Renders one list row per campaign Episode, inflating chapter_row only when no recycled view is
 * supplied and then refilling every field on each call. The selection strip is shown only on the
 * row whose position equals the game model's current episode value, so list order must line up
 * with that value. The status line is coloured HTML: open, in progress for an open episode whose
 * limit is 114, or closed.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.campaign.Episode;

import java.util.List;

public class EpisodeArrayAdapter extends ArrayAdapter<Episode> {

	public EpisodeArrayAdapter(Context context, int textViewResourceId, List<Episode> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Episode episode = getItem(position);
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.chapter_row, null);
		}
		
		LinearLayout llSelect = (LinearLayout)view.findViewById(R.id.llSelect);
		// Compares the list position, not the episode's own ID, with the model's episode value, so
		// the highlight follows row order.
		if (GalaxIR.getGameModel().getEpisode() == position) {
			llSelect.setVisibility(View.VISIBLE);
		} else {
			llSelect.setVisibility(View.INVISIBLE);
		}
		
		TextView tvChptTitle = (TextView)view.findViewById(R.id.tvChapterTitle);
		tvChptTitle.setText(episode.getTitle());
		
		TextView tvChptId = (TextView)view.findViewById(R.id.tvChapterId);
		tvChptId.setText("Episode " + episode.getEpisodeID() + " - Season " + episode.getSeasonID());
		
		TextView tvChptStatus = (TextView)view.findViewById(R.id.tvChapterStatus);
		
		String opened = GalaxIR.getRessourceString(R.string.cpg_open);
		String closed = GalaxIR.getRessourceString(R.string.cpg_closed);
		String inProgress = GalaxIR.getRessourceString(R.string.cpg_in_progress);
		
		// Closed episodes never reach the limit check; for open ones the in-progress text
		// overwrites the open text set just before it.
		if (episode.isOpen()) {
			tvChptStatus.setText(Html.fromHtml("Status: <font color='#40e000'>"+opened+"</font>"));
			if (episode.getLimit() == 114) {
				tvChptStatus.setText(Html.fromHtml("Status: <font color='#FF9900'>"+inProgress+"</font>"));
			}
		} else {
			tvChptStatus.setText(Html.fromHtml("Status: <font color='#ff0000'>"+closed+"</font>"));
		}

		return view;
	}

}
