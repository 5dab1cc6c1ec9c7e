/*
 * Carries a chat line within a private game: the PRIVATE_GAME_TEXT tag, then gameId and level as
 * UINT32 values, then device, username and message as strings. fromPayload and getPayload walk
 * these fields in identical order, so adding or moving a field means changing both methods
 * together.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketPrivateGameText implements Payload {
	
	private static int type = Packets.PRIVATE_GAME_TEXT;
	/**
	 * device and username default to empty strings because the three-argument constructor leaves
	 * them unset, while getPayload always writes them.
	 */
	public String device = "";
	public String username = "";
	public String message = "";
	public int gameId;
	public int level;
	
	public PacketPrivateGameText(int gameId, int level, String message) {
		
		this.gameId = gameId;
		this.level = level;
		this.message = message;
		
	}

	public PacketPrivateGameText(int gameId, int level, String device, String username, String message) {
		
		this.gameId = gameId;
		this.level = level;
		this.device = device;
		this.username = username;
		this.message = message;
		
	}

	public PacketPrivateGameText(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// The numeric fields precede the three strings, and this order must match getPayload
		// exactly.
		gameId = tr.readUINT32();
		
		level = tr.readUINT32();
		
		device = tr.readString();

		username = tr.readString();

		message = tr.readString();
		
	}

	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeUINT32(gameId);

		tw.writeUINT32(level);

		tw.writeString(device);
		
		tw.writeString(username);
		
		tw.writeString(message);
		
		return tw.getBytes();
		
	}

}
