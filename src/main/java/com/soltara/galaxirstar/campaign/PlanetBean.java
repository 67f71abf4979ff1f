package com.soltara.galaxirstar.campaign;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.player.Player;

/**
 * Description of a campaign planet, as an episode lays it out. The position is kept in density
 * independent units and read back in pixels for this screen; the radius is scaled by SimplePlanet.
 */
public class PlanetBean {
	private final double mX;
	private final double mY;
	private final int mR;
	private final String mName;
	private final int mProductionRate;
	private final int mShipReserve;
	private final Player mPlayer;

	public PlanetBean(double x, double y, int r, String name, int productionRate, int shipReserve, Player player) {
		mX = x;
		mY = y;
		mR = r;
		mName = name;
		mProductionRate = productionRate;
		mShipReserve = shipReserve;
		mPlayer = player;
	}

	public int getX() {
		return (int) (mX * GalaxIR.getScreenDensity());
	}

	public int getY() {
		return (int) (mY * GalaxIR.getScreenDensity());
	}

	public int getR() {
		return mR;
	}

	public String getName() {
		return mName;
	}

	public int getProductionRate() {
		return mProductionRate;
	}

	public int getShipReserve() {
		return mShipReserve;
	}

	public Player getPlayer() {
		return mPlayer;
	}
}
