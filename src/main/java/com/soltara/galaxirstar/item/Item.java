package com.soltara.galaxirstar.item;

import android.graphics.Canvas;

/**
 * The items of the game displayed on the screen.
 * 
 */
public abstract class Item {

	/**
	 * Starts true. Subclasses set it false to mark themselves finished, as GalaxIRPanel does.
	 */
	private boolean isValid = true;

	/**
	 * Shared across all items. Each new Item takes the next id, starting at 0, in construction
	 * order.
	 */
	private static long mCpt = 0;

	private final long mId = mCpt++;

	/**
	 * Everything that an item should do in runtime mode.<br>
	 * This method should include only short instructions to be executed. You
	 * can use directly on onDraw.
	 */
	public void runtime() {
	}

	/**
	 * Everything that an item should do to draw onscreen.
	 */
	public void onDraw(final Canvas canvas) {
	}

	public long getId() {
		return mId;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(final boolean isValid) {
		this.isValid = isValid;
	}

}
