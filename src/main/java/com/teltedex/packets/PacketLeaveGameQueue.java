/*
 * Asks to leave the queue for one level. The payload is the type byte followed by the level
 * written as a UINT32, and fromPayload reads it back with the same width.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketLeaveGameQueue implements Payload {
	private static int type = Packets.LEAVE_GAME_QUEUE;
	public int level = 0;
	
	public PacketLeaveGameQueue(int level) {
		this.level = level;
	}
	
	public PacketLeaveGameQueue(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// The width must match the writeUINT32 call in getPayload, or the level is decoded from
		// the wrong bytes.
		this.level = tr.readUINT32();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		tw.writeByte(type);
		tw.writeUINT32(this.level);
		return tw.getBytes();
	}
}
