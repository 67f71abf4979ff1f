/*
 * Builds one expandable player row in code: a left column with flag, login and status text, an
 * optional star, rank, victories with win percentage, defeats and score, and a right column
 * holding an invite button. Clicking the row toggles expansion, which the adapter then records on
 * the Account before redrawing the list. Clicking invite checks the player's status and sends an
 * invitation message through the shared TCPClient. expand and collapse switch the detail lines and
 * the right column, and mIsExpanded tracks which of them ran last.
 */
package com.soltara.galaxirstar.game.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.multiplayer.Account;
import com.soltara.galaxirstar.multiplayer.ChatManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.multiplayer.TCPClient;

import java.io.IOException;
import java.text.DecimalFormat;

public class PlayerListView extends LinearLayout {

	private final Button mBtnInvite;
	private final Account mAccount;
	/**
	 * Seeded from the Account in the constructor and set by expand and collapse.
	 */
	private boolean mIsExpanded;
	private final ImageView mIvStar;
	private final ImageView mIvFlag;
	private final LinearLayout llLeft;
	private final LinearLayout llRight;
	private final LinearLayout llLogin;
	private final TextView mTvDefeat;
	private final TextView mTvLogin;
	private final TextView mTvRank;
	private final TextView mTvScore;
	/**
	 * Login colour while expanded; collapse sets it back to white.
	 */
	private int mSelectedColor = Color.argb(255, 66, 148, 255);
	private final TextView mTvVictory;

