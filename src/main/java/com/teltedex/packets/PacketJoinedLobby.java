/*
 * Announces a device and username pair. getPayload writes the type byte, then device, then
 * username, and fromPayload reads them back in that order after rejecting a buffer that starts
 * with another type byte.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketJoinedLobby implements Payload {
	private static int type = Packets.JOINED_LOBBY;
	public String device;
	public String username;
	
	public PacketJoinedLobby(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	/**
	 * Leaves device and username null until they are assigned; getPayload passes them unchanged to
	 * writeString.
	 */
	public PacketJoinedLobby() { }
	
	public PacketJoinedLobby(String device, String username) {
		this.device = device;
		this.username = username;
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
