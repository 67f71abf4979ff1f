package com.soltara.galaxirstar.game;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.view.World;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.PowerBar;
import com.soltara.galaxirstar.item.SimplePlanet;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.ArrayList;
import java.util.Random;

/**
 * Map generator class. Generates custom campaign map or random map
 */
public class MapGenerator {

	/**
	 * Name indexes handed out since generateMap last cleared the list; an index is never reused
	 * within one map.
	 */
	private static final ArrayList<Integer> mNameAlreadyTaken = new ArrayList<Integer>();
	private static final Random mRandom = new Random();
	private static int mOffsetX = 0;
	private static int mOffsetY = 0;

	/**
	 * Generate a name for a planet
	 * @param model model
	 * @return a planet name
	 */
	public static String generateRandomName(GameModel model) {
		final CharSequence[] names = model
				.getGalaxIRActivity().getResources().getTextArray(R.array.planet_name);
		// Keeps drawing until an index not yet taken comes up, then reserves it.
		int i = mRandom.nextInt(names.length);
		while (mNameAlreadyTaken.contains(i)) {
			i = mRandom.nextInt(names.length);
		}
		mNameAlreadyTaken.add(i);
		return names[i].toString();
	}

	/**
	 * Generate random neutral planets
	 * @param w engine world
	 * @param model model
	 * @param screenX screen width
	 * @param screenY screen height
	 * @return number of generated planets
	 */
	private static int createRandomPlanets(final World w, GameModel model,
			final int screenX, final int screenY) {
		// Each candidate gets x in [40, screenX-40) and y in [40, screenY-90), and a radius in
		// [20, 40). For radius 30 the production rate falls in 15..64. nextInt needs a positive
		// bound, so screenX must exceed 80, screenY must exceed 130, and maxShipReserve must be
		// above 0.
		Random rnd = new Random();
		int cpt = 0;
		int minShipReserve = 0;
		int maxShipReserve = model.getDifficulty().getMaxShipReserve();
		int minProductionRate = 0;
		int maxRadius = 40;
		int minRadius = 20;
		// The map size is the number of candidates tried. Candidates that overlap or cross an edge
		// are dropped, so the count returned can be lower.
		for (int i = 0; i < model.getMapSize().getSize(); i++) {
			final int rndx = maxRadius + rnd.nextInt(screenX - maxRadius * 2);
			final int bottomMargin = 50;
			final int rndy = maxRadius + rnd.nextInt(screenY - maxRadius * 2 - bottomMargin);
			final int rndr = minRadius + rnd.nextInt(maxRadius - minRadius);
			final int rndProductionRate = minProductionRate + (rndr / 2) + rnd.nextInt(rndr + 20);
			final int shipReserve = minShipReserve + rnd.nextInt(maxShipReserve - minShipReserve);
			// The name is drawn before the position check, so rejected candidates also use up a
			// name.
			Planet p = new SimplePlanet(rndx, rndy, rndr, generateRandomName(model), model);
			if (isValidPlanetPosition(p, model, -1)) {
				p.setProductionRate(rndProductionRate);
				p.setShipReserve(shipReserve);
				cpt++;
				DefaultPlayer.getInstance().addPlanet(p, model);
				model.addPlanet(p);
			}
		}
		return cpt;
	}

