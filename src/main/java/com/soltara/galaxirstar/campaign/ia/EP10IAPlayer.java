/*
 * AI that defends one planet. It acts only while the episode's box planet equals the planet given
 * to planetToSave. When that planet's ship reserve falls below the last recorded value, it targets
 * itself and sends ships to that planet. Otherwise it attacks the human once it owns six or more
 * planets, and the default player before that. planetToSave must be called before runtime or the
 * targeting methods, because they dereference mPlanetToSaved.
 */
package com.soltara.galaxirstar.campaign.ia;

import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.Random;

public class EP10IAPlayer extends IAPlayer {
	private final GameModel mModel;
	private final Episode mEpisode;
	private Planet mPlanetToSaved;
	/**
	 * Snapshot of the protected planet's reserve, taken in planetToSave and again after each
	 * attack. A lower current value means the planet has lost ships since.
	 */
	private int mLastSavedPlanetReserve;
	private final Random random = new Random();
	
	public EP10IAPlayer(int color, String name, Difficulty diff, GameModel model, Episode episode) {
		super(color, name, diff, model);
		mModel = model;
		mEpisode = episode;
	}

	/**
	 * Le joueur qui a cette ia doit proteg√© cette planette
	 * @param pl
	 */
	public void planetToSave(Planet pl) {
		mPlanetToSaved = pl;
		mLastSavedPlanetReserve = mPlanetToSaved.getShipReserve();
	}

	@Override
	public void runtime() {
		if (mEpisode.getBoxPlanet().equals(mPlanetToSaved)) {
			super.runtime();
		}
	}
	
	@Override
	protected Player getPlayerTarget() {
		// With a snapshot of 20 and a current reserve of 15, the AI picks itself so that the
		// attack reinforces the protected planet.
		if (mPlanetToSaved.getShipReserve() < mLastSavedPlanetReserve) {
			return this;
		} else if (getPlanets().size() >= 6) {
			return HumanPlayer.getInstance();
		} else {
			return DefaultPlayer.getInstance();
		}
	}
	
	@Override
	protected Planet getBestPlanetToAttack(Player playerTarget) {
		if (mPlanetToSaved.getShipReserve() < mLastSavedPlanetReserve) {
			return mPlanetToSaved;
		} else {
			if (playerTarget.getPlanets().size() > 0) { 
				return playerTarget.getPlanets().get(0);
			} else {
				return null;
			}
		}
	}
	
	@Override
	public int getShipTypeFromSquadrons(int i, int j) {
		// Yields one of 0, 8, 16, 24 or 32.
		return random.nextInt(5) * 8;
	}
	
	@Override
	protected void launchAttack() {
		// No attack is launched once the human holds no planet.
		if(!HumanPlayer.getInstance().hasNoMorePlanet()) {
			/* Selection de la cible */
			Player playerTarget = getPlayerTarget();
			
			/* Recherche de la meilleur cible */
			Planet bestPlanet = getBestPlanetToAttack(playerTarget);
			
			// The result is null when the target owns no planet; in that case nothing is selected
			// and the snapshot is kept.
			if (bestPlanet != null) {
				/* Selection des planetes a attaquer (en fonction de la difficulte) */
				mDiff.selectPlanetToAttack(this);

				/* Selection de la puissance (en fonction de la difficulte) */
				setPower(mDiff.getRandomPower());
				
				// Both the model's planet of that name and the held reference are unselected, so
				// the protected planet is not among the selected sources when attack runs.
				mModel.getPlanetByName(mPlanetToSaved.getName()).setUnSelected();
				mPlanetToSaved.setUnSelected();
				/* Attaque de la planete */
				attack(bestPlanet, mModel);
				
				// The snapshot is refreshed after attacking, so the next comparison measures only
				// losses since this attack.
				mLastSavedPlanetReserve = mPlanetToSaved.getShipReserve();
			}
		}
	}
}
