/*
 * Holds one private message and converts it to and from bytes. getBytes writes id, sender, text
 * and time in that order, and the byte constructor reads them back in the same order, so the two
 * must change together. The field constructors stamp the current time; the one-argument one leaves
 * the id at 0 and the sender empty.
 */
package com.teltedex.cestosserver;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class TextMessage {
	
	public int id = 0;
	public String from = "";
	public String message = "";
	public long mtime = 0;
	public TextMessage(int id, String from, String message) {
		this.id = id;
		this.from = from;
		this.message = message;
		mtime = System.currentTimeMillis();
	}
	public TextMessage(String message) {
		this.message = message;
		mtime = System.currentTimeMillis();
	}
	public TextMessage(byte[] data) throws IOException {
		TypesReader tr = new TypesReader(data);
		id = tr.readUINT32();
		from = tr.readString();
		message = tr.readString();
		mtime = tr.readUINT64();
	}
	public byte[] getBytes() {
		TypesWriter tw = new TypesWriter();
		tw.writeUINT32(id);
		tw.writeString(from);
		tw.writeString(message);
		tw.writeUINT64(mtime);
		return tw.getBytes();
	}
}
