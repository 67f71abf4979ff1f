package com.soltara.galaxirstar.game;

import java.util.ArrayList;
import java.util.Date;

public class GalaxIRStats {
	/** Nombre de planetes gagnees */
	private int mTotalPlanetWin;
	
	/** Nombre de planetes perdues */
	private int mTotalPlanetLoose;
	
	/** Nombre d'appareil envoyes */
	private int mTotalShipDeployed;
	
	/** Nombre d'enemi detruit */
	private int mTotalShipDestoyed;
	
	private Date mStart;
	
	/**
	 * Holds alternating lap start and stop timestamps. The mIsLap flag prevents two starts or two
	 * stops in a row.
	 */
	private final ArrayList<Date> mLap;
	
	private boolean 	mIsLap;
	private Date 		mEnd;
	
	public GalaxIRStats() {
		mTotalPlanetWin = 0;
		mTotalPlanetLoose = 0;
		mTotalShipDeployed = 0;
		mTotalShipDestoyed = 0;
		
		mLap = new ArrayList<Date>();
		mIsLap = false;
	}
	
	/**
	 * Reset des statistiques
	 */
	public void reset() {
		mTotalPlanetWin = 0;
		mTotalPlanetLoose = 0;
		mTotalShipDeployed = 0;
		mTotalShipDestoyed = 0;
		
		// Only counters and laps are cleared. Start, end and the lap flag keep their values.
		mLap.clear();
	}
	
	public void start() {
		mStart = new Date();
	}
	
	public void addLapStart() {
		if (!mIsLap) {
			mIsLap = true;
			mLap.add(new Date());
		}
	}
	
	public void addLapStop() {
		if (mIsLap) {
			mIsLap = false;
			mLap.add(new Date());
		}
	}
	
	public void end() {
		mEnd = new Date();
	}
	
	/**
	 * A missing end or start is filled with the current time. Once set, the end is fixed for later
	 * calls, and laps are not subtracted.
	 */
	public Date getTime() {
		if (mEnd == null) {
			end();
		}
		
		if (mStart == null) {
			start();
		}
		
		long delay = mEnd.getTime() - mStart.getTime();
		
		// The elapsed milliseconds are wrapped as an epoch offset. For example, a 90-second game
		// gives new Date(90000).
		return new Date(delay);
	}
	
	/**
	 * Retourne le nombre de planetes gagnees pour le joueur humain
	 */
	public int getPlanetWin() {
		return mTotalPlanetWin;
	}
	
	/**
	 * Retourne le nombre de planetes perdues pour le joueur humain
	 */
	public int getPlanetLoose() {
		return mTotalPlanetLoose;
	}
	
	/**
	 * Retourne le nombre de vaisseau envoye
	 */
	public int getTotalShipDeployed() {
		return mTotalShipDeployed;
	}
	
	/**
	 * Retourne le nombre d'enemi detruit
	 */
	public int getTotalShipDestroyed() {
		return mTotalShipDestoyed;
	}
	
	public void incPlanetWin() {
		mTotalPlanetWin++;
	}

	public void incPlanetLoose() {
		this.mTotalPlanetLoose++;
	}

	/**
	 * Incremente le nombre de vaisseau envoye
	 * @param totalShip
	 */
	public void incShipDeployed(int totalShip) {
		// The value is added as given. No sign check is made.
		mTotalShipDeployed += totalShip;
	}

	/**
	 * Incremente le nombre de vaisseau detruit
	 * @param nb
	 */
	public void incShipDestroyed(int nb) {
		mTotalShipDestoyed += nb;
	}
}
