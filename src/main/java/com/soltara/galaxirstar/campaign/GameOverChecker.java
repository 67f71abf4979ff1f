/*
 * Decides whether a game is over from a planet, a player colour and a castle planet.
 */
package com.soltara.galaxirstar.campaign;

import com.soltara.galaxirstar.item.Planet;

public interface GameOverChecker {
	public boolean isGameOver(Planet planet, int playerColor, Planet playerCastle);
}
