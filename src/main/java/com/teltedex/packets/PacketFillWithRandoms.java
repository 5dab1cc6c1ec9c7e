/*
 * Carries a game id and a level as a type byte followed by two 32-bit values. The byte-array
 * constructor parses through fromPayload, which checks the type byte first, and getPayload writes
 * gameId before level, the order fromPayload reads them back.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketFillWithRandoms implements Payload {

	private static int type = Packets.FILL_WITH_RANDOMS;

	/** game id */
	public int gameId = 0;

	/** level */
	public int level = 0;

	public PacketFillWithRandoms(int gameId, int level) {
		this.gameId = gameId;
		this.level = level;
	}

	public PacketFillWithRandoms(byte[] payload, int len) throws IOException {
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

		// Swapping these two reads, or the two writes in getPayload, would exchange gameId and
		// level on the receiving side.
		gameId = tr.readUINT32();
		level = tr.readUINT32();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltedex.packets.Payload#getPayload()
	 */
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();

		tw.writeByte(type);

		tw.writeUINT32(gameId);
		tw.writeUINT32(level);

		return tw.getBytes();
	}
}
