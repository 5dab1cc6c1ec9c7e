package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet with name of a friend to delete from your friends list
 * 
 */
public class PacketDelFriend implements Payload {

	/**
	 * Type byte that opens the payload. PacketAddFriend shares this layout under type 16.
	 */
	private static int type = Packets.DEL_FRIEND;
	/** Name of Friend to Delete */
	public String friend;

	/**
 * Constructor
 * 
 */
	public PacketDelFriend(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public PacketDelFriend(String friend) {
		this.friend = friend;
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		int packet_type = tr.readByte();
		if (packet_type != type) {
			throw new IOException("This is not a "
					+ Packets.reverseNames[type] + " Packet! ("
					+ packet_type + ")");
		}

		// The friend name is the only field, read in the order getPayload writes it.
		friend = tr.readString();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltedex.packets.Payload#getPayload()
	 */
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();

		tw.writeByte(type);

		tw.writeString(friend);

		return tw.getBytes();
	}

}
