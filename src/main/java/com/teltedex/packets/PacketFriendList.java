/*
 * Converts a list of friend names to and from bytes: a type byte, a 32-bit count, then that many
 * strings. getPayload writes a count of 0 for a null array, and a count of 0 leaves friends unset,
 * which is null after the byte-array constructor, so an empty list and a null list both come back
 * as null.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet with list of friends players
 * 
 */
public class PacketFriendList implements Payload {

	private static int type = Packets.FRIEND_LIST;
	/** names of friends */
	public String friends[] = null;

	/**
 * Constructor
 * 
 */
	public PacketFriendList() {
	}

	public PacketFriendList(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public PacketFriendList(String friends[]) {
		this.friends = friends;
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		int packet_type = tr.readByte();
		if (packet_type != type) {
			throw new IOException("This is not a "
					+ Packets.reverseNames[type] + " Packet! ("
					+ packet_type + ")");
		}

		int numFriends = tr.readUINT32();
		// A count above the payload length is refused before the array is allocated; with len 20,
		// a count of 21 throws here.
		if (numFriends > len) {
			throw new IOException("Invalid friend count: " + numFriends);
		}
		if (numFriends > 0) {
			friends = new String[numFriends];
			for (int i = 0; i < numFriends; i++) {
				String friend = tr.readString();
				friends[i] = friend;
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltedex.packets.Payload#getPayload()
	 */
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();

		tw.writeByte(type);

		if (friends != null) {
			tw.writeUINT32(friends.length);

			for (int i = 0; i < friends.length; i++) {
				tw.writeString(friends[i]);
			}
		}
		else {
			tw.writeUINT32(0);
		}

		return tw.getBytes();
	}

}
