package com.soltara.galaxirstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soltara.galaxirstar.game.State;
import com.soltara.galaxirstar.multiplayer.Account;
import com.soltara.galaxirstar.multiplayer.MultiplayerManager;
import com.soltara.galaxirstar.multiplayer.TCPClient;
import com.soltara.galaxirstar.multiplayer.UDPServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Online tests: the stand-in game server runs as its own process (java stubs/GameServer.java, on
 * the client's fixed ports TCP 8888 and UDP 443), GalaxIR joins it as a user would, and the other
 * player is a {@link Peer} the test drives over the same protocol.
 */
public abstract class OnlineTestCase extends GalaxIRTestCase {

	private static final AtomicInteger LOGINS = new AtomicInteger();

	private static Process server;

	protected final List<Peer> peers = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/game-server.log")).start();
		long end = System.currentTimeMillis() + 30_000;
		while (true) {
			try (Socket s = new Socket(MultiplayerManager.IP_SRV, MultiplayerManager.PORT_TCP_SRV)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !server.isAlive()) {
					throw new IllegalStateException("stand-in game server did not start", e);
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws InterruptedException {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
	}

	@After
	public void disconnect() {
		MultiplayerManager.stopUDPSynchroTask();
		UDPServer.getInstance().stop();
		TCPClient.getInstance().disconnect();
		for (Peer p : peers) {
			p.close();
		}
	}

	/** A login of letters only, new on each call, so tests never share an account. */
	protected static String newLogin(String prefix) {
		int n = LOGINS.incrementAndGet();
		StringBuilder sb = new StringBuilder(prefix);
		do {
			sb.append((char) ('a' + n % 26));
			n /= 26;
		} while (n > 0);
		return sb.toString();
	}

	/** Main menu, Multiplayer: the auth screen. */
	protected void openAuthScreen() {
		click(R.id.btnMulti);
		assertTrue(state() == State.IN_AUTH);
	}

	/** On the auth screen: types the login, presses Online and answers the password dialog (17). */
	protected void online(String login, String password) {
		EditText etLogin = view(R.id.etLogin);
		etLogin.setText(login);
		click(R.id.btnOnline);
		assertEquals(Integer.valueOf(GalaxIR.DIALOG_PASSWORD), shadowOf(galaxIR).getLastShownDialogId());
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** From the main menu to the multiplayer room, logged in as login. */
	protected void enterRoom(String login, String password) throws InterruptedException {
		openAuthScreen();
		online(login, password);
		// The room opens on the general tab, filled from the server's personal data (21).
		waitFor("the multiplayer room", () -> state() == State.IN_MULTI_ROOM && view(R.id.tvLogin) != null
				&& text(R.id.tvLogin).equals(login));
	}

	/** Position of login in the arena's player list, -1 if absent. */
	protected static int position(ListView lv, String login) {
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (((Account) lv.getAdapter().getItem(i)).getLogin().equals(login)) {
				return i;
			}
		}
		return -1;
	}

	/** The arena's row of login clicked (it expands or collapses); returns the row drawn anew. */
	protected View clickRow(ListView lv, String login) {
		shadowOf(lv).populateItems();
		lv.getChildAt(position(lv, login)).performClick();
		idle();
		shadowOf(lv).populateItems();
		return lv.getChildAt(position(lv, login));
	}

	protected Peer peer(String login) throws Exception {
		Peer p = new Peer(login, "secret");
		peers.add(p);
		return p;
	}

	/**
	 * The other player: a second client speaking the client's protocol. TCP messages go out ending
	 * with ";;" and come in ending with ";;;"; UDP goes through the server's relay as
	 * "login;;dest;;message".
	 */
	protected final class Peer {

		final String login;
		final Socket socket;
		final OutputStream out;
		final DatagramSocket udp;
		final List<String> tcpIn = new CopyOnWriteArrayList<>();
		final List<String> udpIn = new CopyOnWriteArrayList<>();

		Peer(String login, String password) throws Exception {
			this.login = login;
			socket = new Socket(MultiplayerManager.IP_SRV, MultiplayerManager.PORT_TCP_SRV);
			out = socket.getOutputStream();
			udp = new DatagramSocket(0);
			Thread tcpReader = new Thread(this::readTcp, "peer tcp " + login);
			tcpReader.setDaemon(true);
			tcpReader.start();
			Thread udpReader = new Thread(this::readUdp, "peer udp " + login);
			udpReader.setDaemon(true);
			udpReader.start();
			send("0;" + login + ":" + login + ";" + password + ";1.0;en_gb;0");
			String answer = await("0;" + login + ";");
			assertTrue(answer, answer.startsWith("0;" + login + ";"));
			send("3");
			// Its address becomes known to the relay.
			udp(login, "0;echo;");
			awaitUdp("0;echo;");
		}

		void send(String msg) throws IOException {
			synchronized (out) {
				out.write((msg + ";;").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}

		void udp(String dest, String msg) throws IOException {
			byte[] b = (login + ";;" + dest + ";;" + msg).getBytes(StandardCharsets.UTF_8);
			udp.send(new DatagramPacket(b, b.length, InetAddress.getByName(MultiplayerManager.IP_SRV),
					MultiplayerManager.PORT_UDP_SRV));
		}

		/** Waits (idling GalaxIR) for a TCP message starting with prefix, and takes it out. */
		String await(String prefix) throws InterruptedException {
			return take(tcpIn, prefix);
		}

		String awaitUdp(String prefix) throws InterruptedException {
			return take(udpIn, prefix);
		}

		boolean received(String prefix) {
			return tcpIn.stream().anyMatch(m -> m.startsWith(prefix));
		}

		private String take(List<String> in, String prefix) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				for (String m : in) {
					if (m.startsWith(prefix)) {
						in.remove(m);
						return m;
					}
				}
				idle();
				Thread.sleep(20);
			}
			fail(login + " did not receive " + prefix + " (got " + in + ")");
			return null;
		}

		private void readTcp() {
			try {
				InputStream in = socket.getInputStream();
				StringBuilder buffer = new StringBuilder();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) > 0) {
					buffer.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
					int i;
					while ((i = buffer.indexOf(";;;")) >= 0) {
						// ';' beyond the three of the end belong to the message.
						int end = i + 3;
						while (end < buffer.length() && buffer.charAt(end) == ';') {
							end++;
						}
						tcpIn.add(buffer.substring(0, end - 3));
						buffer.delete(0, end);
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		private void readUdp() {
			byte[] buf = new byte[4096];
			while (!udp.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					udpIn.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				} catch (IOException e) {
					// closed
				}
			}
		}

		void close() {
			udp.close();
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
