/*
 * Draws the bottom power bar and the player's send ratio. A filled rect's right edge marks the
 * ratio, and a percent label and a sector, difficulty and AI-count line sit above the bar. In
 * modes below 2 a textured drawer bitmap is drawn, in mode 2 a grey strip, and in campaign games a
 * target icon. setPower snaps a horizontal position to one of five steps of a 320 px layout scaled
 * by mRatio, moves the bar edge and hands the percentage to HumanPlayer. click opens the episode
 * objective dialog when the touch hits the target icon area.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.ScreenOrientationInGameListener;
import com.soltara.galaxirstar.player.HumanPlayer;

/**
 * Draw a representative bar power to send ships and also display informations
 * 
 *
 */
public class PowerBar extends Item {
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mPaintTextPercent = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mPaintCadre = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mPower; 	 // handled on top of the rect
	private int mVersusSize; // Text width for versus text
	private String mVersus = ""; // text versus

	// the model
	private final GameModel mModel;
	
	// screen size
	private final int mScreenX;
	private final int mScreenY;
	
	private Bitmap mImgBar;
	private Bitmap mImgBarTexture;
	private Bitmap mImgTarget;
	private int mImgTargetSize;

	private RectF mBar;
	private RectF mBarBgOldSchool;
	
	private int mOffsetX, mOffsetTextX, mOffsetTextY;
	private double mRatio; 
	
	public static int BARSIZE;

	/**
	 * Default constructor : automaticly sets the screen density
	 * @param model
	 */
	public PowerBar(GameModel model) {
		mModel = model;

		// set paint color
		mPaint.setColor(Color.parseColor("#0066CC"));

		mPaintText.setColor(Color.WHITE);
		mPaintText.setTextSize(12 * GalaxIR.getScreenDensity());

		mPaintTextPercent.setColor(Color.WHITE);
		mPaintTextPercent.setTextSize(16 * GalaxIR.getScreenDensity());
		
		mPaintCadre.setColor(Color.GRAY);

		mScreenX = model.getScreenWidth();
		mScreenY = model.getScreenHeight();
				
		Drawable drawableBar = model.getGalaxIRActivity().getResources().getDrawable(R.drawable.powerbar);
		Drawable drawableBarTexture = model.getGalaxIRActivity().getResources().getDrawable(R.drawable.powerbar_texture);
		Drawable drawableTarget = model.getGalaxIRActivity().getResources().getDrawable(R.drawable.icon_target);
		mImgBar = StarBackground.prepareBitmap(drawableBar, model.getScreenWidth(), 47 * GalaxIR.getScreenDensity());
		mImgBarTexture = StarBackground.prepareBitmap(drawableBarTexture, model.getScreenWidth(), 45 * GalaxIR.getScreenDensity());
		mImgTarget = StarBackground.prepareBitmap(drawableTarget, 40 * GalaxIR.getScreenDensity(), 40 * GalaxIR.getScreenDensity());
		mImgTargetSize = mImgTarget.getHeight();

		mOffsetX = 0;
		mOffsetTextX = 0;
		// Baseline for the percent label, 5 px above the top of the bar bitmap.
		mOffsetTextY = mScreenY - mImgBar.getHeight() - 5;
		// Screen scale against a 320 px wide layout; ajustPower thresholds and the bar edge both
		// multiply by it, so a 480 px screen gives 1.5.
		mRatio = mScreenX / 320.0;
		// Starts over the left half of the screen until the setPower call below moves the right
		// edge; on a 320 px screen setPower(160) snaps to 184 and shows 50%.
		mBar = new RectF(0, mScreenY - mImgBar.getHeight() + 3, mScreenX / 2, mScreenY);
		mBarBgOldSchool = new RectF(0, mScreenY - mImgBar.getHeight() + 3, mScreenX, mScreenY);

		// default power
		this.setPower(mModel.getScreenWidth() / 2);

		// Static, so it holds the bar bitmap height of the last PowerBar built.
		BARSIZE = mImgBar.getHeight();
		
		// init text versus
		refreshVersusText();
	}
	
	/**
	 * Update text Versus
	 */
	public void refreshVersusText() {
		String secteurStr = GalaxIR.getRessourceString(R.string.sector);
		// The sector number and the difficulty ordinal index the resource arrays directly, so both
		// must be within those arrays' lengths.
		String secteurNum = GalaxIR.getRessourceStringArray(R.array.sectors_name)[mModel.getSector()];
		
		String difficulteStr = GalaxIR.getRessourceStringArray(R.array.difficulty_list)[mModel.getDifficulty().ordinal()];
		int ias = mModel.getIANumber();
		
		setVersusText(secteurStr+" "+
				secteurNum+" - "+
				difficulteStr + " - " +
				ias
				);
	}

	/**
	 * Set text versus
	 * 
	 * @param txt
	 */
	public void setVersusText(String txt) {
		Rect r = new Rect();
		mVersus = txt.replace("\n", " ");
		// Measures txt up to mVersus' length, which matches because the newline swap keeps the
		// length; the width right-aligns the text against the screen edge in onDraw.
		mPaintText.getTextBounds(txt, 0, mVersus.length(), r);
		mVersusSize = r.width();
	}


