/*
 * Encodes and decodes a message carrying one game id. getPayload writes the type byte and then the
 * id, and fromPayload reads them back in that order after rejecting any buffer whose first byte is
 * another packet type.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketGameClosed implements Payload {
	/**
	 * Leading byte of every payload of this class, which fromPayload compares against the first
	 * byte it reads.
	 */
	private static int type = Packets.GAME_CLOSED;
	public int gameId = 0;

	public PacketGameClosed(int gameId) {
		this.gameId = gameId;
	}
	
	public PacketGameClosed(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.gameId = tr.readUINT32();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(this.gameId);
		
		return tw.getBytes();
	}
}
