/*
 * Runs the multiplayer login off the UI thread. It stores a new MultiplayerManager in Game.mMulti,
 * checks the login, shows the connection progress dialog, connects and authenticates, in that
 * order. Any exception removes the progress dialog, shows a toast and re-enables the button
 * through the UI thread.
 */
package com.soltara.galaxirstar.game;

import android.widget.Button;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;

class LoginTask implements Runnable {

	private final String login;
	
	private final String pass;
	
	private final GalaxIR activity;
	
	private final Button btn;
	
	LoginTask(GalaxIR galaxIr, final String login, final String pass, final Button btn) {
		this.activity = galaxIr;
		this.login = login;
		this.pass = pass;
		this.btn = btn;
	}

	@Override
	public void run() {
		try {
			Game.mMulti = new MultiplayerManager(activity);
			Game.mMulti.checkLogin(login);
			GalaxIR.displayDialogFromNoUIThread(GalaxIR.DIALOG_PROGRESS_CONNECT);
			Game.mMulti.connect();
			Game.mMulti.authentication(login, pass);	
		} catch (IllegalStateException e) {
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_PROGRESS_CONNECT);
			GalaxIR.displayToastFromNoUIThread(e.getMessage());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btn.setEnabled(true);
				}
			});
		} catch(Exception e) {
			GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_PROGRESS_CONNECT);
			GalaxIR.displayToastFromNoUIThread(activity.getText(R.string.account_err_connexion).toString());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btn.setEnabled(true);
				}
			});
		}
	}
}
