/*
 * Toggles one system setting on or off: the SYSTEM_SETTING tag, a byte naming the setting, then a
 * boolean. DEBUG, LOG and CHATLOG are the setting codes defined here, and fromPayload reads any
 * byte value into setting without checking it against them.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketSystemSetting implements Payload {
	
	private static int type = Packets.SYSTEM_SETTING;
	public static final int DEBUG = 0;
	public static final int LOG = 1;
	public static final int CHATLOG = 2;
	public int setting;
	public boolean value;

	public PacketSystemSetting(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public PacketSystemSetting(int setting, boolean value) {
		
		this.setting = setting;
		this.value = value;
		
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// The setting code and flag are read in the order getPayload writes them.
		setting = tr.readByte();
		value = tr.readBoolean();
		
	}

	@Override
	public byte[] getPayload() {
		
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeByte(setting);
		tw.writeBoolean(value);
		
		return tw.getBytes();
		
	}

}
