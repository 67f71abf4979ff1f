package com.soltara.galaxirstar.game;

/**
 * Enum map size
 */
public enum MapSize {
	/**
	 * Number of random neutral planets attempted per map.
	 */
	SMALL(15), MEDIUM(25), LARGE(40);

	private int mSize;

	private MapSize(int nSize) {
		mSize = nSize;
	}

	/**
	 * Getter size
	 * @return size
	 */
	public int getSize() {
		return mSize;
	}

}
