package com.soltara.galaxirstar.item;

/**
 * Represents a way of moving in the game.
 * 
 */
public interface MoveMode {

	/**
	 * Moves on current position when the mode is launched.
	 */
	public abstract void move();

	/**
	 * Used when the mouve need to have a destination.
	 * 
	 * @param destX
	 *            The x destination
	 * @param destY
	 *            The y destination
	 */
	public abstract void setTarget(final int destX, final int destY);
}
