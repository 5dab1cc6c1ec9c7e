package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

/**
 * packet with data about an invite declined
 * 
 */
public class PacketDeclineInvite implements Payload {

	/**
	 * Type byte that opens the payload. PacketAcceptInvite uses the same gameId and level layout
	 * under type 21, so only this value tells them apart.
	 */
	private static int type = Packets.DECLINE_INVITE;
	/** game id to match with original invite */
	public int gameId;
	/** level to match with original invite */
	public int level;

	/**
 * Constructor
 * 
 */
	public PacketDeclineInvite(byte[] payload, int len) throws IOException {
		fromPayload(payload, len);
	}

	public PacketDeclineInvite(int gameId, int level) {
		this.gameId = gameId;
		this.level = level;
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);

		int packet_type = tr.readByte();
		if (packet_type != type) {
			throw new IOException("This is not a "
					+ Packets.reverseNames[type] + " Packet! ("
					+ packet_type + ")");
		}

		// Read order matches getPayload: gameId, then level.
		gameId = tr.readUINT32();
		level = tr.readUINT32();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltedex.packets.Payload#getPayload()
	 */
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();

		tw.writeByte(type);

		tw.writeUINT32(gameId);
		tw.writeUINT32(level);

		return tw.getBytes();
	}

}
