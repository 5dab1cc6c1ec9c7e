/*
 * Wraps a block of player data as the PLAYER_INFO tag, a UINT32 byte count, then exactly that many
 * bytes. fromPayload reads the count and uses it to take the block, mirroring getPayload.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketPlayerInfo implements Payload {
	
	private static int type = Packets.PLAYER_INFO;
	public byte[] playerData = null;

	public PacketPlayerInfo(byte[] playerData) {
		
		this.playerData = playerData;
		
	}

	public PacketPlayerInfo(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// The length prefix decides how many bytes readBytes takes next; for example, a prefix of
		// 5 yields a 5-byte playerData.
		int dataLength = tr.readUINT32();
		
		playerData = tr.readBytes(dataLength);
		
	}

	@Override
	public byte[] getPayload() {
		
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		// playerData must be set here, since its length is read to form the prefix that tells the
		// reader where the block ends.
		tw.writeUINT32(playerData.length);
		tw.writeBytes(playerData);
		
		return tw.getBytes();
		
	}

}
