/*
 * Updates one stored field, picked by the field code, with either a single 64-bit value or an int
 * array. The code byte after the SET_DATA tag decides which form follows, and fromPayload and
 * getPayload apply the same test so both sides agree.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketSetData implements Payload {
	
	private static int type = Packets.SET_DATA;
	public static final int CUSTOMIZATION = 0;
	public static final int ACHIEVEMENTS = 1;
	public static final int UNLOCKED = 2;
	public int field = 0;
	public int[] values = null;
	public long value = 0;

	public PacketSetData(int field, long data) {
		
		this.field = field;
		value = data;
		
	}
	public PacketSetData(int field, int[] data) {
		
		this.field = field;
		values = data;
		
	}

	public PacketSetData(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		field = tr.readByte();

		// CUSTOMIZATION and UNLOCKED carry an int array, while every other code, ACHIEVEMENTS
		// included, carries a UINT64. For example, field 1 reads a UINT64 into value and leaves
		// values untouched.
		if(field != CUSTOMIZATION && field != UNLOCKED)
			value = tr.readUINT64();
		else
			values = tr.readIntArray();
		
	}

	@Override
	public byte[] getPayload() {
		
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeByte(field);

		if(field != CUSTOMIZATION && field != UNLOCKED)
			tw.writeUINT64(value);
		else
			tw.writeIntArray(values);
		
		return tw.getBytes();
		
	}

}
