package com.soltara.galaxirstar.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The explosion of ship to draw on the screen
 * 
 */
public class Explosion extends Item {

	/** The x position of the explosition in the screen */
	private final float mX;
	/** The y position of the explosition in the screen */
	private final float mY;

	private int mLife;

	private final Paint mPaint;

	/**
	 * Builds the Explosion with the given parameters
	 * 
	 * @param posX
	 *            The x position of the explosion in the screen
	 * @param posY
	 *            The y position of the explosion in the screen
	 * @param life
	 *            The life time of the explosion
	 */
	public Explosion(final float posX, final float posY, final int life) {
		mX = posX;
		mY = posY;
		mLife = life;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.YELLOW);
	}

	/**
	 * No tick logic. The explosion shrinks only in onDraw, so its duration follows the draw rate.
	 */
	@Override
	public void runtime() {
	}

	@Override
	public void onDraw(final Canvas canvas) {
		// Radius is half the remaining life, with integer division. Each draw takes 5 off, so a
		// life of 100 shrinks to nothing over 20 draws.
		canvas.drawCircle(mX, mY, mLife / 2, mPaint);
		mLife -= 5;
	}

}
