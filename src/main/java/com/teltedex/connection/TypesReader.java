package com.teltedex.connection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the big-endian wire types that TypesWriter writes. A string is a UINT32 byte count and its
 * UTF-8 bytes; an array is a UINT32 count and its items. Reading past the end throws IOException.
 */
public class TypesReader {
	private byte[] arr;
	private int pos;
	private int max;

	public TypesReader(byte[] arr) {
		this(arr, 0, arr.length);
	}

	public TypesReader(byte[] arr, int off, int len) {
		this.arr = arr;
		this.pos = off;
		this.max = Math.min(off + len, arr.length);
	}

	private void need(int n) throws IOException {
		if (n < 0 || n > max - pos)
			throw new IOException("Packet too short: " + n + " bytes needed, " + (max - pos) + " left");
	}

	/** signed, so -1 comes back as -1 */
	public int readByte() throws IOException {
		need(1);
		return arr[pos++];
	}

	public boolean readBoolean() throws IOException {
		return readByte() != 0;
	}

	public int readUINT32() throws IOException {
		need(4);
		return ((arr[pos++] & 0xff) << 24) | ((arr[pos++] & 0xff) << 16) | ((arr[pos++] & 0xff) << 8) | (arr[pos++] & 0xff);
	}

	public long readUINT64() throws IOException {
		long high = readUINT32() & 0xffffffffL;
		return (high << 32) | (readUINT32() & 0xffffffffL);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readUINT32());
	}

	public byte[] readBytes(int len) throws IOException {
		need(len);
		byte[] res = new byte[len];
		System.arraycopy(arr, pos, res, 0, len);
		pos += len;
		return res;
	}

	public String readString() throws IOException {
		return new String(readBytes(readUINT32()), StandardCharsets.UTF_8);
	}

	/** each item takes at least 4 bytes, so a count beyond that is refused before allocating */
	private int readCount() throws IOException {
		int count = readUINT32();
		if (count < 0 || count > (max - pos) / 4)
			throw new IOException("Invalid count: " + count);
		return count;
	}

	public int[] readIntArray() throws IOException {
		int[] res = new int[readCount()];
		for (int i = 0; i < res.length; i++)
			res[i] = readUINT32();
		return res;
	}

	public String[] readStringArray() throws IOException {
		String[] res = new String[readCount()];
		for (int i = 0; i < res.length; i++)
			res[i] = readString();
		return res;
	}
}
