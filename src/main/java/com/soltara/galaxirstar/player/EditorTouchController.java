/*
 * Handles touches in the level editor. Release selects each planet that intersects the touch and
 * shows its position, radius and name; move drags a selected planet under the finger. The static
 * isSelected flag is shared across events: once a drag has started, only a planet marked over
 * keeps moving, and release clears it. addOrRemovePlanet moves a planet under a point the same way
 * and marks it invalid.
 */
package com.soltara.galaxirstar.player;

import android.view.MotionEvent;
import android.view.View;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.item.InfoPanel;
import com.soltara.galaxirstar.item.Planet;
import com.soltara.galaxirstar.item.SimplePlanet;

public class EditorTouchController
{
    /**
     * Extra tolerance passed to Planet.intersect so a touch near a planet still hits it.
     */
    private static int mEasySelect = 15;
    private static boolean isSelected = false;
    
    /**
     * Always returns true; actions other than up and move are ignored.
     */
    public static boolean proceedTouch(final View v, final MotionEvent e, final GameModel model, final boolean doubleTapBug)
    {
    	final int x = (int) e.getX();
    	final int y = (int) e.getY();
        switch (e.getAction())
        {
	        case MotionEvent.ACTION_UP:
	        	isSelected = false;
	        	for (final Planet p : model.getPlanets()) {
	        		if (p.intersect(x, y, mEasySelect)) {
	        			p.setSelected();
	        			p.setOver(true);
	                    InfoPanel.getInstance().setText("[X=" + p.getX() + " Y=" + p.getY() + " R=" + p.getRadius() + "] " + p.getName(), 1000);	        			
	        		} else {
	        			p.setUnSelected();
	        			p.setOver(false);
	        		}
	        	}
	        	break;
	    	case MotionEvent.ACTION_MOVE:
	    		for (final Planet p : model.getPlanets()) {
	    			if (p.intersect(x, y, mEasySelect) && p.isSelected()) {
	    				// Keeps the drag on one planet: the first intersecting planet sets
	    				// isSelected, and later ones move only if already marked over.
	    				if (p.isOver() || !isSelected) {
	    					p.setOver(true);
	    					// The cast throws ClassCastException for any planet in the model that
	    					// is not a SimplePlanet.
	    					final SimplePlanet sp = (SimplePlanet) p;
				        	sp.setPosition(x, y);
				        	isSelected = true;
	                        InfoPanel.getInstance().setText("[X=" + p.getX() + " Y=" + p.getY() + " R=" + p.getRadius() + "] " + p.getName(), 1000);
	    				}
	    			} else {
	    				p.setOver(false);
	    			}
	            }
	    		break;
        }
    	return true;
    }

    public static void addOrRemovePlanet(final int x, final int y)
    {
    	for (final Planet p : GalaxIR.getGameModel().getPlanets()) {
			if (p.intersect(x, y, mEasySelect) && (p.isOver() || !isSelected)) {
				p.setOver(true);
				final SimplePlanet sp = (SimplePlanet) p;
				sp.setPosition(x, y);
				isSelected = true;
				p.setValid(false);
			}
        }
    }
}
