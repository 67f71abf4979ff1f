/*
 * Full-screen game view that draws every valid item of the GameModel and sends each touch both to
 * HumanTouchController and to a GestureDetector. The constructor hides the pause and help labels
 * in the hosting activity, depending on remote play and the help setting. A double tap selects all
 * of the human player's planets and raises a flag. The next ACTION_UP clears that flag and tells
 * the touch controller that this release ends a double tap.
 */
package com.soltara.galaxirstar.game.view;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.item.Item;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.HumanTouchController;

import java.util.Iterator;

public class World extends View implements GestureDetector.OnGestureListener {
	
	private final GameModel mModel;
	private GestureDetector mGestureScanner;
	private boolean isDoubleTapped=false;
	
	
	public World(GalaxIR context,GameModel model) {
	    super(context);	    
	    this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    mModel=model;
	    // Reads labels from the activity's current layout, so the view expects that layout, with
	    // these labels, to be in place when it is built.
	    TextView tvPause =(TextView) GalaxIR.getInstance().findViewById(R.id.tvPause);
		if(HumanPlayer.getInstance().isInRemoteGame()){
			tvPause.setVisibility(TextView.GONE);
		}
		
	    TextView tvHelp =(TextView) GalaxIR.getInstance().findViewById(R.id.tvGameHelp);
		// Help stays visible only in local games with help display enabled.
		if(HumanPlayer.getInstance().isInRemoteGame() || !model.isDisplayHelpOn()){
			tvHelp.setVisibility(TextView.GONE);
		}
				    
	    // The view itself receives the basic gesture callbacks; the double-tap listener is
	    // attached right after.
	    mGestureScanner=new GestureDetector(this);
	    initDoubleTapLister();
	}
	
	private void initDoubleTapLister() {
		mGestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {	

			// Remote games also require the model to allow double taps, and in either case a
			// doubleTapBug value of 1 blocks the selection; returning false leaves the event
			// unconsumed.
			public boolean onDoubleTap(MotionEvent e) {
				if(HumanPlayer.getInstance().isInRemoteGame()){
					if(mModel.isDoubleTapAllowed()){
						if(HumanTouchController.doubleTapBug!=1){
							HumanPlayer.getInstance().selectAllPlanets();
							isDoubleTapped=true;
						}
					}
				}
				else{
					if(HumanTouchController.doubleTapBug!=1){
						HumanPlayer.getInstance().selectAllPlanets();
						isDoubleTapped=true;
					}
				}
				
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			public boolean onSingleTapConfirmed(MotionEvent e) {
				return true;
			}	
		});
	}

	/**
	 * A disabled view ignores touches. Every other event goes first to the touch controller and
	 * then to the gesture detector, whose result is returned.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		
		if(!isEnabled()){
			return false;
		}
		boolean isForDoubleTapBug=false;
		// Only the first ACTION_UP after a double tap is flagged, so later releases reach the
		// controller as ordinary touches.
		if(isDoubleTapped){
			if(me.getAction()==MotionEvent.ACTION_UP){
				isDoubleTapped=false;
				isForDoubleTapBug=true;
			}
		}
		
		HumanTouchController.proceedTouch(this, me,mModel,isForDoubleTapBug);
	    return mGestureScanner.onTouchEvent(me);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Iterator.remove drops invalid items from the model's collection during this pass without
		// a ConcurrentModificationException. Valid items draw in collection order, so later ones
		// paint over earlier ones.
		Iterator <Item> i = mModel.getItems().iterator();
		while (i.hasNext()) {
			Item currentItem = i.next();
			if (!currentItem.isValid()){
				i.remove();
			}
			else{
				currentItem.onDraw(canvas);
			}
		}
		
		super.onDraw(canvas);
	}

	/**
	 * Returning true for the down event makes the detector report the gesture as handled, so the
	 * view keeps receiving the rest of it and double taps can be recognised.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
