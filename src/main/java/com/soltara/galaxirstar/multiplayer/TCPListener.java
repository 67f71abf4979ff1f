/*
 * Callback for each ";;;"-terminated block that TCPClient's reader thread delivers.
 */
package com.soltara.galaxirstar.multiplayer;

public interface TCPListener
{
    public void onTCPReceive(final String message);
}
