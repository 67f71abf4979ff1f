/*
 * Shows one shared help dialog; its button or a cancel resumes the game, while each display method
 * pauses the game with Game.stopGame before showing its text. init must run first, since it stores
 * the model and builds the dialog. Steps form a chain: step 2 needs step 1 done and step 3 needs
 * step 2, each setting its own flag once shown, and every display method also requires the model's
 * help setting.
 */
package com.soltara.galaxirstar.game;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.view.World;
import com.soltara.galaxirstar.utils.GalaxIRConstants;

public class HelpManager {

	private static AlertDialog mDialog;
	private static GameModel mModel;
	private static boolean mStep0 = false;
	private static boolean mStep1 = false;
	private static boolean mStep2 = false;
	private static boolean mStep3 = false;
	
	public static void init(GameModel model, World w) {
		mModel = model;
		GalaxIR g = model.getGalaxIRActivity();
		// the step-by-step help is disabled: every step counts as already shown
		mStep0 = true;
		mStep1 = true;
		mStep2 = true;
		mStep3 = true;
		mDialog = new AlertDialog.Builder(w.getContext()).create();
		mDialog.setIcon(R.drawable.help_corner);
		mDialog.setTitle(GalaxIR.getRessourceString(R.string.help_title));
		mDialog.setButton(AlertDialog.BUTTON_POSITIVE, g.getText(R.string.continu), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Game.resumeGame();
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Game.resumeGame();
			}
		});
	}
	
	public static void displayHelp() {
        if (!mStep0 && mModel.isDisplayHelpOn()) {
        	Game.stopGame();
            mDialog.setMessage(mModel.getGalaxIRActivity().getText(R.string.help0));
            mDialog.show();
        }
	}
	
	public static void displayHelp1() {
		if (!mStep1 && mModel.isDisplayHelpOn()) {
			Game.stopGame();
			mDialog.setMessage(mModel.getGalaxIRActivity().getText(R.string.help1));
			mDialog.show();
			mStep1 = true;
		}
	}
	
	public static void displayHelp2() {
		if (!mStep2 && mStep1 && mModel.isDisplayHelpOn()) {
			// The dialog work is posted to the UI thread, and the game is stopped inside that
			// runnable, so the flag and the pause take effect only when the UI thread runs it.
			mModel.getGalaxIRActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDialog.setMessage(mModel.getGalaxIRActivity().getText(R.string.help2));
					mDialog.show();	
					mStep2 = true;
					Game.stopGame();
				}
			});
		}
	}

	public static void displayHelp3() {
		if (!mStep3 && mStep2 && mModel.isDisplayHelpOn()) {
			Game.stopGame();
			mDialog.setMessage(mModel.getGalaxIRActivity().getText(R.string.help3));
			mDialog.show();	
			mStep3 = true;
		}
	}
	
	/**
	 * The corner hint has no step flag, so it appears on every call while help is on; each "%s" in
	 * the text is replaced by the name at the player's colour index in PLAYER_COLOR_NAME.
	 */
	public static void displayHelpCorner() {
		if (mModel.isDisplayHelpOn()) {
	        Game.stopGame();
	        String msg = GalaxIR.getRessourceString(R.string.help_corner);
	        msg = msg.replace("%s", GalaxIRConstants.PLAYER_COLOR_NAME[mModel.getPlayerColor()]);
	        mDialog.setMessage(msg);
	        mDialog.show();	
		}
	}
}
