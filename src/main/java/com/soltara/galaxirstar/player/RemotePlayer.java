/*
 * A player whose moves arrive as ";"-separated messages; the constructor used decides whether it
 * listens on the UDP server or through BluetoothManager. onUDPReceive switches on the leading
 * number. Code 18 replays an attack in the layout Player.sendRemotePlayerAttack builds and 19
 * hands a planet to this player. Code 20 handles the peer leaving, and 22 and 23 end the game with
 * the peer's result. Victory and defeat counts are read from the model's remote fields.
 */
package com.soltara.galaxirstar.player;

import android.widget.Button;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.multiplayer.BluetoothManager;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.multiplayer.UDPListener;
import com.soltara.galaxirstar.multiplayer.UDPServer;

public class RemotePlayer extends Player implements UDPListener {

	private final GameModel mModel;
	
	public RemotePlayer(int color, String name, GameModel model) {
		super(color, name);
		UDPServer.getInstance().setRemotePlayerListener(this);
		mModel = model;
	}
	
	public RemotePlayer(int color, String name, GameModel model, boolean bluetooth) {
		super(color, name);
		BluetoothManager.setRemotePlayerListener(this);
		mModel = model;
	}


	@Override
	public void onUDPReceive(String data) {
		String[] datas = data.split(";");
		// split drops trailing empty strings, so input such as ";;" yields an empty array.
		if(datas.length == 0)
		{
			System.err.println("RemotePlayer():  onUDPReceive() : invalid data length = 0");
			return;
		}
		int code = 0;
		try
		{
			// A non-numeric code is logged and the message ignored.
			code = new Integer(datas[0]);
		}
		catch(Exception e)
		{
			System.err.println("RemotePlayer():  onUDPReceive(): impossible to get code: "+data);
			return;
		}
		int i=0;
		Planet target, src;
		switch(code)
		{
		case 18: // attack
			if(datas.length != 0)
			{
				// Fields: [1] power, [2] target name, [3] target reserve. The target is looked up
				// in the whole model, since it may belong to anyone.
				setPower(new Integer(datas[1]));
				target = mModel.getPlanetByName(datas[2]);
				if(target == null)
				{
					System.err.println("ERROR : Remote player have invalid attack values");
					break;
				}
				target.setShipReserve(new Integer(datas[3]));
				
				// Name/reserve pairs start at index 4; the inner i++ plus the loop's ++i step by
				// two. For "18;5;A;10;B;4;", i=4 handles B with reserve 4.
				for(i=4;i<datas.length;++i)
				{
					src = getPlanetByName(datas[i]);
					if(src == null)
					{
						// A source this player does not own yet is taken from the model and
						// transferred, with planet-loss and planet-win stats updated, so the local
						// view matches the peer's ownership.
						src = this.mModel.getPlanetByName(datas[i]);
						// unknown source planet: the attack is dropped
						if(src == null)
							return;
						if(src.getPlayerOwner() != null)
							src.getPlayerOwner().getStats().incPlanetLoose();
						this.addPlanet(src, this.mModel);
						getStats().incPlanetWin();
					}
					
					// If the last name has no reserve after it, that planet keeps its current
					// reserve.
					if(i+1 <datas.length)
					{
						src.setShipReserve(new Integer(datas[i+1]));
					}
					src.setSelected();
					i++;
				}
				
				// Two-argument attack sends nothing, so the move is not echoed back to the peer.
				this.attack(target, this.mModel);
			}
			break;
		case 19: // planet taken
			Planet pAdded = this.mModel.getPlanetByName(datas[1]);
			if(pAdded != null)
			{
				// Rate is set to 1 before addPlanet, so this player's total grows by 1 and the old
				// owner's drops by 1.
				pAdded.setProductionRate(1);
				this.addPlanet(pAdded, this.mModel);
			}
			
			break;
		case 20: // remote player quit
			if(this.mModel.getState().equals(State.IN_GAME) || this.mModel.getState().equals(State.IN_GAME_OVER))
				GalaxIR.displayToastFromNoUIThread(R.string.multi_remote_player_is_exited);
			if(this.mModel.getState().equals(State.IN_BLUETOOTH_ROOM))
			{
				// In the Bluetooth room the restart is marked cancelled and the start button is
				// re-enabled on the UI thread.
				MultiplayerManager.RESTART_REMOTE_CANCEL = true;
				
				GalaxIR.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Button btnStartGame = (Button) GalaxIR.getInstance().findViewById(R.id.btnStartGame);
						if(btnStartGame != null)
							btnStartGame.setEnabled(true);
					}
				});
			}
						
			// If the wait dialog is open, it is closed and the multiplayer room restarted; if that
			// throws, the main menu is shown.
			if(MultiplayerManager.RESTART_REMOTE_READY) // box dialog opened
			{
				GalaxIR.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						GalaxIR.removeDialogFromNoUIThread(GalaxIR.DIALOG_WAIT_FOR_PLAYER);
						try {
							Game.restartMultiRoom();
						} catch (Exception e) {
							GalaxIR.displayToastFromNoUIThread(R.string.multi_back_mito_room_impossible);
							Game.startMainMenu(GalaxIR.getInstance(), false);
							System.err.println("Exception in restart multi lobby : "+e.getMessage());
						}
						
					}
				});
			}
			else
				MultiplayerManager.RESTART_REMOTE_CANCEL = true;
			break;
			
			case 22: // remote victory
				if(!MultiplayerManager.RESTART_REMOTE_OK) // Multi : RESTART like
				{
					// Clears the shared fight counter and this player's planets but keeps stats.
					// Code 22 means the peer won, so the local result is "nohuman"; repeated codes
					// are ignored by the IN_GAME_OVER guard in startGameOverActivity.
					cptShipInFight = 0;
					this.resetPlayerKeepStats();
					this.startGameOverActivity("nohuman", this.mModel);
				}
				break;
					
			case 23: // remote defeat
				if(!MultiplayerManager.RESTART_REMOTE_OK) // Multi : RESTART like
				{
					// Code 23 means the peer lost, so the human is the winner.
					cptShipInFight = 0;
					this.resetPlayerKeepStats();
					this.startGameOverActivity("human", this.mModel);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public String getVictory()
	{
		// Read by startGameOverActivity when it builds the stats string.
		return mModel.getRemotePlayerVictory();
	}
	
	@Override
	public String getDefeat()
	{
		return mModel.getRemotePlayerDefeat();
	}

}
