/*
 * Carries a private message to a named recipient: the PRIVATE_MESSAGE tag, then recip and message
 * as strings. fromPayload decodes them in the same order getPayload writes them.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketPrivateMessage implements Payload {
	
	private static int type = Packets.PRIVATE_MESSAGE;
	/**
	 * These fields have no default value, so both are set only by the two-string constructor or by
	 * fromPayload.
	 */
	public String recip;
	public String message;

	public PacketPrivateMessage(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public PacketPrivateMessage(String recip, String message) {
		
		this.recip = recip;
		this.message = message;
		
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");

		// recip comes first, then message; swapping either side would swap the two fields.
		recip = tr.readString();
		message = tr.readString();
		
	}

	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeString(recip);
		tw.writeString(message);

		return tw.getBytes();
		
	}

}
