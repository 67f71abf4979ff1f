/*
 * Draws a planet as a scaled bitmap and tests overlap against circles and points. initBitmap fills
 * a shared nine-entry bitmap table. It uses drawable images with a random rotation for modes up to
 * 1, or plain coloured discs otherwise. It must run before any planet is built, because the
 * constructors read the static DENSITY and the last table entry. Each planet scales its bitmap
 * with a matrix so the 180-pixel source spans its diameter, and onDraw layers the selection and
 * pulse rings, then the bitmap, then the ship reserve.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.campaign.PlanetBean;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.utils.GalaxIRConstants;

import java.util.ArrayList;
import java.util.Random;

public class SimplePlanet extends Planet {
	/**
	 * Screen density copied in initBitmap; it stays 0 until then, which would make every planet
	 * radius 0.
	 */
	private static float DENSITY;
    
	/**
	 * Side length in pixels of the square source bitmaps; the matrix scale divides by it.
	 */
	private static float SIZE = 180f; // prepare bitmap : size of bitmap
		
	/**
	 * Shared by all planets: indexes 0 to 7 are also listed in mAvailableColor, and index 8 is the
	 * bitmap every new planet starts with.
	 */
	public static Bitmap[] mTabImg = new Bitmap[9];
	public static ArrayList<Bitmap> mAvailableColor = new ArrayList<Bitmap>();
	public static boolean LOAD_FINISH = false;
	
	private Bitmap mImg;
	private final Matrix mMatrix;
		
	private int fixBugSelect = 0;
	
	public SimplePlanet(int x, int y, int r, String name, GameModel model) {
		super(x, y, (int) (DENSITY*r), name, model);
		
		// Radius in pixels, the same density-scaled value passed to super.
		r = (int) (DENSITY*r);
	
		mImg = mTabImg[mTabImg.length-1];
		
		mMatrix = new Matrix();
		// The scale maps the 180-pixel bitmap to the diameter, and the translation puts its
		// top-left corner at (x-r, y-r); r = 45 gives a scale of 0.5 and a 90-pixel square
		// starting at x-45.
		mMatrix.setScale(r*2/SIZE, r*2/SIZE);
		mMatrix.postTranslate(x-r, y-r);
		
		// fixBugSelect adjusts the selection ring radius: 2 pixels smaller for a radius over 35, 2
		// larger for one under 20, and no change in mode 2.
		if (r > 35) {
			fixBugSelect = -2;
		}
			
		if (r < 20) {
			fixBugSelect = 2;
		}
		
		if (mModel.getMode() == 2)
			fixBugSelect = 0;
	}
	
	
	public SimplePlanet(PlanetBean pb) {
		// Builds a planet from a stored bean using the game model from GalaxIR, then copies its
		// production rate and ship reserve.
		super(pb.getX(), pb.getY(), (int) (DENSITY*pb.getR()), pb.getName(), GalaxIR.getGameModel());
		
		int r = (int) (DENSITY*pb.getR());
	
		mImg = mTabImg[mTabImg.length-1];
		
		mMatrix = new Matrix();
		mMatrix.setScale(r*2/SIZE, r*2/SIZE);
		// x and y here are the fields set by the super constructor.
		mMatrix.postTranslate(x-r, y-r);
		
		if (r > 35) {
			fixBugSelect = -2;
		}
			
		if (r < 20) {
			fixBugSelect = 2;
		}
		
		if (mModel.getMode() == 2)
			fixBugSelect = 0;
				
		this.setProductionRate(pb.getProductionRate());
		this.setShipReserve(pb.getShipReserve());
	}
	
	public static Bitmap prepareBitmap(Drawable drawable, float sizeX, float sizeY) {
		Bitmap bmp = Bitmap.createBitmap((int) sizeX, (int) sizeY, Bitmap.Config.ARGB_8888);
				
		drawable.setBounds(0, 0, (int) sizeX, (int) sizeY);
		
		Canvas canvas = new Canvas(bmp);
		
		Random rand = new Random(); 
		// A random rotation of 0 to 350 degrees in steps of 10 about the centre, so planets of the
		// same colour do not look identical.
		int r = rand.nextInt(36)*10;
		canvas.rotate(r, sizeX/2, sizeY/2);
		
		drawable.draw(canvas);
		return bmp;
	}
	
	public static ArrayList<Bitmap> getAvailableColor() {
		return mAvailableColor;
	}
	
	private static Bitmap createOldSchoolBitmap(int color) {
		Paint p = new Paint();
		p.setColor(color);
		
		// The disc bitmap is 175 pixels wide, so with a scale made for 180 it draws slightly
		// smaller than the planet diameter; the circle centre is (89,89) and its radius is 84.
		int X = (int) SIZE-5, Y = (int) SIZE-5;
		Bitmap bmp = Bitmap.createBitmap(X, Y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		p.setAntiAlias(true);
		canvas.drawCircle(X/2+2, Y/2+2, X/2-3, p);
		
		return bmp.copy(Bitmap.Config.ARGB_8888, false);
	}
	
	public static void initBitmap(GameModel model) {
		DENSITY = GalaxIR.getScreenDensity();
		float sizeX = SIZE;
		float sizeY = SIZE;
		
		
		if (model.getMode() <= 1) { // normal planet
			mTabImg[0] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.blueplanet), sizeX, sizeY);
			mTabImg[1] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.redplanet), sizeX, sizeY);
			mTabImg[2] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.greenplanet), sizeX, sizeY);
			mTabImg[3] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.yellowplanet), sizeX, sizeY);
			mTabImg[4] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.magentaplanet), sizeX, sizeY);
			mTabImg[5] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.pinkplanet), sizeX, sizeY);
			mTabImg[6] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.darkblueplanet), sizeX, sizeY);
			mTabImg[7] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.orangeplanet), sizeX, sizeY);
			mTabImg[8] = prepareBitmap(model.getGalaxIRActivity().getResources().getDrawable(R.drawable.grayplanet), sizeX, sizeY);
		}
		else { // old school planet
			mTabImg[0] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[0]);
			mTabImg[1] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[1]);
			mTabImg[2] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[2]);
			mTabImg[3] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[3]);
			mTabImg[4] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[4]);
			mTabImg[5] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[5]);
			mTabImg[6] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[6]);
			mTabImg[7] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[7]);
			mTabImg[8] = createOldSchoolBitmap(GalaxIRConstants.COLOR_VALUES[8]);
		}
		
		// Cleared first so repeated initBitmap calls do not add duplicates; index 8 is left out of
		// the list.
		mAvailableColor.clear();
		mAvailableColor.add(mTabImg[0]);
		mAvailableColor.add(mTabImg[1]);
		mAvailableColor.add(mTabImg[2]);
		mAvailableColor.add(mTabImg[3]);
		mAvailableColor.add(mTabImg[4]);
		mAvailableColor.add(mTabImg[5]);
		mAvailableColor.add(mTabImg[6]);
		mAvailableColor.add(mTabImg[7]);
		
		LOAD_FINISH = true;
		
	}
	
	public void setColor(int idColor) { 
		mImg = mTabImg[idColor];
	}

	/**
	 * Pulse state for the ring shown while the human player is not ready: its alpha, its radius
	 * offset, and whether it grows.
	 */
	int mPulseAlpha = 0;
	float mPulseOffset = 0;
	boolean mPulseGrowing = true;
	
	public void onDraw(Canvas canvas) {
		// && binds tighter than ||, so the ring shows for a selected planet owned by the human
		// player, or for any planet under the pointer.
		if (isSelected() && isOwnedBy(HumanPlayer.getInstance()) || isOver()) {
			canvas.drawCircle(x, y, r+fixBugSelect, mPaintSelect);
		}
		if (!HumanPlayer.getInstance().IS_READY && 
			isOwnedBy(HumanPlayer.getInstance())) {
			if (mPulseGrowing) {
				mPulseAlpha += 10;
				if (mPulseAlpha >= 254)
					mPulseAlpha = 254;
				mPulseOffset += 0.8;
				canvas.drawCircle(x, y, r-3+mPulseOffset, mPaintWhite);
			}
			else {
				mPulseOffset -= 0.8;
				canvas.drawCircle(x, y, r-3+mPulseOffset, mPaintWhite);
				mPulseAlpha -= 10;
				if (mPulseAlpha <= 0)
					mPulseAlpha = 0;
			}
			// Alpha is applied after drawing, so each frame's ring uses the alpha set on the
			// previous frame.
			mPaintWhite.setAlpha(mPulseAlpha);
			
			// The offset changes by 0.8 per frame, so one swing between 0 and 8 takes about ten frames
			// while alpha moves by 10 per frame within 0 to 254.
			if (mPulseOffset >= 8)
				mPulseGrowing = false;
			if (mPulseOffset <= 0)
				mPulseGrowing = true;
		}
		// Drawn after the rings, so only the parts of the rings outside the bitmap stay visible.
		canvas.drawBitmap(mImg, mMatrix, null);
	
		if (canDisplayShipReserve()) {
			drawShipReserve(canvas);
		}
	}
	
	@Override
	public boolean intersect(Planet p, int width) {
		// Compares squared distances to avoid a square root: the circles overlap when the centre
		// distance is below the sum of the radii plus width.
		double d = Math.pow(this.x - p.x, 2) + Math.pow(this.y - p.y, 2);
		double dOk = Math.pow(this.r + p.r + width, 2);
		return d < dOk;
	}
	
	@Override
	public boolean intersect(Point pt, int width) {
		// Example: a planet at (0,0) with r 10, the point (12,0) and width 3 give 144 < 169, so
		// the result is true.
		double d = Math.pow(this.x - pt.x, 2) + Math.pow(this.y - pt.y, 2);
		double dOk = Math.pow(this.r + width, 2);
		return d < dOk;
	}

	public boolean intersect(float tmpx, float tmpy, int width) {
		double d = Math.pow(this.x - tmpx, 2) + Math.pow(this.y - tmpy, 2);
		double dOk = Math.pow(this.r + width, 2);
		return d < dOk;
	}
	
	public double intersectDistance(float tmpx, float tmpy, int width) {
		// Returns the squared distance minus the squared reach, which is negative when
		// overlapping; the result is not a distance in pixels.
		double d = Math.pow(this.x - tmpx, 2) + Math.pow(this.y - tmpy, 2);
		double dOk = Math.pow(this.r + width, 2);
		return (d - dOk);
	}
	
	public boolean intersect(Ship s, int width) {
		return false;
	}
	
	@Override
	public int compareTo(Planet another) {
		// Orders planets by ascending ship reserve.
		return this.getShipReserve() - another.getShipReserve();
	}
	
	public void setPosition(int x, int y) {
		// setScale resets the matrix, so translations do not pile up across moves; it uses the
		// density-scaled r field.
		mMatrix.setScale(r*2/SIZE, r*2/SIZE);
		mMatrix.postTranslate(x-r, y-r);
		
		this.x = x;
		this.y = y;
	}

}
