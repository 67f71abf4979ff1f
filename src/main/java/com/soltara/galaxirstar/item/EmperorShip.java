/*
 * Moves an emperor ship image in a straight line toward a destination item on each runtime call
 * and, once it overlaps that item, parks beside it and records the item as the episode's emperor
 * planet. setTarget turns the ship to face a point, and move steps it along its current angle.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.campaign.Episode;
import com.soltara.galaxirstar.game.GameModel;

/**
 * Represents the emperor ship moving around planets.
 * 
 */
public class EmperorShip extends DeltaShip {

	private final Bitmap mImg;
	private final Episode mEpisode;

	public static final int mSizeX = 50;
	public static final int mSizeY = 38;

	/**
	 * @param x
	 *            The x position of the emperor ship
	 * @param y
	 *            The y position of the emperor ship
	 * @param angle
	 *            The angle in degree of the emperor ship.
	 */
	public EmperorShip(final int x, final int y, final int angle, final GameModel activity, final Episode episode) {
		super(x, y, angle, activity);
		final Drawable shipDraw = activity.getGalaxIRActivity().getResources().getDrawable(R.drawable.emperor_icon);
		mImg = prepareBitmap(shipDraw, mSizeX, mSizeY);
		setBraking(10);

		setWidth(2);

		mEpisode = episode;
	}

	@Override
	public void runtime() {
		// A null mItemDest means the ship has arrived or has no destination, so runtime does
		// nothing.
		if (mItemDest != null) {
			move((int) getSpeed());
			// The width of 2 set in the constructor is what is passed to intersect here.
			if (mItemDest.intersect(mX, mY, getWidth())) {
				// With mSizeY / 2 = 19 in integer math and 19 * 2.8f = 53.2, the ship is placed 25
				// pixels left of and 53.2 pixels above the item's coordinates.
				setPosition(mItemDest.getX() - mSizeX / 2, mItemDest.getY() - mSizeY / 2 * 2.8f);
				mEpisode.setEmperorPlanet(mItemDest);
				mItemDest = null;
			}
		}
	}

	@Override
	public void onDraw(final Canvas canvas) {
		canvas.save();
		canvas.drawBitmap(mImg, mX, mY, null);
		canvas.restore();
	}

	@Override
	public void setTarget(final int destX, final int destY) {
		// 25 and 19 are half of mSizeX and mSizeY, so the stored target is the top-left corner
		// that would centre the image on the given point.
		mTarget = new Point(destX - 25, destY - 19);
		rotate((float) (getAngleWithAxeX(getX(), getY(), destX, destY) * 180 / Math.PI) + 180);
	}

	@Override
	public void move(final int speed) {
		translate((float) (-speed * Math.cos(getRadian(mAngleDegree))), (float) (-speed * Math.sin(getRadian(mAngleDegree))));
	}

}
