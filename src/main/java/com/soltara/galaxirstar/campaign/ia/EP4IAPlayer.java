/*
 * AI with the same targeting as a six-planet threshold: the default player below six owned planets
 * and the human from six on. It aims at the target's first planet. Its runtime does nothing, so
 * none of the inherited per-tick behaviour runs through this entry point.
 */
package com.soltara.galaxirstar.campaign.ia;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.Random;

public class EP4IAPlayer extends IAPlayer {

	private final Random random = new Random();
	
	public EP4IAPlayer(int color, String name, Difficulty diff, GameModel model) {
		super(color, name, diff, model);
	}

	/**
	 * The empty body replaces IAPlayer.runtime entirely rather than extending it.
	 */
	@Override
	public void runtime() {
	}
	
	@Override
	protected Player getPlayerTarget() {
		if (getPlanets().size() >= 6) {
			return HumanPlayer.getInstance();
		} else {
			return DefaultPlayer.getInstance();
		}
	}
	
	@Override
	protected Planet getBestPlanetToAttack(Player playerTarget) {
		// Returns null when the target has no planet.
		if (playerTarget.getPlanets().size() > 0) { 
			return playerTarget.getPlanets().get(0);
		} else {
			return null;
		}
	}
	
	@Override
	public int getShipTypeFromSquadrons(int i, int j) {
		return random.nextInt(5) * 8;
	}
}
