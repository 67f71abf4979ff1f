/*
 * One shared player named "DefaultPlayer" whose color is the last index of SimplePlanet.mTabImg;
 * isDefaultPlayer reports true.
 */
package com.soltara.galaxirstar.player;

import com.soltara.galaxirstar.item.SimplePlanet;

public class DefaultPlayer extends Player
{
	private static final int mColor = SimplePlanet.mTabImg.length - 1;
	private static final DefaultPlayer mInstance = new DefaultPlayer(mColor);
	
	public DefaultPlayer(final int color)
	{
		super(color, "DefaultPlayer");
	}
	
	public static DefaultPlayer getInstance() {
		return mInstance;
	}
	
	@Override
	public boolean isDefaultPlayer() {
		return true;
	}
}
