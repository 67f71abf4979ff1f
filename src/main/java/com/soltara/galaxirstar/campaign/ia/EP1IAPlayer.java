/*
 * AI that always targets the human and aims at the first planet in the human's list. The main loop
 * is inherited unchanged, and squadron ship types are random multiples of 8.
 */
package com.soltara.galaxirstar.campaign.ia;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.Random;

public class EP1IAPlayer extends IAPlayer {
	private final Random random = new Random();
	
	public EP1IAPlayer(int color, String name, Difficulty diff, GameModel model) {
		super(color, name, diff, model);
	}

	@Override
	public void runtime() {
		super.runtime();
	}
	
	@Override
	protected Player getPlayerTarget() {
		return HumanPlayer.getInstance();
	}
	
	@Override
	protected Planet getBestPlanetToAttack(Player playerTarget) {
		// Returns null once the human owns no planet, leaving the caller to skip the attack.
		if (playerTarget.getPlanets().size() > 0) { 
			return playerTarget.getPlanets().get(0);
		} else {
			return null;
		}
	}
	
	@Override
	public int getShipTypeFromSquadrons(int i, int j) {
		// Draws 0–4 and multiplies by 8, giving 0, 8, 16, 24 or 32.
		return random.nextInt(5) * 8;
	}
}
