/*
 * Builds the fifteen season-one campaign levels and decides, per level, when the game is won or
 * lost. Each static factory, reached through getEpisode, creates an Episode and places the human,
 * AI and neutral planets with coordinates divided by 1.5. AI players are registered before the AI
 * planets that refer to them by index, and the factory then attaches an anonymous GameOverChecker
 * whose own fields hold that level's progress. initModel puts the emperor ship, box ship and radar
 * antennas into the model and starts any delayed task, and checkGameOver forwards planet events to
 * the checker. setEmperorPlanet and setBoxPlanet re-enter the same checker with operation 2, so
 * they need the checker installed first.
 */
package com.soltara.galaxirstar.campaign;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.campaign.ia.EP10IAPlayer;
import com.soltara.galaxirstar.campaign.ia.EP1IAPlayer;
import com.soltara.galaxirstar.campaign.ia.EP2IAPlayer;
import com.soltara.galaxirstar.campaign.ia.EP4IAPlayer;
import com.soltara.galaxirstar.campaign.ia.EP6IAPlayer;
import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.item.BoxShip;
import com.soltara.galaxirstar.item.EmperorShip;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.RadarAntenna;
import com.soltara.galaxirstar.item.SimplePlanet;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Episode {

	/**
	 * Loaded once, when the class initialises, so the resources must be reachable at that point.
	 * Each factory indexes these three arrays with its zero-based i (0 to 14), so every array
	 * needs at least fifteen entries or that factory throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] titleSeason1 = GalaxIR.getRessourceStringArray(R.array.cpg_title_season1);
	private static final String[] resumeSeason1 = GalaxIR.getRessourceStringArray(R.array.cpg_resume_season1);
	private static final String[] aimSeason1 = GalaxIR.getRessourceStringArray(R.array.cpg_aim_season1);

	/**
	 * Stays null until a factory calls setGameOverChecker. checkGameOver, setEmperorPlanet and
	 * setBoxPlanet all dereference it.
	 */
	public GameOverChecker getGameOverChecker() {
		return mGOC;
	}

	/**
	 * Stores the task that initModel schedules 5000 ms later. Of the factories shown, only episode
	 * 10 sets one.
	 */
	public void setTimerTask(TimerTask tt){
		mTimerTask = tt;
	}

	public TimerTask getTimerTask(){
		return mTimerTask;
	}

	/**
	 * Null means initModel starts no Timer at all.
	 */
	private TimerTask mTimerTask;

	public void setGameOverChecker(GameOverChecker GOC){
		mGOC = GOC;
	}
	
	/**
	 * Each factory's anonymous implementation keeps its progress flags or counters as instance
	 * state, so progress lives with one Episode object and starts fresh whenever a factory builds
	 * a new one.
	 */
	private GameOverChecker mGOC;

	/**
	 * Returns the same list as getDefaultPlanets. The setter replaces the list reference itself
	 * rather than copying its contents.
	 */
	public ArrayList<SimplePlanet> getmListDefaultPlanets() {
		return mListDefaultPlanets;
	}

	public void setmListDefaultPlanets(ArrayList<SimplePlanet> mListDefaultPlanets) {
		this.mListDefaultPlanets = mListDefaultPlanets;
	}

	/**
	 * Episode number within the season as passed by the factories (i + 1), so it runs from 1 to 15
	 * here.
	 */
	private final int mEpisodeID;
	private final int mSeasonID;
	private final String mTitle;
	private final String mResume;
	private final String mAim;
	/**
	 * Unlocking key computed once in the constructor from season and episode and compared with the
	 * model's campaign limit.
	 */
	private final int mLimit;
	/**
	 * Starts from that comparison but can be overwritten at any time through setOpen.
	 */
	private boolean mIsOpen;
	
	/**
	 * Order matters: addIAPlanet looks players up by position, so index 0 is whichever player was
	 * passed first to addIAPlayer.
	 */
	private ArrayList<IAPlayer> mListIAPlayers;
	private ArrayList<SimplePlanet> mListDefaultPlanets;
	/**
	 * Maps each AI planet to the player that owned it at setup. It is filled only by addIAPlanet.
	 */
	private HashMap<SimplePlanet, Player> mListIAPlanets;
	/**
	 * Keyed by the AI player's own getName() value. It holds the display label given to
	 * addIAPlayer, which may contain a line break.
	 */
	private HashMap<String, String> mListIAName;
	/**
	 * One antenna per planet; adding a second antenna for the same planet replaces the first in
	 * the map.
	 */
	private HashMap<Planet, RadarAntenna> mRadarAntenna;
	/**
	 * Human starting planets in insertion order. Factories that place an emperor ship always use
	 * element 0 as its start.
	 */
	private List<SimplePlanet> mPlayerPlanet;
	private ArrayList<Short> mListIAPlayerReference;
	
	// BoxShip & co.
	private Planet mEmperorPlanet;
	/**
	 * Paired with mEmperorPlanet. setEmperorPlanet changes that planet without repositioning the
	 * ship.
	 */
	private EmperorShip mEmperorShip;
	/**
	 * Same pairing for the box ship; the episode 8 and 10 checkers read mBoxPlanet on their calls.
	 */
	private BoxShip mBoxShip;
	private Planet mBoxPlanet;
	
	
	/**
	 * Returns the live map, so changes made through it affect what initModel later adds to the
	 * model.
	 */
	public HashMap<Planet, RadarAntenna> getmRadarAntenna() {
		return mRadarAntenna;
	}

	/**
	 * Returns null when no antenna was placed on p.
	 */
	public RadarAntenna getRadarAntenna(Planet p){
		return mRadarAntenna.get(p);
	}
	
	/**
	 * Stores the antenna and moves it above the planet, so where the antenna was constructed no
	 * longer matters. Example: for a planet whose getX and getY are 160 and 113.3, the antenna is
	 * positioned at 149 and 46.1.
	 */
	public void addRadarAntenna(RadarAntenna ra, Planet p){
		mRadarAntenna.put(p, ra);
		ra.setPosition(p.getX() - 11.0f, p.getY() - 67.2f);
	}
	
	/**
	 * if the Episode is open or not, it has to be compare to the model, if have finished the limit will be in his reach !!
	 * there is this formula limit = season * 100 + mEpisodeID
	 */
	public int getLimit(){
		return mLimit;
	}
	
	
	/**
	 * Records the ship and its planet together and places the ship 25 left of and 53.2 above the
	 * planet's coordinates. Unlike setEmperorPlanet it does not call the checker, which is why
	 * factories may call it before setGameOverChecker.
	 */
	public void setEmperorShip(EmperorShip es, Planet p){
		mEmperorShip = es;
		mEmperorPlanet = p;
		es.setPosition(p.getX() - 25.0f, p.getY() - 53.2f);
	}
	
	public EmperorShip getEmperorShip(){
		return mEmperorShip;
	}
	
	/**
	 * Sends operation 2 to the checker, with a null planet and the new planet as third argument,
	 * so a checker must already be installed. In episodes 1 and 7 this nested call runs inside the
	 * outer isGameOver, before that outer call sets its step flag.
	 */
	public void setEmperorPlanet(Planet p){
		mEmperorPlanet = p;
			checkGameOver(null, 2, p);
		}
	
	public Planet getEmperorPlanet(){
		return mEmperorPlanet;
	}
	
	
	
	/**
	 * Centres the box horizontally on the planet (x minus half of BoxShip.mSizeX) and raises it by
	 * 1.4 times mSizeY. Like setEmperorShip, it does not notify the checker.
	 */
	public void setBoxShip(BoxShip es, Planet p){
		mBoxShip = es;
		mBoxPlanet = p;
		es.setPosition(p.getX() - BoxShip.mSizeX /2, p.getY() - BoxShip.mSizeY *1.4f);
	}
	
	public BoxShip getBoxShip(){
		return mBoxShip;
	}
	
	/**
	 * Reads p's name for the console message first, so p must be non-null. It then updates the box
	 * planet and re-enters the checker with operation 2.
	 */
	public void setBoxPlanet(Planet p){
		System.out.println("ON CHANGE LA BOX PLANET !!! " + p.getName());

		mBoxPlanet = p;
		checkGameOver(null, 2, p);
	}
	
	public Planet getBoxPlanet(){
		return mBoxPlanet;
	}
	
	/**
	 * The open test reads the model through GalaxIR.getInstance(), so the model must already exist
	 * before any episode is built.
	 */
	public Episode(int ep_id, int season, String title, String resume, String aim){
		mEpisodeID = ep_id;
		mSeasonID = season;
		mTitle = title;
		mResume = resume;
		mAim = aim;
		// Example: season 1, episode 4 gives 1 * 100 + 4 = 104.
		mLimit = season * 100 + ep_id;
		// With a campaign limit of 103, episode 4 (limit 104) starts closed and episode 3 (limit
		// 103) starts open.
		mIsOpen = (getLimit() <= 
					GalaxIR.getInstance().getModel().getCampaignLimit()) ? true : false;
		
		mListIAPlayers	= new ArrayList<IAPlayer>();
		mListDefaultPlanets	= new ArrayList<SimplePlanet>();
		mListIAPlanets	= new HashMap<SimplePlanet, Player>();
		mListIAPlayers  = new ArrayList<IAPlayer>();
		mListIAName 	= new HashMap<String, String>();
		mRadarAntenna 	= new HashMap<Planet, RadarAntenna>();
		mPlayerPlanet	= new ArrayList<SimplePlanet>();

		// init has an empty body, so construction ends with empty collections and with no checker,
		// ships or timer task.
		init();			
	}
	
	
	
	private void init(){
	}
	
	/**
	 * Takes a player's internal name, as returned by IAPlayer.getName(), and returns its display
	 * label. It returns null when no added player had that name.
	 */
	public String getIAName(String n){
		return mListIAName.get(n);
	}
	
	/**
	 * Appending fixes the player's index for addIAPlanet. Two players whose getName() values match
	 * share one label entry, and the later label replaces the earlier one.
	 */
	public void addIAPlayer(IAPlayer ia, String name){
		mListIAPlayers.add(ia);
		mListIAName.put(ia.getName(), name);
	}
	
	/**
	 * Divides both coordinates by 1.5 into doubles, so (240, 170) becomes (160.0, 113.33). Radius,
	 * production rate and ship reserve pass through unscaled. The planet belongs to the
	 * HumanPlayer singleton.
	 */
	public void addPlayerPlanet(int x, int y, int r, String name, int productionRate, int shipReserve){
		PlanetBean pb = new PlanetBean(
				x / 1.5,
				y / 1.5,
				r,
				name,
				productionRate,
				shipReserve,
				HumanPlayer.getInstance());
		SimplePlanet sp = new SimplePlanet(pb);
		
		mPlayerPlanet.add(sp);
	}
	
	/**
	 * ia is a position in mListIAPlayers, so the matching addIAPlayer call must come first; an
	 * index past the end throws IndexOutOfBoundsException. The owner stored in the map is read
	 * back from the bean. The planet is returned so factories can use it as a target or a start
	 * point.
	 */
	public Planet addIAPlanet(int x, int y, int r, String name, int productionRate, int shipReserve, int ia){

		PlanetBean pb = new PlanetBean(
				x / 1.5,
				y / 1.5,
				r,
				name,
				productionRate,
				shipReserve,
				mListIAPlayers.get(ia));
		SimplePlanet sp = new SimplePlanet(pb);
		mListIAPlanets.put(sp, pb.getPlayer());
		
		return sp;
	}	

	/**
	 * Neutral planet owned by the DefaultPlayer singleton, using the same 1.5 scaling. It is
	 * returned so factories can attach antennas or ships to it.
	 */
	public Planet addDefaultPlanet(int x, int y, int r, String name, int productionRate, int shipReserve){
		PlanetBean pb = new PlanetBean(
				x / 1.5,
				y / 1.5,
				r,
				name,
				productionRate,
				shipReserve,
				DefaultPlayer.getInstance());
		SimplePlanet sp = new SimplePlanet(pb);
		
		mListDefaultPlanets.add(sp);
		
		return sp;
	}	
	
	
	public boolean isOpen(){
		return mIsOpen;
	}
	
	public void setOpen(boolean b){
		mIsOpen = b;
	}
	
	public int getSeasonID(){
		return mSeasonID;
	}

	public int getEpisodeID(){
		return mEpisodeID;
	}

	public String getResume(){
		return mResume;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public String getAim(){
		return mAim;
	}
	
	/**
	 * These getters hand out the internal collections themselves, so callers that modify them
	 * change the episode.
	 */
	public ArrayList<IAPlayer> getIAPlayers(){
		return mListIAPlayers;
	}
		
	public List<SimplePlanet> getPlayerPlanet() {
		return mPlayerPlanet;
	}

	public HashMap<SimplePlanet, Player> getIAPlanets(){
		return mListIAPlanets;
	}
	
	public ArrayList<Short> getIAPlanetReference(){
		return mListIAPlayerReference;
	}
	
	public ArrayList<SimplePlanet> getDefaultPlanets(){
		return mListDefaultPlanets;
	}
	
	/**
	 * Forwards straight to the installed checker and throws NullPointerException if none was set.
	 * Every shown checker returns false, except episode 2 when the planet KILARID is reported with
	 * operation 0.
	 */
	public boolean checkGameOver(Planet planet, int winOrLoose, Planet planetEmperor){
		return mGOC.isGameOver(planet, winOrLoose, planetEmperor);
	}
	
		
	/**
	 * Each addition is wrapped in runOnUiThread, so it runs on the activity's UI thread:
	 * immediately when already there, otherwise queued, possibly after this method returns. A
	 * TimerTask can be scheduled only once, so calling this twice on an episode that has a task
	 * makes Timer.schedule throw IllegalStateException.
	 */
	public void initModel(){
		GameModel model = GalaxIR.getGameModel();  
		
		// Final locals let the anonymous Runnables capture them. A missing ship is simply skipped.
		final EmperorShip es = getEmperorShip();	
		if(es != null){
			model.getGalaxIRActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					model.addShip(es);
				}
			});							
		}

		final BoxShip bs = getBoxShip();
		if(bs != null){
			model.getGalaxIRActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					model.addShip(bs);
				}
			});
		}

		// All antennas go through one Runnable, and the map is read when that Runnable runs, not
		// when it is posted.
		model.getGalaxIRActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for(RadarAntenna ra : mRadarAntenna.values()){
					model.addShip(ra);
				}
			}
		});
		
		// Starts a new Timer that runs the task once, 5000 ms after this call, on the Timer's own
		// thread.
		if(mTimerTask != null){		
			Timer t = new Timer();
			t.schedule(mTimerTask, 5000);
		}
    }
	
	/**
	 * Escort level: one human planet, two AI players with two planets each, five neutral planets,
	 * and an emperor ship that the checker moves along HEDDA, HARDING and HALIFAX as operation 1
	 * is reported for them in that order.
	 */
	public static Episode getEpisode1(){
    	final int i = 0;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep1 = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep1.addPlayerPlanet(240, 170, 35, "Mother Planet", 60, 500);
		
        // i * 2 is 0 here because i is 0; p2 uses entry 2.
        EP1IAPlayer p1 = new EP1IAPlayer(
        		model.getPlayerAndIAColor(1),
        		model.getTabIAName()[i * 2],
        		Difficulty.NORMAL,
        		model);

        EP1IAPlayer p2 = new EP1IAPlayer(
        		model.getPlayerAndIAColor(3),
        		model.getTabIAName()[2],
        		Difficulty.NORMAL,
        		model);
		// Registration order decides the last argument of addIAPlanet below: 0 is p1 and 1 is p2.
		ep1.addIAPlayer(p1, "3rd\nBig Family");
		ep1.addIAPlayer(p2, "7th\nBig Family");
		
		ep1.addIAPlanet(60, 210, 14, "ASKETILL", 60, 500, 0); // hero
		ep1.addIAPlanet(120, 320, 14, "RAGNAR", 60, 500, 1);
		ep1.addIAPlanet(360, 320, 14, "SUNNIVA", 60, 500, 1);
		ep1.addIAPlanet(420, 210, 12, "VIGDIS", 60, 500, 0);			
		
		
		ep1.addDefaultPlanet(240, 370, 18, "HEDDA", 50, 23);
		
		ep1.addDefaultPlanet(260, 550, 15, "HARDING", 25, 17);

		ep1.addDefaultPlanet(180, 700, 9, "HALIFAX", 5, 10);
			
		ep1.addDefaultPlanet(400, 650, 16, "FROWIN", 10, 87);
		ep1.addDefaultPlanet(100, 500, 11, "KETIL", 20, 61);
        
		
		// The emperor ship starts on the first human planet. That planet is also the initial
		// emperor planet used by the operation 0 test.
		Planet pSrc = ep1.getPlayerPlanet().get(0);
		EmperorShip es = new EmperorShip((int)pSrc.getX(), (int)pSrc.getY(), 2, model, ep1);
		ep1.setEmperorShip(es, pSrc);
		
		// Because the steps are fields of this anonymous checker, progress survives between calls.
		GameOverChecker goc = new GameOverChecker() {
			private boolean step1 = false, step2=false, step3=false;


			@Override
			public boolean isGameOver(Planet planet, int winOrLoose, Planet planetEmperor) {
				
				// Each step needs the one before it. Reporting HARDING before HEDDA does nothing,
				// and reporting HEDDA again sends the ship there again with step1 already true.
				if(winOrLoose==1){
					if( planet != null ){
						if(planet.getName().equals("HEDDA")){
							ep1.getEmperorShip().attack(planet, model);
							// setEmperorPlanet re-enters this method with operation 2 before the
							// next line sets the flag, so in that nested call the step just
							// reached still reads false. The ownership test below ends the game
							// for "ia1" if the new planet is not human-owned.
							ep1.setEmperorPlanet(planet);
							step1 = true;
						}
						if(planet.getName().equals("HARDING")){
							if(step1){
								ep1.getEmperorShip().attack(planet, model);
								ep1.setEmperorPlanet(planet);
								step2=true;
							}
						}
						if(planet.getName().equals("HALIFAX")){
							if(step1 && step2){
								ep1.getEmperorShip().attack(planet, model);
								ep1.setEmperorPlanet(planet);
								step3=true;
							}
						}						
					}
				}
								
				// An operation 0 report for a planet whose name equals the current emperor
				// planet's name ends the game, passing the name of that planet's owner at that
				// moment. setEmperorShip above guarantees the emperor planet is non-null.
				if(winOrLoose==0){					
					if(planet != null){
						// the same planet
						if(planet.getName().equals(ep1.getEmperorPlanet().getName())) {
								HumanPlayer.getInstance().startGameOverActivity(planet.getPlayerOwner().getName(), model);
							} 
						}				
				}

				// Only calls with a non-null third argument reach these tests; setEmperorPlanet
				// and setBoxPlanet make such calls.
				if(planetEmperor != null) {
					if(planetEmperor.getName().equals("HALIFAX") && step1 && step2 && step3){
						HumanPlayer.getInstance().startGameOverActivity("human", model);			
						ep1.getEmperorShip().setValid(false);
					}
					
					// Any such call whose emperor planet is not owned by the HumanPlayer singleton
					// ends the game for "ia1" and marks the ship invalid.
					if(!planetEmperor.getPlayerOwner().equals(HumanPlayer.getInstance())){
						HumanPlayer.getInstance().startGameOverActivity("ia1", model);
						ep1.getEmperorShip().setValid(false);
					}
				}
				
				return false; // always false;
			}
		};
		
		ep1.setGameOverChecker(goc);
		
		return ep1;
	}
	
    /**
     * Radar level: the player must hold all four antenna planets at once while keeping KILARID.
     */
    public static Episode getEpisode2(){
    	final int i = 1;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep2 = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep2.addPlayerPlanet(241, 270, 11, "KILARID", 60, 250);
        EP2IAPlayer p1 = new EP2IAPlayer(
        		model.getPlayerAndIAColor(1),
        		model.getTabIAName()[0],
        		Difficulty.VERY_HARD,
        		model);

		ep2.addIAPlayer(p1, "Army of\nZiggIR");
		ep2.addIAPlanet(59, 687, 9, "IBIRA", 100, 500, 0); // hero
		ep2.addDefaultPlanet(291, 694, 18, "ONOKITH", 51, 12);
		ep2.addDefaultPlanet(400, 633, 15, "HAAREN", 45, 8);
		ep2.addDefaultPlanet(172, 725, 12, "AFILI", 33, 6);
		ep2.addDefaultPlanet(296, 496, 10, "MABAO", 55, 17);
		ep2.addDefaultPlanet(128, 578, 12, "ASAREN", 49, 10);
		
		// These four neutral planets are kept as references so antennas can be attached to them;
		// their names are what the checker tracks.
		Planet pR1 = ep2.addDefaultPlanet(400, 366, 15, "ROSHAAN", 44, 11);
		Planet pR2 = ep2.addDefaultPlanet(66, 382, 16, "GEOFF", 56, 12);
		Planet pR3 = ep2.addDefaultPlanet(93, 130, 20, "VALEN", 60, 18);
		Planet pR4 = ep2.addDefaultPlanet(412, 110, 14, "BOBO", 39, 9);
        

		Planet pSrc = ep2.getPlayerPlanet().get(0);
		
		// All four antennas are built at the human planet's coordinates, but addRadarAntenna then
		// moves each one above its own planet.
		RadarAntenna ra1 = new RadarAntenna((int)pSrc.getX(), (int)pSrc.getY(), 2, model);
		RadarAntenna ra2 = new RadarAntenna((int)pSrc.getX(), (int)pSrc.getY(), 2, model);
		RadarAntenna ra3 = new RadarAntenna((int)pSrc.getX(), (int)pSrc.getY(), 2, model);
		RadarAntenna ra4 = new RadarAntenna((int)pSrc.getX(), (int)pSrc.getY(), 2, model);

		
		ep2.addRadarAntenna(ra1, pR1);
		ep2.addRadarAntenna(ra2, pR2);
		ep2.addRadarAntenna(ra3, pR3);
		ep2.addRadarAntenna(ra4, pR4);
		
		// An emperor ship is placed on KILARID as well, although this checker never reads its
		// third argument.
		EmperorShip es = new EmperorShip((int)pSrc.getX(), (int)pSrc.getY(), 2, model, ep2);
		ep2.setEmperorShip(es, pSrc);
		
		
		GameOverChecker goc = new GameOverChecker() {
			
			// One flag per antenna planet: operation 1 sets it and operation 0 clears it. Example:
			// take VALEN, BOBO and ROSHAAN, lose BOBO, then take GEOFF; BOBO is false, so the win
			// waits until BOBO is taken again.
			private boolean step1=false, step2=false, 
							step3=false, step4=false;
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				
				// Both branches read the planet's name, so planet must be non-null for operations
				// 0 and 1. Operation 2 matches neither branch and does nothing.
				if(operation==1){
					
					if(planet.getName().equals("VALEN"))
						step1=true;
					if(planet.getName().equals("BOBO"))
						step2=true;
					if(planet.getName().equals("ROSHAAN"))
						step3=true;
					if(planet.getName().equals("GEOFF"))
						step4=true;
					
					// The test repeats on every later operation 1 while all four flags stay true.
					if(step1 && step2 && step3 && step4){
						// game Over
						HumanPlayer.getInstance().startGameOverActivity("human", 
								GalaxIR.getGameModel());
					}
					
				}
				if(operation==0){
					// Losing the player's planet ends the game for the AI. The early return skips
					// the flag updates below.
					if(planet.getName().equals("KILARID")){
						HumanPlayer.getInstance().startGameOverActivity("ia1", 
								GalaxIR.getGameModel());
						return true;
					}						
					
					if(planet.getName().equals("VALEN"))
						step1=false;
					if(planet.getName().equals("BOBO"))
						step2=false;
					if(planet.getName().equals("ROSHAAN"))
						step3=false;
					if(planet.getName().equals("GEOFF"))
						step4=false;		
				}		
				return false;
			}
		};
		ep2.setGameOverChecker(goc);

		return ep2;
    }
	
    /**
     * Race level against a plain IAPlayer: taking GUDRUN wins.
     */
    public static Episode getEpisode3(){
    	final int i = 2;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep3 = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep3.addPlayerPlanet(369, 151, 20, "TERKEL", 60, 100);
        IAPlayer p1 = new IAPlayer(
        		model.getPlayerAndIAColor(1),
        		model.getTabIAName()[0],
        		Difficulty.NORMAL,
        		model);

		ep3.addIAPlayer(p1, "Army of\nZiggIR");
		ep3.addIAPlanet(175, 672, 14, "DITGARDE", 60, 10, 0);
		ep3.addDefaultPlanet(370, 493, 16, "HALDOR", 19, 1);
		ep3.addDefaultPlanet(122, 164, 20, "ARNAVALD", 16, 5);
		ep3.addDefaultPlanet(93, 312, 15, "SVENNING", 51, 6);
		ep3.addDefaultPlanet(236, 106, 14, "HILDEGONDE", 27, 2);
		ep3.addDefaultPlanet(271, 334, 17, "ULRIKA", 41, 8);
		ep3.addDefaultPlanet(64, 546, 15, "FRANKY", 25, 4);
		ep3.addDefaultPlanet(403, 628, 18, "RANDI", 41, 8);
		ep3.addDefaultPlanet(151, 428, 14, "ERMENHILD", 18, 8);
		ep3.addDefaultPlanet(49, 663, 13, "GUDRUN", 27, 6);
		
        
		GameOverChecker goc = new GameOverChecker() {
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {

				// The && short-circuit means the null planet in operation 2 calls is never
				// dereferenced.
				if(operation==1 && planet.getName().equals("GUDRUN")){
					HumanPlayer.getInstance().startGameOverActivity("human", 
							GalaxIR.getGameModel());
				}
				return false;
			}
		};
		ep3.setGameOverChecker(goc);
		
		return ep3;
    }
    
    /**
     * Citadel level: two AI players; taking EROS Citadel wins.
     */
    public static Episode getEpisode4(){
    	final int i = 3;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(51, 107, 13, "DRARAKA", 100, 300);
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);
		// Its internal name is the literal "7th\nBig Family" while its label is "Army of\nZiggIR",
		// and getIAName looks labels up by the internal name.
		EP1IAPlayer p2 = new EP1IAPlayer(
		        		model.getPlayerAndIAColor(3),
		        		"7th\nBig Family",
		        		Difficulty.NORMAL,
		        		model);
		

		ep.addIAPlayer(p1,"Eros\nGuardian");
		ep.addIAPlayer(p2,"Army of\nZiggIR");
		// Index 0 (p1) holds the citadel; the four planets below belong to p2 at index 1.
		ep.addIAPlanet(260, 613, 19, "EROS Citadel", 60, 300, 0); // hero
		ep.addIAPlanet(64, 617, 13, "RADAGA", 40, 50, 1); 
		ep.addIAPlanet(387, 531, 14, "ACERI", 40, 50, 1);
		
		ep.addIAPlanet(380, 700, 11, "BINUDI", 40, 50, 1);		
		ep.addIAPlanet(158, 701, 13, "RANOD", 40, 50, 1);		
		

		ep.addDefaultPlanet(189, 181, 17, "QUASMOS", 45, 8);			
		ep.addDefaultPlanet(83, 302, 11, "SLEHON", 30, 7);
		
		ep.addDefaultPlanet(252, 352, 13, "ELMDRANAL", 70, 6);
		ep.addDefaultPlanet(334, 242, 15, "EENI", 54, 4);

		ep.addDefaultPlanet(425, 104, 9, "RODTIA", 66, 3);
		ep.addDefaultPlanet(48, 468, 11, "ZYBULO", 11, 3);
		ep.addDefaultPlanet(245, 477, 15, "AVESU", 40, 7);
		        
        
		GameOverChecker goc = new GameOverChecker() {
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				// The name must match exactly, including the space and the letter case.
				if(operation==1 && planet.getName().equals("EROS Citadel")){
					HumanPlayer.getInstance().startGameOverActivity("human", 
							GalaxIR.getGameModel());
				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Four human starting planets face nine AI planets. IZIDOR is the only one held by p1 at index
     * 0, and taking it wins.
     */
    public static Episode getEpisode5(){
    	final int i = 4;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(64, 111, 13, "CHARURO", 60, 150);
		ep.addPlayerPlanet(397, 103, 15, "ISHAAR", 56, 150);
		ep.addPlayerPlanet(90, 698, 11, "ASA", 60, 150);
		ep.addPlayerPlanet(237, 690, 14, "THIEJAN", 66, 150);
		
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);
		EP1IAPlayer p2 = new EP1IAPlayer(
		        		model.getPlayerAndIAColor(3),
		        		"7th\nBig Family",
		        		Difficulty.NORMAL,
		        		model);
		

		ep.addIAPlayer(p1, "Izidor\nguardian");
		ep.addIAPlayer(p2, "Army of\nZiggIR");
		
		ep.addIAPlanet(51, 310, 11, "SLEHON", 51, 65, 1);
		
		ep.addIAPlanet(171, 299, 9, "SHANEI", 45, 32, 1);
		
		ep.addIAPlanet(306, 290, 15, "HENNOR", 36, 36, 1);
		ep.addIAPlanet(425, 342, 13, "OSIRSHEN", 49, 44, 1);
		
		
		ep.addIAPlanet(251, 453, 19, "IZIDOR", 60, 350, 0); // hero
		
		ep.addIAPlanet(51, 535, 13, "AMOSSAR", 25, 70, 1);
		ep.addIAPlanet(320, 592, 14, "OSOS", 43, 51, 1);
		ep.addIAPlanet(431, 546, 11, "SHERESETH", 52, 50, 1);		
		ep.addIAPlanet(180, 570, 13, "YSONSAN", 12, 41, 1);	

		ep.addDefaultPlanet(238, 152, 17, "OSENY", 88, 8);

		
		GameOverChecker goc = new GameOverChecker() {
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				
				if(operation==1 && planet.getName().equals("IZIDOR")){
					HumanPlayer.getInstance().startGameOverActivity("human", 
							GalaxIR.getGameModel());
				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Mine level: p2 is an EP6IAPlayer on VERY_HARD; taking OXOMORE wins.
     */
    public static Episode getEpisode6(){
    	final int i = 5;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(70, 702, 11, "GODASH", 20, 200);
		
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);
		EP6IAPlayer p2 = new EP6IAPlayer(
		        		model.getPlayerAndIAColor(3),
		        		"7th\nBig Family",
		        		Difficulty.VERY_HARD,
		        		model);
		

		ep.addIAPlayer(p1, "Oxomore\nMine");
		ep.addIAPlayer(p2, "Army of\nZiggIR");

		ep.addIAPlanet(392, 98, 9, "OXOMORE", 60, 200, 0); // hero
		ep.addIAPlanet(236, 109, 15, "ANINDRA", 60, 150, 1);
		
		ep.addDefaultPlanet(204, 404, 17, "SADIA", 66, 8);
		ep.addDefaultPlanet(83, 159, 13, "CELYNIEL", 41, 10);
		ep.addDefaultPlanet(371, 569, 14, "MYWEN", 53, 14);
		ep.addDefaultPlanet(77, 360, 11, "CELITH", 12, 2);
		ep.addDefaultPlanet(199, 256, 15, "BORAG", 55, 11);
		ep.addDefaultPlanet(346, 258, 13, "VRUNG", 78, 7);
		ep.addDefaultPlanet(381, 415, 19, "GING", 36, 9);
		ep.addDefaultPlanet(115, 542, 13, "VRALO", 41, 5);
		ep.addDefaultPlanet(357, 707, 14, "PAGAR", 58, 16);
		ep.addDefaultPlanet(268, 501, 11, "RUOL", 61, 15);
		ep.addDefaultPlanet(201, 648, 13, "VRIDUSH", 63, 18);
		
		
		GameOverChecker goc = new GameOverChecker() {
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				
				if(operation==1 && planet.getName().equals("OXOMORE")){
					HumanPlayer.getInstance().startGameOverActivity("human", 
							GalaxIR.getGameModel());
				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Second escort level with four stops, PICOLO, ZI, XILOV and KILK, and a single HARD AI player
     * holding three planets.
     */
    public static Episode getEpisode7(){
    	final int i = 6;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(236, 109, 15, "UNIRAK", 60, 150);
		
		IAPlayer p1 = new IAPlayer(
		        		model.getPlayerAndIAColor(1),
		        		model.getTabIAName()[0],
		        		Difficulty.HARD,
		        		model);	
		ep.addIAPlayer(p1, "Army of\nZiggIR");
		
		ep.addIAPlanet(77, 408, 13, "FIGOW", 41, 5, 0);
		ep.addIAPlanet(102, 606, 13, "SIAS", 41, 10, 0);
		ep.addIAPlanet(234, 710, 13, "IBOHA", 63, 18, 0);
		
		ep.addDefaultPlanet(217, 285, 15, "PICOLO", 55, 11);
		ep.addDefaultPlanet(239, 432, 13, "ZI", 78, 7);
		ep.addDefaultPlanet(309, 579, 14, "XILOV", 58, 16);
		ep.addDefaultPlanet(430, 687, 11, "KILK", 61, 15);

		
		ep.addDefaultPlanet(408, 98, 9, "THALIRON", 60, 200);
		ep.addDefaultPlanet(86, 174, 11, "LOHA", 20, 200);
		
		ep.addDefaultPlanet(374, 345, 14, "ETAOF", 53, 14);
		
		// The ship starts on UNIRAK, which is also the first emperor planet for the operation 0
		// test.
		Planet pSrc = ep.getPlayerPlanet().get(0);
		EmperorShip es = new EmperorShip((int)pSrc.getX(), (int)pSrc.getY(), 2, model, ep);
		ep.setEmperorShip(es, pSrc);
		
		GameOverChecker goc = new GameOverChecker() {
			// Example: if ZI and XILOV are already human-owned when PICOLO is reported, one call
			// attacks PICOLO, ZI and XILOV in turn and sets step1 to step3. It also goes on to
			// KILK if that planet is human-owned too. Each setEmperorPlanet in the chain makes its
			// own nested ownership check.
			private boolean step1 = false, step2=false, step3=false, step4=false;

			
			@Override
			public boolean isGameOver(Planet planet, int winOrLoose, Planet planetEmperor) {
				// the emperor ship follows PICOLO, ZI, XILOV then KILK; when the next one is already owned by the player it moves on at once
				if(winOrLoose==1){
					if( planet != null ){
						if(planet.getName().equals("PICOLO")){
							ep.getEmperorShip().attack(planet, model);
							ep.setEmperorPlanet(planet);
							step1 = true;
							
							// The next planet is looked up in the model on each call, so its owner
							// at that moment decides the skip.
							Planet pNext = model.getPlanetByName("ZI");
							
							if(pNext.getPlayerOwner().equals(HumanPlayer.getInstance()))
								planet = pNext;
							
						}
						if(planet.getName().equals("ZI")){
							if(step1){
								ep.getEmperorShip().attack(planet, model);
								ep.setEmperorPlanet(planet);
								step2=true;
								
								Planet pNext = model.getPlanetByName("XILOV");
								
								if(pNext.getPlayerOwner().equals(HumanPlayer.getInstance()))
									planet = pNext;
							}
						}
						if(planet.getName().equals("XILOV")){
							if(step1 && step2){
								ep.getEmperorShip().attack(planet, model);
								ep.setEmperorPlanet(planet);
								step3=true;
								
								Planet pNext = model.getPlanetByName("KILK");
								
								if(pNext.getPlayerOwner().equals(HumanPlayer.getInstance()))
									planet = pNext;
								
							}	
						}							
						if(planet.getName().equals("KILK")){
							if(step1 && step2 && step3){
								ep.getEmperorShip().attack(planet, model);
								ep.setEmperorPlanet(planet);
								step4=true;
							}	
						}	
					}
				}
				
				if(winOrLoose==0){					
					if(planet != null){
						// the same planet
						if(planet.getName().equals(ep.getEmperorPlanet().getName())) {
							HumanPlayer.getInstance().startGameOverActivity(planet.getPlayerOwner().getName(), model);			
						} 
					}				
				}

				if(planetEmperor != null){
					// Win needs the emperor planet to be KILK with all four steps recorded.
					if(planetEmperor.getName().equals("KILK") && step1 && step2 && step3 && step4){
						HumanPlayer.getInstance().startGameOverActivity("human", model);			
						ep.getEmperorShip().setValid(false);
					}
					
					if(!planetEmperor.getPlayerOwner().equals(HumanPlayer.getInstance())){
						HumanPlayer.getInstance().startGameOverActivity("ia1", model);
						ep.getEmperorShip().setValid(false);
					}					
				}
				return false; // always false;
			}
		};
		
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Box level: the box ship starts on the AI planet IGOSO. Winning needs the first AI player to
     * hold no planets while the box planet is KEDORE.
     */
    public static Episode getEpisode8(){
    	final int i = 7;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(413, 99, 9, "KEDORE", 60, 200);
		
		IAPlayer p1 = new IAPlayer(
		        		model.getPlayerAndIAColor(1),
		        		model.getTabIAName()[0],
		        		Difficulty.HARD,
		        		model);	
		ep.addIAPlayer(p1, "Army of\nZiggIR");
		
		Planet pBox = ep.addIAPlanet(144, 566, 13, "IGOSO", 63, 100, 0);
		ep.addIAPlanet(267, 684, 14, "GALIKIN", 53, 50, 0);
		ep.addIAPlanet(70, 702, 11, "GRILILI", 45, 50, 0);
		
		ep.addDefaultPlanet(88, 234, 13, "PAEK", 41, 7);
		ep.addDefaultPlanet(289, 295, 13, "CRAEDON", 78, 7);
		ep.addDefaultPlanet(411, 402, 19, "LAREMAS", 36, 9);
		ep.addDefaultPlanet(203, 407, 15, "PRIMERIC", 60, 13);
		ep.addDefaultPlanet(63, 427, 17, "NERAJAR", 66, 8);
		
		ep.addDefaultPlanet(287, 516, 13, "MIROK", 41, 5);
		ep.addDefaultPlanet(409, 572, 14, "PILID", 58, 3);
		
		GameOverChecker goc = new GameOverChecker() {

			@Override
			public boolean isGameOver(Planet planet, int operation,
					Planet planetEmperor) {
				// A local, recomputed on every call from the current box planet, so it never
				// carries over between calls.
				boolean step1 = false;
				
				if(planet != null)
					System.out.println("ON EST LA !! ==> " + planet.getName() + " " +ep.getIAPlayers().get(0).getTotalPlanet() + " step1 " + step1);
				
				// The box planet is read on every call, including operation 2, so a box must be
				// set before any event reaches this checker. The factory sets it before returning.
				if(ep.getBoxPlanet().getName().equals("KEDORE")){
					step1=true;
					System.out.println("COUCOu");
				}
					
				if(operation == 1){
					
					// Taking IGOSO sends the box ship toward the current emperor planet, which is
					// KEDORE unless changed. It then records IGOSO as the box planet, which
					// re-enters this method with operation 2.
					if(planet.getName().equals("IGOSO")){
						ep.getBoxShip().attack(ep.getEmperorPlanet(), model);
						ep.setBoxPlanet(planet);
					}
					// Both conditions must hold within the same operation 1 call: no planets left
					// for the first AI player, and the box planet named KEDORE.
					if((ep.getIAPlayers().get(0).getTotalPlanet() == 0) && step1){
						HumanPlayer.getInstance().startGameOverActivity("human", 
								model);
						return false;
					}
				} 				
				
				if(operation == 0){
						// Compares Planet objects with equals rather than by name. Losing the
						// emperor planet ends the game for the AI and marks the emperor ship
						// invalid.
						if(planet.equals(ep.getEmperorPlanet())){
							HumanPlayer.getInstance().startGameOverActivity("ia1", model);
							ep.getEmperorShip().setValid(false);
						}
				}
								
				return false;
			}
		};
		
		ep.setGameOverChecker(goc);
				
		// setBoxShip then offsets the box from IGOSO's coordinates.
		BoxShip bs = new BoxShip((int)pBox.getX(), (int) pBox.getY(), 2, model, ep, R.drawable.box, 32, 30);
		ep.setBoxShip(bs, pBox);
		
		
		// The emperor ship sits on KEDORE: it is where the box is sent and the planet whose loss
		// ends the game.
		Planet pSrc = ep.getPlayerPlanet().get(0);
		EmperorShip es = new EmperorShip((int)pSrc.getX(), (int)pSrc.getY(), 2, model, ep);
		ep.setEmperorShip(es, pSrc);
		
		return ep;
    }
    
    /**
     * Intelligence level: two EP6IAPlayer opponents; taking the info planets ANSWALD, ELKE and
     * SOLVE wins.
     */
    public static Episode getEpisode9(){
    	final int i = 8;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		
		ep.addPlayerPlanet(108, 378, 18, "GERDA", 60, 150);
		
		EP6IAPlayer p1 = new EP6IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);	
		EP6IAPlayer p2 = new EP6IAPlayer(
	        		model.getPlayerAndIAColor(3),
	        		"7th\nBig Family",
	        		Difficulty.VERY_HARD,
	        		model);
		
		
		ep.addIAPlayer(p1, "Army of\nZiggIR");
		ep.addIAPlayer(p2, "7th\nBig Family");
		
		ep.addIAPlanet(335, 709, 16, "HUGO", 60, 80, 0);
		ep.addIAPlanet(421, 112, 16, "THORLAK", 60, 80, 1);
		
		ep.addDefaultPlanet(155, 108, 12, "SOLVE", 66, 8);
		ep.addDefaultPlanet(254, 162, 15, "THORKEL", 53, 14);
		ep.addDefaultPlanet(62, 249, 8, "GERNOT", 53, 14);
		ep.addDefaultPlanet(187, 255, 11, "SOLVEIJG", 12, 2);
		ep.addDefaultPlanet(365, 341, 15, "ELKE", 55, 11);
		ep.addDefaultPlanet(384, 477, 17, "OSULF", 78, 7);
		ep.addDefaultPlanet(229, 532, 13, "DITBERT", 36, 9);
		ep.addDefaultPlanet(115, 571, 14, "KARL", 41, 5);
		ep.addDefaultPlanet(214, 614, 9, "ANSWALD", 58, 16);
		ep.addDefaultPlanet(61, 642, 10, "DITA", 61, 15);
	        
		
		GameOverChecker goc = new GameOverChecker() {
			
			// Counts operation 1 events for those three names, not distinct planets: taking ELKE,
			// losing it and taking it again adds 2.
			private int totalInfo = 0;
			
			// Shows progress for every count except 3, when the win screen starts instead. The
			// [XX] marker in the resource string is replaced by the decimal count.
			private void displayToast(){
				if(totalInfo != 3 ){
					String msg = GalaxIR.getRessourceString(R.string.cpg_ep9_info_retrieved);
					GalaxIR.displayToastFromNoUIThread(msg.replace("[XX]",  totalInfo+""));
				}
			}
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				
				if(operation==1){
					if(planet.getName().equals("ANSWALD")){
						totalInfo++;
						displayToast();
					}
					if(planet.getName().equals("ELKE")){
						totalInfo++;
						displayToast();
					}
					if(planet.getName().equals("SOLVE")){
						totalInfo++;
						displayToast();
					}
					
					
					// Exact equality: the win starts on the third counted event. Later counts (4,
					// 5, and so on) show a toast again and do not restart it.
					if(totalInfo == 3){					
						HumanPlayer.getInstance().startGameOverActivity("human", 
								GalaxIR.getGameModel());
					}
				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Counselor level: a box ship drawn as the counselor starts on a planet named EMPTY and heads
     * for HOLIOS 5000 ms after initModel. Taking HOLIOS wins only once the box planet is no longer
     * EMPTY.
     */
    public static Episode getEpisode10(){
    	final int i = 9;
    	final GameModel model = GalaxIR.getGameModel();
		// Final so the anonymous checker and the timer task can both refer to it.
		final Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(392, 98, 9, "HAIDAN", 60, 200);
		
		EP10IAPlayer p1 = new EP10IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.VERY_HARD,
			    		model,
			    		ep);

		ep.addIAPlayer(p1, "Army of\nZiggIR");
		
		ep.addIAPlanet(70, 702, 11, "GODASH", 60, 50, 0);
		// HOLIOS is both the counselor's destination and the planet handed to the AI through
		// planetToSave.
		final Planet planetCounselorDst = ep.addIAPlanet(201, 648, 13, "HOLIOS", 60, 100, 0);
		ep.addIAPlanet(357, 707, 14, "PAGAR", 60, 50, 0);

		p1.planetToSave(planetCounselorDst);
	        
		ep.addDefaultPlanet(204, 404, 17, "SADIA", 66, 8);
		ep.addDefaultPlanet(83, 159, 13, "CELYNIEL", 41, 10);
		ep.addDefaultPlanet(371, 569, 14, "MYWEN", 53, 14);
		ep.addDefaultPlanet(77, 360, 11, "CELITH", 12, 2);
		ep.addDefaultPlanet(199, 256, 15, "BORAG", 55, 11);
		ep.addDefaultPlanet(346, 258, 13, "VRUNG", 78, 7);
		ep.addDefaultPlanet(381, 415, 19, "GING", 36, 6);
		ep.addDefaultPlanet(115, 542, 13, "VRALO", 41, 5);
		ep.addDefaultPlanet(268, 501, 11, "Ruol", 61, 12);
		ep.addDefaultPlanet(236, 109, 15, "ANINDRA", 60, 3);
		
		// Zero production and reserve; its y of -50 scales to -33.3. It serves only as the
		// counselor's start point.
		final Planet pCounselorSrc = ep.addDefaultPlanet(240, -50, 15, "EMPTY", 0, 0); 
		
		GameOverChecker goc = new GameOverChecker() {
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				
				
				// Events are ignored unless the model's state is IN_GAME.
				if(model.getState().equals(State.IN_GAME)){
					if(operation==1){
						// This check comes first: while the box planet is still named EMPTY, any
						// operation 1 ends the game for the AI. Re-setting the box planet
						// re-enters this method with operation 2, which this branch skips.
						if(ep.getBoxPlanet().getName().equals("EMPTY")){
							HumanPlayer.getInstance().startGameOverActivity("ia1", 
									GalaxIR.getGameModel());
							 ep.setBoxPlanet(pCounselorSrc);
						} else if(planet.getName().equals("HOLIOS")){
							HumanPlayer.getInstance().startGameOverActivity("human", 
								GalaxIR.getGameModel());					
						}	
					} 
				} 
				return false;
			}
		};
		
		ep.setGameOverChecker(goc);
		
		BoxShip bs = new BoxShip((int)pCounselorSrc.getX(), (int) pCounselorSrc.getY(), 2, model, ep, R.drawable.counselor, 40, 45); 
		ep.setBoxShip(bs, pCounselorSrc);

		// Runs on the Timer's thread 5000 ms after initModel and sends the counselor from EMPTY
		// toward HOLIOS.
		ep.setTimerTask(new TimerTask() {
			
			@Override
			public void run() {
				ep.getBoxShip().attack(planetCounselorDst, model);		
			}
		});
		
		return ep;
    }
    
    /**
     * Laboratory level: p1 holds LAB 1 to LAB 3, and three counted captures of them win.
     */
    public static Episode getEpisode11(){
    	final int i = 10;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(91, 111, 20, "ARNOLD", 20, 300);
		
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);	
		EP6IAPlayer p2 = new EP6IAPlayer(
        		model.getPlayerAndIAColor(3),
        		"7th\nBig Family",
        		Difficulty.VERY_HARD,
        		model);
		
		
		ep.addIAPlayer(p1,"Laboratory");
		ep.addIAPlayer(p2,"Army of\nZiggIR");
		ep.addIAPlanet(412, 598, 11, "LAB 1", 30, 100, 0);
		ep.addIAPlanet(370, 703, 11, "LAB 2", 30, 100, 0);
		ep.addIAPlanet(257, 716, 11, "LAB 3", 30, 100, 0);
		
		
		ep.addIAPlanet(259, 567, 13, "BERNUF", 20, 50, 1); 
		ep.addIAPlanet(400, 454, 15, "ELKE", 20, 50, 1);
		
		ep.addIAPlanet(118, 573, 17, "DILLE", 20, 50, 1);
		
		ep.addIAPlanet(54, 696, 13, "RANDI", 20, 50, 1);		
		

		ep.addDefaultPlanet(66, 437, 19, "SIGVARD", 66, 8);			
		ep.addDefaultPlanet(201, 341, 16, "MATILDE", 41, 3);
		
		ep.addDefaultPlanet(432, 310, 12, "SILKE", 53, 4);
		ep.addDefaultPlanet(379, 148, 18, "CELITH", 12, 2);

		ep.addDefaultPlanet(231, 182, 8, "FALKO", 55, 1);
		ep.addDefaultPlanet(66, 255, 6, "GUNNAR", 78, 7);
        
        
		GameOverChecker goc = new GameOverChecker() {
			
			// Counts operation 1 events on the three LAB names; the else-if chain adds at most 1
			// per call.
			private int total =0;
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				if(operation==1){
					if(planet.getName().equals("LAB 1")){
						total++;
					} else if(planet.getName().equals("LAB 2")){
						total++;
					} else if(planet.getName().equals("LAB 3")){
						total++;
					} 
					
					// Exact equality, so the win starts only on the call that brings the count to
					// 3.
					if(total==3){
						HumanPlayer.getInstance().startGameOverActivity("human", 
								GalaxIR.getGameModel());	
					}

				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Same laboratory rule as episode 11, on a map where every AI planet produces 1 and holds
     * small reserves.
     */
    public static Episode getEpisode12(){
    	final int i = 11;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		
		
		ep.addPlayerPlanet(65, 686, 15, "ONOMAK", 60, 250);
		
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);	
		EP4IAPlayer p2 = new EP4IAPlayer(
        		model.getPlayerAndIAColor(3),
        		"7th\nBig Family",
        		Difficulty.VERY_HARD,
        		model);
		
		
		ep.addIAPlayer(p1,"Laboratory");
		ep.addIAPlayer(p2,"Army of\nZiggIR");
		ep.addIAPlanet(116, 110, 11, "LAB 1", 1, 10, 0);
		ep.addIAPlanet(237, 110, 11, "LAB 2", 1, 10, 0);
		ep.addIAPlanet(346, 110, 11, "LAB 3", 1, 10, 0);
		
		
		ep.addIAPlanet(61, 221, 13, "CHYWIN", 1, 1, 1); 
		ep.addIAPlanet(237, 221, 13, "ADROR", 1, 1, 1);
		
		ep.addIAPlanet(414, 221, 13, "CAUP", 1, 1, 1);
		
		ep.addIAPlanet(137, 315, 16, "CREI", 1, 1, 1);		
		ep.addIAPlanet(320, 315, 16, "NILACH", 1, 1, 1);	
		ep.addIAPlanet(240, 423, 19, "QYRED", 1, 1, 1);	
		

		ep.addDefaultPlanet(363, 683, 9, "FRAERED", 41, 2);			
		ep.addDefaultPlanet(396, 437, 11, "SAEKOTH", 61, 5);
		
		ep.addDefaultPlanet(77, 495, 11, "RHELIR", 33, 3);
		ep.addDefaultPlanet(251, 596, 17, "CHARELI", 66, 6);

        
        
		GameOverChecker goc = new GameOverChecker() {
			
			private int total =0;
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				if(operation==1){
					if(planet.getName().equals("LAB 1")){
						total++;
					} else if(planet.getName().equals("LAB 2")){
						total++;
					} else if(planet.getName().equals("LAB 3")){
						total++;
					} 
					
					if(total==3){
						HumanPlayer.getInstance().startGameOverActivity("human", 
								GalaxIR.getGameModel());	
					}

				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Conquest level: the three labs have zero production and reserve, and the win depends only on
     * how many planets the human owns.
     */
    public static Episode getEpisode13(){
    	final int i = 12;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		ep.addPlayerPlanet(91, 111, 20, "ARNOLD", 20, 300);
		
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);	
		EP6IAPlayer p2 = new EP6IAPlayer(
        		model.getPlayerAndIAColor(3),
        		"7th\nBig Family",
        		Difficulty.VERY_HARD,
        		model);
		
		
		ep.addIAPlayer(p1,"Laboratory\n(destroyed)");
		ep.addIAPlayer(p2,"Army of\nZiggIR");
		ep.addIAPlanet(412, 598, 11, "LAB 1 (destroyed)", 0, 0, 0);
		ep.addIAPlanet(370, 703, 11, "LAB 2 (destroyed)", 0, 0, 0);
		ep.addIAPlanet(257, 716, 11, "LAB 3 (destroyed)", 0, 0, 0);
		
		
		ep.addIAPlanet(259, 567, 13, "BERNUF", 30, 40, 1); 
		ep.addIAPlanet(400, 454, 15, "ELKE", 30, 40, 1);
		
		ep.addIAPlanet(118, 573, 17, "DILLE", 30, 40, 1);
		
		ep.addIAPlanet(54, 696, 13, "RANDI", 30, 40, 1);		
		

		ep.addDefaultPlanet(66, 437, 19, "SIGVARD", 66, 8);			
		ep.addDefaultPlanet(201, 341, 16, "MATILDE", 41, 3);
		
		ep.addDefaultPlanet(432, 310, 12, "SILKE", 53, 4);
		ep.addDefaultPlanet(379, 148, 18, "CELITH", 12, 2);

		ep.addDefaultPlanet(231, 182, 8, "FALKO", 55, 1);
		ep.addDefaultPlanet(66, 255, 6, "GUNNAR", 78, 7);
        
        
		GameOverChecker goc = new GameOverChecker() {
			
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				// 14 equals every planet created here (1 human, 7 AI, 6 neutral), so the win needs
				// the human to own them all. The count is tested on each operation 1.
				if(operation==1 && HumanPlayer.getInstance().getPlanets().size() == 14){
					HumanPlayer.getInstance().startGameOverActivity("human", 
							GalaxIR.getGameModel());	
				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
    
    /**
     * Same map, players and OXOMORE win rule as episode 15.
     */
    public static Episode getEpisode14(){
    	final int i = 13;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		
		
		ep.addPlayerPlanet(70, 702, 11, "GODASH", 20, 200);
		
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);	
		EP4IAPlayer p2 = new EP4IAPlayer(
        		model.getPlayerAndIAColor(3),
        		"7th\nBig Family",
        		Difficulty.VERY_HARD,
        		model);
		
		
		ep.addIAPlayer(p1,"3rd\nBig Family");
		ep.addIAPlayer(p2,"7th\nBig Family");
		ep.addIAPlanet(392, 98, 9, "OXOMORE", 60, 200, 0);
		ep.addIAPlanet(236, 109, 15, "ANINDRA", 60, 150, 1); 
		
		
		ep.addDefaultPlanet(204, 404, 17, "SADIA", 66, 8);
		ep.addDefaultPlanet(83, 159, 13, "CELYNIEL", 41, 10);
		ep.addDefaultPlanet(371, 569, 14, "MYWEN", 53, 14);
		ep.addDefaultPlanet(77, 360, 11, "CELITH", 12, 2);
		ep.addDefaultPlanet(199, 256, 15, "BORAG", 55, 11);
		ep.addDefaultPlanet(346, 258, 13, "VRUNG", 78, 7);
		ep.addDefaultPlanet(381, 415, 19, "GING", 36, 9);
		ep.addDefaultPlanet(115, 542, 13, "VRALO", 41, 5);
		ep.addDefaultPlanet(357, 707, 14, "PAGAR", 58, 16);
		ep.addDefaultPlanet(268, 501, 11, "Ruol", 61, 15);
		ep.addDefaultPlanet(201, 648, 13, "VRIDUSH", 63, 18);
        
		
		GameOverChecker goc = new GameOverChecker() {
			
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				
				if(operation==1 && planet.getName().equals("OXOMORE")){
					HumanPlayer.getInstance().startGameOverActivity("human", 
							GalaxIR.getGameModel());	
				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }

    /**
     * Same map, players and OXOMORE win rule as episode 14.
     */
    public static Episode getEpisode15(){
    	final int i = 14;
    	final GameModel model = GalaxIR.getGameModel();
		Episode ep = new Episode(i+1, 1, titleSeason1[i], resumeSeason1[i], aimSeason1[i]);
		
		
		
		ep.addPlayerPlanet(70, 702, 11, "GODASH", 20, 200);
		
		EP4IAPlayer p1 = new EP4IAPlayer(
			    		model.getPlayerAndIAColor(1),
			    		model.getTabIAName()[0],
			    		Difficulty.NORMAL,
			    		model);	
		EP4IAPlayer p2 = new EP4IAPlayer(
        		model.getPlayerAndIAColor(3),
        		"7th\nBig Family",
        		Difficulty.VERY_HARD,
        		model);
		
		
		ep.addIAPlayer(p1,"3rd\nBig Family");
		ep.addIAPlayer(p2,"7th\nBig Family");
		ep.addIAPlanet(392, 98, 9, "OXOMORE", 60, 200, 0);
		ep.addIAPlanet(236, 109, 15, "ANINDRA", 60, 150, 1); 
		
		
		ep.addDefaultPlanet(204, 404, 17, "SADIA", 66, 8);
		ep.addDefaultPlanet(83, 159, 13, "CELYNIEL", 41, 10);
		ep.addDefaultPlanet(371, 569, 14, "MYWEN", 53, 14);
		ep.addDefaultPlanet(77, 360, 11, "CELITH", 12, 2);
		ep.addDefaultPlanet(199, 256, 15, "BORAG", 55, 11);
		ep.addDefaultPlanet(346, 258, 13, "VRUNG", 78, 7);
		ep.addDefaultPlanet(381, 415, 19, "GING", 36, 9);
		ep.addDefaultPlanet(115, 542, 13, "VRALO", 41, 5);
		ep.addDefaultPlanet(357, 707, 14, "PAGAR", 58, 16);
		ep.addDefaultPlanet(268, 501, 11, "Ruol", 61, 15);
		ep.addDefaultPlanet(201, 648, 13, "VRIDUSH", 63, 18);
        
		
		GameOverChecker goc = new GameOverChecker() {
			
			
			@Override
			public boolean isGameOver(Planet planet, int operation, Planet planetEmperor) {
				
				if(operation==1 && planet.getName().equals("OXOMORE")){
					HumanPlayer.getInstance().startGameOverActivity("human", 
							GalaxIR.getGameModel());	
				}
				return false;
			}
		};
		ep.setGameOverChecker(goc);
		
		return ep;
    }
	
    /**
     * n is zero-based: 0 gives episode 1 and 14 gives episode 15. Any other value, including a
     * negative one, falls back to episode 1, and each call builds a new Episode with fresh checker
     * state.
     */
    public static Episode getEpisode (int n){
    	Episode episode = null;
    	
		switch (n) {
		case 0:
			episode = getEpisode1();
			break;			
		case 1:
			episode = getEpisode2();
			break;	
		case 2:
			episode = getEpisode3();
			break;
		case 3:
			episode = getEpisode4();
			break;
		case 4:
			episode = getEpisode5();
			break;
		case 5:
			episode = getEpisode6();
			break;
		case 6:
			episode = getEpisode7();
			break;
		case 7:
			episode = getEpisode8();
			break;
		case 8:
			episode = getEpisode9();
			break;
		case 9:
			episode = getEpisode10();
			break;
		case 10:
			episode = getEpisode11();
			break;
		case 11:
			episode = getEpisode12();
			break;	
		case 12:
			episode = getEpisode13();
			break;
		case 13:
			episode = getEpisode14();
			break;
		case 14:
			episode = getEpisode15();
			break;
		default:
			episode = getEpisode1();
			break;
		}
		
		return episode;
    }
}
