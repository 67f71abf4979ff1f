/*
 * Models a ship that flies from its position toward a target planet and hands itself to that
 * planet on contact. The constructor picks one MoveMode strategy from the game mode: a steering
 * state machine that turns by a braking angle each frame, or a straight-line flight for modes 1
 * and 2. setTarget and move simply delegate to that strategy. The caller must call attack, which
 * sets both the target point and the destination planet, before runtime runs each frame. Position
 * and heading change only through translate and rotate, which do nothing in this class, so motion
 * depends on those updating mX, mY and mAngleDegree.
 */
package com.soltara.galaxirstar.item;

import android.graphics.Paint;
import android.graphics.Point;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.Player;
import com.soltara.galaxirstar.utils.GalaxIRConstants;

/**
 * This class represent a ship. The planets sends ship to attack other planets. To
 * send a ship, a planet needs to have enough power that represent his reserve in ship.
 * A planet may send ships to another planet
 */
public abstract class Ship extends Item {
	/**
	 * Destination planet, assigned only by attack and read by runtime every frame, so it stays
	 * null until attack runs.
	 */
	protected Planet mItemDest;
	private Player mPlayerOwner;
	private int mPower;
	private GalaxIRConstants.ShipProperties shipProperties; // Bmp / SpeedMax / Braking
	protected double mSpeed;
	protected float mAngleDegree, mAngleRadian, mAngleTarget;
	protected float mX,mY;
	protected int mWidth;
	protected Point mTarget;
	protected final GameModel mModel;
	protected final Paint mPaint;
	/**
	 * Turning step in degrees per frame for the steering mode; the 8 here is replaced by setType
	 * in the constructor.
	 */
	private float mBraking = 8;
	/**
	 * Steering phase of the default move mode: 0 picks a turn side, 1 and 2 loop left or right,
	 * and 3 makes small corrections toward the target.
	 */
	private int mDirection;
	private final MoveMode mMoveMode;
	
