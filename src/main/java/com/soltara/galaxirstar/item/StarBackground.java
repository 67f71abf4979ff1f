/*
 * Builds one screen-sized background bitmap when the object is constructed, then copies it to the
 * canvas on every draw. When the model's mode is above 1, it scatters 70 white points at random
 * positions. Otherwise it picks one of eight drawable resources at random and rasterizes it at
 * screen size through prepareBitmap. runtime is empty, so the image stays the same after
 * construction.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;

import java.util.Random;

public class StarBackground extends Item {

	private Paint	mPaint			= new Paint(Paint.ANTI_ALIAS_FLAG);
	int				toto			= 0;

	private int[]	tabX;

	private int[]	tabY;

	private int		mTotalStars;
	
	private Bitmap	mBitmap;

	/**
	 * Float sizes are truncated to int, so 480.7 by 800.2 gives a 480 by 800 bitmap. The drawable
	 * is drawn into bounds that match the bitmap. A size below 1 makes createBitmap throw.
	 */
	public static Bitmap prepareBitmap(Drawable drawable, float distance_x, float distance_y)
	{
		Bitmap measbitmap = Bitmap.createBitmap((int) distance_x, (int) distance_y, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, (int) distance_x, (int) distance_y);
		Canvas c = new Canvas(measbitmap);
		drawable.draw(c);
		return measbitmap;
	}

	public StarBackground(GameModel model) {
		int mode = model.getMode();
		if (mode > 1) {
			mTotalStars = 70;
			tabX = new int[mTotalStars];
			tabY = new int[mTotalStars];
			mPaint.setColor(Color.WHITE);
			int maxX = model.getScreenWidth();
			int maxY = model.getScreenHeight();
			this.mBitmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(this.mBitmap);
			Random rnd = new Random();
			// nextInt(maxX) returns 0 to maxX - 1, so every point falls inside the bitmap.
			for (int i = 0; i < mTotalStars; i++) {
				tabX[i] = rnd.nextInt(maxX);
				tabY[i] = rnd.nextInt(maxY);
			}
			mPaint.setAntiAlias(true);
			for (int i = 0; i < mTotalStars; i++) {
				canvas.drawPoint(tabX[i], tabY[i], mPaint);
			}
		} else {
			int[] tabDraw = new int[] {
					R.drawable.bg1,
					R.drawable.starfield1, R.drawable.starfield2,
					R.drawable.starfield3, R.drawable.starfield4,
					R.drawable.starfield5, R.drawable.starfield6,
					R.drawable.starfield7 };
			Random rnd = new Random();
			// Each of the eight entries has the same chance of being chosen.
			Drawable d = model.getGalaxIRActivity().getResources().getDrawable(tabDraw[rnd.nextInt(tabDraw.length)]);
			mBitmap = prepareBitmap(d, model.getScreenWidth(), model.getScreenHeight());
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
		// The bitmap was made at screen size, so drawing it at the origin with no paint covers the
		// screen.
		canvas.drawBitmap(this.mBitmap, 0, 0, null);

	}

	@Override
	public void runtime() {

	}

}
