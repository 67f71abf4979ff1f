/*
 * Handles a tap on an episode row by making that episode current in Game.mModel and filling the
 * title and "Ep./Season" labels from its data. It then refreshes and scrolls the list, and either
 * opens the description dialog or, for a closed episode, shows a toast. The model is updated
 * before any view work, so the adapter and the later checks see the new selection.
 */
package com.soltara.galaxirstar.game;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.view.EpisodeArrayAdapter;

class EpisodeItemClickListener implements AdapterView.OnItemClickListener {

	private final EpisodeArrayAdapter adapter;
	
	private final ListView lvChapter;

	private final GalaxIR activity;
	
	EpisodeItemClickListener(EpisodeArrayAdapter adapter, ListView listView, GalaxIR activity) {
		this.adapter = adapter;
		this.lvChapter = listView;
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Game.mModel.setEpisode(pos);
		final Episode ep = Game.mModel.getEpisodeData();
		GalaxIR.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tvEpTitle = (TextView) activity.findViewById(R.id.tvEpisodeTitle);
				tvEpTitle.setText(ep.getTitle());
				TextView tvChptDetails = (TextView) activity.findViewById(R.id.tvEpisodeDetails);
				tvChptDetails.setText("Ep. "+ep.getEpisodeID()+" Season "+ep.getSeasonID());
				tvChptDetails.setVisibility(View.VISIBLE);
			}
		});
		adapter.notifyDataSetChanged();
		// Keeps two rows above the chosen one in view: episode 5 selects row 3, while episodes 0
		// and 1 leave the scroll as it is.
		if (Game.mModel.getEpisode() - 2 >= 0)
			lvChapter.setSelection(Game.mModel.getEpisode() - 2);
		
		if (ep.isOpen()) GalaxIR.displayDialogFromNoUIThread(GalaxIR.DIALOG_EPISODE_DESCRIPTION);
		else GalaxIR.displayToastFromNoUIThread(R.string.cpg_episode_closed);
	}
}
