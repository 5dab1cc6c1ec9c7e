/*
 * Carries a player's name and an online flag, 0 for offline and 1 for online, as a type byte, a
 * string and a byte. The one-argument constructor leaves online at 0, so a request can name a
 * player without giving a status, while the byte-array constructor fills both fields through
 * fromPayload.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet with online status of a friend
 * 
 */
public class PacketCheckOnline implements Payload {

	private static int type = Packets.CHECK_ONLINE;
	/** name of friend */
	public String player = "";
	/** online status, 0 == offline, 1 == online */
	public int online = 0;

	/**
 * Constructor
 * 
 */
	public PacketCheckOnline(String player) {
		this.player = player;
	}

	public PacketCheckOnline(String player, int online) {
		this.player = player;
		this.online = online;
	}

	public PacketCheckOnline(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		int packet_type = tr.readByte();
		if (packet_type != type) {
			throw new IOException("This is not a "
					+ Packets.reverseNames[type] + " Packet! ("
					+ packet_type + ")");
		}

		player = tr.readString();

		// The flag is read as a single byte, matching the writeByte in getPayload, so only values
		// that fit in one byte survive the trip.
		online = tr.readByte();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltedex.packets.Payload#getPayload()
	 */
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();

		tw.writeByte(type);

		tw.writeString(player);
		tw.writeByte(online);

		return tw.getBytes();
	}

}
