/*
 * Carries a game invitation: game id, level, the inviting device and username, and a list of
 * player names. The reader has no field markers, so getPayload and fromPayload must keep the same
 * field order and widths; level travels as a single byte in both directions.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketGameInvite implements Payload {
	private static int type = Packets.GAME_INVITE;
	public int gameId;
	public int level;
	public String device;
	public String username;
	public String[] players;
	
	public PacketGameInvite(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public PacketGameInvite(int gameId, int level, String device, String username, String[] players) {
		this.gameId = gameId;
		this.level = level;
		this.device = device;
		this.username = username;
		this.players = players;
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.gameId = tr.readUINT32();
		this.level = tr.readByte();
		this.device = tr.readString();
		this.username = tr.readString();
		int numPlayers = tr.readUINT32();
		// The count is bounded by the buffer length before allocating, so a corrupt count such as
		// 5000 in a 40-byte payload throws instead of building a huge array.
		if (numPlayers > len)
			throw new IOException("Invalid player count (" + numPlayers + ")");
		// A count of zero or less leaves players untouched, so a decoded invite with no players
		// keeps players null.
		if (numPlayers > 0) {
			this.players = new String[numPlayers];
			for (int i = 0; i < numPlayers; i++)
				this.players[i] = tr.readString();
		}
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(this.gameId);
		tw.writeByte(this.level);
		tw.writeString(this.device);
		tw.writeString(this.username);
		tw.writeStringArray(this.players); // a count and the strings; null players are a count of 0
		
		return tw.getBytes();
	}
}
