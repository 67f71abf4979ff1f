/*
 * Binds a UDP socket on the given port and runs a thread that turns each datagram into a UTF-8
 * string. The thread hands that string to the added listeners and then to one remote-player
 * listener. Outgoing text goes to the fixed address MultiplayerManager.IP_SRV and port
 * PORT_UDP_SRV. start does nothing while a socket exists, and stop closes it and clears the
 * listeners so start can bind again. Listeners added during delivery are queued, as in TCPClient.
 */
package com.soltara.galaxirstar.multiplayer;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.player.RemotePlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UDPServer
{
    private static final UDPServer mInstance = new UDPServer();
    private List<UDPListener> mListeners = new CopyOnWriteArrayList<UDPListener>();
    private List<UDPListener> mListenersToAdd = new CopyOnWriteArrayList<UDPListener>();
    /**
     * Kept apart from the list: it is called last and stop does not clear it.
     */
    private RemotePlayer mRemotePlayerListener;
    private Thread mThread;
    private DatagramSocket mServer;
    /**
     * Resolved once in start and used for every send and sendMessage.
     */
    private InetAddress mIaSrv;
    private String mLogin;
    private volatile boolean mFiringListeners = false;

    public static UDPServer getInstance() {
    	return mInstance;
    }
    
    public void start(final int port) throws SocketException, UnknownHostException
    {
        if (mServer == null) {
            // A SocketException here, for example if the port is already in use, leaves mServer
            // null, so no thread starts.
            mServer = new DatagramSocket(port);
            mLogin = GalaxIR.getInstance().getModel().getPlayerLogin();
            mIaSrv = InetAddress.getByName(MultiplayerManager.IP_SRV);
	    	mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Ends when stop interrupts the thread or sets mServer to null. Closing the
					// socket makes the blocked receive throw, which is caught, and the condition
					// is then checked again.
					while (!Thread.currentThread().isInterrupted() && mServer != null) {
						try {
							DatagramPacket receivePacket;
							// receive drops the bytes of any datagram beyond 1024.
							byte[] receiveData = new byte[1024];
							receivePacket = new DatagramPacket(receiveData, receiveData.length);
							if (mServer != null) {
								mServer.receive(receivePacket);
								// getLength limits decoding to the bytes actually received, not
								// the whole buffer.
								fireReceive(new String(receivePacket.getData(), 0, receivePacket.getLength(), "utf-8"));
							}
						} catch (IOException e) {
	                		GalaxIR.getInstance().getModel().getState().equals(State.IN_MAIN_MENU);
	                		System.err.println("EXCEPTION: Stop UDP server: " + e.getMessage());
						}
					}
					
				}
	    	});
	    	mThread.start();
		}
    }
    
    /**
     * Puts ';' after each value with no escaping, e.g. ("a","b") gives "a;b;".
     */
    public String formatData(final String... values)
    {
    	final StringBuilder sb = new StringBuilder();
    	for (final String s : values) {
			sb.append(s);
			sb.append(';');
    	}
    	return sb.toString();
    }
    
    /**
     * The pipe is escaped because split takes a regex; "x|y" gives ["x","y"], and trailing empty
     * parts are dropped.
     */
    public String[] decodeData(final String msg)
    {
    	return msg.split("\\|"); 
    }
    
    /**
     * Does nothing when not started. Setting mServer to null also ends the loop if the interrupt
     * is missed.
     */
    public void stop()
    {
    	if (mServer != null)
    	{
    		mServer.close();
    		mThread.interrupt();
    		mListeners.clear();
    		mServer = null;
    	}
    }
    
    public void addListener(final UDPListener l) {
        mListenersToAdd.add(l);
        if (!mFiringListeners) {
            mListeners.addAll(mListenersToAdd);
            mListenersToAdd.clear();
        }
    }
    
    public void setRemotePlayerListener(final RemotePlayer rp) {
    	mRemotePlayerListener = rp;
    }

    public void removeListener(final UDPListener l)
    {
        if (mFiringListeners) {
            throw new IllegalStateException("Cannot remove listeners while fire... is using them");
        }
        mListeners.remove(l);
        mListeners.remove(l);
    }
    
	/**
	 * Merges queued listeners in finally, so additions made during a callback are kept even if a
	 * callback throws.
	 */
	private void fireReceive(final String message)
	{	
		try {
	        mFiringListeners = true;
			for (final UDPListener l : mListeners)
			{
				l.onUDPReceive(message);
			}
			if (mRemotePlayerListener != null) {
				mRemotePlayerListener.onUDPReceive(message);
			}
		} finally {
			mFiringListeners = false;
	        mListeners.addAll(mListenersToAdd);
	        mListenersToAdd.clear();
		}
	}

    /**
     * Appends ";;" like TCPClient.send; before start nothing is sent.
     */
    public void send(final String message) throws IOException {
    	if (mServer != null) {
    		final byte[] sendData = (message + ";;").getBytes("utf-8");
    		final DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, mIaSrv, MultiplayerManager.PORT_UDP_SRV);
    		mServer.send(sendPacket);
    	}
    }

    /**
     * The Bluetooth send happens whether or not UDP is started. Example: login "a", destination
     * "b" and message "m" give the payload "a;;b;;m", with no trailing ";;".
     */
    public void sendMessage(final String loginDest, final String message) throws IOException {
    	if (GalaxIR.getInstance().getModel().isInBluetoothGame()) {
            BluetoothManager.instanceSend(message);
    	}
    	if (mServer != null)
		{
    		final byte[] sendData = (mLogin + ";;" + loginDest + ";;" + message).getBytes("utf-8");
    		final DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, mIaSrv, MultiplayerManager.PORT_UDP_SRV);
    		mServer.send(sendPacket);
    	}
	}
}
