/*
 * Carries a single text message: the payload is the type byte followed by one string. fromPayload
 * restores that string after confirming the type byte, and throws IOException otherwise.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketMOTD implements Payload {
	private static int type = Packets.MOTD;
	/**
	 * Defaults to an empty string rather than null.
	 */
	public String motd = "";
	
	public PacketMOTD(String motd) {
		this.motd = motd;
	}
	
	public PacketMOTD(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.motd = tr.readString();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeString(this.motd);
		
		return tw.getBytes();
	}
}
