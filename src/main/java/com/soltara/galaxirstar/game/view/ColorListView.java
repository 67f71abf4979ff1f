package com.soltara.galaxirstar.game.view;

/**
 * Color List View
 */
public class ColorListView {
	/**
	 * A drawable resource id.
	 */
	private final int mDrawable;

	/**
	 * Constructor
	 * @param d drawable
	 */
	public ColorListView(final int d) {
		this.mDrawable = d;
	}

	/**
	 * Getter drawable color
	 * @return drawable color
	 */
	public int getDrawableColor() {
		return mDrawable;
	}
}
