/*
 * Reports one device leaving. getPayload writes the type byte and the device string, and
 * fromPayload reads that string back after checking the type byte.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketLeftLobby implements Payload {
	private static int type = Packets.LEFT_LOBBY;
	public String device;
	
	public PacketLeftLobby(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}

	/**
	 * Leaves device null until it is assigned; getPayload passes the field unchanged to
	 * writeString.
	 */
	public PacketLeftLobby() { }
	
	public PacketLeftLobby(String device) {
		this.device = device;
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.device = tr.readString();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeString(this.device);
		
		return tw.getBytes();
	}
}
