/*
 * Single local human player, built with color 0 and GalaxIR's game model when the class loads. It
 * tracks whether it is in a remote game, whether it has lost all planets, and a public ready flag.
 * In campaign games it checks the episode's game-over rule after each planet gain or loss.
 * Squadron ship types and the victory and defeat texts come from the global game model.
 */
package com.soltara.galaxirstar.player;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.HelpManager;
import com.soltara.galaxirstar.item.Planet;

public class HumanPlayer extends Player {

	public static int mDefaultColor = 0;
	/**
	 * Reads mDefaultColor during class init, so changing it later does not recolor this instance.
	 */
	private static final HumanPlayer mInstance = new HumanPlayer(mDefaultColor, GalaxIR.getInstance().getModel());
	private final GameModel mModel;
	private boolean mInRemoteGame = false;
	private boolean mNoMorePlanet = false;
	/**
	 * Set by HumanTouchController when a human-owned planet is selected; resetPlayer clears it.
	 */
	public boolean IS_READY = false;
	public int TOTAL_PLANET = 0;

	public HumanPlayer(final int color, final GameModel model) {
		super(color, "Human");
		mModel = model;
	}

	@Override
	public void decShipInFight() {
		super.decShipInFight();
		HelpManager.displayHelp2();
	}

	public boolean hasNoMorePlanet() {
		return mNoMorePlanet;
	}

	public void setInRemoteGame(final boolean b) {
		mInRemoteGame = b;
	}

	public boolean isInRemoteGame() {
		return mInRemoteGame;
	}

	public static HumanPlayer getInstance() {
		return mInstance;
	}

	@Override
	public boolean isHumanPlayer() {
		return true;
	}

	@Override
	public void unselectAllPlanets() {
		super.unselectAllPlanets();
	}

	@Override
	public void attack(final Planet p, final GameModel model, final boolean isRemoteGame) {
		// Ignores the isRemoteGame argument and passes mInRemoteGame instead.
		super.attack(p, model, mInRemoteGame);
	}

	@Override
	public void addPlanet(final Planet p, final GameModel model) {
		super.addPlanet(p, model);
		mNoMorePlanet = false;
		// checkGameOver gets 1 after a gain and 0 after a loss.
		if (model.isInCampaignGame() && model.getEpisodeData().checkGameOver(p, 1, null)) {
			startGameOverActivity("human", model);
		}
	}

	@Override
	public void removePlanet(final Planet p, final GameModel model) {
		super.removePlanet(p, model);
		// Once the count reaches zero, IAPlayer.launchAttack stops attacking until a planet is
		// added again.
		if (getTotalPlanet() == 0) {
			mNoMorePlanet = true;
		}
		if (model.isInCampaignGame() && model.getEpisodeData().checkGameOver(p, 0, null)) {
			startGameOverActivity("human", model);
		}
	}

	@Override
	public void resetPlayer() {
		mInRemoteGame = false;
		cptShipInFight = 0;
		setName("Human");
		mNoMorePlanet = false;
		super.resetPlayer();
		IS_READY = false;
	}

	@Override
	public int getShipTypeFromSquadrons(final int squadronIdx, final int shipIdx) {
		// Out-of-range indices throw.
		return GalaxIR.getGameModel().getSquadrons().get(squadronIdx)[shipIdx];
	}

	@Override
	public String getVictory() {
		return GalaxIR.getGameModel().getPlayerVictory();
	}

	@Override
	public String getDefeat() {
		return GalaxIR.getGameModel().getPlayerDefeat();
	}
}
