/*
 * A single shared instance draws green 3-pixel stroke lines from a stored target position to each
 * selected planet in its own planet list. init copies the model's planets and clears the target.
 * setTarget stores the coordinates and turns drawing on, and resetTargetBar turns it off. onDraw
 * draws nothing until setTarget has been called.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.soltara.galaxirstar.game.GameModel;

import java.util.ArrayList;

public class TargetBar extends Item {

	private static final TargetBar	mInstance	= new TargetBar();

	private boolean					mTargetOn	= false;

	private float					mTargetX;

	private float					mTargetY;
	
	private final ArrayList<Planet>	mPlanets	= new ArrayList<Planet>();
	
	private final Paint mPaint;
	
	private TargetBar() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
	}

	public static TargetBar getInstance() {
		return mInstance;
	}

	public void init(GameModel model) {
		mPlanets.clear();
		// This is a snapshot, so planets added to the model later are not drawn until init runs
		// again.
		mPlanets.addAll(model.getPlanets());
		resetTargetBar();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!mTargetOn) {
			return;
		}
		for (Planet p: mPlanets) {
			if (p.isSelected()) {
				canvas.drawLine(mTargetX, mTargetY, p.getX(), p.getY(), mPaint);
			}
		}
	}

	public void setTarget(Planet target, GameModel model) {
		// The position is copied when this is called, so the line start does not follow the planet
		// afterwards.
		mTargetX = target.getX();
		mTargetY = target.getY();
		mTargetOn = true;
	}

	public void resetTargetBar() {
		mTargetOn = false;
	}
}
