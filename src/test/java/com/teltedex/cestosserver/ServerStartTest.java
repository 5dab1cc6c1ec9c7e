package com.teltedex.cestosserver;

import static org.junit.Assert.assertEquals;

import com.teltedex.packets.PacketMOTD;
import com.teltedex.packets.PacketStatus;
import com.teltedex.packets.PacketVersion;
import com.teltedex.packets.Packets;

import org.junit.Test;

/** A new client gets VERSION 3, STATUS, IDENTIFY and, once a player has identified, the motd file's line. */
public class ServerStartTest {
	@Test
	public void newClientIsGreeted() throws Exception {
		TestClient.player("Greeter"); // its IDENTIFY has the lobby read the motd file
		TestClient c = new TestClient();
		byte[] m = c.expect(Packets.VERSION);
		assertEquals(3, new PacketVersion(m, m.length).version);
		m = c.expect(Packets.STATUS);
		assertEquals(6, new PacketStatus(m, m.length).gameCounts.length);
		c.expect(Packets.IDENTIFY);
		m = c.expect(Packets.MOTD);
		assertEquals(TestClient.MOTD, new PacketMOTD(m, m.length).motd);
		c.close();
	}
}