	@Override
	public void onDraw(Canvas c) {
		// bg little drawer
		if(mModel.getMode() < 2) 
			c.drawBitmap(mImgBarTexture, mOffsetX, mScreenY - mImgBar.getHeight() , mPaintText);

		// bg draw line for old-school mode
		if (mModel.getMode() == 2)
			c.drawRect(mBarBgOldSchool, mPaintCadre);

		// power bar
		c.drawRect(mBar, this.mPaint);

		// versus text // percent text
		if (ScreenOrientationInGameListener.angle == 90) {
			// At 90 degrees each label is rotated about its own anchor, then shifted by fixed
			// offsets in the rotated frame.
			c.save();
			c.rotate(ScreenOrientationInGameListener.angle, mOffsetX - mOffsetTextX, mOffsetTextY);
			c.translate(-60, -5);
			c.drawText(new StringBuilder(String.valueOf(mPower)).append("%").toString(), mOffsetX - mOffsetTextX, mOffsetTextY, mPaintText);
			c.restore();
			
			c.save();
			c.rotate(ScreenOrientationInGameListener.angle, mScreenX - mVersusSize, mScreenY - mImgBar.getHeight() - 5);
			c.translate(-mVersusSize - 10, -mVersusSize + 17);
			c.drawText(mVersus, mScreenX - mVersusSize, mScreenY - mImgBar.getHeight() - 5, mPaintText);
			c.restore();
		}
		else {
			c.drawText(mVersus, mScreenX - mVersusSize, mScreenY - mImgBar.getHeight() - 5, mPaintText);
			c.drawText(new StringBuilder(String.valueOf(mPower)).append("%").toString(), mOffsetX - mOffsetTextX, mOffsetTextY, mPaintText);
		}

		// little drawer of the bar when not in old-school mode
		if(mModel.getMode() < 2) 
			c.drawBitmap(mImgBar, mOffsetX, mScreenY - mImgBar.getHeight(), mPaintText);

		// icon target
		if (mModel.isInCampaignGame()) {
			c.drawBitmap(mImgTarget, mScreenX - mImgTargetSize - 5, mScreenY - mImgBar.getHeight() - mImgTargetSize + 10, mPaintText);
		}
	}

	/**
	 * Set power bar color
	 * 
	 * @param c the color
	 */
	public void setColor (int c) {
		// Values outside 0 to 7 leave the current color as it is.
		switch(c) {
		case 0: mPaint.setColor(Color.parseColor("#0066CC")); break; // bleu
		case 1: mPaint.setColor(Color.parseColor("#aa0000")); break; // rouge
		case 2: mPaint.setColor(Color.parseColor("#008833")); break; // vert
		case 3: mPaint.setColor(Color.parseColor("#bbbb00")); break; // jaune
		case 4: mPaint.setColor(Color.parseColor("#8320b0")); break; // violet
		case 5: mPaint.setColor(Color.parseColor("#e01a6e")); break; // rose
		case 6: mPaint.setColor(Color.parseColor("#1f26af")); break; // indigo
		case 7: mPaint.setColor(Color.parseColor("#ca5b24")); break; // orange
		}
	}
	
	/**
	 * Snaps to steps of a 320 px layout; only the top step returns the full screen width. A value
	 * exactly on 184, 127 or 73 times mRatio takes that step.
	 */
	private int ajustPower(int n) {
		// The top test starts at 239 while the next ends at 241, so values between both bounds
		// take the full-width step; lower steps return raw 320 px layout values that setPower
		// multiplies by mRatio.
		if (n > 239 * mRatio)
			return mScreenX;
		else if (n < 241 * mRatio && n > 184 * mRatio)
			return 241;
		else if (n <= 184 * mRatio && n > 127 * mRatio)
			return 184;
		else if (n <= 127 * mRatio && n > 73 * mRatio)
			return 127;
		else if (n <= 73 * mRatio)
			return 73;	
		
		return 0;

	}


	/**
	 * Set power from 0 to 100
	 * 
	 * @param n
	 */
	public void setPower (int n) {
		int oldn = n;
		n = ajustPower(n);
		
		// On a 240 px screen mRatio is 0.75, so the full-width 240 becomes 320 here and n times
		// mRatio below lands on the screen edge; other widths keep the raw screen width.
		if (mScreenX == 240 && oldn > 239 * mRatio) n /= mRatio;
		
		// Share of the width covered by the bar, truncated to tenths. At mRatio 1.5 with n 300:
		// snaps to 184, edge 276, tmp 0.575, mPower 5, then 50 after the multiply.
		double tmp = 1 - ((mScreenX - n * mRatio) / mScreenX);
		mPower = (int) (tmp*10);
		
		// set the right position
		mBar.set(mBar.left, mBar.top, (float)(n * mRatio), mBar.bottom);

		// set power bounds
		mPower *= 10;
		// Above 90 becomes 100 and 10 or less becomes 10, so the power passed to the human player
		// is always between 10 and 100.
		if (mPower > 90) mPower = 100;
		if (mPower <= 10) mPower = 10;
		
		HumanPlayer.getInstance().setPower(mPower);
	}

	public int getPower() {
		return mPower;
	}
	
	@Override
	public void runtime() {
	}
	
	/**
	 * Hit area runs from the target icon's left edge rightwards, and from one icon height above
	 * the bar top down to 5 px above it, near where onDraw places the icon.
	 */
	public void click(int x, int y) {
		if (x >= mScreenX - 5 - mImgTargetSize && y >= mScreenY - mImgBar.getHeight() - mImgTargetSize
						 				&& y <= mScreenY - mImgBar.getHeight() - 5) {
			GalaxIR.displayDialogFromNoUIThread(GalaxIR.DIALOG_EPISODE_OBJECTIVE);
		}
	}
}
