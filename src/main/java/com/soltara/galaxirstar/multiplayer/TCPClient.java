/*
 * Keeps one TCP connection to a server for the whole app. connect opens the socket and its
 * streams, and send writes UTF-8 text followed by ";;". listening starts a reader thread that
 * gathers incoming bytes until the text ends with ";;;", then hands the whole block to the
 * multiplayer manager, the chat manager and the added listeners. connect has to run before
 * listening, because the reader thread uses the socket and input stream that connect sets.
 * Whenever the read loop ends, the finally block closes the socket and delivers a built disconnect
 * message that starts with "10;".
 */
package com.soltara.galaxirstar.multiplayer;

import com.soltara.galaxirstar.GalaxIR;
import com.soltara.galaxirstar.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton. Outgoing messages end with ";;". Inbound data is handed on as one block
 * once the data read ends with ";;;".
 */
public class TCPClient implements SenderEntity
{
    /**
     * Volatile because fireListening sets it on the reader thread, while add and remove check it
     * from whatever thread calls them.
     */
    private volatile boolean mFiringListeners = false;
    private final List<TCPListener> mListeners = new CopyOnWriteArrayList<TCPListener>();
    /**
     * Holds listeners added while delivery is running; fireListening merges them into mListeners
     * once it finishes.
     */
    private final List<TCPListener> mListenersToAdd = new CopyOnWriteArrayList<TCPListener>();
    private static final TCPClient mInstance = new TCPClient();
    /**
     * Loop condition of the reader thread: listening sets it, and connect and disconnect clear it.
     */
    private boolean isListening;
    private Thread mThread;
    private Socket mSocket;
    private ChatManager mChat;
    private MultiplayerManager mMulti;
    private OutputStream mOutputToServer;
    private InputStream inFromServer;

    public static TCPClient getInstance()
    {
        return mInstance;
    }

    public void setChatManager(final ChatManager cm) {
    	mChat = cm;
    }
    
    public void setMultiPlayerManager(final MultiplayerManager mm) {
    	mMulti = mm;
    }
    
    /**
     * Static shortcut over send: an IOException only prints a message, and before connect nothing
     * is sent.
     */
    public static void sendMessage(final String msg) {
    	try {
			mInstance.send(msg);
		} catch (IOException e) {
			System.err.println("Impossible to send message !");
		}
    }
    
    /**
     * Replaces the socket and both streams, so send has no effect until this has run. It throws
     * IOException if the host cannot be reached.
     */
    public void connect(final String host, final int port) throws IOException 
    {	
    	mSocket = new Socket(host, port);
        mSocket.setKeepAlive(true);
        mSocket.setReuseAddress(true);
        mOutputToServer = mSocket.getOutputStream();
        inFromServer = mSocket.getInputStream();
        isListening = false;      
    }

    /**
     * Before connect the message is dropped without error. Otherwise it is written and flushed at
     * once.
     */
    @Override
    public void send(final String msg) throws IOException {
    	// socket might be not open
        if (mOutputToServer != null) {
            mOutputToServer.write((msg + ";;").getBytes("utf-8"));
            mOutputToServer.flush();
        }
    }

    /**
     * Each call starts another reader thread on the same input stream.
     */
    public void listening()
    {
        mThread = new Thread(new Runnable() {
			@Override
            public void run()
            {
                try
                {
                    byte[] buff;
                    int nbread;
                    String buffer = "";
                    isListening = true;
                    buff = new byte[1024];
                    String fromServer;
                    while (isListening) {
                        // read blocks until data arrives and may return only part of a message. -1
                        // means the server closed the stream; the return then still runs the
                        // finally block below.
                        nbread = inFromServer.read(buff);
                        if (nbread < 0) {
                            return;
                        }
                        fromServer = new String(buff, 0, nbread, "utf-8");
                        buff = new byte[1024];
                        buffer += fromServer;
                        // Data is accumulated until it ends with ";;;", which may come split over
                        // two reads
                        if (buffer.endsWith(";;;")) {
                            // Example: reads of "1;a;;" and then "b;;;" build "1;a;;b;;;", which
                            // is delivered once and then the buffer is reset.
                            fireListening(buffer);
                            buffer = "";
                        }
                    }
                } catch (IOException e) {
                   System.err.println("Erreur while listening !" + e.getMessage());
                } finally {
                	try {
	            		mSocket.close();
					} catch (IOException e1) {
						System.err.println("Impossible to close TCP server");
					}
                    // Ends with ";;;" so receivers get it in the same block format as server data.
                    fireListening("10;<font color='#ff0000'>" + GalaxIR.getInstance().getText(R.string.multi_server_disconnected) + "</font>;;;");
                }
            }
        });
        mThread.start();
    }

    /**
     * Calls mMulti first, then mChat, then the added listeners, on the reader thread. While the
     * flag is set, new listeners are queued and only merged once delivery ends.
     */
    private void fireListening(final String fromServer)
    {
        try
        {
            mFiringListeners = true;
            if (mMulti != null) {
            	mMulti.onTCPReceive(fromServer);
            }
            if (mChat != null) {
            	mChat.onTCPReceive(fromServer);
            }
            for (final TCPListener l : mListeners) {
            	l.onTCPReceive(fromServer);
            }
        } finally {
            mFiringListeners = false;
            // Done in finally, so listeners queued during delivery are kept even if a listener
            // throws.
            mListeners.addAll(mListenersToAdd);
            mListenersToAdd.clear();
        }
    }

    /**
     * Acts only once listening has created a thread. Shutting down and closing the socket ends the
     * reader's blocking read, so its finally block runs.
     */
    public void disconnect()
    {
        isListening = false;
        if (mThread != null) {
        	mThread.interrupt();
            try {
            	if (mSocket == null) {
            		return;
            	}
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
                mSocket.close();
            } catch (IOException e) {
                System.err.println("Disconnect socket !" + e.getMessage());
            } finally {
                // Cleared even when closing fails; mMulti and mChat stay set.
                mListeners.clear();
            }
        }
    }

    /**
     * Queued first, then merged at once unless a delivery is running; in that case fireListening
     * merges it later.
     */
    public void addOnReceiveListener(final TCPListener l)
    {
        mListenersToAdd.add(l);
        if (!mFiringListeners) {
            mListeners.addAll(mListenersToAdd);
            mListenersToAdd.clear();
        }
    }

    /**
     * Throws if called from inside onTCPReceive. The two remove calls drop up to two occurrences
     * of a listener added twice.
     */
    public void removeOnReceiveListener(final TCPListener l)
    {
        if (mFiringListeners) {
            throw new IllegalStateException("Cannot remove listeners while fire... is using them");
        }
        mListeners.remove(l);
        mListeners.remove(l);
    }
}
