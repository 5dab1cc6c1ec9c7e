package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet with data about disconnection
 * 
 */
public class PacketDisconnect implements Payload {

	/**
	 * ConnectionManager.receiveLoop also checks for this type in the first byte to end the
	 * connection.
	 */
	private static int type = Packets.DISCONNECT;
	/** reason code for disconnecting */
	public int reason = DISCONNECT_BY_CLIENT;
	/** description of the disconnection */
	public String desc;

	/** Constants for disconnect reasons */
	public static final int DISCONNECT_BY_CLIENT = 0;
	public static final int DISCONNECT_BY_SERVER = 1;

	/**
 * Constructor
 * 
 */
	public PacketDisconnect(int reason, String desc) {
		this.reason = reason;
		this.desc = desc;
	}

	public PacketDisconnect(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		int packet_type = tr.readByte();
		if (packet_type != type) {
			throw new IOException("This is not a "
					+ Packets.reverseNames[type] + " Packet! ("
					+ packet_type + ")");
		}

		// The reason is read as a 32-bit field before the description. ConnectionManager.close
		// sends reason 0 with the cause text.
		reason = tr.readUINT32();

		desc = tr.readString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltedex.packets.Payload#getPayload()
	 */
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();

		tw.writeByte(type);

		tw.writeUINT32(reason);

		tw.writeString(desc);

		return tw.getBytes();
	}

}
