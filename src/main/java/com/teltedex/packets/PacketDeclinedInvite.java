/*
 * Converts the message telling a host that an invite was declined to and from bytes: one type
 * byte, then a device string. The byte-array constructor parses through fromPayload, and
 * getPayload writes the fields in the order fromPayload reads them.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet telling the host an invite was declined
 * 
 */
public class PacketDeclinedInvite implements Payload {

	private static int type = Packets.DECLINED_INVITE;
	
	/** Device of the player who declined the invite */
	public String device;

	/**
 * Constructor
 * 
 */
	public PacketDeclinedInvite(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public PacketDeclinedInvite(String device) {
		this.device = device;
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		int packet_type = tr.readByte();
		// Any first byte other than DECLINED_INVITE aborts the parse with an IOException before
		// device is read.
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
