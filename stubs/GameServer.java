/*
 * Stand-in for the GalaxIR game server. This is NOT the real server and does not try to rebuild
 * it: it is a plain stub for runs and tests, speaking only what the client code in
 * com.soltara.galaxirstar.multiplayer sends and parses. Accounts, players online, statuses,
 * results and rankings live in memory and are lost when it stops; every answer is computed from
 * that state.
 *
 * Run:  java stubs/GameServer.java [tcpPort [udpPort]]   (defaults 8888 and 443; 443 needs root)
 *
 * TCP. A client message ends with ";;" (TCPClient.send). A message may itself end with ';'
 * ("5;dest;17;" arrives as "5;dest;17;;;"), so a run of two or more ';' ends a message and the
 * ';' beyond the last two belong to it. Every server message goes out in a write of its own ending
 * with ";;;", at least GAP_MS after the previous one to the same client, because TCPClient hands
 * on all it has read as one block once that ends with ";;;".
 *
 *   client sends                          server does                   and answers
 *   0;login:oldLogin;pass;version;lang;star  log in (unknown login: new account)
 *                                            to sender: 0;login;rank  | 1;login (wrong password)
 *                                            | 44 (login held by another connection) | 3 (no login)
 *   3                                     enters the room               others: 5;row5
 *   12;login;status  (0 free, 1 away, 2 in game)  status stored         others: 5;row5
 *   1;login;text                          chat                          others: 4;html line
 *   2;login                               player list                   sender: 6;login;online;registered;row6...
 *   6;login                               personal data                 sender: 21;login;registered;v;d;top10 x3
 *   4;login;target                        invite                        target: 12;login | sender: 11
 *   5;dest;payload                        relay                         dest: payload; (one ';' more, see
 *                                                                       GameModel.loadPlanetsFormatData)
 *   7;login;score / 8;login;score         victory / defeat stored       -
 *   (connection closed)                   logged out                    others: 7;login
 *
 *   row5 = login;rank;victories;defeats;status;star;locale   (ChatManager.playerIncoming)
 *   row6 = login;victories;defeats;rank;status;star;locale   (ChatManager.updatePlayerList)
 * rank, victories and defeats are "all:week:month" triples (ranking index 0, 1, 2); the score is
 * MultiplayerManager.computeScore, v / (v + d) * v * 1.5. Each top-ten table is ten rows of
 * login;v0:v1:v2;d0:d1:d2, filled up with "-;0:0:0;0:0:0".
 *
 * UDP. "login;;dest;;message" records the sender's address for login, then hands message to
 * dest's last known address (the client's "echo" to itself makes its address known).
 * "11;;..." (OnlineStatusTask) is answered with the number of players online, e.g. "2".
 */

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameServer {

	static final long GAP_MS = 40;
	static final long DAY_MS = 86_400_000L;
	/** Ranking windows, by the client's RANKING_INDEX: 0 all time, 1 week, 2 month. */
	static final long[] WINDOW_MS = { Long.MAX_VALUE, 7 * DAY_MS, 30 * DAY_MS };

	static final class Account {
		final String login;
		final String password;
		String locale = "xx";
		String star = "0";
		int status;
		/** One entry per game: { time in ms, 1 victory or 0 defeat }. */
		final List<long[]> results = new ArrayList<>();

		Account(String login, String password) {
			this.login = login;
			this.password = password;
		}

		int count(int ranking, int won) {
			long now = System.currentTimeMillis();
			int n = 0;
			for (long[] r : results) {
				if (r[1] == won && now - r[0] <= WINDOW_MS[ranking]) {
					n++;
				}
			}
			return n;
		}

		double score(int ranking) {
			int v = count(ranking, 1);
			int d = count(ranking, 0);
			return v + d == 0 ? 0 : (double) v / (v + d) * v * 1.5;
		}
	}

	static final class Client {
		final Socket socket;
		final OutputStream out;
		long lastWrite;
		Account account;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}
	}

	record Out(Client to, String body) {
	}

	// State, guarded by GameServer.class.
	static final Map<String, Account> accounts = new HashMap<>();
	static final Map<String, Client> online = new TreeMap<>();
	static final Map<String, SocketAddress> udpAddresses = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		DatagramSocket udp = new DatagramSocket(udpPort);
		ServerSocket tcp = new ServerSocket(tcpPort);
		Thread udpLoop = new Thread(() -> udpLoop(udp), "udp");
		udpLoop.setDaemon(true);
		udpLoop.start();
		System.out.println("GameServer (stand-in) listening on TCP " + tcpPort + ", UDP " + udpPort);
		while (true) {
			Socket s = tcp.accept();
			new Thread(() -> serve(s), "tcp " + s.getRemoteSocketAddress()).start();
		}
	}

	// ---------------------------------------------------------------- TCP

	static void serve(Socket socket) {
		Client c = null;
		try (socket) {
			c = new Client(socket);
			Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			StringBuilder buffer = new StringBuilder();
			char[] chunk = new char[1024];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer.append(chunk, 0, n);
				for (String msg : takeMessages(buffer)) {
					List<Out> outs;
					synchronized (GameServer.class) {
						outs = handle(c, msg);
					}
					deliver(outs);
				}
			}
		} catch (IOException e) {
			// connection lost: same as closed
		} finally {
			if (c != null) {
				List<Out> outs;
				synchronized (GameServer.class) {
					outs = logout(c);
				}
				deliver(outs);
			}
		}
	}

	/** Cuts the complete messages off the front of the buffer (see the framing note at the top). */
	static List<String> takeMessages(StringBuilder buffer) {
		List<String> messages = new ArrayList<>();
		int i;
		while ((i = buffer.indexOf(";;")) >= 0) {
			int end = i + 2;
			while (end < buffer.length() && buffer.charAt(end) == ';') {
				end++;
			}
			String msg = buffer.substring(0, end - 2);
			buffer.delete(0, end);
			// A terminator split over two reads leaves its last ';' in front of the next message.
			msg = msg.replaceFirst("^;+", "");
			if (!msg.isEmpty()) {
				messages.add(msg);
			}
		}
		return messages;
	}

	static void deliver(List<Out> outs) {
		for (Out o : outs) {
			send(o.to(), o.body());
		}
	}

	/** One write per message, spaced from the previous write to the same client. */
	static void send(Client c, String body) {
		byte[] bytes = (body + ";;;").getBytes(StandardCharsets.UTF_8);
		synchronized (c) {
			long wait = c.lastWrite + GAP_MS - System.currentTimeMillis();
			try {
				if (wait > 0) {
					Thread.sleep(wait);
				}
				c.out.write(bytes);
				c.out.flush();
			} catch (IOException | InterruptedException e) {
				try {
					c.socket.close();
				} catch (IOException ignored) {
				}
			}
			c.lastWrite = System.currentTimeMillis();
		}
	}

	static List<Out> handle(Client c, String msg) {
		List<Out> outs = new ArrayList<>();
		String[] f = msg.split(";");
		Account me = c.account;
		if (f[0].equals("0")) {
			login(c, f, outs);
			return outs;
		}
		if (me == null) {
			return outs;
		}
		switch (f[0]) {
			case "3" -> toOthers(c, "5;" + row5(me), outs);
			case "12" -> {
				if (f.length > 2 && f[2].matches("[012]")) {
					me.status = Integer.parseInt(f[2]);
					toOthers(c, "5;" + row5(me), outs);
				}
			}
			case "1" -> {
				String text = f.length > 2 ? msg.substring(msg.indexOf(';', 2) + 1).replace(";", "") : "";
				if (!text.isBlank()) {
					toOthers(c, "4;<font color='#ffa500'><b>" + me.login + "</b></font>: " + text, outs);
				}
			}
			case "2" -> {
				StringBuilder sb = new StringBuilder("6;" + me.login + ";" + online.size() + ";" + accounts.size());
				for (Client o : online.values()) {
					sb.append(';').append(row6(o.account));
				}
				outs.add(new Out(c, sb.toString()));
			}
			case "6" -> outs.add(new Out(c, personalData(accounts.getOrDefault(f.length > 1 ? f[1] : "", me))));
			case "4" -> {
				Client target = f.length > 2 ? online.get(f[2]) : null;
				if (target == null || target == c) {
					outs.add(new Out(c, "11"));
				} else {
					outs.add(new Out(target, "12;" + me.login));
				}
			}
			case "5" -> {
				int cut = msg.indexOf(';', 2);
				Client target = cut > 0 ? online.get(msg.substring(2, cut)) : null;
				if (target != null) {
					// One ';' more than the payload: GameModel.loadPlanetsFormatData drops ";;;;"
					// after the planet data that 16 and 30 end with.
					outs.add(new Out(target, msg.substring(cut + 1) + ";"));
				}
			}
			case "7", "8" -> me.results.add(new long[] { System.currentTimeMillis(), f[0].equals("7") ? 1 : 0 });
			default -> {
			}
		}
		return outs;
	}

	static void login(Client c, String[] f, List<Out> outs) {
		String login = f.length > 1 ? f[1].split(":")[0] : "";
		String password = f.length > 2 ? f[2] : "";
		if (login.isEmpty()) {
			outs.add(new Out(c, "3"));
			return;
		}
		Account a = accounts.computeIfAbsent(login, l -> new Account(l, password));
		Client holder = online.get(login);
		if (!a.password.equals(password)) {
			outs.add(new Out(c, "1;" + login));
		} else if (holder != null && holder != c) {
			outs.add(new Out(c, "44"));
		} else {
			if (c.account != null && c.account != a) {
				outs.addAll(logout(c));
			}
			if (f.length > 4 && f[4].length() >= 2) {
				a.locale = f[4];
			}
			a.star = f.length > 5 && f[5].equals("1") ? "1" : "0";
			a.status = 0;
			c.account = a;
			online.put(login, c);
			outs.add(new Out(c, "0;" + login + ";" + rank(a)));
		}
	}

	static List<Out> logout(Client c) {
		List<Out> outs = new ArrayList<>();
		if (c.account != null && online.get(c.account.login) == c) {
			online.remove(c.account.login);
			toOthers(c, "7;" + c.account.login, outs);
		}
		c.account = null;
		return outs;
	}

	static void toOthers(Client from, String body, List<Out> outs) {
		for (Client o : online.values()) {
			if (o != from) {
				outs.add(new Out(o, body));
			}
		}
	}

	// ---------------------------------------------------------------- rankings

	/** Victories (won = 1) or defeats (won = 0) in the three rankings, "all:week:month". */
	static String triple(Account a, int won) {
		return a.count(0, won) + ":" + a.count(1, won) + ":" + a.count(2, won);
	}

	/** Place in each ranking: 1 + the number of accounts with a higher score. */
	static String rank(Account a) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < 3; r++) {
			double score = a.score(r);
			int rank = 1;
			for (Account o : accounts.values()) {
				if (o.score(r) > score) {
					rank++;
				}
			}
			sb.append(r == 0 ? "" : ":").append(rank);
		}
		return sb.toString();
	}

	static String row5(Account a) {
		return a.login + ";" + rank(a) + ";" + triple(a, 1) + ";" + triple(a, 0) + ";" + a.status + ";" + a.star + ";"
				+ a.locale;
	}

	static String row6(Account a) {
		return a.login + ";" + triple(a, 1) + ";" + triple(a, 0) + ";" + rank(a) + ";" + a.status + ";" + a.star + ";"
				+ a.locale;
	}

	static String personalData(Account a) {
		StringBuilder sb = new StringBuilder("21;" + a.login + ";" + accounts.size() + ";" + triple(a, 1) + ";"
				+ triple(a, 0));
		for (int r = 0; r < 3; r++) {
			final int ranking = r;
			List<Account> top = new ArrayList<>(accounts.values());
			top.sort(Comparator.comparingDouble((Account o) -> -o.score(ranking)).thenComparing(o -> o.login));
			for (int i = 0; i < 10; i++) {
				sb.append(';').append(i < top.size()
						? top.get(i).login + ";" + triple(top.get(i), 1) + ";" + triple(top.get(i), 0)
						: "-;0:0:0;0:0:0");
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- UDP

	static void udpLoop(DatagramSocket udp) {
		byte[] buf = new byte[4096];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				int a = s.indexOf(";;");
				int b = a < 0 ? -1 : s.indexOf(";;", a + 2);
				byte[] reply = null;
				SocketAddress to = null;
				synchronized (GameServer.class) {
					if (s.startsWith("11;;")) {
						reply = String.valueOf(online.size()).getBytes(StandardCharsets.UTF_8);
						to = p.getSocketAddress();
					} else if (b > 0) {
						udpAddresses.put(s.substring(0, a), p.getSocketAddress());
						reply = s.substring(b + 2).getBytes(StandardCharsets.UTF_8);
						to = udpAddresses.get(s.substring(a + 2, b));
					}
				}
				if (to != null) {
					udp.send(new DatagramPacket(reply, reply.length, to));
				}
			} catch (IOException e) {
				System.err.println("GameServer: UDP " + e.getMessage());
			}
		}
	}
}
