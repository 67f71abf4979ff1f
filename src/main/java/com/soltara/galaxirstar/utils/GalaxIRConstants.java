/*
 * Holds game-wide limits, per-ship statistics and the player colour tables. Colour names are
 * fetched through GalaxIR.getRessourceString, and colours are parsed with Color.parseColor, while
 * this class is being initialised. That lookup must therefore already work before any constant
 * here is first read.
 */
package com.soltara.galaxirstar.utils;

import android.graphics.Color;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;

public class GalaxIRConstants {

	public static final boolean IS_BETA_TEST = false;
	public static final int MAX_PLANETS_AVAILABLE = 8;
	public static final int MAX_DIFFICULTIES_AVAILABLE = 6;
	public static final int MAX_SECTORS_AVAILABLE = 23;
	public static final int MAX_SHIPS_AVAILABLE = 32;

	// CAMPAGNE : 114 MAX
	public static final int MAX_CPG_EPISODE = 114;
	public static final int MAX_MODE = 3;

	public enum GalaxIRProperties {
		NORMAL,
		STAR
	}

	public final static int VERSION_STAR = 1;

	/**
	 * The properties of the ships.
	 *
	 */
	public enum ShipProperties {
		/**
		 * Columns are display name, attack, defense, price, bitmap index, maximum speed, minimum
		 * speed and braking. Bitmap indices step by 8, and the first five match SHIP_VALUES.
		 */
		EASER("Easer",		1f,		1f,		0,			0,		2.5f,	1.8f,	8f),
		ROCKER("Reaper",  	1.2f,		1.1f,	10000,    8,		2.2f,	1.5f,	7f),
		REAPER("Rocker",   	1.4f,		1.2f,	20000,    16,		2f,	1.3f,	6f),
		CRUISER("Cruiser",  1.6f,		1.4f,	40000,   24,		1.5f,	1.2f,	4f),
		HUSTLER("Hustler",  1.8f,		1.1f,	80000,   32,		1.8f,	1.3f,	5f),
		HUNTER("Hunter",   	20f,		20f,		150000,  40,		1.5f,		1.2f,	3f),
		HAMMER("Hammer",   	25f,		20f,		300000,  48,		1.5f,		1.2f,	2f);

		private final String name;
		private final float attaque;
		private final float defense;
		private final int cost;
		private final int bmpIdx;
		private final float speedMax;
		private final float speedMin;
		private final float braking;

		private ShipProperties(final String _name, final float _attaque, final float _defense, final int _cost, final int _bmpIdx, final float _speedMax, final float _speedMin, final float _braking){
			name 		= _name;
			attaque 	= _attaque;
			defense 	= _defense;
			cost 		= _cost;
			bmpIdx		= _bmpIdx;
			speedMax 	= _speedMax;
			speedMin 	= _speedMin;
			braking		= _braking;
		}

		public float getBraking()
		{
			return braking;
		}
		
		public float getSpeedMax()
		{
			return speedMax;
		}
		
		public float getSpeedMin()
		{
			return speedMin;
		}
		
		public int getBmpIdx()
		{
			return bmpIdx;
		}

		public int getPrice() {
			return cost;
		}

		public String getName() {
			return name;
		}

		public float getAttaque() {
			return attaque;
		}

		public float getDefense() {
			return defense;
		}

		/**
		 * Wraps the name in bold tags and adds Attack and Defense lines separated by line-break
		 * tags. Floats print with a decimal, so EASER shows Attack +1.0 and Defense +1.0.
		 */
		public String getFormattedLabel()
		{
			String s = "<b>"+name+"</b>";
			s +=  "<br>Attack +"+attaque;
			s +=  "<br>Defense +"+defense;
			return s;
		}

		/**
		 * Maps a bitmap index back to its ship only for 0, 8, 16, 24 and 32. Any other index,
		 * including 40 and 48, returns null, so callers must handle a null result.
		 */
		public static ShipProperties getShipPropertiesByBmpIdx(int _idx)
		{
			switch(_idx)
			{
				case 0:
					return EASER;
				case 8:
					return ROCKER;
				case 16:
					return REAPER;
				case 24:
					return CRUISER;
				case 32:
					return HUSTLER;
			}
			return null;
		}

	}
	
	/**
	 * Bitmap indices that getShipPropertiesByBmpIdx resolves, in the same order as the enum.
	 */
	public final static short[] SHIP_VALUES = {0, 
		8,
		16,
		24,
		32,
	};
	
	/**
	 * Names follow the order of the first eight entries of COLOR_VALUES, so one index selects both
	 * a colour's name and its value.
	 */
	public final static String[] PLAYER_COLOR_NAME =
		{
		GalaxIR.getRessourceString(R.string.color_blue),
		GalaxIR.getRessourceString(R.string.color_red),
		GalaxIR.getRessourceString(R.string.color_green),
		GalaxIR.getRessourceString(R.string.color_yellow),
		
		GalaxIR.getRessourceString(R.string.color_magenta),
		GalaxIR.getRessourceString(R.string.color_pink),
		GalaxIR.getRessourceString(R.string.color_darkblue),
		GalaxIR.getRessourceString(R.string.color_orange)
		};	
	
	public static final int BLUE_COLOR 			= Color.parseColor("#0066CC");
	public static final int RED_COLOR 			= Color.parseColor("#aa0000");
	public static final int GREEN_COLOR 		= Color.parseColor("#008833");
	public static final int YELLOW_COLOR 		= Color.parseColor("#bbbb00");
	public static final int MAGENTA_COLOR 		= Color.parseColor("#8320b0");
	public static final int PINK_COLOR 			= Color.parseColor("#e01a6e");
	public static final int DARK_BLUE_COLOR 	= Color.parseColor("#1f26af");
	public static final int ORANGE_COLOR 		= Color.parseColor("#ca5b24");
	public static final int GRAY_COLOR			= Color.GRAY;

	/**
	 * The ninth entry, gray, has no matching name in PLAYER_COLOR_NAME.
	 */
	public final static int[] COLOR_VALUES = {
		BLUE_COLOR,
		RED_COLOR,
		GREEN_COLOR,
		YELLOW_COLOR,

		MAGENTA_COLOR,
		PINK_COLOR,
		DARK_BLUE_COLOR,
		ORANGE_COLOR,

		GRAY_COLOR,
	};
}
