package com.soltara.galaxirstar.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.GameModel;

public class BoxShip extends DeltaShip{

	private final Bitmap mImg;
	
	private final Episode mEpisode;
	
	/**
	 * These sizes are static and every constructor overwrites them, so the last BoxShip built sets
	 * them for all.
	 */
	public static int mSizeX=32;
	public static int mSizeY=30;
	
	public BoxShip(int playerId,int x,int y,GameModel model,Episode ep,int ressourceId,int width,int height) {
		super(playerId,x, y,model);
		mImg=prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(ressourceId),width,height);
		setBraking(10);
		setWidth(2);
		mEpisode=ep;
		mSizeX=width;
		mSizeY=height;
	}
	
	/**
	 * Move toward the destination planet and land on it once reached
	 */
	public void runtime(){
		if(mItemDest!=null){
			move((int) getSpeed());
			
			if(mItemDest.intersect(mX, mY, getWidth())){
				// Park with the bitmap centred on the destination and raised 1.4 heights above it.
				// At 32x30 on a planet at (100,200) this gives (84,158).
				setPosition(mItemDest.getX()-mSizeX/2,mItemDest.getY()-mSizeY*1.4f);
				mEpisode.setBoxPlanet(mItemDest);
				mItemDest=null;
			}
		}

	}
	
	/**
	 * Draw our Boxship on canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		canvas.drawBitmap(mImg, mX, mY, null);
		canvas.restore();
	}
	
	/**
	 * Set X and Y destination
	 * 
	 * @param x
	 * @param y
	 */
	public void setTarget(int x, int y) {
		// The target is the top-left corner that centres the bitmap on (x,y). The 180 degrees
		// added to the heading offsets the reversed direction in move().
		mTarget=new Point(x-mSizeX/2,y-mSizeY/2);
		rotate((float)((getAngleWithAxeX(this.getX(), this.getY(), x,y)*180)/(Math.PI))+180);
	}
	
	/**
	 * Move against the current angle
	 * 
	 * @param speed
	 */
	public void move(int speed) {
		// Moves opposite to the stored angle, which is why setTarget adds 180 degrees.
		translate((float)(-speed*Math.cos(getRadian(mAngleDegree))), (float)(-speed*Math.sin(getRadian(mAngleDegree))));	
	}
	
}
