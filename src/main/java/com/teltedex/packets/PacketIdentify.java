/*
 * Carries a device and username pair. getPayload writes the type byte and then the two strings,
 * and fromPayload reads them back in the same order after checking the type byte.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketIdentify implements Payload {
	private static int type = Packets.IDENTIFY;
	/**
	 * Both fields default to empty strings, so a packet built with the no-argument constructor
	 * still has non-null values to write.
	 */
	public String device = "";
	public String username = "";
	
	public PacketIdentify() { }
	
	public PacketIdentify(String device, String username) {
		this.device = device;
		this.username = username;
	}
	
	public PacketIdentify(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.device = tr.readString();
		this.username = tr.readString();
	}
	
	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeString(this.device);
		tw.writeString(this.username);
		
		return tw.getBytes();
	}
}