	public PlayerListView(Context context, final Account ac,
			final PlayerArrayAdapter adapter) {
		super(context);

		mAccount = ac;
		setOrientation(HORIZONTAL);

		llLeft = new LinearLayout(context);
		llLeft.setOrientation(VERTICAL);
		llLeft.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f));

		llRight = new LinearLayout(context);
		llRight.setOrientation(VERTICAL);
		llRight.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 2.0f));
		llRight.setGravity(Gravity.CENTER_VERTICAL);

		mIsExpanded = ac.isExpanded();

		llLogin = new LinearLayout(context);
		llLogin.setOrientation(HORIZONTAL);
		llLogin.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		int victories = ac.getVictory(MultiplayerManager.RANKING_INDEX);
		int defeats = ac.getDefeat(MultiplayerManager.RANKING_INDEX);
		// Win percentage; with no games the division is NaN, so it is forced to 0. Example: 3
		// victories and 1 defeat give 75.00%.
		double ratio = (double) victories / (victories + defeats);
		if ((victories + defeats) == 0) {
			ratio = 0;
		}
		ratio = ratio * 100;
		// At least one integer digit and exactly two decimals, so 0 prints as 0.00 and 75 as
		// 75.00.
		DecimalFormat df = new DecimalFormat("#######0.00");

		mIvFlag = new ImageView(context);
		mIvFlag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// getLocale supplies the drawable resource ID used directly as the flag image.
		mIvFlag.setImageDrawable(GalaxIR.getInstance().getResources().getDrawable(
				mAccount.getLocale()));
		mIvFlag.setPadding(4, 0, 8, 0);

		mIvStar = new ImageView(context);
		mIvStar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mIvStar.setImageDrawable(GalaxIR.getInstance().getResources().getDrawable(
				R.drawable.star));

		mTvLogin = new TextView(context);
		// The status value indexes the player_status string array; values 1 and 2 are also the
		// ones the invite handler refuses.
		String status = GalaxIR.getInstance().getResources().getStringArray(
				R.array.player_status)[ac.getStatus()];
		mTvLogin.setText(ac.getLogin() + " " + status);
		mTvLogin.setTextSize(16);

		llLogin.addView(mIvFlag);
		llLogin.addView(mTvLogin);
		llLogin.addView(mIvStar);
		llLogin.setGravity(Gravity.CENTER_VERTICAL);
		llLeft.addView(llLogin, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		if (!ac.isStar()) {
			mIvStar.setVisibility(GONE);
		}

		int rank = ac.getRank(MultiplayerManager.RANKING_INDEX);
		// A player with no victories shows the total number of registered online players as rank
		// instead of the stored rank.
		if (victories == 0) {
			rank = GalaxIR.getInstance().getModel().getTotalOnlinePlayerRegistered();
		}

		mTvRank = new TextView(context);
		mTvRank.setText(context.getString(R.string.multi_info_rank) + " " + rank);
		llLeft.addView(mTvRank, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mTvVictory = new TextView(context);
		mTvVictory.setText(context.getString(R.string.multi_info_victory) + " "
				+ ac.getVictory(MultiplayerManager.RANKING_INDEX) + " ("
				+ df.format(ratio) + "%)");
		llLeft.addView(mTvVictory, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mTvDefeat = new TextView(context);
		mTvDefeat.setText(context.getString(R.string.multi_info_defeat) + " "
				+ ac.getDefeat(MultiplayerManager.RANKING_INDEX));
		llLeft.addView(mTvDefeat, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mTvScore = new TextView(context);
		// The computed score is multiplied by 100 and truncated to an int for display.
		mTvScore.setText(context.getString(R.string.multi_info_score)
				+ " "
				+ (int) (MultiplayerManager.computeScore(
						ac.getVictory(MultiplayerManager.RANKING_INDEX),
						ac.getDefeat(MultiplayerManager.RANKING_INDEX)) * 100));
		llLeft.addView(mTvScore, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// bouton inviter
		mBtnInvite = new Button(context);
		Game.addButtonSmallEffect(mBtnInvite);
		mBtnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String login = GalaxIR.getInstance().getModel()
						.getPlayerLogin();

				// Status 1 and 2 each show their own toast and return before any dialog or network
				// work.
				if (ac.getStatus() == 1) {
					GalaxIR.displayToastFromNoUIThread(R.string.multi_invite_impossible_away);
					return;
				} else if (ac.getStatus() == 2) {
					GalaxIR.displayToastFromNoUIThread(R.string.multi_invite_impossible_ingame);
					return;
				}

				// Removing the dialog before showing it makes Android build it again instead of
				// reusing a cached instance.
				GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
				GalaxIR.displayDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
				// Fields are joined by ';': the leading 4, the local player's login, then the
				// invited login.
				String msg = "4;" + login + ";" + ac.getLogin();
				// The pending invite target is stored and any incoming invite sender cleared in
				// ChatManager's static fields before sending.
				ChatManager.PLAYER_INVITE_TO = ac.getLogin();
				ChatManager.PLAYER_INVITE_FROM = "";
				try {
					TCPClient.getInstance().send(msg);
				} catch (IOException e) {
					// On a send failure only a toast appears; the wait dialog and the ChatManager
					// fields set above are left as they are.
					Toast.makeText(GalaxIR.getInstance(), "Impossible to send invite",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mIsExpanded) {
					collapse();
				} else {
					expand();
				}

				// collapseAll clears every Account, then this row's new state is written back, so
				// at most one account is expanded when notifyDataSetChanged rebuilds the rows from
				// those flags.
				adapter.collapseAll();
				ac.setExpended(mIsExpanded);

				adapter.notifyDataSetChanged();
			}
		});

		mBtnInvite.setText(R.string.multi_invite);
		llRight.addView(mBtnInvite);

		addView(llLeft);
		addView(llRight);

		// Applies the state taken from the Account so a rebuilt row looks as it did before the
		// refresh.
		if (mIsExpanded) {
			expand();
		} else {
			collapse();
		}
	}

	/**
	 * For the local player's own row the invite button is hidden, so nobody can invite themselves.
	 */
	public void expand() {
		llRight.setVisibility(View.VISIBLE);
		mTvVictory.setVisibility(View.VISIBLE);
		mTvDefeat.setVisibility(View.VISIBLE);
		mTvScore.setVisibility(View.VISIBLE);
		mTvLogin.setTextColor(mSelectedColor);
		mIsExpanded = true;

		if (mAccount.getLogin().equals(
				GalaxIR.getInstance().getModel().getPlayerLogin())) {
			mBtnInvite.setVisibility(GONE);
		}
	}

	/**
	 * Hiding the right column also hides the invite button; the login and rank lines stay visible.
	 */
	public void collapse() {
		llRight.setVisibility(View.GONE);
		mTvVictory.setVisibility(View.GONE);
		mTvDefeat.setVisibility(View.GONE);
		mTvScore.setVisibility(View.GONE);
		mTvLogin.setTextColor(Color.WHITE);
		mIsExpanded = false;
	}
}
