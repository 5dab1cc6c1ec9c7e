/*
 * Contract for objects that can hand back their contents as a byte array.
 */
package com.teltedex.packets;

public interface Payload {
	public byte[] getPayload();
};
