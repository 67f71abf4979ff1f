package com.soltara.galaxirstar.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.GameModel;
import com.soltara.galaxirstar.game.ScreenOrientationInGameListener;
import com.soltara.galaxirstar.player.DefaultPlayer;
import com.soltara.galaxirstar.player.HumanPlayer;
import com.soltara.galaxirstar.player.Player;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Planet class
 *
 */
public abstract class Planet extends Item implements Comparable<Planet>{
	
	// positions & size 
	protected float x;
	protected float y;
	protected int r;
	protected final int mSelectStrong;

	// Paint object
	protected final Paint mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mPaintSelect = new Paint(Paint.ANTI_ALIAS_FLAG); // paint selected
	protected final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG); // paint text

	// selected or not
	protected boolean mIsSelected;

	private final String mName;						// name of the planet
	private Player mPlayerOwner;						// the owner of the planet
	private int mColor;								// planet display color
	private int mSelectColor;					// planet select color
	private int mTextColor;							// planet text color
	private final float mTextHeight;				// planet text height
	private double mProductionRate; 				// production added on each runtime tick
	private double mShipReserve;	// number of ships

	protected final GameModel mModel;		// the model

	private Planet mPlanetTarget;
	private int nbShipToDeploy;
	private Timer mTimer;
	private boolean isDeploying;

	// display the cursor because of mouse over device
	private boolean mIsOver = false;

	/**
	 * Constructor
	 */
	public Planet(int x, int y, int r, String name, GameModel model) {
		this.x = x;
		this.y = y;
		this.r = r;
		this.mSelectStrong = 2;
		mModel = model;
		mName = name;
		mPlayerOwner = DefaultPlayer.getInstance();
		mIsSelected = false;
		mProductionRate = 0;
		mShipReserve = 100;
		mColor = mPlayerOwner.getColor();
		mSelectColor = Color.GREEN;
		mTextColor = Color.WHITE;
		mPaint.setColor(mColor);
		mPaintSelect.setColor(mSelectColor);
		mPaintText.setColor(mTextColor);
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setTextSize(12 * GalaxIR.getScreenDensity()); 

		Rect bounds = new Rect();
		// Measure only the first three characters; half their height is added to y so the count
		// sits vertically centred on the planet, since drawText uses y as the baseline.
		mPaintText.getTextBounds("test_size", 0, 3, bounds);
		mTextHeight = (bounds.height() / 2);

		nbShipToDeploy = 0;
		mTimer = new Timer();
		isDeploying = false;

		mPaintWhite.setColor(Color.WHITE);
	}

	@Override
	public void runtime() {
		incShipReserve();
	}

	public int getNbShipToDeploy() {
		return nbShipToDeploy;
	}

	/**
	 * Own ships add their defense to the reserve, enemy ships subtract their attack; the ship is
	 * always removed afterwards.
	 */
	public void greetShip(final Ship s) {
		if (s.getPlayerOwner().equals(this.getPlayerOwner())) { // support
			mShipReserve += s.getType().getDefense();
		} else  { // fight
			s.getPlayerOwner().getStats().incShipDestroyed(1);
			mShipReserve -= s.getType().getAttaque();
			// Runs on the UI thread because items are added there; deployShips does the same.
			mModel.getGalaxIRActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					s.move(s.getWidth() - 5);
					mModel.addItem(new Explosion(s.getX(), s.getY(), s.getWidth()));
				}
			});
		}
		// The planet changes hands only below zero; exactly zero keeps the current owner. The
		// reserve restarts at 0 for the new owner.
		if(mShipReserve < 0) { // loose planet
			// inc planet loose
			this.getPlayerOwner().getStats().incPlanetLoose();

			Player newOwner = s.getPlayerOwner();
			newOwner.getStats().incPlanetWin();
			newOwner.addPlanet(this, mModel);
			this.setColor(s.getPlayerOwner().getColor());
			mShipReserve = 0;
		}
		s.getPlayerOwner().decShipInFight();
		mModel.removeShip(s);
	}

	public void attack(final Planet p, int power, final GameModel model) {
		mSquadronIdx = 0;
		mPlanetTarget = p;
		// Integer math truncates, e.g. reserve 57 at power 50 gives 2850 / 100 = 28 ships.
		nbShipToDeploy = ( (int)mShipReserve ) * power / 100; 

		// A second attack while deploying only retargets and resets the count; the running task
		// picks them up on its next tick.
		if (!isDeploying) {
			isDeploying = true;
			// Deploy ships from the planet
			mTimer.purge();
			// Fires at once, then every 1200 ms. After the count reaches zero one more tick runs,
			// which deploys nothing and cancels, unless an attack ordered meanwhile set a new count.
			mTimer.schedule(new TimerTask() {
				private boolean lastDeploy;
				public void run() {
					deployShips(mPlanetTarget, mModel);
					if (lastDeploy && nbShipToDeploy <= 0) {
						cancel();
						isDeploying = false;
					}
					if (nbShipToDeploy <= 0)
						lastDeploy = true;
				}
			}, 0, 1200);
		}
	}
	
	public void setOver(boolean b) {
		mIsOver = b;
	}
	
	public boolean isOver() {
		return mIsOver;
	}
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so a fresh one is needed for the next
	 * attack.
	 */
	public void cancelDeploy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = new Timer();
			isDeploying = false;
		}
	}

	private int mSquadronIdx = 0;
	
	private void deployShips(final Planet p, final GameModel model) {
		if (p == null || nbShipToDeploy <= 0) return;

		int nAlternateur = 1;

		float px = getX();
		float py = getY();
		// landingSpace - px equals r - 10, so ships start on a circle 10 px inside the rim, e.g. r
		// = 30 gives radius 20.
		double landingSpace = getRadius() + px - 10;
		final ArrayList<Ship> shipsToAdd = new ArrayList<Ship>();
		// Personal squadron types apply to the first 20 waves of an attack only, and never in
		// remote or Bluetooth games.
		boolean usePersonalSquadron = mSquadronIdx < 20 && !HumanPlayer.getInstance().isInRemoteGame() && !mModel.isInBluetoothGame();
				
		// At most 10 ships per wave; each ship's power is taken from both the reserve and the
		// remaining count.
		for (int i = 0; i < 10 && mShipReserve > 0 && nbShipToDeploy > 0; i++) {
			DeltaShip s = new DeltaShip(0, 0, 15, model);
			// a tenth of a full turn per ship, alternating direction
			double angle = nAlternateur * 0.6283185307179586 * i;
			double x2 = px + ((( landingSpace - px ) * Math.cos(angle)));
			double y2 = py + ((( landingSpace - px ) * Math.sin(angle)));
			
			// place ships around the planet
			s.setPosition((int)x2, (int)y2);
			// Radians to degrees plus a half turn, e.g. angle 0 gives 180.
			s.rotate((float) (180 + 180 * angle / Math.PI));
			nAlternateur = (nAlternateur == 1) ? -1 : 1;
			
			if (usePersonalSquadron) {
				// load personal squadron types
				s.setType(this.getPlayerOwner().getShipTypeFromSquadrons(mSquadronIdx, i));
			}
			
			s.setPlayerOwner(this.getPlayerOwner());
			s.attack(p, model);
			mShipReserve -= s.getPower();
			nbShipToDeploy -= s.getPower();
			Player.incShipInFight();
			try {
				shipsToAdd.add(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Counts waves of the current attack; attack() resets it to 0.
		mSquadronIdx++;
		this.getPlayerOwner().getStats().incShipDeployed(shipsToAdd.size());
		// This method runs on the timer thread, so ships are handed to the model on the UI thread.
		model.getGalaxIRActivity().runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				for(Ship s: shipsToAdd) model.addShip(s);
			}
		});
	}

	/**
	 * Set planet Owner
	 * 
	 * @param p the new owner
	 */
	public void setPlayerOwner(Player p) {
		setColor(p.getColor());
		mPlayerOwner = p;
		// Clearing the count makes a running deploy task stop within two ticks.
		nbShipToDeploy = 0;
	}

	/**
	 * Determine if we can display the ship reserve
	 * 
	 * @return boolean
	 */
	public boolean canDisplayShipReserve() {
		return true;
	}
	/**
	 * Set ship Reserve
	 * 
	 * @param n number of units
	 */
	public void setShipReserve(int n) {
		mShipReserve = n;
	}

	/**
	 * Set production rate
	 * 
	 * @param n
	 */
	public void setProductionRate(int n) {
		// The rate is per runtime tick, e.g. 60 gives 0.1 ships per tick; getProductionRate
		// multiplies back by 600.
		mProductionRate = ((double)n)/600;
	}


	public int getShipReserve() {
		return (int)mShipReserve;
	}

	public void incShipReserve() {
		// Neutral planets never produce; others are capped at 1000 ships.
		if (!getPlayerOwner().equals(DefaultPlayer.getInstance())) {
			mShipReserve += mProductionRate;
			if (mShipReserve > 1000) mShipReserve = 1000;
		}
	}

	/**
	 * Set planet color, this will change the value of the displayed planet 
	 * 
	 * @param c
	 */
	public void setColor(int c) {
		mPaint.setColor(c);
	}

	/**
	 * Access mIsSelected
	 */
	public void setSelected() {
		mIsSelected = true;
	}

	/**
	 * Access mIsSelected
	 */
	public void setUnSelected() {
		mIsSelected = false;
	}

	/**
	 * Change the selection state
	 */
	public void swapSelection() {
		mIsSelected = !mIsSelected;
	}

	/**
	 * Accessor radius
	 */
	public int getRadius() { return r; }

	public float getX() { return x; }

	/**
	 * Accessor y position
	 */
	public float getY() { return y; }

	// Intersection methods
	public boolean intersect(float x2, float y2, int r2) { return false; }
	public boolean intersect(Ship s, int r2) { return false; }
	public boolean intersect(Planet p, int r2) { return false; }
	public boolean intersect(Point pt, int r) { return false; }
	public double intersectDistance(float x2, float y2, int r2) { return 0; }

	protected void drawShipReserve(Canvas canvas) {
		canvas.save();

		// Rotate about the planet centre so the count follows the screen orientation.
		canvas.rotate(ScreenOrientationInGameListener.angle, x, y);
		// show number of ships 
		canvas.drawText(""+ getShipReserve(), x, y + mTextHeight, mPaintText);

		canvas.restore();
	}

	/**
	 * Determine if the planet is owned by the passed owner p
	 * 
	 * @param p the owner of the planet to bet
	 * @return boolean
	 */
	public boolean isOwnedBy(Player p) {
		return p.equals(getPlayerOwner());
	}


	public Player getPlayerOwner() { return mPlayerOwner; }

	public boolean isSelected() {
		return mIsSelected;
	}
	
	
	/**
	 * Get planet production rate
	 * 
	 */
	public int getProductionRate() {
		return (int) (mProductionRate * 600);
	}

	// Get name of the planet to be display
	public String getName() {
		return this.mName;
	}

	/**
	 * Get in radian the angle beteen a line connected pt1 and pt2 to the axe X
	 * and the horizontal line
	 * 
	 * All arguments musn't be null
	 * 
	 * @param pt1
	 * @param pt2
	 * @return the angle in radian
	 */
	protected double getAngleWithAxeX(Point pt1, Point pt2) {
		if (pt1 == null || pt2 == null)
			throw new IllegalArgumentException("Planet : getAngleWithAxeX() : invalid arguments");

		double ARG1X = Math.round(pt1.x), ARG1Y = Math.round(pt1.y),
				ARG2X = Math.round(pt2.x), ARG2Y = Math.round(pt2.y);

		double rad;
		// Vertical line: handled apart to avoid dividing by zero.
		if (ARG1X == ARG2X) 
			rad = (ARG1Y < ARG2Y) ? Math.PI/2 : -Math.PI/2;
			else {
				// atan only covers a half turn, so add PI when pt2 lies left of pt1, e.g. (0,0) to
				// (-1,-1) gives PI/4 + PI.
				double direction = (ARG1X > ARG2X)  ? Math.PI : 0;

				rad = Math.atan((ARG2Y - ARG1Y) / (ARG2X - ARG1X)) + direction;
			}

		return rad;
	}
	
	/**
	 * Set radius
	 * 
	 * @param r
	 */
	public void setR(int r) {
		this.r = r;
	}

	/**
	 * Planets are equal when their names match, whatever their position or owner.
	 */
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof Planet) {
			Planet other = (Planet) o;
			b = other.getName().equals(this.getName());
		} 
		return b;
	}
}
