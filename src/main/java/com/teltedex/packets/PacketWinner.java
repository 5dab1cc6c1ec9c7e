/*
 * Announces the winner of a game as the WINNER tag followed by a UINT32 winner value. fromPayload
 * throws IOException on any other tag before reading the value, and getPayload writes both fields
 * in that order.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketWinner implements Payload {
	
	private static int type = Packets.WINNER;
	/**
	 * Stays 0 until set by the constructor or decoded from a payload.
	 */
	public int winner = 0;

	public PacketWinner(int winner) {
		
		this.winner = winner;
		
	}

	public PacketWinner(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		winner = tr.readUINT32();
		
	}

	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(winner);
		
		return tw.getBytes();
		
	}

}
