/*
 * Carries a lobby chat line as three strings: sender, username and message. They are written after
 * the type byte and read back in the same order by fromPayload.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketLobbyText implements Payload {
	private static int type = Packets.LOBBY_TEXT;
	/**
	 * Sender and username default to empty strings. A packet built from just a message therefore
	 * still writes two empty strings ahead of it, keeping the layout the decoder expects.
	 */
	public String sender = "";
	public String username = "";
	public String message = "";
	
	public PacketLobbyText(String message) {
		this.message = message;
	}

	
	public PacketLobbyText(String sender, String username, String message) {
		this.sender = sender;
		this.username = username;
		this.message = message;
	}
	
	public PacketLobbyText(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.sender = tr.readString();
		this.username = tr.readString();
		this.message = tr.readString();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeString(this.sender);
		tw.writeString(this.username);
		tw.writeString(this.message);
		
		return tw.getBytes();
	}
}
