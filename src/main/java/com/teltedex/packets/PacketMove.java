/*
 * Carries one player's moves for a turn. After a move count, each Move is sent as a
 * length-prefixed block of the bytes from Move.getBytes, and fromPayload rebuilds each Move by
 * passing exactly that many bytes to the Move constructor.
 */
package com.teltedex.packets;

import com.teltedex.cestosserver.Move;
import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketMove implements Payload {
	private static int type = Packets.MOVE;
	
	public int turn;
	public Move[] moves;
	
	public PacketMove(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public PacketMove(int turn, Move[] moves) {
		this.turn = turn;
		this.moves = moves;
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.turn = tr.readUINT32();
		int numMoves = tr.readUINT32();
		// Bounds the count by the buffer length; in a 30-byte payload, a count of 31 throws before
		// any array is allocated.
		if (numMoves > len)
			throw new IOException("Invalid move count (" + numMoves + ")");
		if (numMoves > 0) {
			this.moves = new Move[numMoves];
			for (int i = 0; i < numMoves; i++) {
				int moveLength = tr.readUINT32();
				// Each length must lie between 0 and len, so a negative or oversized prefix throws
				// instead of reaching readBytes.
				if (moveLength < 0 || moveLength > len)
					throw new IOException("Invalid move length (" + moveLength + ")");
				this.moves[i] = new Move(tr.readBytes(moveLength));
			}
		}
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(this.turn);
		// Null moves are sent as a count of 0, which decodes back to null moves.
		if (this.moves != null) {
			tw.writeUINT32(this.moves.length);
			for (int i = 0; i < this.moves.length; i++) {
				byte[] b = this.moves[i].getBytes();
				tw.writeUINT32(b.length);
				tw.writeBytes(b);
			}
		} else
			tw.writeUINT32(0);
		
		return tw.getBytes();
	}
}
