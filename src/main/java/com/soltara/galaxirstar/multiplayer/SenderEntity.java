/*
 * Outgoing text-line channel that reports transport failures as IOException.
 */
package com.soltara.galaxirstar.multiplayer;

import java.io.IOException;

public interface SenderEntity {

	public void send(String msg) throws IOException;
}
