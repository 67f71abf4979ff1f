/*
 * A single shared help message is drawn near the top centre of the screen, fades out over a set
 * number of draws and then clears itself. init must run with the game model before drawing, since
 * the position fields stay 0 until then. setText starts a new fade, and each onDraw advances it
 * through runtime, so the fade is counted in frames, not time.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.ScreenOrientationInGameListener;

/**
 * Represents the Help panel that is displayed on the screen to inform the user.
 * 
 */
public class HelpPanel extends Item {

	public static final int SHIFTY = 30;

	private String mMsg = "";

	private int mScreenX;
	private int mScreenY;
	private int mScreenSizeX;
	private int mScreenSizeY;

	private double mAlpha1 = 255;

	private double mAlphaRatioDelay = 0;

	/** How much time to disapear a line. */
	private int mDelay = 1;

	private static final HelpPanel mInstance = new HelpPanel();

	private final Paint mPaintText1 = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Builds the HelpPanel.
	 */
	private HelpPanel() {
		mPaintText1.setColor(Color.WHITE);
		mPaintText1.setTextSize(15 * GalaxIR.getScreenDensity());
		mPaintText1.setShadowLayer(2, 2, 2, Color.BLACK);
		mPaintText1.setTextAlign(Align.CENTER);
		mPaintText1.setAlpha(255);
	}

	public static HelpPanel getInstance() {
		return mInstance;
	}

	public void init(final GameModel model) {
		mScreenX = model.getScreenWidth() / 2;
		// The text baseline sits SHIFTY units below the top, scaled by density, for example 60
		// pixels at a density of 2.
		mScreenY = (int) (SHIFTY * GalaxIR.getScreenDensity());
		mScreenSizeX = model.getScreenWidth() + 20;
		mScreenSizeY = model.getScreenHeight();
	}

	/**
	 * Sets the text to display.
	 * 
	 * @param msg
	 *            The text.
	 * @param delay
	 *            The delay of the text.
	 */
	public void setText(final String msg, final int delay) {
		mMsg = msg;
		mDelay = delay;
		// The alpha step spreads 255 over delay draws: a delay of 51 removes 5 alpha per draw, and
		// the text is cleared on the 51st draw.
		mAlphaRatioDelay = 255.0 / delay;
		mAlpha1 = 255;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		if (ScreenOrientationInGameListener.angle == 90) {
			canvas.save();
			canvas.rotate(90, mScreenX, mScreenY);
			// After the 90 degree rotation about the text anchor, this translation moves the text
			// along the rotated axes by half of the screen height less two PowerBar.BARSIZE, and
			// by the anchor height less half the width padded by 20.
			canvas.translate((mScreenSizeY - 2 * PowerBar.BARSIZE) / 2, -mScreenSizeX / 2 + mScreenY);
			canvas.drawText(mMsg, mScreenX, mScreenY, mPaintText1);
			canvas.restore();
		} else {
			canvas.drawText(mMsg, mScreenX, mScreenY, mPaintText1);
		}
		runtime();
	}

	@Override
	public void runtime() {
		if (mDelay >= 0) {
			mAlpha1 -= mAlphaRatioDelay;
			mDelay--;
			mPaintText1.setAlpha((int) mAlpha1);
			if (mDelay == 0) {
				mPaintText1.setAlpha(0);
				mMsg = "";
				mAlpha1 = 255;
			}
		}
	}
}