	/**
	 * Create player and IA planets
	 * @param w engine world
	 * @param model model
	 * @param screenX screen width
	 * @param screenY screen height
	 */
	private static void createPlayerPlanets(final World w,
			final GameModel model, final int screenX, final int screenY) {
		final int stdRadius = 40;
		final int stdProductionRate = 60;
		final int stdShipReserve = 100;
		Random rnd = new Random();
		Planet p;
		int i = 0;
		// Players at even indexes start in the upper half and odd ones in the lower half. The
		// margins leave each planet fully inside its half.
		for (Player player : model.getPlayers()) {
			player.getStats().reset();
			int rndx = stdRadius + rnd.nextInt(screenX - stdRadius * 2);
			int rndy;
			if (i % 2 == 0) {
				rndy = stdRadius + rnd.nextInt((screenY / 2) - stdRadius * 2);
			} else {
				rndy = screenY / 2 + stdRadius + rnd.nextInt((screenY / 2)
						- stdRadius * 2);
			}
			p = new SimplePlanet(rndx, rndy, stdRadius, generateRandomName(model), model);
			// Retries ignore the half and draw anywhere above the bottom 50 px. Every retry
			// reserves another name.
			while (!isValidPlanetPosition(p, model, player.getColor())) {
				rndx = stdRadius + rnd.nextInt(screenX - stdRadius * 2);
				rndy = stdRadius + rnd.nextInt(screenY - stdRadius * 2 - 50);
				p = new SimplePlanet(rndx, rndy, stdRadius, generateRandomName(model), model);
			}
			try {
				p.setProductionRate(stdProductionRate);
				p.setShipReserve(stdShipReserve);
				model.addPlanet(p);
				player.addPlanet(p,model);
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}
	}

	/**
	 * Method to generate a random map
	 * @param w engine world
	 * @param model model
	 */
	public static void generateMap(final World w, final GameModel model) {
		generateMap(w, model, model.getScreenWidth(),
				model.getScreenHeight());
	}

	/**
	 * Method to generate a custom campaign map
	 * @param w engine world
	 * @param model model
	 * @param ep episode
	 */
	public static void generateMap(final World w, final GameModel model, final Episode ep) {
		generateMap(w, model, model.getScreenWidth(),
				model.getScreenHeight(), ep);
	}

	/**
	 * Method to generate a random map
	 * @param w engine world
	 * @param model model
	 * @param screenX screen width
	 * @param screenY screen height
	 */
	public static void generateMap(final World w, final GameModel model,
			final int screenX, final int screenY) {
		final int screenWidth = model.getScreenWidth();
		final int screenHeight = model.getScreenHeight();
		// These must be reset before placement, since isValidPlanetPosition reads mOffsetX and
		// mOffsetY and generateRandomName checks the taken list.
		mNameAlreadyTaken.clear();
		mOffsetY = PowerBar.BARSIZE + 10;
		mOffsetX = 0;
		// The remote player moves to the next palette color, wrapping around. With 4 colors,
		// player color 3 gives remote color 0.
		if (model.getPlayerColor() == model.getRemotePlayerColor()) {
			model.setRemotePlayerColor((model.getPlayerColor() + 1) % SimplePlanet.getAvailableColor().size());
		} 
		// Player planets are placed first, so neutral planets are checked against them and not the
		// other way round.
		createPlayerPlanets(w, model, screenWidth, screenHeight);
		createRandomPlanets(w, model, screenWidth, screenHeight);
	}

	/**
	 * Method to generate a custom campaign map
	 * @param w engine world
	 * @param model model
	 * @param screenX screen width
	 * @param screenY screen height
	 * @param ep episode
	 */
	public static void generateMap(final World w, final GameModel model,
			int screenX, int screenY, Episode ep) {
		final int screenWidth = model.getScreenWidth();
		final int screenHeight = model.getScreenHeight()-20;
		mNameAlreadyTaken.clear();
		mOffsetY = PowerBar.BARSIZE + 10;
		mOffsetX = 0;
		if (model.getPlayerColor() == model.getRemotePlayerColor()) {
			model.setRemotePlayerColor((model.getPlayerColor() + 1) % SimplePlanet.getAvailableColor().size());
		} 
		//We create planets for each player type
		for(SimplePlanet sp : ep.getPlayerPlanet()){
			model.addPlanet(sp);
			HumanPlayer.getInstance().addPlanet(sp,model);
		}
		for(SimplePlanet p : ep.getIAPlanets().keySet()){
			model.addPlanet(p);
			Player player = ep.getIAPlanets().get(p);
			player.addPlanet(p,model);
		}
		for(Planet p : ep.getDefaultPlanets()){
			model.addPlanet(p);
			DefaultPlayer.getInstance().addPlanet(p, model);
		}
	}

	/**
	 * Test if planet new position is valid
	 * @param planet planet
	 * @param model model
	 * @param color color
	 * @return true if valid, false otherwise
	 */
	private static boolean isValidPlanetPosition(final Planet planet,
			final GameModel model, int color) {
		// Rejects any overlap with existing planets, passing a margin of 10 to intersect.
		for (Planet p : model.getPlanets()) {
			if (planet.intersect(p, 10)) {
				return false;
			}
		}
		// The top limit scales with screen density. The bottom keeps mOffsetY free, the power bar
		// height plus 10.
		if (planet.getX() - planet.getRadius() <= 0) {
			return false;
		} else if (planet.getX() + planet.getRadius() >= model.getScreenWidth()
				- mOffsetX) {
			return false;
		} else if (planet.getY()
				- planet.getRadius() <= 30
				* GalaxIR.getScreenDensity()) {
			return false;
		} else if (planet.getY() + planet.getRadius() >= model
				.getScreenHeight() - mOffsetY) {
			return false;
		}
		return true;
	}

}
