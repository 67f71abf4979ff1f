/*
 * Callback for each decoded datagram text that UDPServer's receive thread delivers.
 */
package com.soltara.galaxirstar.multiplayer;

public interface UDPListener {
    public void onUDPReceive(final String message);
}
