/*
 * Exercises the client connection against a bare ServerSocket acting as the peer, which reads and
 * writes frames of a four-byte big-endian length followed by the body. Every handler callback
 * lands in the heard queue: the message bytes, "end" for a null message, "lost" for
 * connectionLost, or an IOException the handler caught. Tests then poll that queue to see the
 * events in the order they happened.
 */
package com.teltedex.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltedex.cestosserver.CestosClient;
import com.teltedex.packets.PacketDisconnect;
import com.teltedex.packets.PacketPing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** ConnectionManager and Connection against a plain ServerSocket peer. */
public class ConnectionManagerTest {
	private final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
	private ConnectionManager cm;

	private final ConnectionHandler handler = new ConnectionHandler() {
		public void handleMessage(CestosClient sentBy, byte[] msg) {
			heard.add(msg == null ? "end" : msg);
			// A first byte of 8 makes the handler reply from inside the callback; the first test
			// sends a ping to reach this branch and expects the refusal to be queued.
			if (msg != null && msg[0] == 8) {
				try {
					cm.sendPacket(new PacketPing());
				} catch (IOException refused) {
					heard.add(refused);
				}
			}
		}

		public void connectionLost(CestosClient clientConn, Throwable reason) {
			heard.add("lost");
		}
	};

	private Socket connect(ServerSocket server) throws IOException {
		// The manager connects first and accept runs afterwards, so the one-slot backlog of the
		// ServerSocket holds the connection until then.
		cm = new ConnectionManager("127.0.0.1", server.getLocalPort());
		cm.handler = handler;
		cm.initialize(5000);
		return server.accept();
	}

	private static byte[] readFrame(DataInputStream in) throws IOException {
		// The body is sized from the length prefix, and readFully blocks until all of it has
		// arrived.
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return body;
	}

	private static void writeFrame(DataOutputStream out, byte[] body) throws IOException {
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	@Test
	public void framedMessagesBothWaysUntilThePeerDisconnects() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Socket peer = connect(server);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			DataOutputStream out = new DataOutputStream(peer.getOutputStream());

			cm.sendMessage(new byte[] { 42, 1, 2 });
			assertArrayEquals(new byte[] { 42, 1, 2 }, readFrame(in));
			writeFrame(out, new byte[] { 30, 9 });
			assertArrayEquals(new byte[] { 30, 9 }, (byte[]) heard.poll(5, TimeUnit.SECONDS));
			writeFrame(out, new PacketPing().getPayload()); // the handler's reply from the receive thread is refused
			// Discards the ping itself, which the handler queued before trying to reply.
			heard.poll(5, TimeUnit.SECONDS);
			assertTrue(heard.poll(5, TimeUnit.SECONDS) instanceof IOException);

			// A DISCONNECT from the peer ends the connection: the handler hears "lost" and then a
			// null message, and sends afterwards throw.
			writeFrame(out, new PacketDisconnect(PacketDisconnect.DISCONNECT_BY_SERVER, "bye").getPayload());
			assertEquals("lost", heard.poll(5, TimeUnit.SECONDS));
			assertEquals("end", heard.poll(5, TimeUnit.SECONDS));
			assertNotNull(cm.getCloseReason());
			try {
				cm.sendMessage(new byte[] { 42 });
				fail("sent on a closed connection");
			} catch (IOException expected) {
			}
			peer.close();
		}
	}

	@Test
	public void closeWithADisconnectPacketSendsOne() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Socket peer = connect(server);
			assertNull(cm.getCloseReason());
			// Passing true writes a DISCONNECT frame with DISCONNECT_BY_CLIENT and the throwable's
			// toString as its description.
			cm.close(new Throwable("leaving"), true);
			byte[] body = readFrame(new DataInputStream(peer.getInputStream()));
			PacketDisconnect p = new PacketDisconnect(body, body.length);
			assertEquals(PacketDisconnect.DISCONNECT_BY_CLIENT, p.reason);
			assertEquals("java.lang.Throwable: leaving", p.desc);
			assertEquals("lost", heard.poll(5, TimeUnit.SECONDS));
			cm.close(new Throwable("again"), false);
			assertEquals("end", heard.poll(5, TimeUnit.SECONDS)); // the handler heard of the loss once
			peer.close();
		}
	}

	@Test
	public void connectionRefusesEmptyAndOversizedFrames() throws Exception {
		// Each stream holds only the four length bytes of 0 or 16385 with no body after them, and
		// the output stream is null because receiving writes nothing.
		for (int length : new int[] { 0, 16385 }) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			new DataOutputStream(frame).writeInt(length);
			try {
				new Connection(new ByteArrayInputStream(frame.toByteArray()), null).receiveMessage();
				fail("took a frame of " + length);
			} catch (IOException expected) {
			}
		}
	}
}
