/*
 * Carries a yes-or-no rematch answer as the REMATCH tag followed by one boolean. The boolean is
 * written with writeBoolean and read back with readBoolean after the tag check.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketRematch implements Payload {
	
	private static int type = Packets.REMATCH;
	/**
	 * Stays false unless set by the constructor or read from a payload.
	 */
	public boolean rematch = false;

	public PacketRematch(boolean rematch) { this.rematch = rematch; }

	public PacketRematch(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");

		// The boolean is the only field after the tag.
		rematch = tr.readBoolean();
		
	}
	
	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeBoolean(rematch);
		
		return tw.getBytes();
		
	}
	
}
