/*
 * Carries a private game id as the PRIVATE_GAME_ID tag followed by the id as a UINT32. fromPayload
 * rejects any other tag with IOException before reading, and getPayload writes the same two fields
 * in the same order.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketPrivateGameId implements Payload {
	
	private static int type = Packets.PRIVATE_GAME_ID;
	public int gameId = 0;

	public PacketPrivateGameId(int gameId) {
		
		this.gameId = gameId;
		
	}

	public PacketPrivateGameId(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// Stored in a Java int and read with readUINT32 to match writeUINT32 in getPayload.
		gameId = tr.readUINT32();
		
	}

	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(gameId);
		
		return tw.getBytes();
		
	}

}
