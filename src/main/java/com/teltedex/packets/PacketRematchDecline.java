/*
 * Declines a rematch with a message whose body is only the REMATCH_DECLINE tag. fromPayload merely
 * confirms that tag, throwing IOException otherwise, and getPayload emits the tag alone, so there
 * is no state to set.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketRematchDecline implements Payload {
	
	private static int type = Packets.REMATCH_DECLINE;

	public PacketRematchDecline(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}
	
	public PacketRematchDecline() {
		
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		// The error text names the expected type and shows the byte actually received.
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