	public Ship(int x, int y, int w, GameModel model) {
		mModel = model;
		mTarget = new Point();
		mPower = 1;
		mX = 0; 
		mY = 0;
		mAngleRadian = 0;
		mWidth = w;
		
		mPlayerOwner = DefaultPlayer.getInstance();
		mPaint = new Paint();
		mPaint.setColor(mPlayerOwner.getColor());
		mPaint.setAntiAlias(true);
		
		mDirection = 0;

		// default shipProperties
		setType(GalaxIRConstants.ShipProperties.EASER.getBmpIdx());
		// Must follow setType, since shipProperties is null before it; mSpeed ends up as the
		// type's max speed times the screen density.
		setSpeed(shipProperties.getSpeedMax());
		
		int mode = model.getMode();
		
		// remote and bluetooth games use the default move mode
		if (HumanPlayer.getInstance().isInRemoteGame() || mModel.isInBluetoothGame())
			mode = 0;
		
		// Unlike mSpeed, this is not scaled by screen density; the straight-line modes move by
		// exactly this amount each frame.
		final double oldSchoolMaxSpeed = shipProperties.getSpeedMax()+0.8;
		
		switch (mode) {
			default :
				// Default steering mode, used for mode 0 and for any mode other than 1 or 2.
				mMoveMode = new MoveMode() { 
					public void setTarget(int x, int y) {  	
						mTarget = new Point(x,y);
						// Only records the heading toward the target; the ship turns gradually in
						// move rather than rotating here.
						mAngleTarget = (float) (getAngleWithAxeX((int)getX(), (int)getY(), x, y) * 180/Math.PI)%360+180;
					}
					
					public void move() {
						float[] pt1 = null, pt2 = null;
						double dst1, dst2;
					
						switch(mDirection) {
							case 0 :
								// First frame: compare where one step would land after turning by
								// +braking or by -braking, then start looping toward the closer
								// side.
								pt1 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree+mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree+mBraking))));
								pt2 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree-mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree-mBraking))));
	
								dst1 = getDistance(pt1[0], pt1[1], mTarget.x, mTarget.y);
								dst2 = getDistance(pt2[0], pt2[1], mTarget.x, mTarget.y);
								if (dst1 < dst2) {
									rotate(mAngleDegree+mBraking);
									translate((float) (-mSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree))));
									mDirection = 1;
								}
								else {
									rotate(mAngleDegree-mBraking);
									translate((float) (-mSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree))));
									mDirection = 2;
								}
								break;
							case 1 : // loop on the left
								setSpeed(shipProperties.getSpeedMax());
								translate((float) (-mSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree))));
								rotate(mAngleDegree+mBraking);
								pt1 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree+mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree+mBraking))));
								pt2 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree-mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree-mBraking))));
	
								dst1 = getDistance(pt1[0], pt1[1], mTarget.x, mTarget.y);
								dst2 = getDistance(pt2[0], pt2[1], mTarget.x, mTarget.y);
								// dst1 > dst2 means turning the other way now gets closer, so the
								// heading has swept past the target and the wide left loop ends.
								if (dst1 > dst2) {
									mDirection = 3;
								}
								break;
	
							case 2 : // loop on the right
								setSpeed(shipProperties.getSpeedMax());
								translate((float) (-mSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree))));
								rotate(mAngleDegree-mBraking);
								pt1 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree+mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree+mBraking))));
								pt2 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree-mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree-mBraking))));
	
								dst1 = getDistance(pt1[0], pt1[1], mTarget.x, mTarget.y);
								dst2 = getDistance(pt2[0], pt2[1], mTarget.x, mTarget.y);
								// Mirror of phase 1: the right loop ends once turning by +braking
								// would bring the next step closer.
								if (dst1 < dst2) {
									mDirection = 3;
								}
								break;
	
							case 3 : // end of loop
								setSpeed(shipProperties.getSpeedMax());
								pt1 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree+mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree+mBraking))));
								pt2 = translateTest((float) (-mSpeed * Math.cos(getRadian(mAngleDegree-mBraking))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree-mBraking))));
	
								dst1 = getDistance(pt1[0], pt1[1], mTarget.x, mTarget.y);
								dst2 = getDistance(pt2[0], pt2[1], mTarget.x, mTarget.y);
								// Phase 3 corrects the heading by only 0.5 degrees per frame
								// toward the closer side, so the ship settles on the target
								// without wide braking turns.
								if (dst1 < dst2) {
									translate((float) (-mSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree))));
									rotate(mAngleDegree+0.5f);
								}
								else {
									translate((float) (-mSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-mSpeed * Math.sin(getRadian(mAngleDegree))));
									rotate(mAngleDegree-0.5f);
								}
								break;
						}
					}
				};
				break;
			
			// Straight-line mode: setTarget turns the ship to face the target at once, and move
			// advances by a fixed step; mode 1 below behaves the same way.
			case 2 :
				mMoveMode = new MoveMode() {                                	                                
                    public void setTarget(int x, int y) {                        	
                            mTarget.set(x, y);
                            // Adds 180 degrees because move travels along minus the heading; for a
                            // target due right, atan gives 0, the heading becomes 180, and
                            // -cos(180) moves in +x.
                            rotate((float) (getAngleWithAxeX(
                                            new Point((int) getX(), (int) getY()), new Point(x, y))
                                            * 180 / Math.PI) + 180);                                                                                                        
                    }
                    public void move() {
                            translate((float) (-oldSchoolMaxSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-oldSchoolMaxSpeed
                            		* Math.sin(getRadian(mAngleDegree))));                                   
                    }
                };      
				break;
			case 1 :
				mMoveMode = new MoveMode() {                                	                                
                    public void setTarget(int x, int y) {                        	
                            mTarget.set(x, y);
                            rotate((float) (getAngleWithAxeX(
                                            new Point((int) getX(), (int) getY()), new Point(x, y))
                                            * 180 / Math.PI) + 180);                                                                                                        
                    }
                    public void move() {
                            translate((float) (-oldSchoolMaxSpeed * Math.cos(getRadian(mAngleDegree))), (float) (-oldSchoolMaxSpeed
                            		* Math.sin(getRadian(mAngleDegree))));                                   
                    }
                };      
				break;
			
		}
		
	}

	/**
	 * @param speed the speed to set, depending to the screen density
	 */
	public void setSpeed(float speed) {
		// Example: a density of 2 and a speed of 3 give 6 pixels per frame.
		this.mSpeed = GalaxIR.getScreenDensity() * speed;
	}

	@Override
	public void runtime() {
		move();
		// The ship counts as arrived once its position lies within the planet radius plus the ship
		// width, and the planet then takes it over through greetShip.
		if (mItemDest.intersect(mX, mY, getWidth()))
			mItemDest.greetShip(this);
	}
	
	/**
	 * Returns where the ship would be after moving by dx, dy without moving it; the steering mode
	 * uses it to compare candidate turns.
	 */
	public float[] translateTest(float dx, float dy) {
		return new float[] {mX+dx, mY+dy};
	}

	public void move() {		
		mMoveMode.move();
	}
	
	public void move(int speed) {                   
        // Moves against the current heading by the given raw speed, bypassing the move mode and
        // density scaling.
        translate((float) (-speed * Math.cos(getRadian(mAngleDegree))), (float) (-speed * Math.sin(getRadian(mAngleDegree))));
	}
	
	public void setTarget(int x, int y) {
		mMoveMode.setTarget(x, y);
	}
	
	public void setType(int typeShip) {
		// Looks up the properties by bitmap index and resets mBraking to that type's turn step,
		// overwriting any earlier setBraking.
		shipProperties = GalaxIRConstants.ShipProperties.getShipPropertiesByBmpIdx(typeShip);
		mBraking = shipProperties.getBraking();
	}
	
	public void setBraking(float deg) {
		mBraking = deg;
	}
	
	public Point getTarget() {
		return mTarget;
	}
	
	public void setPlayerOwner(Player p) {
		mPlayerOwner = p;
		// Keeps the paint colour in step with the owner.
		mPaint.setColor(p.getColor());
	}
	
	public Player getPlayerOwner() {
		return mPlayerOwner;
	}

	/**
	 * @return the x
	 */
	public float getX() {
		return mX;
	}

	/**
	 * @return the y
	 */
	public float getY() {
		return mY;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * Returns 0 here; getAngle, setPosition, translate, scale, rotate and rotate2 have no
	 * behaviour in this class.
	 */
	public float getAngle() {
		return 0;
	}
	
	public void setPosition(float x, float y) {}

	public void translate(float x, float y) {}

	public void scale(float x, float y) {}
	
	public void rotate(float degrees) {}
	
	public void rotate2(float degrees) {}

	
	public int getPower() {
		return mPower;
	}

	public void setPower(int power) {
		mPower = power;
	}
	
	public void attack(Planet planet, GameModel g) {
		// Sets both the target point (the planet centre truncated to int) and the destination that
		// runtime checks for contact.
		setTarget((int) planet.getX(), (int) planet.getY());
		mItemDest = planet;
	}
		
	/**
	 * Angle in radians from (x1,y1) to (x2,y2), between -PI/2 and 3PI/2; equal x is handled first
	 * to avoid dividing by zero. Example: going from (0,0) to (-1,1) takes the x1 > x2 branch,
	 * giving PI + atan(-1) = 3PI/4.
	 */
	protected double getAngleWithAxeX(float x1, float y1, float x2, float y2) {
		if (x1 == x2) {
            if (y1 < y2)
                    return (Math.PI / 2D);
            else
                    return (-(Math.PI / 2D));
		}
		else if (x1 > x2) {
            return Math.PI + Math.atan((y2 - y1) / (x2 - x1));
		}
		else {
            return Math.atan((y2 - y1) / (x2 - x1));
		}
	}

	public float getRadian(float angle) {
		return (float) (angle * Math.PI / 180);
	}
	
	public float getDegree(float angle) {
		return (float) (angle * 180 / Math.PI);
	}

	/**
	 * Euclidean distance, used by the steering mode to compare the two candidate positions.
	 */
	public double getDistance(float x1, float y1, float x2, float y2) {		
		return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	/**
	 * @return the typeShip
	 */
	public GalaxIRConstants.ShipProperties getType() {
		return shipProperties;
	}

	public double getSpeed() {
		return mSpeed;
	}
	
	/**
	 * Gives the same result as the float overload for integer points, but rejects null arguments;
	 * rounding leaves integer coordinates unchanged.
	 */
	protected double getAngleWithAxeX(Point p1, Point p2) {
		if (p1 == null || p2 == null) {
			throw new IllegalArgumentException("Planet : getAngleWithAxeX() : invalid arguments");
		}
		
		double x1 = Math.round(p1.x);
		double y1 = Math.round(p1.y);
		double x2 = Math.round(p2.x);
		double y2 = Math.round(p2.y);
		
		double r = 0.0d;
		
		if (x1 == x2) {
                if (y1 < y2) {
                        r = (Math.PI / 2D);
                } else
                        r = (-(Math.PI / 2D));
        } else if (x1 > x2) {
                r = Math.PI + Math.atan((y2 - y1) / (x2 - x1));
        } else {
                r = Math.atan((y2 - y1) / (x2 - x1));
        }
        return r;       
    }
}
