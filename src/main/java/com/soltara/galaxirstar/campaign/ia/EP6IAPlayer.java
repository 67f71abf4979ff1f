/*
 * AI that picks its target at random on each call, with equal odds between the human and the
 * default player. The choice of planet to attack is inherited, and squadron ship types are random
 * multiples of 8.
 */
package com.soltara.galaxirstar.campaign.ia;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.Random;

public class EP6IAPlayer extends IAPlayer {
	private final Random random = new Random();

	public EP6IAPlayer(int color, String name, Difficulty diff, GameModel model) {
		super(color, name, diff, model);
	}

	@Override
	public void runtime() {
		super.runtime();
	}
	
	@Override
	protected Player getPlayerTarget() {
		// nextInt(2) returns 0 or 1; 0 selects the human and 1 selects the default player.
		int rnd = random.nextInt(2);
		
		if (rnd % 2 == 0) {
			return HumanPlayer.getInstance();
		} else {
			return DefaultPlayer.getInstance();
		}
	}
	
	@Override
	public int getShipTypeFromSquadrons(int i, int j) {
		return random.nextInt(5) * 8;
	}
}
