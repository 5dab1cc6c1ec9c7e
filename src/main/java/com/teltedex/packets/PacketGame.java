/*
 * Converts a game's seed and per-player data to and from bytes: a type byte, a 64-bit seed, a
 * 32-bit player count, then for each player a 32-bit length followed by that many bytes. The
 * byte-array constructor parses through fromPayload, and getPayload writes the same layout.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet with players seed data about a game in progress
 * 
 */
public class PacketGame implements Payload {

	private static int type = Packets.GAME;
	/** seed of the game */
	public long seed;
	/** array of per-player data bytes */
	public byte[][] players;

	/**
 * Constructor
 * 
 */
	public PacketGame(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public PacketGame(long seed, byte[][] players) {
		this.seed = seed;
		this.players = players;
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		int packet_type = tr.readByte();
		if (packet_type != type) {
			throw new IOException("This is not a "
					+ Packets.reverseNames[type] + " Packet! ("
					+ packet_type + ")");
		}

		seed = tr.readUINT64();

		int numPlayers = tr.readUINT32();
		// Counts and lengths are capped at the payload length before anything is allocated, so a
		// count of 1000 in a 30-byte payload fails here.
		if (numPlayers > len) {
			throw new IOException("Invalid player count: " + numPlayers);
		}

		if (numPlayers > 0) {
			players = new byte[numPlayers][];

			for (int i = 0; i < numPlayers; i++) {
				int playerLength = tr.readUINT32();
				if (playerLength > len) {
					throw new IOException("Invalid player length: "
							+ playerLength);
				}
				if (playerLength > 0) {
					players[i] = tr.readBytes(playerLength);
				}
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

		tw.writeUINT64(seed);

		if (players != null) {
			tw.writeUINT32(players.length);

			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					tw.writeUINT32(players[i].length);
					tw.writeBytes(players[i]);
				}
				else {
					// A null player is sent as length 0 with no bytes, which fromPayload reads
					// back as a null entry; {{1,2,3}, null} encodes as count 2, length 3, bytes 1
					// 2 3, length 0.
					tw.writeUINT32(0);
				}
			}
		}
		else {
			tw.writeUINT32(0);
		}

		return tw.getBytes();
	}

}
