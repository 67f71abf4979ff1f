/*
 * Computer player that attacks every getDelayThinking() ticks. It picks a random player and
 * targets that player's smallest planet by Planet's ordering. The choice of planets to attack from
 * and the power come from its Difficulty. At construction it builds sector/2 squadrons of ten
 * random ship types, whose range grows with difficulty and sector.
 */
package com.soltara.galaxirstar.player;

import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.item.Planet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class IAPlayer extends Player {

	private final Random mRnd = new Random();
	private final GameModel mModel;
	protected final Difficulty mDiff;
	private final ArrayList<short[]> mSquadrons;
	private int mCpt = 1;

	public IAPlayer(final int color, final String name, final Difficulty diff, final GameModel model) {
		super(color, name);
		mModel = model;
		mDiff = diff;
		mSquadrons = new ArrayList<short[]>();
		generateSquadrons(diff, model);
	}
	
	private void generateSquadrons(final Difficulty diff, final GameModel model) {
		// The difficulty ordinal, clamped to 2..5, is the random bound; the floor rises by one
		// every three sectors, up to 4.
		int maxRandom = diff.ordinal();
		int minRandom = 0;
		final int sectorLvl = model.getSector();
		if (sectorLvl >= 3) minRandom = 1;
		if (sectorLvl >= 6) minRandom = 2;
		if (sectorLvl >= 9) minRandom = 3;
		if (sectorLvl >= 12) minRandom = 4;
		// Keep the random bound between 2 and 5
		if (maxRandom >= 6) maxRandom = 5;
		if (maxRandom <= 2) maxRandom = 2;
		int rndVal;
		short[] sq;
		for (int i = 0; i < (model.getSector() / 2); i++) {
			sq = new short[10];
			for (int j = 0; j < 10; j++) {
				// Example: ordinal 4 and sector 7 give bound 4 and floor 2. nextInt(4) yields 0 to
				// 3, and 0 to 2 become 2, so each ship is 16 or 24.
				rndVal = mRnd.nextInt(maxRandom);
				if (rndVal <= minRandom) rndVal = minRandom;
				sq[j] = (short) (rndVal * 8);
			}
			mSquadrons.add(sq);
		}
	}

	@Override
	public void runtime() {
		// Example with delay 5: the first attack comes on tick 5; after that mCpt restarts at 2,
		// so attacks come every 4 ticks.
		if (mCpt % mDiff.getDelayThinking() == 0) {
			launchAttack();
			mCpt = 1;
		}
		mCpt++;
	}

	protected void launchAttack() {
		// Stops attacking once the human player owns no planets.
		if (!HumanPlayer.getInstance().hasNoMorePlanet()) {
			final Player p = getPlayerTarget();
			final Planet target = getBestPlanetToAttack(p);
			if (target != null) {
				mDiff.selectPlanetToAttack(this);
				setPower(mDiff.getRandomPower());
				attack(target, mModel);
			}
		}
	}

	protected void selectPlanetToAttack() {
	}

	protected Player getPlayerTarget() {
		final int max = mModel.getPlayers().size();
		// Drawing index max targets DefaultPlayer, and drawing itself targets the human. With 3
		// players, draws 0 to 3 are possible and 3 means DefaultPlayer.
		final int i = mRnd.nextInt(max + 1);
		if (i == max) {
			return DefaultPlayer.getInstance();
		}
		Player p = mModel.getPlayers().get(i);
		if (p.equals(this)) {
			return HumanPlayer.getInstance();
		}
		return p;
	}

	protected Planet getBestPlanetToAttack(final Player p) {
		Planet target = null;
		try {
			if (p.getPlanets().isEmpty()) {
				target = null;
			} else {
				// Any exception from the comparison is caught and null is returned, so
				// launchAttack skips this tick.
				target = Collections.min(p.getPlanets());
			}
		} catch (final Exception e) {
			System.err.println("Invalid target");
		}
		return target;
	}

	@Override
	public int getShipTypeFromSquadrons(final int squadronIdx, final int shipIdx) {
		// A squadron index past the list gives ship type 0, while a shipIdx of 10 or more throws.
		return (squadronIdx >= mSquadrons.size()) ? 0 : mSquadrons.get(squadronIdx)[shipIdx];
	}

}
