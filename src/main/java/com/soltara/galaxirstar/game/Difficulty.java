/*
 * Tunes AI behaviour per level: thinking delay, score value, maximum ship reserve, attack power,
 * and which of its own planets to select as attack sources. Randomised values come from a Random
 * owned by each constant. Each constant overrides the defaults at the bottom. getName maps the
 * ordinal to a string-array resource, so the order of the constants must match that array.
 */
package com.soltara.galaxirstar.game;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.player.IAPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public enum Difficulty {
	EASY {
		private int mMinDelayThinking = 10;
		
		private Random mRnd = new Random();
		
		@Override
		public int getScoreValue() {
			return 0;
		}

		@Override
		public int getDelayThinking() {
			// Gives 10 to 19.
			return mMinDelayThinking + mRnd.nextInt(10);
		}	
		
		@Override
		public void selectPlanetToAttack(IAPlayer p) {
			List<Planet> list = p.getPlanets();
			
			// The guard is needed because Collections.max throws on an empty list.
			if (list.size() == 0) {
				return;
			}
			
			// Uses Planet's natural ordering; only the single greatest planet is selected.
			Planet best = Collections.max(list);
			
			best.setSelected();
		}
		
		@Override
		public int getMaxShipReserve() {
			return 10;
		}

		public int getRandomPower() {
			// Gives 30 to 49.
			return mRnd.nextInt(20) + 30;
		}
	},
	LESS_EASY {
		private int mMinDelayThinking = 10;
		
		private Random mRnd = new Random();
		
		@Override
		public int getScoreValue() {
			return 100;
		}
		
		@Override
		public int getDelayThinking() {
			// Gives 10 to 14.
			return mMinDelayThinking + mRnd.nextInt(5);
		}

		@Override
		public void selectPlanetToAttack(IAPlayer p) {
			List<Planet> list = p.getPlanets();
			
			if (list.size() == 0) {
				return;
			}
			
			Planet best = Collections.max(list);
			
			best.setSelected();
		}
		
		@Override
		public int getMaxShipReserve() {
			return 10;
		}

		@Override
		public int getRandomPower() {
			return mRnd.nextInt(20) + 30;
		}
	},
	NORMAL {
		private int mMinDelayThinking = 5;
		
		private Random mRnd = new Random();
		
		@Override
		public int getScoreValue() {
			return 200;
		}

		@Override
		public int getDelayThinking() {
			return mMinDelayThinking + mRnd.nextInt(10);
		}

		@Override
		public void selectPlanetToAttack(IAPlayer p) {
			List<Planet> list = p.getPlanets();
			
			if (list.size() == 0) {
				return;
			}
			
			Planet[] ptab = list.toArray(new Planet[list.size()]);
			
			// Sorts in ascending order by Planet's compareTo. The loop then selects from the last
			// index down to length/2, which is the upper half. With 5 planets, indices 4, 3 and 2
			// are selected; with 1 planet, index 0 is selected.
			Arrays.sort(ptab);
			
			for(int i = ptab.length - 1; i >= (ptab.length / 2) ; i--) {
				ptab[i].setSelected();
			}
		}
		
		@Override
		public int getMaxShipReserve() {
			return 13;
		}
		
		@Override
		public int getRandomPower() {
			// Gives 30 to 79.
			return mRnd.nextInt(50) + 30;
		}
	},
	HARD {
		private Random mRnd = new Random();
		
		private int mMinDelayThinking = 2;
		
		@Override
		public int getScoreValue() {
			return 300;
		}


		@Override
		public int getDelayThinking() {
			// Gives 2 to 11.
			return mMinDelayThinking + mRnd.nextInt(10);
		}

		@Override
		public void selectPlanetToAttack(IAPlayer p) {
			List<Planet> list = p.getPlanets();
			
			if (list.size() == 0) {
				return;
			}
			
			Planet[] ptab = list.toArray(new Planet[list.size()]);
			
			Arrays.sort(ptab);
			
			for(int i = ptab.length - 1; i >= (ptab.length / 2) ; i--) {
				ptab[i].setSelected();
			}
		}
		
		@Override
		public int getMaxShipReserve() {
			return 14;
		}
		
		@Override
		public int getRandomPower() {
			return mRnd.nextInt(50) + 30;
		}
	},
	VERY_HARD {
		private Random mRnd = new Random();
		
		private int mMinDelayThinking = 2;
		
		@Override
		public int getScoreValue() {
			return 400;
		}
		
		@Override
		public int getDelayThinking() {
			// Gives 2 to 6.
			return mMinDelayThinking + mRnd.nextInt(5);
		}

		@Override
		public void selectPlanetToAttack(IAPlayer p) {
			List<Planet> list = p.getPlanets();
			
			if (list.size() == 0) {
				return;
			}
			
			Planet[] ptab = list.toArray(new Planet[list.size()]);
			
			Arrays.sort(ptab);
			
			for(int i = ptab.length - 1; i >= (ptab.length / 2) ; i--) {
				ptab[i].setSelected();
			}
		}
		
		@Override
		public int getMaxShipReserve() {
			return 15;
		}
		
		@Override
		public int getRandomPower() {
			return mRnd.nextInt(50) + 30;
		}
	},
	TOO_HARD {
		private int mMinDelayThinking = 5;
		
		@Override
		public int getScoreValue() {
			return 500;
		}
		
		@Override
		public int getDelayThinking() {
			return mMinDelayThinking;
		}

		@Override
		public void selectPlanetToAttack(IAPlayer p) {
			List<Planet> list = p.getPlanets();
			
			// Emptiness is checked through getTotalPlanet rather than the list size, and then
			// every owned planet is selected.
			if (p.getTotalPlanet() == 0) {
				return;
			}
			
			for(Planet planet : list) {
				planet.setSelected();
			}
		}
		
		@Override
		public int getMaxShipReserve() {
			return 15;
		}
		
		@Override
		public int getRandomPower() {
			// A fixed power with no randomness, like the fixed 5-tick delay above.
			return 80;
		}
	};
	
	/**
	 * Selects nothing; each constant overrides it, as it does the other defaults below.
	 */
	public void selectPlanetToAttack(IAPlayer p) {
	}

	public int getDelayThinking() {
		return 20;
	}

	public String getName() {
		// The ordinal indexes the array, EASY at 0 through TOO_HARD at 5, so reordering either
		// side changes the names shown.
		return GalaxIR.getRessourceStringArray(R.array.difficulty_list)[ordinal()];
	}

	public int getScoreValue() {
		return 0;
	}

	public int getMaxShipReserve() {
		return 10;
	}

	public int getRandomPower() {
		return 50;
	}
}
