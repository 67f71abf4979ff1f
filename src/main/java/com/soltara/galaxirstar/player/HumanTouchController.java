/*
 * Turns touches on the game view into actions of the human player. Down selects the first
 * human-owned planet under the finger. Move either sets the power from the bottom bar strip or
 * highlights the planet under the finger in the target bar. Up attacks at the last highlighted
 * planet or at the touch point, or clears the selection. Static fields carry state between the
 * events of a gesture: the planet touched on down, the last highlighted planet, a tap counter and
 * whether the power bar was used.
 */
package com.soltara.galaxirstar.player;

import android.view.MotionEvent;
import android.view.View;

import com.soltara.galaxirstar.game.Game;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.HelpManager;
import com.soltara.galaxirstar.item.InfoPanel;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.PowerBar;
import com.soltara.galaxirstar.item.TargetBar;

public class HumanTouchController
{
	/**
	 * Set to 0 on each down and to 1 when a down lands on a planet other than the previous one.
	 * The boolean parameters of the same name hide this field inside proceedTouch and
	 * attackOverPlanet.
	 */
	public static int doubleTapBug;
    private static int clickBug = 0;
    private static Planet selectedPlanetOnDown;
    private static boolean isEnabled = true;
    private static boolean isInSelectioNProceed;
    private static boolean isSetPowerBar = false;
    private static int mEasySelect = 15;
    private static Planet lastSelectedPlanet = null;

    public static void setEnabled(final boolean b)
    {
        isEnabled = b;
    }
    
    public static boolean proceedTouch(final View v, final MotionEvent e, final GameModel model, final boolean doubleTapBug)
    {
    	// While disabled, every event is consumed and ignored.
    	if (!isEnabled) {
    		return true;
    	}
		final HumanPlayer human = HumanPlayer.getInstance();
		final int x = (int) e.getX();
		final int y = (int) e.getY();
        switch (e.getAction())
        {
        	case MotionEvent.ACTION_DOWN:
    		{
        		isSetPowerBar = false;
        		selectPlanet(human, x, y, model);
        		break;
    		}
            case MotionEvent.ACTION_UP:
            {
            	// Releasing slightly off target still acts on the planet last hovered during the
            	// move.
            	if (lastSelectedPlanet != null) {
            		attackOverPlanet(human, (int) lastSelectedPlanet.getX(), (int) lastSelectedPlanet.getY(), model, doubleTapBug);
            	} else {
            		attackOverPlanet(human, x, y, model, doubleTapBug);
            	}
            	if (model.isInCampaignGame()) {
            		Game.onPowerBarClick(x, y);
            	}
            	lastSelectedPlanet = null;
            	break;
            }
           	case MotionEvent.ACTION_MOVE:
        	{
                // Example: with height 800 and BARSIZE 60, any y above 740 sets the power, and
                // selectOverPlanet is skipped for that event.
                if (y > model.getScreenHeight() - PowerBar.BARSIZE)
                {
                	Game.setHumanPlayerPower(x);
                    isSetPowerBar = true;
                    return false;
                }
                selectOverPlanet(x, y, model);
                break;
        	}
        }
        return true;
    }

	private static void selectOverPlanet(final int x, final int y, final GameModel model)
	{
		boolean isIntersect = false;
		for (final Planet p : model.getPlanets())
		{
			// Every intersecting planet is marked over, and lastSelectedPlanet ends as the last of
			// them in list order.
			if (p.intersect(x, y, mEasySelect)) {
				lastSelectedPlanet = p;
				isIntersect = true;
				TargetBar.getInstance().setTarget(p, model);
				p.setOver(true);
				// Dragging across several owned planets adds each one to the selection.
				if (p.isOwnedBy(HumanPlayer.getInstance())) {
					p.setSelected();
					HumanPlayer.getInstance().IS_READY = true;
				}
			} else {
				p.setOver(false);
			}
		}
		if (!isIntersect) {
			TargetBar.getInstance().resetTargetBar();
		}
			
	}

	private static void selectPlanet(HumanPlayer human, int x, int y, GameModel model) {
		doubleTapBug = 0;
		for (final Planet p : model.getPlanets()) {
			if (p.intersect(x, y, mEasySelect)) {
				// selectedPlanetOnDown is updated even for planets the human does not own; only
				// owned ones go on to be selected.
				if (selectedPlanetOnDown != null && !selectedPlanetOnDown.equals(p)) {
					clickBug = 0;
					doubleTapBug = 1;
				} 
				selectedPlanetOnDown = p;
				if (!p.isOwnedBy(human)) {
					continue;
				}
				HelpManager.displayHelp1();
				// Example: the first tap on an unselected planet leaves clickBug at 1 and it stays
				// selected. A second tap raises it to 3, and release then unselects the planet and
				// resets it to 0.
				if (p.isSelected()) {
					clickBug++;
				}
				p.setSelected();
				clickBug = clickBug + 1;
				isInSelectioNProceed = true;
				HumanPlayer.getInstance().IS_READY = true;
				break;
			}
		}
	}

	private static void attackOverPlanet(final HumanPlayer human, final int x, final int y, final GameModel model, final boolean doubleTapBug)
	{
		TargetBar.getInstance().resetTargetBar();
		boolean isIntersect = false;
		for (final Planet p : model.getPlanets()) {
			p.setOver(false);
			if (p.intersect(x, y, mEasySelect)) {
					isIntersect = true;
					InfoPanel.getInstance().setText("[" + p.getName() + "] Production: " + p.getProductionRate(), 60);
					// Releasing on a planet the human does not own attacks it once and ends the
					// release handling.
					if (!p.isOwnedBy(human) && selectedPlanetOnDown != null) {
						human.attack(p, model);
						isInSelectioNProceed = false;
						return;
					}
					// After an attack this flag is false, so releasing on an owned planet just
					// unselects it.
					if (!isInSelectioNProceed) {
						p.setUnSelected();
					}
					// Releasing on an owned planet other than the one pressed sends ships there,
					// then unselects the target.
					if (selectedPlanetOnDown != null && !selectedPlanetOnDown.equals(p)) {
						human.attack(p, model);
						p.setUnSelected();
					} else if (clickBug >= 2) {
						p.setUnSelected();
						clickBug = 0;
					}
			} 
		}
		// Releasing on empty space clears every selection, unless the power bar was used in this
		// gesture or the last down moved between planets.
		if (!isIntersect && !isSetPowerBar && !doubleTapBug) {
			human.unselectAllPlanets();
			clickBug = 0;
		}
	}
}
