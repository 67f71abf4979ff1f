/*
 * Models a game participant: it owns a list of planets, keeps their summed production rate, an
 * attack power and per-player stats, and shares static counters with every other player. addPlanet
 * moves a planet from its current owner to this one, so both owners' production totals stay in
 * step. attack sends ships from every selected planet at a target, and can first send the same
 * attack to the remote peer as a ";"-separated message. When the shared ships-in-fight counter
 * drops to zero, checkIsGameOver may call startGameOverActivity. That method ends the game and
 * builds the result intent; it then either exchanges victory/defeat codes with the peer or updates
 * the stored sector values.
 */
package com.soltara.galaxirstar.player;

import android.content.Intent;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.Difficulty;
import com.soltara.galaxirstar.game.GalaxIRStats;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.ScreenOrientationInGameListener;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.game.view.GameOverActivity;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.Ship;
import com.soltara.galaxirstar.multiplayer.BluetoothManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.multiplayer.TCPClient;
import com.soltara.galaxirstar.multiplayer.UDPServer;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 	A player can own one or a lot of planets, can attack and defend
 *
 */
public abstract class Player {
	
	/**
	 * Incremented once per constructor call across every subclass.
	 */
	protected static int nCount = 0;
	/**
	 * Shared by all players, so the count covers ships launched by anyone; decShipInFight runs the
	 * game-over check when it reaches zero.
	 */
	protected static int cptShipInFight = 0;

	/**
	 * Public and static; both reset methods put it back to 1 for every player.
	 */
	public static int ID_ATTACK_SEND = 1;
	
	/**
	 * Used by startGameOverActivity to send the end-of-game code a second time after 200 ms.
	 */
	private Timer mTimer = new Timer();
	
	private int mPower;
	private String mName;
	private int mColor;
	private int mTotalProduction;
	private GalaxIRStats mStats;
	
	Random mRnd = new Random(); 
	
	/**
	 * A copy-on-write list lets loops over the planets run while other code, such as
	 * RemotePlayer's receive callback, adds or removes planets; each loop walks a snapshot.
	 */
	protected CopyOnWriteArrayList<Planet> mListPlanets;
	
	public Player(int color, String name)
	{
		nCount++;
		mColor = color;
		mListPlanets = new CopyOnWriteArrayList<Planet>();
		mName = name;
		mPower = 0;
		mTotalProduction = 0;
		mStats = new GalaxIRStats();
	}
	
	public GalaxIRStats getStats()
	{
		return mStats;
	}
	
	public void setColor(int color)
	{
		mColor = color;
	}
	
	public int getTotalProduction()
	{
		return mTotalProduction;
	}
	
	public List<Planet> getPlanets()
	{
		// Returns the live list, so changes made through it bypass the mTotalProduction
		// bookkeeping done in addPlanet and removePlanet.
		return mListPlanets; 
	}
	
	//===========================================
	// FIGHTING
	//===========================================/
	
	public static void incShipInFight()
	{
		cptShipInFight++;
	}
	
	public void decShipInFight()
	{
		cptShipInFight--;
		// The counter is static, so this checks fights across all players, not only this one's.
		if(getShipInFight() <= 0)
		{
			checkIsGameOver(GalaxIR.getInstance().getModel());
		}
	}
	
	public static int getShipInFight()
	{
		return cptShipInFight;
	}
	
	//===========================================
	// POWER
	//===========================================/

	
	public void setPower(int power)
	{
		mPower = power;
	}
	
	public int getPower()
	{
		return mPower;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name)
	{
		mName = name;
	}

	public void runtime() {}
	
	public int getTotalPlanet()
	{
		return mListPlanets.size();
	}
	
	//===========================================
	// PLANETS MANAGEMENT
	//===========================================/
	
public void addPlanet(Planet p, GameModel model)
	{
		if(p != null)
		{
			// Requires p to have a non-null owner. The old owner's removePlanet subtracts the rate
			// before it is added here; if p already belongs to this player, a rate of 3 goes -3
			// then +3, so the total stays the same.
			p.getPlayerOwner().removePlanet(p, model);
			p.setPlayerOwner(this);
			mListPlanets.add(p);
			p.setColor(getColor());
			
			mTotalProduction += p.getProductionRate();
		}
	}

	
	public void removePlanet(Planet p, GameModel model)
	{
		mListPlanets.remove(p);
		p.setUnSelected();
		mTotalProduction -= p.getProductionRate();
	}
	
public int getColor()
	{
		return mColor;
	}
	
	public boolean isHumanPlayer()
	{
		return false;
	}
	
	public boolean isDefaultPlayer()
	{
		return false;
	}

	public void resetPlayer()
	{
		mListPlanets.clear();
		mTotalProduction = 0;
		// Resetting any one player resets the shared attack id and the human's ready flag for
		// everyone.
		ID_ATTACK_SEND = 1;
		mStats.reset();
		HumanPlayer.getInstance().IS_READY = false;
	}
	
