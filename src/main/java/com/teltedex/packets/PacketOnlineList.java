/*
 * Carries a search string together with the matching devices and usernames. getPayload writes the
 * type byte, the search text and then two string arrays, and fromPayload reads them back in
 * exactly that order.
 */
package com.teltedex.packets;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketOnlineList implements Payload {
	private static int type = Packets.ONLINE_LIST;
	/**
	 * Empty by default, so a packet from the no-argument constructor writes an empty search
	 * string, while the two arrays stay null until they are assigned.
	 */
	public String search = "";
	public String[] devices;
	public String[] usernames;
	
	public PacketOnlineList() { }
	
	public PacketOnlineList(String search, String[] devices, String[] usernames) {
		this.search = search;
		this.devices = devices;
		this.usernames = usernames;
	}
	
	public PacketOnlineList(byte[] payload, int len) throws IOException {
		this.fromPayload(payload, len);
	}
	
	public void fromPayload(byte[] payload, int len) throws IOException {
		TypesReader tr = new TypesReader(payload, 0, len);
		int packet_type = tr.readByte();
		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		this.search = tr.readString();
		this.devices = tr.readStringArray();
		this.usernames = tr.readStringArray();
	}

	@Override
	public byte[] getPayload() {
		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);
		
		tw.writeString(this.search);
		tw.writeStringArray(this.devices);
		tw.writeStringArray(this.usernames);
		
		return tw.getBytes();
	}
}
