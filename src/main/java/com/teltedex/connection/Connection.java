package com.teltedex.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection.java 
 * <p>
 * Takes care of sending and receiving length-prefixed messages over a pair of
 * streams.
 * 
 */
public class Connection {
	/** Maximum packet size */
	private static final int MAX_PACKET = 16384;

	/** Stream for input */
	private InputStream in = null;
	/** Stream for output */
	private OutputStream out = null;

	/**
	 * Byte buffer for 32-bit packet size
	 * 
	 */
	private byte[] packetSize = new byte[4];

	/**
	 * Constructor, set up the connection objects
	 * 
	 */
	public Connection(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	/**
	 * Send a byte array as a packet
	 * 
	 * @param msg
	 * @throws IOException
	 */
	public synchronized void sendMessage(byte[] msg) throws IOException {
		// test output stream
		if (out != null && msg != null && msg.length > 0) {
			// OutputStream.write(int) keeps only the low 8 bits, so these four calls send the
			// length big-endian: 300 goes out as 0, 0, 1, 44. Null or empty messages are skipped
			// entirely, so a zero length is never written.
			out.write(msg.length >> 24);
			out.write(msg.length >> 16);
			out.write(msg.length >> 8);
			out.write(msg.length);

			out.write(msg);
		}
	}

	/**
	 * Method to receive a byte array, and returns it once all message is received. <br>
	 * <ul>
	 * <li> If the stream ends then it throws IOException("End of Stream")
	 * <li> If the size is greater than MAX_PACKET then it throws
	 * IOException("Packet too large: ...")
	 * <li> If the size is zero or negative then it throws IOException("Packet size < 0: ...")
	 * </ul>
	 * 
	 * @return
	 * @throws IOException
	 */
	public byte[] receiveMessage() throws IOException {
		int length = 0;

		// read 4 bytes, this is the size of the packet
		// should make sure we read in the full 4 bytes
		int headerLoc = 0;
		while (headerLoc < 4) {
			// read may return fewer bytes than asked for, so keep reading until all four header
			// bytes are in; -1 means the peer closed the stream.
			length = in.read(packetSize, headerLoc, (4 - headerLoc));
			if (length == -1)
				throw new IOException("End of Stream");
			headerLoc += length;
		}
		// get the 32 bit bodyLength
		int bodyLength = ((packetSize[0] & 0xFF) << 24)
				| ((packetSize[1] & 0xFF) << 16) | ((packetSize[2] & 0xFF) << 8)
				| (packetSize[3] & 0xFF);

		// check the validity of the length
		if (bodyLength > MAX_PACKET)
			throw new IOException("Packet too large: " + bodyLength);
		else if (bodyLength <= 0)
			throw new IOException("Packet size < 0: " + bodyLength);

		// now read in the full body
		byte[] buffer = new byte[bodyLength];
		// bodyLength counts the bytes still missing, so buffer.length - bodyLength is where the
		// next read starts.
		while (bodyLength > 0) {
			length = in
					.read(buffer, buffer.length - bodyLength, bodyLength);
			if (length == -1)
				throw new IOException("End of Stream");
			bodyLength -= length;
		}

		return buffer;
	}
}
