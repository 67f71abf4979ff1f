/*
 * Draws a ship as one prepared bitmap chosen from a static table of forty images, five shapes in
 * eight colours each. initBitmap must run before any constructor or setPlayerOwner call, because
 * both read that table; depending on the game mode it fills the table from drawable resources or
 * from outlines drawn with lines. setPlayerOwner then picks the owner's image and derives a width
 * from it, and onDraw paints the current image turned around the stored position. translate,
 * setPosition and rotate keep position and angle, while scale does nothing.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.player.Player;
import com.soltara.galaxirstar.utils.GalaxIRConstants;

public class DeltaShip extends Ship
{
	/**
	 * Image drawn by onDraw; it holds a reference into mTabImg, so calling initBitmap again does
	 * not change ships that already exist.
	 */
	private Bitmap mImg;
	/**
	 * Screen density cached by initBitmap and used only there to size the bitmaps.
	 */
	private static float DENSITY;
	/**
	 * Stays 0 until initBitmap sets it to 21, a fixed value that is not multiplied by the density.
	 */
	public static int MAX_SHIP_HEIGHT = 0;
	/**
	 * Shared by all instances and laid out in blocks of eight colours per shape: 0-7, 8-15, 16-23,
	 * 24-31 and 32-39. It is null until initBitmap runs.
	 */
	public static Bitmap mTabImg[];

	/**
	 * Reads mTabImg[0], so if initBitmap has not run yet this throws a NullPointerException. The
	 * power argument goes to the superclass, and setPower(1) is called after it. rotate(0) also
	 * sets mAngleRadian from whatever mAngleDegree the superclass left; if that was 0, the result
	 * is 180 * PI / 180 = PI.
	 */
	public DeltaShip(int originX, int originY, int power, GameModel model)
	{
		super(originX, originY, power, model);
		this.setPosition(originX, originY);
		this.rotate(0.0f);
		this.setPower(1);
		this.mImg = mTabImg[0];
	}

	@Override
	public void setValid(boolean valid)
	{
		super.setValid(valid);
	}

	/**
	 * Renders the drawable scaled to the given size. The float sizes are truncated, so at density
	 * 1.5 the sizes 24 x 19.5 become a 24 x 19 bitmap. Android's createBitmap throws
	 * IllegalArgumentException if either size truncates to 0 or less.
	 */
	public static Bitmap prepareBitmap(Drawable drawable, float sizeX, float sizeY)
	{
		Bitmap bitmap = Bitmap.createBitmap((int)sizeX, (int)sizeY, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, (int)sizeX, (int)sizeY);
		Canvas canvas = new Canvas(bitmap);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws a triangle with corners (1,1), (1,11) and (14,5.5), pointing along +x. Like the other
	 * outline builders, it uses fixed pixel coordinates that are not scaled by density, so on a
	 * 2.0 screen the shape fills only the top-left part of the 32 x 26 bitmap.
	 */
	private static Bitmap createOldSchoolEaserBitmap(int color, float sizeX, float sizeY)
	{
		Paint paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setColor(color);
		Bitmap bitmap = Bitmap.createBitmap((int)(sizeX), (int)(sizeY), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);

		canvas.drawLine(1.0f, 1.0f, 0.0f + 1.0f, 0.0f + (11.0f), paint);
		canvas.drawLine(1f, 1.0f, 0.0f + (14f), 0.0f + (5.5f), paint);
		canvas.drawLine(1, 0.0f + (11.0f), 0.0f + (14f), 0.0f + (5.5f), paint);

		// Returns an immutable copy of the bitmap. The mutable bitmap the lines were drawn on is
		// not kept.
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Diamond with corners (0,6.5), (8,0), (16,6.5) and (8,13). It is 16 wide and 13 tall, which
	 * at density 1 is exactly the densityX x densityY bitmap it is given.
	 */
	private static Bitmap createOldSchoolReaperBitmap(int color, float sizeX, float sizeY)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(3);
		Bitmap bitmap = Bitmap.createBitmap((int)(sizeX), (int)(sizeY), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);

		canvas.drawLine(0.0f, 0.0f + (6.5f), 0.0f + 8f, 0.0f, paint);
		canvas.drawLine(0.0f, 0.0f + (6.5f), 0.0f + 8f, 0.0f + (13.0f), paint);
		canvas.drawLine(0.0f + 8f, 0.0f, 0.0f + 16f, 0.0f + (6.5f), paint);
		canvas.drawLine(0.0f + 8f, 0.0f + (13f), 0.0f + (16f), 0.0f + (6.5f), paint);

		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Notched arrowhead. The outer edges run from (0,0) and (0,15) to the tip at (25,7.5), and two
	 * inner lines meet at (8,7.5). It is built at the 25 x 15 size passed in by initBitmap.
	 */
	private static Bitmap createOldSchoolRockerBitmap(int color, float sizeX, float sizeY)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(3);
		Bitmap bitmap = Bitmap.createBitmap((int)(sizeX), (int)(sizeY), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);

		canvas.drawLine(0.0f, 0.0f, 0.0f + 25f, 0.0f + (7.5f), paint);
		canvas.drawLine(0.0f, 0.0f + (15f), 0.0f + (25f), 0.0f + (7.5f), paint);
		canvas.drawLine(0.0f, 0.0f, 0.0f + 8f, 0.0f + (7.5f), paint);
		canvas.drawLine(0.0f, 0.0f + (15f), 0.0f + (8f), 0.0f + (7.5f), paint);
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
	/**
	 * Stretched diamond with corners (0,8.5), (8.5,0), (26,8.5) and (8.5,17). It reaches x = 26,
	 * while initBitmap passes a width of 25 * DENSITY, so at density 1 the tip falls outside the
	 * bitmap.
	 */
	private static Bitmap createOldSchoolCruiserBitmap(int color, float sizeX, float sizeY)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(3);
		Bitmap bitmap = Bitmap.createBitmap((int)(sizeX), (int)(sizeY), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);

		canvas.drawLine(0.0f, 0.0f + (8.5f), 0.0f + 8.5f, 0.0f, paint);
		canvas.drawLine(0.0f, 0.0f + (8.5f), 0.0f + 8.5f, 0.0f + (17.0f), paint);
		canvas.drawLine(0.0f + 8.5f, 0.0f, 0.0f + 26f, 0.0f + (8.5f), paint);
		canvas.drawLine(0.0f + 8.5f, 0.0f + (17f), 0.0f + (26f), 0.0f + (8.5f), paint);

		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Narrow triangle with a back edge from (0,3) to (0,12) and its tip at (25,7.5).
	 */
	private static Bitmap createOldSchoolHustlerBitmap(int color, float sizeX, float sizeY)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(3);
		Bitmap bitmap = Bitmap.createBitmap((int)(sizeX), (int)(sizeY), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);

		canvas.drawLine(0.0f, 0.0f + 3f, 0.0f, 0.0f + (12f), paint);
		canvas.drawLine(0.0f, 0.0f + (3.0f), 0.0f + (25f), 0.0f + (7.5f), paint);
		canvas.drawLine(0.0f, 0.0f + (12.0f), 0.0f + (25f), 0.0f + (7.5f), paint);

		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Rebuilds the whole table on every call. The index is the shape block plus a colour from 0 to
	 * 7, so each assignment below must keep that order, or setPlayerOwner will pick the wrong
	 * image. Each size is a base pixel size times the density; for example, at density 2 the easer
	 * is 32 x 26.
	 */
	public static void initBitmap(GameModel mModel)
	{
		// 5 shapes times 8 colours gives 40 slots. Every branch below fills all of them.
		mTabImg = new Bitmap[5 * 8];
		// Must be set before the size products below are computed.
		DENSITY = GalaxIR.getScreenDensity();
		float densityX = 16 * DENSITY;
		float densityY = 13 * DENSITY;
		float densityXreaper = 25 * DENSITY;
		float densityYreaper = 15 * DENSITY;
		float densityXhammer = 26 * DENSITY;
		float densityYhammer = 17 * DENSITY;
		float densityXcruiser = 25 * DENSITY;
		float densityYcruiser = 15 * DENSITY;
		DeltaShip.MAX_SHIP_HEIGHT = 21;
		// Modes up to 1 use the drawable resources, the others draw the ships as lines
		if (mModel.getMode() <= 1)
		{
			// Each resource is looked up again through the activity for every slot. Easer and
			// rocker images both use the 16 x 13 base size here.
			mTabImg[0] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.blue_easer), densityX, densityY);
			mTabImg[1] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.red_easer), densityX, densityY);
			mTabImg[2] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.green_easer), densityX, densityY);
			mTabImg[3] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.yellow_easer), densityX, densityY);
			mTabImg[4] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.magenta_easer), densityX, densityY);
			mTabImg[5] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.pink_easer), densityX, densityY);
			mTabImg[6] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.darblue_easer), densityX, densityY);
			mTabImg[7] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.orange_easer), densityX, densityY);
			// Reaper images use the 25 x 15 base size.
			mTabImg[8] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.blue_reaper), densityXreaper, densityYreaper);
			mTabImg[9] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.red_reaper), densityXreaper, densityYreaper);
			mTabImg[10] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.green_reaper), densityXreaper, densityYreaper);
			mTabImg[11] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.yellow_reaper), densityXreaper, densityYreaper);
			mTabImg[12] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.magenta_reaper), densityXreaper, densityYreaper);
			mTabImg[13] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.pink_reaper), densityXreaper, densityYreaper);
			mTabImg[14] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.darkblue_reaper), densityXreaper, densityYreaper);
			mTabImg[15] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.orange_reaper), densityXreaper, densityYreaper);
			mTabImg[16] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.blue_rocker), densityX, densityY);
			mTabImg[17] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.red_rocker), densityX, densityY);
			mTabImg[18] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.green_rocker), densityX, densityY);
			mTabImg[19] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.yellow_rocker), densityX, densityY);
			mTabImg[20] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.magenta_rocker), densityX, densityY);
			mTabImg[21] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.pink_rocker), densityX, densityY);
			mTabImg[22] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.darkblue_rocker), densityX, densityY);
			mTabImg[23] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.orange_rocker), densityX, densityY);
			// Cruiser resources use the 26 x 17 base size, named hammer.
			mTabImg[24] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.blue_cruiser), densityXhammer, densityYhammer);
			mTabImg[25] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.red_cruiser), densityXhammer, densityYhammer);
			mTabImg[26] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.green_cruiser), densityXhammer, densityYhammer);
			mTabImg[27] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.yellow_cruiser), densityXhammer, densityYhammer);
			mTabImg[28] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.magenta_cruiser), densityXhammer, densityYhammer);
			mTabImg[29] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.pink_cruiser), densityXhammer, densityYhammer);
			mTabImg[30] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.darkblue_cruiser), densityXhammer, densityYhammer);
			mTabImg[31] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.orange_cruiser), densityXhammer, densityYhammer);
			// Husler resources use the 25 x 15 base size, named cruiser.
			mTabImg[32] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.blue_husler), densityXcruiser, densityYcruiser);
			mTabImg[33] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.red_husler), densityXcruiser, densityYcruiser);
			mTabImg[34] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.green_husler), densityXcruiser, densityYcruiser);
			mTabImg[35] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.yellow_husler), densityXcruiser, densityYcruiser);
			mTabImg[36] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.magenta_husler), densityXcruiser, densityYcruiser);
			mTabImg[37] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.pink_husler), densityXcruiser, densityYcruiser);
			mTabImg[38] = prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.darkblue_husler), densityXcruiser, densityYcruiser);
			mTabImg[39] =prepareBitmap(mModel.getGalaxIRActivity().getResources().getDrawable(R.drawable.orange_husler), densityXcruiser, densityYcruiser);
		}
		else
		{
			// Colour k in 0..7 comes from GalaxIRConstants.COLOR_VALUES[k], so that array needs at
			// least eight entries.
			mTabImg[0] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[0], densityX, densityY);
			mTabImg[1] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[1], densityX, densityY);
			mTabImg[2] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[2], densityX, densityY);
			mTabImg[3] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[3], densityX, densityY);
			mTabImg[4] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[4], densityX, densityY);
			mTabImg[5] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[5], densityX, densityY);
			mTabImg[6] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[6], densityX, densityY);
			mTabImg[7] = createOldSchoolEaserBitmap(GalaxIRConstants.COLOR_VALUES[7], densityX, densityY);
			// In this branch the reaper outline gets the 16 x 13 easer size, while the rocker,
			// cruiser and hustler outlines below all get 25 x 15.
			mTabImg[8] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[0], densityX, densityY);
			mTabImg[9] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[1], densityX, densityY);
			mTabImg[10] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[2], densityX, densityY);
			mTabImg[11] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[3], densityX, densityY);
			mTabImg[12] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[4], densityX, densityY);
			mTabImg[13] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[5], densityX, densityY);
			mTabImg[14] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[6], densityX, densityY);
			mTabImg[15] = createOldSchoolReaperBitmap(GalaxIRConstants.COLOR_VALUES[7], densityX, densityY);
			mTabImg[16] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[0], densityXcruiser, densityYcruiser);
			mTabImg[17] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[1], densityXcruiser, densityYcruiser);
			mTabImg[18] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[2], densityXcruiser, densityYcruiser);
			mTabImg[19] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[3], densityXcruiser, densityYcruiser);
			mTabImg[20] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[4], densityXcruiser, densityYcruiser);
			mTabImg[21] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[5], densityXcruiser, densityYcruiser);
			mTabImg[22] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[6], densityXcruiser, densityYcruiser);
			mTabImg[23] = createOldSchoolRockerBitmap(GalaxIRConstants.COLOR_VALUES[7], densityXcruiser, densityYcruiser);
			mTabImg[24] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[0], densityXcruiser, densityYcruiser);
			mTabImg[25] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[1], densityXcruiser, densityYcruiser);
			mTabImg[26] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[2], densityXcruiser, densityYcruiser);
			mTabImg[27] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[3], densityXcruiser, densityYcruiser);
			mTabImg[28] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[4], densityXcruiser, densityYcruiser);
			mTabImg[29] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[5], densityXcruiser, densityYcruiser);
			mTabImg[30] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[6], densityXcruiser, densityYcruiser);
			mTabImg[31] = createOldSchoolCruiserBitmap(GalaxIRConstants.COLOR_VALUES[7], densityXcruiser, densityYcruiser);
			mTabImg[32] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[0], densityXcruiser, densityYcruiser);
			mTabImg[33] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[1], densityXcruiser, densityYcruiser);
			mTabImg[34] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[2], densityXcruiser, densityYcruiser);
			mTabImg[35] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[3], densityXcruiser, densityYcruiser);
			mTabImg[36] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[4], densityXcruiser, densityYcruiser);
			mTabImg[37] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[5], densityXcruiser, densityYcruiser);
			mTabImg[38] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[6], densityXcruiser, densityYcruiser);
			mTabImg[39] = createOldSchoolHustlerBitmap(GalaxIRConstants.COLOR_VALUES[7], densityXcruiser, densityYcruiser);
		}
	}

	/**
	 * Picks the image as the type's bitmap index plus the owner's colour. For example, a base of 8
	 * with colour 2 gives slot 10, the green reaper in drawable mode. The width is the image width
	 * minus 10, so a 16-pixel easer at density 1 gets width 6.
	 */
	@Override
	public void setPlayerOwner(Player playerOwner)
	{
		// The owner is stored first. playerOwner must not be null, because its colour is read on
		// the next line.
		super.setPlayerOwner(playerOwner);
		this.mImg = mTabImg[this.getType().getBmpIdx() + playerOwner.getColor()];
		this.setWidth(mImg.getWidth() - 10);
	}

	/**
	 * The argument is a full table index from 0 to 39, not just a colour from 0 to 7. Values 0 to
	 * 7 give the easer images. Unlike setPlayerOwner, this leaves the width unchanged.
	 */
	public void setColor(int color)
	{
		mImg = mTabImg[color];
	}

	@Override
	public void translate(float x, float y)
	{
		mX += x;
		mY += y;
	}

	@Override
	public void setPosition(float x, float y)
	{
		mX = x;
		mY = y;
	}

	@Override
	public void rotate(float angleDegree)
	{
		angleDegree %= 360;
		// radian value holds the turn relative to the previous angle
		mAngleRadian = (float)((180.0f + angleDegree - mAngleDegree) * Math.PI / 180);
		mAngleDegree = angleDegree;
	}

	@Override
	public void scale(float scaleX, float scaleY)
	{
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.save();
		canvas.rotate(180.0f + mAngleDegree, mX, mY);
		canvas.drawBitmap(mImg, mX, mY, null);
		canvas.restore();
	}
}
