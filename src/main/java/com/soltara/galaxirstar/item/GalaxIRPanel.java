/*
 * Shows a large title line and a smaller credit line centred on the screen, fades both out and
 * then marks itself invalid. A Timer task calls runtime every 25 ms on a background thread,
 * changing the Paint alphas that onDraw reads, and cancels itself once isValid turns false.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.ScreenOrientationInGameListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents the fading GalaxIR title panel.
 * 
 */
public class GalaxIRPanel extends Item {

	private final String msg1 = "GalaxIR";
	private final String msg2 = "by Sample Studio";

	private final Paint mPaintText1 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintText2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mAlpha1 = 255;
	private int mAlpha2 = 255;

	private final int mScreenX;
	private final int mScreenY;

	private int cpt = 0;

	public GalaxIRPanel(final GameModel model) {
		mPaintText1.setColor(Color.WHITE);
		mPaintText2.setColor(Color.WHITE);
		mPaintText1.setTextSize(80 * GalaxIR.getScreenDensity());
		mPaintText2.setTextSize(20 * GalaxIR.getScreenDensity());
		mPaintText1.setTextAlign(Align.CENTER);
		mPaintText2.setTextAlign(Align.CENTER);
		mScreenX = model.getScreenWidth() / 2;
		mScreenY = model.getScreenHeight() / 2;
		mPaintText1.setAlpha(255);
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runtime();
				if (!isValid()) {
					cancel();
				}
			}
		}, 0, 25);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		// At an in-game angle of 90 the text is rotated about the screen centre, and the credit
		// line is also shifted 50 units along the rotated x axis.
		if (ScreenOrientationInGameListener.angle == 90) {
			canvas.save();
			canvas.rotate(90, mScreenX, mScreenY);
			canvas.drawText(msg1, mScreenX, mScreenY, mPaintText1);
			canvas.translate(50, 0);
			canvas.drawText(msg2, mScreenX, mScreenY + 50, mPaintText2);
			canvas.restore();
		} else {
			canvas.drawText(msg1, mScreenX, mScreenY, mPaintText1);
			canvas.drawText(msg2, mScreenX, mScreenY + 50, mPaintText2);
		}
	}

	@Override
	public void runtime() {
		// Because cpt is reset to 0 right after this test, every call passes it. The title alpha
		// drops 5 per tick and goes below 127 at tick 26 (255 - 130 = 125); from then the credit
		// alpha drops 3 per tick and hits 0 at tick 110, so tick 111 marks the panel invalid,
		// about 2.8 seconds after construction.
		if (cpt++ % 100000 == 0) {
			cpt = 0;
			if (mAlpha1 > 0) {
				mPaintText1.setAlpha(mAlpha1 -= 5);
			}
			if (mAlpha1 < 127) {
				if (mAlpha2 > 0) {
					mPaintText2.setAlpha(mAlpha2 -= 3);
				} else {
					setValid(false);
				}
			}
		}
	}
}
