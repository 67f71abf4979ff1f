/*
 * Wraps a Difficulty together with the GameModel so a list row can show its name and ask the model
 * whether that difficulty is enabled.
 */
package com.soltara.galaxirstar.game.view;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GameModel;

public class LevelListView {

	private Difficulty mDiff;
	private final GameModel mModel;
	
	public LevelListView(Difficulty diff, GameModel model) {
		mDiff = diff;
		mModel = model;
	}
	
	public String getDifficultyName() {
		return mDiff.getName();
	}
	
	public boolean isEnabled() {
		return mModel.isEnabledParam(mDiff);
	}
	
	public Difficulty getDifficulty() {
		return mDiff;
	}
}
