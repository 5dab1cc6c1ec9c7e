/*
 * Encodes a request with no fields, sent as its type byte alone. fromPayload checks that byte and
 * throws IOException naming the expected type when it finds another one.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketLeaveLobby implements Payload {
	private static int type = Packets.LEAVE_LOBBY;
	
	public PacketLeaveLobby(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	/**
	 * Used when sending, since there is no state to fill in.
	 */
	public PacketLeaveLobby() { }
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		return tw.getBytes();
	}
}
