/*
 * Asks to join the queue for a level, optionally with a list of friends. The friend list is
 * written by hand as a count followed by that many strings, and fromPayload mirrors that layout
 * after checking the type byte.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketJoinGameQueue implements Payload {
	private static int type = Packets.JOIN_GAME_QUEUE;
	public int level = 0;
	/**
	 * Null means no friends. Both null and an empty array encode as a count of 0, and decoding a
	 * count of 0 leaves this field null.
	 */
	public String[] friends = null;
	
	public PacketJoinGameQueue(int level) {
		this.level = level;
	}
	
	public PacketJoinGameQueue(int level, String[] friends) {
		this.level = level;
		this.friends = friends;
	}
	
	public PacketJoinGameQueue(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		this.level = tr.readByte();
		int numFriends = tr.readUINT32();
		// Rejects a count larger than the payload length before the array is allocated.
		if (numFriends > len)
			throw new IOException("Invalid friend count (" + numFriends + ")");
		if (numFriends > 0) {
			this.friends = new String[numFriends];
			for (int i = 0; i < numFriends; i++)
				this.friends[i] = tr.readString();
		}
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeByte(this.level);
		if (this.friends != null && this.friends.length > 0) {
			tw.writeUINT32(this.friends.length);
			for (int i = 0; i < this.friends.length; i++)
				tw.writeString(this.friends[i]);
		} else {
			tw.writeUINT32(0);
		}
		
		return tw.getBytes();
	}
}
