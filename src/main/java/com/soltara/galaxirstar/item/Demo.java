/*
 * Draws a night sky as an Android View: 200 white star points at random positions within the
 * model's screen size, plus an optional corner image at the top right whose transparency can fade.
 * Star positions are chosen in the constructor and again by refresh, and onDraw only reads them.
 * The corner image's alpha lives in mAlpha, which setDevCornerAlpha or the fade timer started by
 * setDisplayDevCorner changes before calling postInvalidate so the view redraws.
 */
package com.soltara.galaxirstar.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents the demo screen and its starry background.
 * 
 */
public class Demo extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final ArrayList<DeltaShip> mListShips = new ArrayList<DeltaShip>();

	private final Timer mTimerDemo = new Timer();

	private final Paint mPaintCurl = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The alpha transparency of the developer curl */
	private int mAlpha = 255;
	/** True if the developer curl should be displayed */
	private boolean mDevCurlDisplayed;

	/**
	 * tabX and tabY are parallel arrays indexed 0 to mTotalStars - 1, so star i is drawn at
	 * (tabX[i], tabY[i]).
	 */
	private final int mTotalStars = 200;
	private final int tabX[] = new int[mTotalStars];
	private final int tabY[] = new int[mTotalStars];

	private final GameModel mModel;

	private Bitmap mDevCurl;

	/**
	 * Build the Demo
	 */
	public Demo(Context context, final GameModel model) {
		super(context);
		mPaint.setColor(Color.WHITE);
		mModel = model;
		final int maxX = model.getScreenWidth();
		final int maxY = model.getScreenHeight();
		final Random rnd = new Random();
		// Random.nextInt needs a positive bound, so the model's screen width and height must both
		// be above zero when the view is built; each coordinate falls in 0 to size - 1.
		for (int i = mTotalStars; --i >= 0;) {
			tabX[i] = rnd.nextInt(maxX);
			tabY[i] = rnd.nextInt(maxY);
		}
		mPaintCurl.setAlpha(mAlpha);
		mPaintBlack.setColor(Color.BLACK);
		final Drawable curlDrawable = model.getGalaxIRActivity().getResources().getDrawable(R.drawable.curl);
		// The corner bitmap is requested at 53 units times the screen density on each side, for
		// example 106 by 106 at a density of 2.
		mDevCurl = StarBackground.prepareBitmap(curlDrawable, 53 * GalaxIR.getScreenDensity(), 53 * GalaxIR.getScreenDensity());

		// Hide keyboard view
		final InputMethodManager imm = (InputMethodManager) GalaxIR.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);

	}

	public void refresh() {
		final int maxX = mModel.getScreenWidth();
		final int maxY = mModel.getScreenHeight();
		final Random rnd = new Random();
		for (int i = mTotalStars; --i >= 0;) {
			tabX[i] = rnd.nextInt(maxX);
			tabY[i] = rnd.nextInt(maxY);
		}
	}

	public void addShip(final DeltaShip ship) {
		mListShips.add(ship);
	}

	public void setDevCornerAlpha(final int alpha) {
		mAlpha = alpha;
		postInvalidate();
	}

	public void setDisplayDevCorner(final boolean b) {
		mDevCurlDisplayed = b;
		if (b) {
			final Timer t = new Timer();
			// After a 1000 ms delay the task runs every 10 ms and lowers mAlpha by 2 per run; from
			// 255 it takes 108 runs to reach 39, about 1.1 seconds, and the next run cancels the
			// task.
			t.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					if (mAlpha > 40) {
						mAlpha -= 2;
						postInvalidate();
					} else {
						cancel();
					}
				}
			}, 1000, 10);
		}
	}

	public boolean isDevCornerDisplayed() {
		return mDevCurlDisplayed;
	}

	public void stop() {
		mTimerDemo.cancel();
		mListShips.clear();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		for (int i = mTotalStars; --i >= 0;) {
			canvas.drawPoint(tabX[i], tabY[i], mPaint);
		}
		if (mDevCurlDisplayed) {
			// The alpha is copied into mPaintCurl on each draw because the fade timer only changes
			// mAlpha.
			mPaintCurl.setAlpha(mAlpha);
			canvas.drawRect(mModel.getScreenWidth(), 0, mModel.getScreenWidth() - mDevCurl.getWidth() , mDevCurl.getHeight(), mPaintBlack);
			canvas.drawBitmap(mDevCurl, mModel.getScreenWidth() - mDevCurl.getWidth() , 0, mPaintCurl);
		}
	}

}
