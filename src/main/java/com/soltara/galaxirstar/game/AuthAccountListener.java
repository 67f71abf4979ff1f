/*
 * Opens the account-authentication screen on click, asking for confirmation first when a resumable
 * game exists. Game.startAuthAccount runs either from the dialog's positive button or directly
 * when there is no game to resume.
 */
package com.soltara.galaxirstar.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;

class AuthAccountListener implements View.OnClickListener {

	private final GalaxIR activity;
	
	AuthAccountListener(GalaxIR activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AlertDialog.Builder adbexit = new AlertDialog.Builder(activity);
		adbexit.setMessage(R.string.exit_warning);
		adbexit.setPositiveButton(R.string.continu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Game.startAuthAccount(activity);
			}
		});
		adbexit.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				
			}
		});
		
		// Only a resumable game can be lost, so the warning is skipped when Game.mIsCanResume is
		// false.
		if (Game.mIsCanResume) adbexit.create().show();
		else Game.startAuthAccount(activity);
	}
}
