/*
 * Holds the game's settings, progress and live match state. Most setters write their value
 * straight into the default SharedPreferences and commit. init loads those values at startup and
 * falls back to defaults when any value is out of range or unreadable. Per-mode statistics are
 * kept as ':'-separated strings and parsed on demand. Squadrons and sectors are lists of short
 * arrays, persisted as "a,b,c;d,e;" strings. Players, items, planets and ships live in lists
 * filled through addPlanet/addShip and emptied by resetGame. Planets can be serialized to text,
 * rebuilt from text with scaling for a remote screen, and resynchronized by owner and reserve.
 * init must run before anything that reads mState, mDifficulty, mSectors or mSquadrons.
 */
package com.soltara.galaxirstar.game;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.item.Item;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.item.SimplePlanet;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.player.Player;
import com.soltara.galaxirstar.player.RemotePlayer;
import com.soltara.galaxirstar.sound.SoundManager;
import com.soltara.galaxirstar.utils.GalaxIRConstants;

import java.util.ArrayList;
import java.util.List;

public class GameModel {
	
	/**
	 * Galaxir activity
	 */
	private final GalaxIR mG;
	
	/**
	 * Persisted as its ordinal under "difficulty"; nextLevel steps through Difficulty.values() in
	 * order.
	 */
	private Difficulty mDifficulty;
	/**
	 * Count of IA opponents; nextLevel cycles it through 1 to 3.
	 */
	private int mIANumber;
	private int mScore;
	/**
	 * Persisted under the "canard" key; init falls back to defaults if the stored value is
	 * negative.
	 */
	private int mBank;
	private MapSize mMapSize;
	/**
	 * Index into mSectors; nextLevel keeps it at or below mSectors.size() - 1.
	 */
	private int mSector;
	/**
	 * init accepts only 0 to 3 and falls back to defaults for any other stored value.
	 */
	private int mMode;
	
	private int mEpisode;
	private Episode mEpisodeData;
	
	
	/**
	 * Persisted under "autoBtOff"; it defaults to true when the key is missing.
	 */
	private boolean mIsAutoBtOff;
	/** Sound actived or not  */
	private boolean mSoundOn;
	
	private boolean mDisplayHelp;
	private int mPlayerColor;
	private int mRemotePlayerColor;
	/**
	 * Colors of the three IA slots, stored at indices 0 to 2 but addressed as 1 to 3 through
	 * getPlayerAndIAColor and setPlayerAndIAColor.
	 */
	private int[] mIAColor;
	private boolean mIsAutoRotate;
	private boolean mIsFirstOpening;
	private boolean mDoubleTapAllowed;
	
	/**
	 * Held in memory only, never written to preferences; init's fallback path clears it.
	 */
	private String mPlayerPassword = "";
	private String mPlayerLogin    = "";
	/**
	 * formatted as follow : "screenWidthxscreenHeight"
	 */
	private String mRemotePlayerScreenInfo;
	private String mRemotePlayerLogin = "";
	/** victory count for each game mode, separated by ':' */
	private String mRemotePlayerVictory;
	/**
	 * Same ':'-separated per-mode layout as the remote victory string.
	 */
	private String mRemotePlayerDefeat;
	/**
	 * ':'-separated counts, one per game mode; getPlayerRatio reads indices 0 to 2, so it expects
	 * at least three entries.
	 */
	private String mPlayerVictory   = "";
	private String mPlayerDefeat    = "";
	/**
	 * ':'-separated ranks per mode, read by getRemotePlayerRank(int).
	 */
	private String mRemotePlayerRank;
	private String mPlayerRank = "";
	
	private String mPlayerRatio    = "";
	
	

	/**
	 * Used as the rank for any mode in which the player has zero victories.
	 */
	private int mTotalOnlinePlayerRegistered = 0;

	/**
	 * Persisted under "datelimit", defaulting to 101; updateCampaignLimit only ever raises it.
	 */
	private int mCampaignLimit;
	
	private boolean mIsInCampaign;
	private boolean mIsInBluetoothGame;
	
	
	/**
	 * Each entry is one squadron of ship bitmap indices, where 0 marks a free slot. The default is
	 * 20 squadrons of 10 slots.
	 */
	private final ArrayList<short[]> mSquadrons = new ArrayList<short[]>();
	/**
	 * One short array per sector; a value of 3 at index 2 opens the following sector. The default
	 * is mMaxSectors arrays of 6 zeros.
	 */
	private final ArrayList<short[]> mSectors   = new ArrayList<short[]>();

	/**
	 * List of all this IA names
	 */
	private final String[] tabIAName = {"IA1","IA2","IA3"};
	
	/**
	 * List of all this planet position in the current game
	 */
	private final ArrayList<Planet> mListPlanets = new ArrayList<Planet>();
	/**
	 * List of all this item position in the current game
	 */
	private final ArrayList<Item> mListItems = new ArrayList<Item>();
	
	/**
	 * List of ships in the game
	 */
	private final ArrayList<Ship> mListShips = new ArrayList<Ship>();
	
	/**
	 * List of IA players
	 */
	private final ArrayList<IAPlayer> mListIAPlayers = new ArrayList<IAPlayer>();
	
	/**
	 * List of current players
	 */
	private final ArrayList<Player> mListPlayers = new ArrayList<Player>();

  /**
   * Screen sizes
   */
  private int mScreenHeight;
  /**
   * Width and height are in pixels and change only in updateScreenSize; loadPlanetData divides
   * them by the remote screen size to scale planets.
   */
  private int mScreenWidth;
  
  /**
   * Application state
   */
  private State mState;
  
  /** Density for this device to adapt the drawing */
  private final float mDensity;
  
  /** Max sector is set according to the number of entries in the sectors_name array */
  private int mMaxSectors;
  
	/**
	 * The constructor does not load preferences, so init must be called before the model is used.
	 */
	public GameModel(GalaxIR g) {
		this.mG = g;
		// The density is read once here; getPlanetData divides planet radii by it.
		mDensity = g.getResources().getDisplayMetrics().density;
		// Allocated here so that init's reads and the color setters have an array to write into.
		this.mIAColor = new int[3];
		this.mIsInBluetoothGame = false;
		this.mIsInCampaign = false;
		updateScreenSize(g);
		// Must be set before init, because loadSectorsFromString("") creates one default sector
		// per entry of this count.
		mMaxSectors = GalaxIR.getRessourceStringArray(R.array.sectors_name).length;
	}

