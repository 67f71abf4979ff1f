/*
 * A DeltaShip that draws a fixed 23 by 48 radar icon bitmap at its position and does nothing on
 * runtime ticks, so it neither moves nor updates by itself.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;

public class RadarAntenna extends DeltaShip {
	
	public final static int mSizeX = 23;
	public final static int mSizeY = 48;
	private final Bitmap mImg;

	public RadarAntenna(int x, int y, int w, GameModel model) {
		super(x, y, w, model);
		
		// get the resource icon
		Drawable drawable = model.getGalaxIRActivity().getResources().getDrawable(R.drawable.radar_icon);
		mImg = DeltaShip.prepareBitmap(drawable, mSizeX, mSizeY);
	}

	@Override
	public void runtime() {
	}
	
	@Override
	public void onDraw(Canvas c) {
		c.save();
		c.drawBitmap(mImg, mX, mY, null);
		c.restore();
	}
}
