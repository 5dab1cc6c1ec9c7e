/*
 * Reports server status as the STATUS tag, a UINT32 player count and an int array of game counts.
 * fromPayload rejects any other tag with IOException, then reads the fields in the order
 * getPayload writes them.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketStatus implements Payload {
	
	private static int type = Packets.STATUS;
	public int playerCount;
	/**
	 * Encoded by writeIntArray and decoded by readIntArray as one unit, after playerCount.
	 */
	public int[] gameCounts;

	public PacketStatus(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public PacketStatus(int playerCount, int[] gameCounts) {
		
		this.playerCount = playerCount;
		this.gameCounts = gameCounts;
		
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		playerCount = tr.readUINT32();
		gameCounts = tr.readIntArray();
		
	}

	@Override
	public byte[] getPayload() {
		
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeUINT32(playerCount);
		tw.writeIntArray(gameCounts);
		
		return tw.getBytes();
		
	}

}