	/**
	 * Persists the mode under "mode", the same key init reads back and range-checks.
	 */
	public void setMode(int mode) {
		this.mMode = mode;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("mode", mode);
		edit.commit();
	}
	
	public int getMode() {
		return this.mMode;
	}
	
	public List<short[]> getSquadrons() {
		return mSquadrons;
	}
	
	public List<short[]> getSectors() {
	  return mSectors;
	}

	public int getCampaignLimit() {
		return mCampaignLimit;
	}

	/**
	 * Moves the limit one past the episode's limit only when that limit has reached the current
	 * value. With a current limit of 101, an episode limit of 101 gives 102, while an episode
	 * limit of 100 leaves it at 101.
	 */
	public void updateCampaignLimit(Episode ep) {
		if (ep.getLimit() >= getCampaignLimit())
			setCampaignLimit(ep.getLimit()+1);
	}

	public void setCampaignLimit(int limit) {
		this.mCampaignLimit = limit;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("datelimit", limit);
		edit.commit();
	}

	public boolean isInBluetoothGame() {
		return this.mIsInBluetoothGame;
	}

	public void setIsInBluetoothGame(boolean b) {
		this.mIsInBluetoothGame = b;
	}
	
	public boolean isInCampaignGame() {
		return mIsInCampaign;
	}

	public void setIsInCampaignGame(boolean mIsInCampaign) {
		this.mIsInCampaign = mIsInCampaign;
	}

	/**
	 * Index 0 returns the width and index 1 the height. For "800x480", index 1 gives 480.0. It
	 * throws if no screen info has been set or if the index is beyond the parts.
	 */
	public float getRemotePlayerScreenInfo(int i) {
		return new Float(mRemotePlayerScreenInfo.split("x")[i]);
	}

	public void setRemotePlayerScreenInfo(String screenInfo) {
		this.mRemotePlayerScreenInfo = screenInfo;
	}

	
	/**
	 * Slot 0 is the human player and is routed through setPlayerColor, which swaps colors on
	 * collision; slots 1 to 3 write the IA array directly. Any other number changes nothing, but
	 * the empty edit is still committed.
	 */
	public void setPlayerAndIAColor(int iaNumber, int color) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		
		switch(iaNumber) {
			case 0:
				setPlayerColor(color);
				edit.putInt("playerColor", color);
				break;
			case 1:
				mIAColor[0] = color;
				edit.putInt("iaColor0", color);
				break;
			case 2:
				mIAColor[1] = color;
				edit.putInt("iaColor1", color);
				break;
			case 3:
				mIAColor[2] = color;
				edit.putInt("iaColor2", color);
				break;
		}
		
