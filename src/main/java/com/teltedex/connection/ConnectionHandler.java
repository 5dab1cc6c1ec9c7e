package com.teltedex.connection;

import com.teltedex.cestosserver.CestosClient;

import java.io.IOException;

/**
 * ConnectionHandler.java 
 * <p>
 * Connection Handler for parsing messages sent and received through a
 * ConnectionManager
 * 
 */
public interface ConnectionHandler {
	/**
	 * Handler for a message
	 * 
	 * @param sentBy
	 *            Who sent the message
	 * @param msg
	 *            Byte array contaning information, parse in relation to packet
	 *            id. If msg is null client should drop connection
	 * @throws IOException
	 */
	void handleMessage(CestosClient sentBy, byte[] msg) throws IOException;

	/**
	 * Callback that is called when a client looses Connection
	 * 
	 * @param clientConn
	 *            The client who has lost Connection in question
	 * @param reason
	 *            Why the connection was lost
	 */
	void connectionLost(CestosClient clientConn, Throwable reason);
}
