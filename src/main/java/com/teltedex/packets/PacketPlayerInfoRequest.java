/*
 * Requests player info, optionally naming a device string. The wire form is the
 * PLAYER_INFO_REQUEST tag followed by device written with writeString, and fromPayload reads them
 * back in that order.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketPlayerInfoRequest implements Payload {
	
	private static int type = Packets.PLAYER_INFO_REQUEST;
	/**
	 * Defaults to an empty string so the no-argument constructor still gives getPayload a string
	 * to write.
	 */
	public String device = "";

	public PacketPlayerInfoRequest() {
		
	}
	
	public PacketPlayerInfoRequest(String device) {
		
		this.device = device;
		
	}

	public PacketPlayerInfoRequest(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// Replaces the default with whatever string the sender wrote after the tag.
		device = tr.readString();
		
	}

	@Override
	public byte[] getPayload() {
		
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeString(device);
		
		return tw.getBytes();
		
	}

}
