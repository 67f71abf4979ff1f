/*
 * Sets up a campaign game inside a GameModel. initIAPlayer registers the human player and then one
 * IAPlayer per AI slot. initWorld places a new World view in the fl_game layout and adds the
 * background, target bar, power bar, info panel and GalaxIR panel to the model. It then either
 * generates a fresh map or restores planets from a saved string, depending on savePlanet.
 */
package com.soltara.galaxirstar.campaign;

import android.widget.FrameLayout;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.MapGenerator;
import com.soltara.galaxirstar.game.view.World;
import com.soltara.galaxirstar.item.GalaxIRPanel;
import com.soltara.galaxirstar.item.InfoPanel;
import com.soltara.galaxirstar.item.PowerBar;
import com.soltara.galaxirstar.item.StarBackground;
import com.soltara.galaxirstar.item.TargetBar;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.IAPlayer;

public class CampaignUtil {
	public static void initIAPlayer(GameModel mModel, Episode episode) {
		// The human is added before any AI. AI colours are read from index i+1 while names use
		// index i, so with two AIs the colours are 1 and 2 and the names are 0 and 1.
		mModel.addPlayer(HumanPlayer.getInstance());

		for (int i = 0; i < mModel.getIANumber(); i++) {
			IAPlayer ia = new IAPlayer(mModel.getPlayerAndIAColor(i+1), mModel.getTabIAName()[i], mModel.getDifficulty(), mModel);
			mModel.addPlayer(ia);
		}
	}
	
	public static void initWorld(GameModel mModel, PowerBar mPowerBar, World mWorld, GalaxIR galaxIR, String mSavePlanets,
			boolean savePlanet, Episode episode) {
		FrameLayout flGame = (FrameLayout) galaxIR.findViewById(R.id.fl_game);
		
		PowerBar powerBar = new PowerBar(mModel);
		powerBar.setColor(HumanPlayer.getInstance().getColor());
		
		/* Creation de la vue */
		World world = new World(galaxIR, mModel);
		
		// TargetBar is a shared singleton, so it is reset before being added to this model and
		// initialised again below.
		TargetBar.getInstance().resetTargetBar();
		
		// Inserting at index 0 puts the world beneath the other children of the FrameLayout, which
		// draws later children on top.
		flGame.addView(world, 0);

		/* Ajout des elements */
		mModel.addItem(new StarBackground(mModel));
		mModel.addItem(TargetBar.getInstance());
		mModel.addItem(powerBar);
		/* Creation de la planete du joueur */
		if (!savePlanet) {
			// A map is generated only for a new game; a saved game skips this and loads its
			// planets after the panels are initialised.
			MapGenerator.generateMap(world, mModel);
		}
		mModel.addItem(InfoPanel.getInstance());
		mModel.addItem(new GalaxIRPanel(mModel));

		TargetBar.getInstance().init(mModel);
		InfoPanel.getInstance().init(mModel);

		/* Chargement des planetes sauvegardees */
		if (savePlanet) {
			mModel.loadPlanetsFormatData(mSavePlanets);
		}

		Game.initPauseButton();

		Game.initGameHelpButton();
	}
}
