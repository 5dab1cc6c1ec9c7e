/*
 * Pairs an outgoing byte payload with an optional recipient client.
 */
package com.teltedex.cestosserver;

public class Message {
	CestosClient to = null;
	byte[] msg = null;
	public Message(CestosClient to, byte[] msg){
		this.msg=msg;
		this.to=to;
	}
	public Message(byte[] msg){
		this.msg=msg;
	}
}
