/*
 * Asks to leave a queue tied to a specific game. The payload is the type byte, then level, then
 * game id, each as a UINT32, and fromPayload reads them in that same order, so swapping the two
 * writes would swap the decoded values.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketLeavePrivateQueue implements Payload {
	private static int type = Packets.LEAVE_PRIVATE_QUEUE;
	public int level = 0;
	public int gameId = 0;
	
	public PacketLeavePrivateQueue(int level, int gameId) {
		this.level = level;
		this.gameId = gameId;
	}
	
	public PacketLeavePrivateQueue(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// Level comes before gameId on the wire, mirroring getPayload.
		this.level = tr.readUINT32();
		this.gameId = tr.readUINT32();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(this.level);
		tw.writeUINT32(this.gameId);
		
		return tw.getBytes();
	}
}
