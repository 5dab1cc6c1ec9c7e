/*
 * Carries the name of a friend to add, encoded as a type byte followed by one string. Parsing goes
 * through fromPayload, which rejects any first byte other than ADD_FRIEND, and getPayload writes
 * the same two fields in the same order.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet with name of a friend to add to your friendlist
 * 
 */
public class PacketAddFriend implements Payload {

	private static int type = Packets.ADD_FRIEND;
	/** Name of Friend to Add */
	public String friend;

	/**
 * Constructor
 * 
 */
	public PacketAddFriend(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public PacketAddFriend(String friend) {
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

		// The name is the only field read after the type byte; this method reads nothing past it.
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
