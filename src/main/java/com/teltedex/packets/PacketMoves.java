/*
 * Carries the moves of every player for a turn as a two-level list: a player count, then for each
 * player a move count, then each move as a length-prefixed byte block from Move.getBytes.
 * fromPayload walks the same nesting, rebuilds each Move from its bytes, and checks every count
 * and length against the payload length.
 */
package com.teltedex.packets;

import com.teltedex.cestosserver.Move;
import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketMoves implements Payload {
	private static int type = Packets.MOVES;

	public int turn;
	public Move[][] moves;
	
	public PacketMoves(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public PacketMoves(int turn, Move[][] moves) {
		this.turn = turn;
		this.moves = moves;
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.turn = tr.readUINT32();
		int numPlayers = tr.readUINT32();
		if (numPlayers > len)
			throw new IOException("Invalid player count (" + numPlayers + ")");
		// A player count of zero or less leaves moves unset, so a null or empty outer array
		// decodes as null.
		if (numPlayers > 0) {
			this.moves = new Move[numPlayers][];
			for (int i = 0; i < numPlayers; i++) {
				int numMoves = tr.readUINT32();
				if (numMoves > len)
					throw new IOException("Invalid move count (" + numMoves + ")");
				// A player whose move count is 0 gets a null row, matching getPayload, which
				// writes 0 for a null row.
				if (numMoves > 0) {
					this.moves[i] = new Move[numMoves];
					for (int j = 0; j < numMoves; j++) {
						int moveLength = tr.readUINT32();
						// For example, in a 50-byte payload a length of 60 or -1 throws before
						// readBytes is called.
						if (moveLength < 0 || moveLength > len)
							throw new IOException("Invalid move length (" + moveLength + ")");
						this.moves[i][j] = new Move(tr.readBytes(moveLength));
					}
				}
			}
		}
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(this.turn);
		if (this.moves != null) {
			tw.writeUINT32(this.moves.length);
			for (int i = 0; i < this.moves.length; i++) {
				if (this.moves[i] != null) {
					tw.writeUINT32(this.moves[i].length);
					for (int j = 0; j < this.moves[i].length; j++) {
						byte[] b = this.moves[i][j].getBytes();
						tw.writeUINT32(b.length);
						tw.writeBytes(b);
					}
				} else
					tw.writeUINT32(0);
			}
		} else
			tw.writeUINT32(0);
		
		return tw.getBytes();
	}
}
