/*
 * Converts the message telling a host that an invite was accepted to and from bytes: one type
 * byte, then a device string. The byte-array constructor parses through fromPayload, and
 * getPayload writes the fields in the order fromPayload reads them.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet telling the host an invite has been accepted
 * 
 */
public class PacketAcceptedInvite implements Payload {

	private static int type = Packets.ACCEPTED_INVITE;
	
	/** Device of the player who accepted the invite */
	public String device;

	/**
 * Constructor
 * 
 */
	public PacketAcceptedInvite(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public PacketAcceptedInvite(String device) {
		this.device = device;
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		// Any first byte other than ACCEPTED_INVITE aborts the parse with an IOException before
		// device is read.
		int packet_type = tr.readByte();
		if (packet_type != type) {
			throw new IOException("This is not a "
					+ Packets.reverseNames[type] + " Packet! ("
					+ packet_type + ")");
		}

		device = tr.readString();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltedex.packets.Payload#getPayload()
	 */
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();

		tw.writeByte(type);

		tw.writeString(device);

		return tw.getBytes();
	}

}
