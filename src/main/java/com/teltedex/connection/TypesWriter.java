/*
 * Builds a byte array of big-endian fields in memory for TypesReader to parse: each write appends
 * to one buffer, and getBytes returns everything written so far. A string is a four-byte count of
 * its UTF-8 bytes followed by those bytes, and an array is a four-byte count followed by its
 * items.
 */
package com.teltedex.connection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the big-endian wire types that TypesReader reads. A null array is written as count 0.
 */
public class TypesWriter {
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void writeByte(int v) {
		out.write(v);
	}

	public void writeBoolean(boolean v) {
		out.write(v ? 1 : 0);
	}

	public void writeUINT32(int v) {
		// The stream keeps only the low 8 bits of each write, so the shifts give the bytes high
		// first; for example 258 becomes 00 00 01 02.
		out.write(v >> 24);
		out.write(v >> 16);
		out.write(v >> 8);
		out.write(v);
	}

	public void writeUINT64(long v) {
		writeUINT32((int) (v >> 32));
		writeUINT32((int) v);
	}

	public void writeFloat(float v) {
		writeUINT32(Float.floatToIntBits(v));
	}

	public void writeBytes(byte[] b) {
		out.write(b, 0, b.length);
	}

	public void writeString(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeUINT32(b.length);
		writeBytes(b);
	}

	public void writeIntArray(int[] a) {
		writeUINT32(a == null ? 0 : a.length);
		if (a != null)
			for (int v : a)
				writeUINT32(v);
	}

	public void writeStringArray(String[] a) {
		writeUINT32(a == null ? 0 : a.length);
		if (a != null)
			for (String s : a)
				writeString(s);
	}

	public byte[] getBytes() {
		return out.toByteArray();
	}
}
