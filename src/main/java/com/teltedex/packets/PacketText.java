/*
 * Carries a general chat line as the TEXT tag followed by sender, username and message strings.
 * fromPayload reads the three strings in the order getPayload writes them.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketText implements Payload {
	
	private static int type = Packets.TEXT;
	/**
	 * sender and username default to empty strings so the message-only constructor still produces
	 * three strings for getPayload to write.
	 */
	public String sender = "";
	public String username = "";
	public String message = "";
	

	public PacketText(String message) {
		
		this.message = message;
		
	}

	public PacketText(String sender, String username, String message) {
		
		this.sender = sender;
		this.username = username;
		this.message = message;
		
	}

	public PacketText(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// Reading happens only after the tag check, so a mismatched packet throws before any field
		// is replaced.
		sender = tr.readString();

		username = tr.readString();

		message = tr.readString();
		
	}

	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeString(sender);
		
		tw.writeString(username);
		
		tw.writeString(message);
		
		return tw.getBytes();
		
	}

}