		edit.commit();
		
	}
	
	public void setRemotePlayerDefeat(String defeat) {
		this.mRemotePlayerDefeat = defeat;
	}
	
	public void setRemotePlayerVictory(String victory) {
		this.mRemotePlayerVictory = victory;
	}
	
	public String getRemotePlayerDefeat() {
	  return this.mRemotePlayerDefeat;
	}
	
	/**
	 * Parses one entry of the ':' string, for example "3:0:7" with idx 2 gives 7.
	 */
	public int getRemotePlayerDefeat(int idx) {
		return Integer.parseInt(mRemotePlayerDefeat.split(":")[idx]);
	}
	
	public String getRemotePlayerVictory() {
	  return this.mRemotePlayerVictory;
	}
	
	public int getRemotePlayerVictory(int idx) {
		return Integer.parseInt(mRemotePlayerVictory.split(":")[idx]);
	}

	/**
	 * Get the color of a InGame player according to his index
	 * @param iaNumber : [0,3] 0 = player, [1-3] index of IA player
	 * @return color of the player or of the IA player
	 */
	public int getPlayerAndIAColor(int iaNumber) {
		// iaNumber 0 maps to the player color and 1 to 3 map to mIAColor[0..2]. Values outside 0
		// to 3 throw ArrayIndexOutOfBoundsException.
		return iaNumber==0?mPlayerColor:mIAColor[iaNumber-1];
	}
	
	/**
	 * Takes a snapshot of the current display size in pixels; the stored values stay the same
	 * until this is called again.
	 */
	public void updateScreenSize(GalaxIR g) {
	  DisplayMetrics dm = new DisplayMetrics();
    g.getWindowManager().getDefaultDisplay().getMetrics(dm);
    mScreenHeight = dm.heightPixels;
    mScreenWidth = dm.widthPixels;
	}

	public void setPlayerRank(String rank) {
		this.mPlayerRank = rank;
	}
	
	public String getPlayerRank() {
		return mPlayerRank;
	}
	
	/**
	 * If the player has no victories in that mode, the stored rank is replaced by the total number
	 * of registered players. For example, with rank "5:2:9", victories "4:0:1" and a total of 120,
	 * idx 1 gives 120.
	 */
	public int getPlayerRank(int idx) {
		String[] val = mPlayerRank.split(":");
		int rank = Integer.parseInt(val[idx]);
		
		// Player has no registered data ?..
		if (getPlayerVictory(idx) == 0)
			rank = getTotalOnlinePlayerRegistered();
		
		return rank;
	}

	/**
	 * Save player color and pref
	 */
	public void setPlayerColor(int color) {
		
		// if player has same color as an ia then change ia color
		if (color == getPlayerAndIAColor(1))
			setPlayerAndIAColor(1, mPlayerColor);
		// Each check compares against the old colors. A slot holding the requested color takes the
		// player's previous color, so no two players end up sharing one. Example: the player has
		// 0, IA2 has 4, and the request is 4, so IA2 becomes 0.
		if (color == getPlayerAndIAColor(2))
			setPlayerAndIAColor(2, mPlayerColor);
		if (color == getPlayerAndIAColor(3))
			setPlayerAndIAColor(3, mPlayerColor);
		
		// same color as ennemy player ?
		if (color == getRemotePlayerColor())
			setRemotePlayerColor(mPlayerColor);
		
		// Assigned only after the swaps, because they hand out the previous value of mPlayerColor.
		mPlayerColor = color;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("playerColor", color);
		edit.commit();
		
	}

	public int getPlayerColor() {
		return mPlayerColor;
	}
	
	public void setRemotePlayerColor(int color) {
		this.mRemotePlayerColor = color; 
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("remotePlayerColor", color);
		edit.commit();
	}

	public void setAutoBtOff(boolean b) {
		this.mIsAutoBtOff = b;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("autoBtOff", b);
		edit.commit();
	}

	public boolean isAutoBtOff() {
		return mIsAutoBtOff;
	}

	public int getRemotePlayerColor() {
		return mRemotePlayerColor;
	}
	
	public void setPlayerVictory(String victory) {
		this.mPlayerVictory = victory;
	}
	
	/**
	 * Increment all player victory values
	 */
	public void incPlayerVictory() {
		// Every per-mode entry is incremented, not just one: "2:0:5" builds ":3:1:6". An empty
		// string makes Integer.parseInt throw a NumberFormatException.
		String[] values = mPlayerVictory.split(":");
		String res = "";
		
		for (String s : values) {
			int val = Integer.parseInt(s);
			val++;
			res += ":"+val;
		}
			
		// Removes the leading ':' that the loop adds before the first value.
		mPlayerVictory = res.replaceFirst(":", "");
	}

	public void setPlayerDefeat(String defeat) {
		this.mPlayerDefeat = defeat;
	}
	/**
	 * Increment all player defeat values
	 */
	public void incPlayerDefeat() {
		// Same every-entry increment as incPlayerVictory, applied to the defeat string.
		String[] values = mPlayerDefeat.split(":");
		String res = "";
		
		for (String s : values) {
			int val = Integer.parseInt(s);
			val++;
			res += ":"+val;
		}
		
		mPlayerDefeat = res.replaceFirst(":", "");
	}

	public String getPlayerVictory() {
		return mPlayerVictory;
	}
	
	public int getPlayerVictory(int idx) {
		String[] val = mPlayerVictory.split(":");
		return Integer.parseInt(val[idx]);
	}

	public String getPlayerDefeat() {
		return mPlayerDefeat;
	}
	
	public int getPlayerDefeat(int idx) {
		String[] val = mPlayerDefeat.split(":");
		return Integer.parseInt(val[idx]);
	}
	
	/**
	 * Produces "r0:r1:r2" for modes 0 to 2, with each ratio written as a double through string
	 * concatenation.
	 */
	public  String getPlayerRatio() {
		
		int v0 = getPlayerVictory(0);
		int d0 = getPlayerDefeat(0);
		int v1 = getPlayerVictory(1);
		int d1 = getPlayerDefeat(1);
		int v2 = getPlayerVictory(2);
		int d2 = getPlayerDefeat(2);
		
		String ratio0 = "" + computeRatio(v0,d0);
		String ratio1 = "" + computeRatio(v1,d1);
		String ratio2 = "" + computeRatio(v2,d2);
		
		return ratio0 + ":" + ratio1 + ":" + ratio2; 
	}

	private double computeRatio(int v, int d) {
		// Win fraction times half the wins, evaluated left to right in double arithmetic. With v=6
		// and d=2, 6/8 = 0.75, times 6 = 4.5, divided by 2 = 2.25. With v=d=0, 0.0/0 gives NaN.
		return (double) v/(v+d)*v/2d;
	}

	/**
	 * The cast truncates toward zero, so 2.25 becomes 2; a "NaN" entry parses to NaN and casts to
	 * 0.
	 */
	public int getPlayerRatio(int idx) {
		String[] val = getPlayerRatio().split(":");
		return (int) Double.parseDouble(val[idx]);
	}
	
	public String getRemotePlayerLogin() {
		return mRemotePlayerLogin;
	}

	public void setRemotePlayerLogin(String RemotePlayerLogin) {
		this.mRemotePlayerLogin = RemotePlayerLogin;
	}
	
	public void setRemotePlayerRank(String rank) {
		mRemotePlayerRank = rank;
	}
	
	public String getRemotePlayerRank() {
		return mRemotePlayerRank;
	}
	
	/**
	 * Same fallback as getPlayerRank: zero remote victories in the mode replace the rank with the
	 * registered-player total.
	 */
	public int getRemotePlayerRank(int idx) {
		String[] val = mRemotePlayerRank.split(":");
		int rank = Integer.parseInt(val[idx]);
		
		// Player has no registered data ?..
		if (getRemotePlayerVictory(idx) == 0)
			rank = getTotalOnlinePlayerRegistered();
		
		return rank;
	}
	
	public void incRemotePlayerVictory() {
		// Increments every per-mode entry of the remote victory string, as incPlayerVictory does.
		String[] values = mRemotePlayerVictory.split(":");
		String res = "";
		
		for (String s : values) {
			int val = Integer.parseInt(s);
			val++;
			res += ":"+val;
		}
			
		mRemotePlayerVictory = res.replaceFirst(":", "");
	}
	
	/**
	 * Increment all player defeat values
	 */
	public void incRemotePlayerDefeat() {
		String[] values = mRemotePlayerDefeat.split(":");
		String res = "";
		
		for (String s : values) {
			int val = Integer.parseInt(s);
			val++;
			res += ":"+val;
		}
		
		mRemotePlayerDefeat = res.replaceFirst(":", "");
	}
	
	public ArrayList<Player> getPlayers() {
		return this.mListPlayers;
	}
		
	public void addPlayer(Player p) {
		this.mListPlayers.add(p);
	}
	
	public String[] getTabIAName() {
		return this.tabIAName;
	}

	/**
	 *  Set following game parameters according to current IANumber and difficulty
	 */
  public void nextLevel() {
    
    // Works like an odometer: the IA count turns fastest through 1 to 3, then difficulty, then
    // sector. From IA 3 at the last difficulty in sector 4, it moves to IA 1, difficulty 0, sector
    // 5. It only changes fields; nothing is persisted here.
    mIANumber++;
    int nextDiff = mDifficulty.ordinal();
    
    if (mIANumber >= 4) {
      mIANumber = 1;
      nextDiff = mDifficulty.ordinal() + 1;
      
      if (nextDiff >= Difficulty.values().length) {
        nextDiff = 0;
        mSector++;
        
        // Caps mSector at the last sector, mSectors.size() - 1.
        if (mSector >= mSectors.size())
          mSector = mSectors.size() - 1;
      }
    }
    
    this.mDifficulty = Difficulty.values()[nextDiff];
  }


	public List<IAPlayer> getIAPlayers() {
		return this.mListIAPlayers;
	}

	public GalaxIR getGalaxIRActivity() {
		return this.mG;
	}

	/**
	 * Method call at the start of this application
	 * All game value are first initialized from preference file.  
	 */
	public void init(boolean resetAllPref) {
	  
	  // The state is set before loading, so it is valid even on the fallback path.
	  mState = State.IN_MAIN_MENU;
	  
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		
		try {
		  
		  // A requested reset throws on purpose so that it jumps into the catch block and shares
		  // the default-writing path.
		  if (resetAllPref)
		    throw new Exception();
		  
			mCampaignLimit = settings.getInt("datelimit", 101);
			mScore = settings.getInt("score", 0);
			mIANumber = settings.getInt("ianumber", 1);
			int diff = settings.getInt("difficulty", 0);
			mDifficulty = Difficulty.values()[diff];
	
			mSector = settings.getInt("sector", 0);
			// On this path the map size always comes from MapSize.values()[2].
			mMapSize = MapSize.values()[2];
			mSoundOn = settings.getBoolean("sound", false);
			mDisplayHelp = settings.getBoolean("help", true);
			mIsAutoBtOff = settings.getBoolean("autoBtOff", true);
			
			mPlayerColor = settings.getInt("playerColor", 0);
			mRemotePlayerColor = settings.getInt("remotePlayerColor", 1);
			mIAColor[0] = settings.getInt("iaColor0", 1);
			mIAColor[1] = settings.getInt("iaColor1", 2);
			mIAColor[2] = settings.getInt("iaColor2", 3);
			mBank = settings.getInt("canard", 0);
			mEpisode = settings.getInt("episode", 0);
			mMode = settings.getInt("mode",0);
			
			// Any exception in this block, whether thrown here or from parsing below, drops the
			// whole load to the defaults in the catch block.
			if (mMode < 0 || mMode >= 4)
				throw new Exception("Invalid mode value");
			
			// Goes through the setters, so the values are written back and setAutoRotate installs
			// or removes the orientation listener.
			this.setAutoRotate(settings.getBoolean("autoRotate", false));
			this.setDoubeTapAllowed(settings.getBoolean("doubleTap", false));
			
			// Colors above 8 are rejected. The IA colors are also checked for negative values.
			int maxAvailableColor = 8;
			
			// Verify inconsistence
			if (mPlayerColor > maxAvailableColor)
				throw new Exception("Invalid player color");
			if (mRemotePlayerColor > maxAvailableColor)			
				throw new Exception("Invalid remote player color");
			
			for (int i : mIAColor) {
				if (i < 0 || i > maxAvailableColor)
					throw new Exception("Invalid IA color");
			}
			
			if (mBank < 0)
				throw new Exception("Invalid canard value");
			if (mScore < 0)
				throw new Exception("Invalid score");
			if (mIANumber <=0 && mIANumber >= 4)
				throw new Exception("Invalid IA number");
			if (mSector <= 0 && mSector >= mMaxSectors)
				throw new Exception("Invalid Sector number");
			
			// A missing key yields "", which makes the loader build empty defaults. A malformed
			// number throws and leads to the fallback path.
			String sSquadrons = settings.getString("squadrons", "");
			loadSquadronsFromString(sSquadrons);
			
			String sSectors = settings.getString("sectors", "");
			loadSectorsFromString(sSectors);
			
			// Read before being overwritten with false, so only the first successful load reports
			// true.
			mIsFirstOpening = settings.getBoolean("firstOpen", true);
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("firstOpen", false);
			edit.commit();
			
		} catch (Exception e) {
			mPlayerPassword = "";
			System.err.println("Excpetion ===> " + e.getMessage() +" ");
			e.printStackTrace();
			
			// The toast appears only for corrupt preferences, not for a requested reset.
			if (!resetAllPref)
			  Toast.makeText(mG, R.string.invalid_pref, Toast.LENGTH_SHORT).show();
			
			mCampaignLimit = 101;
			mScore = 0;
			mIANumber = 1;
			mDifficulty = Difficulty.values()[0];
			// The fallback uses MapSize.values()[0], unlike the values()[2] used on the normal
			// path.
			mMapSize = MapSize.values()[0];
			mSector = 0;
			mMode = 0;
			setSoundOn(false);
			setDisplayHelpOn(true);
			// These go through setters, so the defaults are also persisted. setPlayerColor(0) may
			// swap an IA color, but the loop below then sets the IA slots to colors 1, 2 and 3.
			this.setPlayerColor(0);
			this.setRemotePlayerColor(1);
			
			for (int i = 0;i<mIAColor.length;i++)
				this.setPlayerAndIAColor(i+1, i+1);
			
			mBank = 0;
			// Assigned directly rather than through the setters, so these two values are not
			// persisted and the orientation listener is not touched.
			mIsAutoRotate = true;
			mDoubleTapAllowed = false;
			
			// empty all datas
			loadSquadronsFromString("");
			loadSectorsFromString("");
		}
				
	}
	
	/**
	 * @param sector string in format  : 
	 * "parameter,parameter,parameter;parameter,parameter;" etc...
	 */
	private void loadSectorsFromString(String sector) {
	  // Clearing first means each call replaces the list. An empty string gives mMaxSectors arrays
	  // of 6 zeros. Otherwise, array lengths follow the input: "1,2,3;4,5;" gives [1,2,3] and
	  // [4,5], since split drops the trailing empty part.
	  mSectors.clear();
	  
	  if (sector.equals("")) {
	    for (int i = 0; i< mMaxSectors ;i++)
	      mSectors.add(new short[6]);
	    
	    return;
	  }
	  
	  // A sector sequence
	  
	  String[] datas = sector.split(";");
	  
	  for (String s : datas) {
	    String[] sectorsValues = s.split(",");
	    short[] values = new short[sectorsValues.length];
	    
	    int i = 0;
	    
	    for (String v : sectorsValues) {
	      // Parses a decimal value; non-numeric or out-of-range text throws NumberFormatException.
	      values[i++] = new Short(v);
	    }
	    
	    mSectors.add(values);
	  }
	}
  
	/**
	 * Saves the sector data as string in format  : 
	 * "parameter,parameter,parameter;parameter,parameter;" etc...
   */
  private String saveSectorsToString() {
	  // The inverse of loadSectorsFromString: each array is comma-joined and ended with ';', so
	  // [1,2,3] and [4,5] become "1,2,3;4,5;".
	  String res = "";
	  
    for (short[] sector : mSectors) {
      int i = 0;
      
      for (short value : sector) {
        // The counter puts a comma before every value except the first in each array.
        if (i++ != 0)
          res += ",";
        
        res += value;
      }
      
      res += ";";
    }
    
    return res;
  }
  
  /**
   * Same format as saveSectorsToString, applied to the squadron list.
   */
  private String saveSquadronstoString()
  {
    String res = "";
  
    for (short[] squadron : mSquadrons) {
      int i = 0;
      
      for (short value : squadron) {
        if (i++ != 0)
          res += ",";
        
        res += value;
      }
      
      res += ";";
    }
    
    return res;
  }
    
	private void loadSquadronsFromString(String squadrons) {
		mSquadrons.clear();
		
		// An empty string gives 20 squadrons of 10 free, zero-valued slots.
		if (squadrons.equals("")) {
			for (int i = 0; i< 20 ;i++)
				mSquadrons.add(new short[10]);
			
			return;
		}
		
		// A squadron sequence
		
		String[] datas = squadrons.split(";");
		
		for (String s : datas) {
			String[] shipValues = s.split(",");
			short[] values = new short[shipValues.length];
			
			int i = 0;
			for (String v : shipValues) {
				values[i++] = new Short(v);
			}
		
			mSquadrons.add(values);
		}
	}
	
	public int getSquadronPrice(int idx) {
		int price = 0;

		// Every slot is looked up by its bitmap index, including slots that are 0. An idx outside
		// the list throws.
		for (short s : mSquadrons.get(idx)) {
			price += GalaxIRConstants.ShipProperties.getShipPropertiesByBmpIdx(s).getPrice();
		}
		
		return price;
	}
	
	public float getSquadronTotalAttack() {
	  float power = 0;
	  
	  for (short[] sq : mSquadrons) {
	    for (short s : sq) {
        float val = GalaxIRConstants.ShipProperties.getShipPropertiesByBmpIdx(s).getAttaque();
        
        // Values exactly equal to 1 are left out of the sum.
        if (val != 1)
          power += val;
      }
	  }
	  
	  return power;
	}
	
  public float getSquadronTotalDefense() {
    float power = 0;
    
    for (short[] sq : mSquadrons) {
      for (short s : sq) {
        float val = GalaxIRConstants.ShipProperties.getShipPropertiesByBmpIdx(s).getDefense();
        
        if (val != 1)
          power += val;
      }
    }
    
    return power;
  }
	
	/**
	 * @param idx in squadrons list
	 */
	public float getSquadronAttack(int idx) {
		float power = 0;
		
		// Same per-slot sum as getSquadronTotalAttack, restricted to one squadron; values of 1 are
		// skipped.
		for (short s : mSquadrons.get(idx)) {
			float val = GalaxIRConstants.ShipProperties.getShipPropertiesByBmpIdx(s).getAttaque();
			
			if (val != 1)
				power += val;
		}
		
		return power;
	}
	
	/**
   * @param idx in squadrons list
   */
  public float getSquadronDefense(int idx) {
    float power = 0;
    
    // Same per-slot sum as getSquadronTotalDefense, restricted to one squadron; values of 1 are
    // skipped.
    for (short s : mSquadrons.get(idx)) {
      float val = GalaxIRConstants.ShipProperties.getShipPropertiesByBmpIdx(s).getDefense();
      
      if (val != 1)
        power += val;
    }
    
    return power;
  }

	public void sellSquadron(int type) {
		// Replaces the squadron with 10 free slots and persists at once. Unlike storeSquadronPref,
		// it does not reload the list from the saved string.
		mSquadrons.set(type, new short[10]);
		
		String save = saveSquadronstoString();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("squadrons", save);
		edit.commit();
	}

  public boolean isFirstOpening() {
    return mIsFirstOpening;
  }

  public int getBank() {
    return mBank;
  }

  public void setAutoRotate(boolean b) {
    this.mIsAutoRotate = b;
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
    SharedPreferences.Editor edit = settings.edit();
    edit.putBoolean("autoRotate", b);
    edit.commit();
    
    // Installs a new menu orientation listener on the activity when enabled and clears it when
    // disabled.
    if (b)
    	mG.setOrientationListener(new ScreenOrientationMenuListener(mG));
    else
    	mG.setOrientationListener(null);
    
    
  }
	
  public void setDoubeTapAllowed(boolean b) {
    this.mDoubleTapAllowed = b;
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
    SharedPreferences.Editor edit = settings.edit();
    edit.putBoolean("doubleTap", b);
    edit.commit();
  }
  
  public boolean isDoubleTapAllowed() {
    // The stored setting has an effect only while a Bluetooth game is running.
    return this.mDoubleTapAllowed && mIsInBluetoothGame;
  }
  
  
  public boolean isAutoRotate() {
    return this.mIsAutoRotate;
  }

	public int getScore() {
		return mScore;
	}
	
	public boolean isEnabledParam(Difficulty diff) {
		// EASY is always available; any other difficulty needs a score at least equal to its
		// threshold.
		return diff.equals(Difficulty.EASY)?true:mScore >= diff.getScoreValue();
	}
	
	public boolean isEnabledParam(int ianumber) {
		// Every IA count is allowed, whatever the argument.
		return true;
	}

	public void addItem(Item i) {
		this.mListItems.add(i);
	}

	public void removeShip(Ship s) {
		removeItem(s);
	}
	
	public void removeItem(Item i) {
		// The item stays in mListItems and mListShips; it is only flagged as not valid.
		i.setValid(false);
	}
	
	public List<Item> getItems() {
		return this.mListItems;
	}

	public List<Ship> getShips() {
		return this.mListShips;
	}

	public List<Planet> getPlanets() {
		return this.mListPlanets;
	}

	public int getScreenWidth() {
		return this.mScreenWidth;
	}
	
	public int getScreenHeight() {
		return this.mScreenHeight;
	}

	public void addPlanet(Planet p) {
		// A planet is stored both as a planet and as a generic item.
		this.mListPlanets.add(p);
		addItem(p);
	}

	public void resetGame() {
		
		// Empties all five match lists and resets the two singleton players and the loop music.
		// Persisted preferences are untouched.
		this.mListPlayers.clear();
		this.mListItems.clear();
		this.mListPlanets.clear();
		this.mListShips.clear();
		this.mListIAPlayers.clear();
		
		HumanPlayer.getInstance().resetPlayer();
		DefaultPlayer.getInstance().resetPlayer();
		
		SoundManager.resetLoopMusic();
	}

	public void addShip(Ship s) {
		// The ship list is changed under Game.LOCK; the addition to the item list happens outside
		// the lock.
		synchronized(Game.LOCK) {
			this.mListShips.add(s);
		}
		addItem(s);
	}

	public int getIANumber() {
		return mIANumber;
	}

	public Difficulty getDifficulty() {
		return mDifficulty;
	}

	public MapSize getMapSize() {
		return mMapSize;
	}

	public int getSector() {
		return mSector;
	}
	
	/**
	 * @param squadronIdx index of the squadron to start searching from
	 * @return {squadronIdx, shipIdx} the first available position index for the given squadron index
	 * or null if no more place is free
	 */
	public int[] getAvailableSquadronIndex(int squadronIdx) {
		// Scans forward from squadronIdx and never looks at earlier squadrons. Example: if
		// squadron 0 is full and squadron 1 is [5,7,0,...], a start of 0 returns {1,2}. It returns
		// null once the last squadron is also full.
		short[] squadron = mSquadrons.get(squadronIdx);
		int[] res;
		
		int i = 0;
		// A slot value of 0 means the slot is free.
		while (squadron[i] != 0) {
			if (++i >= squadron.length) {
				// Reaching the end of the last squadron means no free slot is left.
				if (squadronIdx >= (mSquadrons.size()-1)) {
					res = null;
					return res;
				}
				
				squadron = mSquadrons.get(++squadronIdx);
				i = 0;
			}
		}
		
		res = new int[]{squadronIdx, i};
		
		return res;
	}

	public void setSquadron(int squadron, int index, short value) {
		// Changes memory only; storeSquadronPref is needed to persist it.
		mSquadrons.get(squadron)[index] = value;
	}

	public void storeSquadronPref() {
		
		String save = saveSquadronstoString();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
			
		edit.putString("squadrons", save);
		edit.commit();
		
		// Reloads from the string just saved, so the in-memory arrays match the stored form.
		loadSquadronsFromString(save);
	}
	
	/**
	 * @param sector   between [0,maxSector[
	 * @param index    index of the value in the sector data
	 * @param value
	 */
	public void setSectorValue(int sector, int index, short value) {
	  // Changes memory only until storeSectorsPref is called.
	  mSectors.get(sector)[index] = value;
	}
	
	/**
	 * A sector is open when the previous sector has the value 3 at index 2
	 * @return if the given sector is open
	 */
	public boolean isSectorOpen(int sector) {
	  // Sector 0 is always open. For any other sector, the previous sector's array must have at
	  // least three entries, or the index throws.
	  if (sector == 0)
	    return true;
	  else
	    return (mSectors.get(sector-1)[2] == 3);
	}

  public void storeSectorsPref() {
    String save = saveSectorsToString();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
    SharedPreferences.Editor edit = settings.edit();
    
    edit.putString("sectors", save);
    edit.commit();
    
    // Reloads from the saved string, mirroring storeSquadronPref.
    loadSectorsFromString(save);
  }

	public void setIANumber(int i) {
		this.mIANumber = i;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("ianumber", i);
		edit.commit();
	}

	public void setDifficulty(Difficulty d) {
		this.mDifficulty = d;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("difficulty", d.ordinal());
		edit.commit();
	}

	public void setMapSize(MapSize m) {
		this.mMapSize = m;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("mapsize", m.ordinal());
		edit.commit();
	}

	public void setSector(int i) {
		this.mSector = i;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("sector", i);
		edit.commit();
	}

	public void setSoundOn(boolean b) {
		this.mSoundOn = b;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("sound", mSoundOn);
		edit.commit();
	}

	public void setDisplayHelpOn(boolean b) {
		this.mDisplayHelp = b;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("help", mDisplayHelp);
		edit.commit();
	}

	public void setScore(int scoreValue) {
		// Caps the score at 9,000,000, so 9,500,000 is stored as 9,000,000. Negative values are
		// not capped here; init rejects them on the next load.
		if (scoreValue >= 9000000)
			scoreValue = 9000000;
		
		mScore = scoreValue;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("score", scoreValue);
		edit.commit();
	}

	public void setBank(int i) {
		mBank = i;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		SharedPreferences.Editor edit = settings.edit();
		// Stored under "canard", the same key init reads into mBank.
		edit.putInt("canard", i);
		edit.commit();
	}

	public boolean isSoundOn() {
		return mSoundOn;
	}

	public boolean isDisplayHelpOn() {
		return mDisplayHelp;
	}

	/********************************************   State section *****************************************/

	public State getState() {
		// Null until init has run.
		return mState;
	}

	public void goInStateCampaign() {
		System.err.println("Go in state IN_CAMPAIGN_BEGIN !");
		mState = State.IN_CAMPAIGN;
	}
	
	public void goInStateBluetoothRoom() {
		System.err.println("Go in state IN_BLUETOOTH_ROOM !");
		this.mState = State.IN_BLUETOOTH_ROOM;
	}

	public void goInStateCredits() {
		System.err.println("Go in state IN_CREDITS !");
		this.mState = State.IN_CREDITS;
	}

	public void goInStateDevCorner() {
		System.err.println("Go in state IN_DEV_CORNER !");
		this.mState = State.IN_DEV_CORNER;
	}

	public void goInStateRewards() {
		System.err.println("Go in state IN_REWARDS !");
		this.mState = State.IN_REWARDS;
	}

	public void goInStateMainMenu() {
		System.err.println("Go in state IN_MAIN_MENU !");
		this.mState = State.IN_MAIN_MENU;
	}

	public void goInStateGame() {
		System.err.println("GO IN STATE GAME !");
		this.mState = State.IN_GAME;
	
		// The label update is posted through runOnUiThread, and the view is looked up inside the
		// runnable, so this works from any thread; the update is skipped if the view is absent.
		mG.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
					TextView tvPause = (TextView) mG.findViewById(R.id.tvPause);
					if (tvPause != null) {
						tvPause.setText(mG.getText(R.string.pause));
						tvPause.invalidate();
					}
				}
		});
	}

	public void goInStateSoloGame() {
		System.err.println("Go in state IN_SOLO_GAME");
		mState = State.IN_SOLO_GAME;		
	}

	public void goInStateSettings() {
		System.err.println("Go in state IN_SETTINGS");
		mState = State.IN_SETTINGS;
	}

	public void goInStateGameOver() {
		System.err.println("Go in state IN_GAME_OVER");
		this.mState = State.IN_GAME_OVER;
	}

	public void goInStateCreateAccount() {
		System.err.println("Go in state IN_CREATE_ACCOUNT");
		this.mState = State.IN_CREATE_ACCOUNT;		
	}

	public void goInStateAuth() {
		System.err.println("Go in state IN_AUTH");
		this.mState = State.IN_AUTH;
	}

	public void goInStateMultiRoom() {
		System.err.println("Go in state IN_MULTI_ROOM");
		this.mState = State.IN_MULTI_ROOM;
	}

	public void goInStateChat() {
		System.err.println("Go in state IN_CHAT");
		this.mState = State.IN_CHAT;
	}
	
	public void goInStatePause() {
		System.err.println("Go in state IN_PAUSE");
		this.mState = State.IN_PAUSE;
		
		// Unlike goInStateGame, this touches the TextView directly, so Android requires the call
		// to be made on the UI thread.
		TextView tvPause = (TextView) mG.findViewById(R.id.tvPause);
		if (tvPause != null) {
			tvPause.setText(mG.getText(R.string.pause1));
			tvPause.invalidate();
		}
	}

	public void goInStateRemoteGame() {
		System.err.println("Go in state IN_REMOTE_GAME");
		this.mState = State.IN_REMOTE_GAME;
	}

	public void goInStateMainSettings() {
		System.err.println("Go in IN_MAIN_SETTINGS");
		this.mState = State.IN_MAIN_SETTINGS;
	}

	public void goInStateMultiSelect() {
		System.err.println("Go in IN_MULTI_SELECT");
		this.mState = State.IN_MULTI_SELECT;
	}
	
	public void goInStateCheats() {
	  System.err.println("Go in CHEATS");
	  this.mState = State.IN_CHEATS;
	}

	public void setPlayerLogin(String login) {
		this.mPlayerLogin = login;
	}
	
	public String getPlayerLogin() {
		return this.mPlayerLogin;
	}
	
	public void setPlayerPasswd(String pass) {
		this.mPlayerPassword = pass;
	}
	
	public String getPlayerPasswd() {
		return this.mPlayerPassword;
	}

	public String getPlanetsFormatData() {
		// Concatenates one record per planet in list order. Each record is
		// "name;x;y;radius;production;reserve;owner::".
		String res = "";
	
		for (Planet p : this.mListPlanets) {
			res += getPlanetData(p);
		}
		
		return res;
	}

	private String getPlanetData(Planet p) {
		// The radius is divided by density, so a radius of 60 px at density 2.0 is sent as 30.0.
		return p.getName() +";"+p.getX()+";"+p.getY()+";"+(p.getRadius()/mDensity)+";"
		   +p.getProductionRate()+";"+p.getShipReserve()+";"+p.getPlayerOwner().getName()+"::";
	}
	
	public void loadPlanetsFormatData(String sPlanets) {
		if (sPlanets == null)
			throw new IllegalArgumentException("Planets datas are empty");
		// Any ";;;;" run is removed before splitting on "::", and trailing empty parts are
		// dropped. Each record loads independently.
		for (String s : sPlanets.replace(";;;;", "").split("::")) {
			try {
				addPlanet(loadPlanetData(s));
			} catch (Exception e) {
				// A failing record shows a toast and schedules a return to the main menu on the UI
				// thread, but the loop still goes on to the remaining records.
				GalaxIR.displayToastFromNoUIThread("Fatal error: Impossible to load map... I'm very sorry for this bug");
				mG.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Game.startMainMenu(mG, false);
					}
				});
				System.err.println("loadPlanetsFormatData() exception " +e.getMessage());
			}
		}
	}
	
	private Planet loadPlanetData(String sPlanet) throws Exception {
		try {
			// Expects at least seven ';'-separated fields. Any parse or index error is rethrown as
			// an IllegalStateException that carries the raw record.
			String[] datas = sPlanet.split(";");
			String name = datas[0];
			float x = new Float(datas[1]);
			float y = new Float(datas[2]);
			float r = new Float(datas[3]);
			int productionRate = Integer.parseInt(datas[4]);
			int shipReserve = Integer.parseInt(datas[5]);
			// The lookup comes first, so later planets with the same owner name reuse the player
			// created for the first one.
			Player player = getPlayerByName(datas[6]);
			
			if (player == null) {
			
				if ( datas[6].equals("IA1")) {
				
					// IA names get the matching slot color and the current difficulty, and are
					// registered in mListPlayers.
					IAPlayer ia =  new IAPlayer(getPlayerAndIAColor(1), getTabIAName()[0], getDifficulty(), this);
					this.addPlayer(ia);
					player = ia;
				
				} else if ( datas[6].equals("IA2")) {
					IAPlayer ia =  new IAPlayer(this.getPlayerAndIAColor(2), this.getTabIAName()[1], getDifficulty(), this);
					this.addPlayer(ia);
					player = ia;
				
				} else if ( datas[6].equals("IA3")) {
					IAPlayer ia =  new IAPlayer(this.getPlayerAndIAColor(3), this.getTabIAName()[2], getDifficulty(), this);
					this.addPlayer(ia);
					player = ia;
				
				} else if ( datas[6].equals(HumanPlayer.getInstance().getName())) {
			
					this.addPlayer(HumanPlayer.getInstance());
					player = HumanPlayer.getInstance();
				
				} else if (datas[6].equals(DefaultPlayer.getInstance().getName())) {
					// The default player is used as owner but is not added to mListPlayers.
					player = DefaultPlayer.getInstance();
				
				} else {
					
						// Any unrecognized name becomes a remote player with the remote color;
						// during a Bluetooth game, the four-argument constructor is used with
						// true.
						RemotePlayer rp;
						
						if (this.mIsInBluetoothGame) {
							rp = new RemotePlayer(mRemotePlayerColor, datas[6], this, true);
						} else
							rp = new RemotePlayer(mRemotePlayerColor, datas[6], this);
						
						this.addPlayer(rp);
						player = rp;
				}
			}
			
			float ratioX = 1;
			float ratioY = 1;
			float ratioR = 1;
			
			// Scales the sender's coordinates to this screen. With a local 800x480 screen and
			// remote "1024x600", ratioX = 0.78125, ratioY = 0.8 and ratioR = 0.8. Radii are never
			// enlarged: ratioR is 1 when ratioX ≥ 1 and 0.8 otherwise.
			if (HumanPlayer.getInstance().isInRemoteGame()) {
				ratioX = mScreenWidth  / getRemotePlayerScreenInfo(0);
				ratioY = mScreenHeight / getRemotePlayerScreenInfo(1);
				ratioR = ratioX;
				if (ratioR >= 1f)
					ratioR = 1f;
				else ratioR = 0.8f;
			}

			// Scaled values are truncated to int, so an x of 512 × 0.78125 gives 400.
			SimplePlanet p = new SimplePlanet((int)(x*ratioX), (int)(y*ratioY), (int)(r*ratioR), name, this);

			p.setProductionRate(productionRate);
			p.setShipReserve(shipReserve);
			// Hands the planet to its owner; the caller, loadPlanetsFormatData, adds it to the
			// model's lists.
			player.addPlanet (p, this);
			
			return p;
			
		} catch (Exception e) {
			System.err.println("EXception loadPlanetData" +e.getMessage());
			throw new IllegalStateException("GameModel: loadPlanetData() Invalid planet parsing : " + sPlanet);
		}
	}
	
	public Planet getPlanetByName(String n) {
		
		// Linear search returning the first planet with that name, or null.
		for (Planet p : this.mListPlanets) {
			if (p.getName().equals(n)) {
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * @param   n : player name
	 * @return  player instance
	 */
	public Player getPlayerByName(String n) {

		// Returns the first name match, or null. loadPlanetData and synchronizePlanet handle the
		// null case.
		for (Player p : this.mListPlayers) {
			if (p.getName().equals(n)) {
				return p;
			}
		}
		
		return null;
	}
	
	public Player getPlayerByColor(int n) {

		// Returns the first player with that color, or null.
		for (Player p : this.mListPlayers) {
			if (p.getColor() == n) {
				return p;
			}
		}
		
		return null;
	}

	public int getTotalOnlinePlayerRegistered() {
		return mTotalOnlinePlayerRegistered;
	}

	public void setTotalOnlinePlayerRegistered(int totalOnlinePlayerRegistered) {
		this.mTotalOnlinePlayerRegistered = totalOnlinePlayerRegistered;
	}

	public int getEpisode() {
		return mEpisode;
	}
	
	public Episode getEpisodeData() {
	  return this.mEpisodeData;
	}

	public void setEpisode(int episode) {
		this.mEpisode = episode;
		// This is the only place mEpisodeData is set; init restores mEpisode but not the Episode
		// object.
		this.mEpisodeData = Episode.getEpisode(episode);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
		
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("episode", episode);
		edit.commit();
	}

	public String getPlanetsSynchroData() {
		// Writes "owner;reserve;" for each planet in list order, for example "IA1;12;IA2;3;".
		// synchronizePlanet reads the same pairs, so both sides need the same planet order.
		StringBuilder sbRes = new StringBuilder();
		
		for (Planet p : this.getPlanets()) {
			sbRes.append(p.getPlayerOwner().getName());
			sbRes.append(";");
			sbRes.append(p.getShipReserve());
			sbRes.append(";");
		}
		
		return sbRes.toString();	
	}

	public void synchronizePlanet(String[] data) {
		
		// Starts at index 1, so data[0] is skipped. With data [x, "IA1", "12", "IA2", "3"], planet
		// 0 becomes IA1 with 12 ships and planet 1 becomes IA2 with 3.
		int i = 1;
		for (Planet p : this.getPlanets()) {
			
			// Parsing stops once fewer than two entries remain from i. Planets past that point
			// keep their current owner and reserve.
			if (i+1 >= data.length)
				break;
			
			String playerName = data[i++];
			int PlanetReserve= Integer.parseInt(data[i++]);
			
			Player player = getPlayerByName(playerName);
			
			// An owner name not found among the players is mapped to the default player.
			if (player == null)
				player = DefaultPlayer.getInstance();
			
			// The owner is reassigned only when it differs; the reserve is always overwritten.
			if (!p.getPlayerOwner().equals(player))
				player.addPlanet(p, this);
			
			p.setShipReserve(PlanetReserve);
		}
	}

	public boolean isInState(State s) {
		// Throws if called before init has set mState.
		return mState.equals(s);
	}

	public void wipeAllData() {
		// init(true) first resets memory to defaults, writing some of them to preferences along
		// the way. The clear below then removes every key, including "firstOpen", so the next init
		// sees a first opening again.
		init(true); // reset all preferences
		
	 	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mG);
   	
   	SharedPreferences.Editor edit = settings.edit();
   	edit.clear();
   	edit.commit();
	}
}