	public void resetPlayerKeepStats()
	{
		// Same as resetPlayer but stats survive, so the game-over screen can still show them.
		mListPlanets.clear();
		mTotalProduction = 0;
		ID_ATTACK_SEND = 1;
		HumanPlayer.getInstance().IS_READY = false;
	}

	public void attack(Planet planetFrom, GameModel model)
	{
		// Local only: no message is sent to a remote peer.
		attack(planetFrom,model, false);
	}
	
	public Planet getPlanetByName(String name)
	{
		for(Planet pIter : getPlanets())
		{
			// Linear search by name; the first match wins, and null is returned when none matches.
			if(pIter.getName().equals(name))
			{
				return pIter;
			}
		}
		return null;
	}
	
	private void sendRemotePlayerAttack(Planet planetFrom, GameModel model)
	{
		// Layout is code 18, power, target name, target reserve, then a name;reserve pair for each
		// other selected planet, e.g. power 5, target A with 10 and selected B with 4 give
		// "18;5;A;10;B;4;". RemotePlayer's case 18 parses this layout.
		String data =  "18;"+getPower()+";"+planetFrom.getName()+";"+planetFrom.getShipReserve()+";";
		for(Planet pSel : getPlanets())
		{
			if(pSel.isSelected() && !planetFrom.equals(pSel))
			{
				data += pSel.getName()+";"+pSel.getShipReserve()+";";
			}
		}
		try {
			UDPServer.getInstance().sendMessage(model.getRemotePlayerLogin(), data);
		} catch (IOException e) {
			// A send failure is only logged; attack() still carries out the attack locally.
			e.printStackTrace();
		}
	}
	
	private void proceedAttack(Planet planetFrom, GameModel model)
	{
		for(Planet pSel : getPlanets())
		{
			// The planetFrom argument is the destination: every other selected planet launches at
			// it with the current power and is then deselected.
			if(pSel.isSelected()&& !planetFrom.equals(pSel))
			{
				pSel.attack(planetFrom, mPower, model);
				pSel.setUnSelected();
			}
		}
	}
	
	public void attack(Planet planetFrom, GameModel model, boolean sendParam)
	{
		if(sendParam)
			sendRemotePlayerAttack(planetFrom, model);
		proceedAttack(planetFrom, model);
	}

	public void selectAllPlanets() {
		for(Planet p : getPlanets())
		{
			p.setSelected();
		}
	}
	
