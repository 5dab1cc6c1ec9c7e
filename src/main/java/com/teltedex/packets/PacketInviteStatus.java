/*
 * Carries the status of a game invitation: game id, level, an array of device names and an array
 * of integer statuses. Both arrays are written and read through the codec's array helpers, in the
 * same order as the scalar fields before them.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketInviteStatus implements Payload {
	private static int type = Packets.INVITE_STATUS;
	public int gameId = 0;
	public int level = 0;
	public String[] devices;
	public int[] status;
	
	public PacketInviteStatus(int gameId, int level, String[] devices, int[] status) {
		this.gameId = gameId;
		this.level = level;
		this.devices = devices;
		this.status = status;
	}
	
	public PacketInviteStatus(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		this.gameId = tr.readUINT32();
		// Level is read as a UINT32 here, matching getPayload. Some other packets in this package
		// send level as one byte, so the width must not be copied between them.
		this.level = tr.readUINT32();
		this.devices = tr.readStringArray();
		this.status = tr.readIntArray();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeUINT32(this.gameId);
		tw.writeUINT32(this.level);
		tw.writeStringArray(this.devices);
		tw.writeIntArray(this.status);
		
		return tw.getBytes();
	}
}
