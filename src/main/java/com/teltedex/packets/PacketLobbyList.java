/*
 * Lists the members of a lobby as two string arrays, device names and then usernames. Both are
 * written and read with the codec's string-array helpers, so the decoder takes the first array as
 * devices and the second as usernames purely by their order.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketLobbyList implements Payload {
	private static int type = Packets.LOBBY_LIST;
	public String[] devices;
	public String[] usernames;
	
	public PacketLobbyList(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	/**
	 * Leaves both arrays null until they are assigned before sending.
	 */
	public PacketLobbyList() { }
	
	public PacketLobbyList(String[] devices, String[] usernames) {
		this.devices = devices;
		this.usernames = usernames;
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");

		this.devices = tr.readStringArray();
		this.usernames = tr.readStringArray();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeStringArray(this.devices);
		tw.writeStringArray(this.usernames);
		
		return tw.getBytes();
	}
}
