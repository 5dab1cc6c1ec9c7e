package com.teltedex.cestosserver;

import static org.junit.Assert.fail;

import com.teltedex.connection.ConnectionHandler;
import com.teltedex.connection.ConnectionManager;
import com.teltedex.packets.PacketIdentify;
import com.teltedex.packets.PacketPlayerInfo;
import com.teltedex.packets.Packets;
import com.teltedex.packets.Payload;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A test client. Starts one CServer (per class loader) on a free port against the test MariaDB, and makes clients
 * with ConnectionManager: the test thread sends, the handler hands each packet to the test.
 */
public class TestClient implements ConnectionHandler {
	public static final String MOTD = "Welcome to the test server";
	private static int port = 0;

	public static synchronized int port() throws Exception {
		if (port == 0) {
			Files.write(Paths.get("motd"), (MOTD + "\n").getBytes());
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			Thread server = new Thread(() -> {
				try {
					CServer.main(new String[] { "" + port });
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			server.setDaemon(true);
			server.start();
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
		}
		return port;
	}

	/** runs one statement on the test database; a query gives the first column of its first row */
	public static String sql(String query, Object... args) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection c = DriverManager.getConnection(System.getProperty("cestos.db.url"), "root", System.getProperty("cestos.db.password"));
				PreparedStatement st = c.prepareStatement(query)) {
			for (int i = 0; i < args.length; i++)
				st.setObject(i + 1, args[i]);
			if (!st.execute())
				return null;
			ResultSet rs = st.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public final ConnectionManager cm;
	public volatile Throwable lost = null;
	public String device = null;
	public PlayerData player = null;
	private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
	private final LinkedList<byte[]> pending = new LinkedList<byte[]>();

	public TestClient() throws Exception {
		cm = new ConnectionManager("127.0.0.1", port());
		cm.handler = this;
		cm.initialize(5000);
	}

	/** a connected client that has identified as a new device under this name */
	public static TestClient player(String name) throws Exception {
		return player(UUID.randomUUID().toString(), name);
	}

	public static TestClient player(String device, String name) throws Exception {
		TestClient c = greeted();
		c.device = device;
		c.send(new PacketIdentify(device, name));
		c.player = c.playerInfo();
		c.player.id = Integer.parseInt(sql("SELECT id FROM cestos WHERE device=?", device)); // PLAYER_INFO carries no id
		return c;
	}

	/** a connected client that has been asked to identify */
	public static TestClient greeted() throws Exception {
		TestClient c = new TestClient();
		c.expect(Packets.IDENTIFY);
		return c;
	}

	/** waits up to 5 s for the condition */
	public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				fail("condition not met in 5 s");
			Thread.sleep(20);
		}
	}

	public void handleMessage(CestosClient sentBy, byte[] msg) {
		if (msg != null)
			received.add(msg);
	}

	public void connectionLost(CestosClient clientConn, Throwable reason) {
		lost = reason;
	}

	public void send(Payload p) throws IOException {
		cm.sendPacket(p);
	}

	public void close() {
		cm.close(new Throwable("done"), true);
	}

	/** the first packet of this type, waiting up to 5 s; packets of other types stay for later */
	public byte[] expect(int type) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			for (Iterator<byte[]> it = pending.iterator(); it.hasNext();) {
				byte[] m = it.next();
				if (m[0] == type) {
					it.remove();
					return m;
				}
			}
			byte[] m = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (m == null)
				fail("no " + Packets.reverseNames[type] + " packet");
			pending.add(m);
		}
	}

	private static int type(Class<? extends Payload> cls) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField("type");
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** the first packet of this class, decoded */
	public <T extends Payload> T next(Class<T> cls) throws Exception {
		byte[] m = expect(type(cls));
		return cls.getConstructor(byte[].class, int.class).newInstance(m, m.length);
	}

	/** true when a packet of this class comes within ms */
	public boolean gets(Class<? extends Payload> cls, long ms) throws Exception {
		int type = type(cls);
		long deadline = System.currentTimeMillis() + ms;
		for (byte[] m : pending)
			if (m[0] == type)
				return true;
		byte[] m;
		while ((m = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			pending.add(m);
			if (m[0] == type)
				return true;
		}
		return false;
	}

	/** forgets every packet received so far */
	public void clear() {
		pending.clear();
		received.clear();
	}

	public PlayerData playerInfo() throws Exception {
		byte[] m = expect(Packets.PLAYER_INFO);
		PlayerData p = new PlayerData();
		p.fromBytes(new PacketPlayerInfo(m, m.length).playerData);
		return p;
	}
}
