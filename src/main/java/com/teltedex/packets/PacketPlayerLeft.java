/*
 * Signals that a player left, carrying that player's id. The layout is the PLAYER_LEFT tag then
 * the id, each written with writeByte and read with readByte, so encode and decode stay in step.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketPlayerLeft implements Payload {
	
	private static int type = Packets.PLAYER_LEFT;
	public int id = 0;

	public PacketPlayerLeft(int id) {
		
		this.id = id;
		
	}

	public PacketPlayerLeft(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// The id sits directly after the tag byte and is read only once the tag matches.
		id = tr.readByte();
		
	}

	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeByte(id);
		
		return tw.getBytes();
		
	}

}