	public void unselectAllPlanets()
	{
		for(Planet p : getPlanets())
		{
			p.setUnSelected();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if(o instanceof Player)
		{
			Player p = (Player) o;
			// Players with the same name are equal whatever their color or subclass.
			equal = p.getName().equals(getName());
		}
		return equal;
	}

	protected void checkIsGameOver(GameModel model)
	{
		if(model.getState().equals(State.IN_GAME))
		{
			// The human wins when every model planet belongs to either the default player or the
			// human. The non-zero size check stops an empty map (0 == 0 + 0) from counting as a
			// win.
			if(model.getPlanets().size() != 0 && model.getPlanets().size() == (DefaultPlayer.getInstance().getTotalPlanet() +HumanPlayer.getInstance().getPlanets().size()))
			{
				if(!model.isInCampaignGame())
				{
					// Bonus of 40 per IA, e.g. 3 IAs add 120. In campaign games this branch
					// neither scores nor ends the game.
					model.setScore(model.getScore() + (model.getIANumber() * 40));
					startGameOverActivity("human", model);
				}
			}
			else if(HumanPlayer.getInstance().getPlanets().size() == 0 && getShipInFight() == 0)
					startGameOverActivity("nohuman", model);
		}
	}
	
	public int getShipTypeFromSquadrons(int nSquadron, int nShip)
	{
		return 0;
	}

	public String getVictory()
	{
		return "0:0:0";
	}
	
	public String getDefeat()
	{
		return "0:0:0";
	}
	
	// winner :: "human" or "nohuman";
	public void startGameOverActivity(String winner, final GameModel model)
	{
		// Makes the call idempotent: a second trigger, such as a local check plus a remote 22/23
		// code, returns here.
		if(model.getState().equals(State.IN_GAME_OVER))
			return;
		model.goInStateGameOver();	
		model.setDisplayHelpOn(false);
		
		HumanPlayer.getInstance().getStats().end();
		Intent myIntent = new Intent(model.getGalaxIRActivity(), GameOverActivity.class);
		
		
		
		if(HumanPlayer.getInstance().isInRemoteGame())
		{
			// In remote games "human"/"nohuman" becomes a login, so the winner can match a
			// player's name in the stats string.
			if(winner.equals("human"))
				winner = model.getPlayerLogin();
			else
				winner = model.getRemotePlayerLogin();
		}
			
		myIntent.putExtra("winner", winner);
		myIntent.putExtra("vertical", ScreenOrientationInGameListener.angle == 0 ? true : false);
		
		Game.stopGame();
		
		//---------------------- GENERATE STRING FOR STATS -------------------------------
		
		String strStats = "";
		for(Player p : model.getPlayers())
		{
			// Per-player record:
			// name;winFlag;victory;defeat;color;planetWin;planetLoose;shipsDeployed;shipsDestroyed;
			// where winFlag is 1 when the name equals winner.
			strStats += p.getName()+";"+ (p.getName().equals(winner) ? "1" : "0") +";" + p.getVictory() + ";" + p.getDefeat() + ";" + p.getColor() + ";" + p.getStats().getPlanetWin()+";"+p.getStats().getPlanetLoose()+";"+p.getStats().getTotalShipDeployed()+";"+p.getStats().getTotalShipDestroyed()+";";
		}
		myIntent.putExtra("stats", strStats);
		
		//---------------------- FIN GENERATE STRING FOR STATS -------------------------------
			
		
		if(HumanPlayer.getInstance().isInRemoteGame())
		{
			myIntent.putExtra("remote", model.getRemotePlayerLogin());
			myIntent.putExtra("victory", model.getPlayerVictory());
			myIntent.putExtra("defeat", model.getPlayerDefeat());
			
			myIntent.putExtra("victoryOpp", model.getRemotePlayerVictory());
			myIntent.putExtra("defeatOpp", model.getRemotePlayerDefeat());
			
			myIntent.putExtra("playerlogin", model.getPlayerLogin());
			
			MultiplayerManager.stopUDPSynchroTask();
			if(model.isInBluetoothGame())
			{
				BluetoothManager.stopBTSynchroTask();
			}
			
			// Mise a jour des vitoires/d/faites locales
			String v = model.getPlayerVictory();
			// v and d are read before the increments below, so computeScore sees the counts as
			// they were before this game.
			String d = model.getPlayerDefeat();
			
			try {
				String res;
				// Winning sends code 7 over TCP and 22 to the peer; losing sends 8 and 23.
				if(winner.equals(model.getPlayerLogin()))
				{
					res = "7;"+model.getPlayerLogin();
					model.incPlayerVictory();
					model.incRemotePlayerDefeat();
					UDPServer.getInstance().sendMessage(model.getRemotePlayerLogin(), "22;");
					// The same code is sent again 200 ms later on the timer's thread.
					mTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							try {
								UDPServer.getInstance().sendMessage(model.getRemotePlayerLogin(), "22;");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, 200);
				}
				else
				{
					res = "8;"+model.getPlayerLogin();
					model.incRemotePlayerVictory();
					model.incPlayerDefeat();
					UDPServer.getInstance().sendMessage(model.getRemotePlayerLogin(), "23;");
					mTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							try {
								UDPServer.getInstance().sendMessage(model.getRemotePlayerLogin(), "23;");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, 200);
				}
				String score = MultiplayerManager.computeScore(v,d);
				try {
					TCPClient.getInstance().send(res+";"+score);
				} catch (IOException e) {
					System.err.println("startGameOverActivity();  Impossible to send victory/defeat notification");
				}
				
			} catch (IOException e) {
				System.err.println("Exception ! Game victory/defeat not send");
			}	
		}
		else
		{
			myIntent.putExtra("nbia", model.getIANumber());	
			
			// "finish" is set only for 3 IAs at TOO_HARD on the last sector.
			if(model.getIANumber() == 3 && model.getDifficulty().equals(Difficulty.TOO_HARD) && model.getSector() == (model.getSectors().size()-1))
			{
				myIntent.putExtra("finish", true);
			}
			
			if(winner.equals("human"))
			{
				// Example: sector 2, difficulty ordinal 2, 1 IA stores (2,2)=1, then sets (2,1)
				// and (2,0) to 3, then (1,1), (1,0), (0,1) and (0,0) to 3; the same difficulty in
				// earlier sectors is left alone.
				model.setSectorValue(model.getSector(), model.getDifficulty().ordinal(), (short) model.getIANumber()); // Update local
				// debloquage lvl inf difficulte
				for(int i = model.getDifficulty().ordinal()-1; i>=0; i--)
				{
					model.setSectorValue(model.getSector(), i, (short) 3);
				}
				
				// debloquage des niveau ia/dif pour les secteurs precedent
				for(int k = (model.getSector()-1); k>=0; k--)
				{
					for(int i = model.getDifficulty().ordinal()-1; i>=0; i--)
					{
						model.setSectorValue(k, i, (short) 3);
					}
				}
				
				model.storeSectorsPref();
			}
		}
		model.getGalaxIRActivity().startActivityForResult(myIntent, GalaxIR.ACTIVITY_GAME_OVER);
		
		// Invalidation des ships visibles
		for(Ship s : model.getShips())
		{
			// Ships still in the model are marked invalid after the game-over screen is launched.
			s.setValid(false);
		}
	}
	
	public void clearPlanets() {
		// Unlike the reset methods, this leaves mTotalProduction unchanged.
		this.mListPlanets.clear();
	}

}
