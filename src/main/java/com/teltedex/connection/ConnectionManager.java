package com.teltedex.connection;

import com.teltedex.packets.PacketDisconnect;
import com.teltedex.packets.Packets;
import com.teltedex.packets.Payload;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * ConnectionManager.java 
 * <p>
 * Provides an interface to the Connection object and the all-important
 * ConnectionHandler
 * 
 */
public class ConnectionManager {

	/** Socket */
	private final Socket sock = new Socket();

	/** Remote hostname and port */
	private String host;
	private int port;

	/** Connection object for just sending and receiving */
	private Connection conn;

	/** Thread that receive messages */
	private Thread receiveThread;

	/**
	 * Set when the connection has been closed, and a reason if possible
	 */
	private boolean connClosed = false;
	private Throwable reasonClosed = null;
	private Object connectionSema = new Object();
	public ConnectionHandler handler = null;

	private boolean monitorsWereInformed = false;

	/**
	 * Constructor, stores the remote host and port; the socket is connected in
	 * initialize()
	 */
	public ConnectionManager(String host, int port) throws IOException {

		this.host = host;
		this.port = port;

	}

	/**
	 * Pass-thru to socket's setTcpNoDelay
	 * 
	 * @param on_off
	 */
	public void setTcpNoDelay(boolean on_off) throws IOException {
		sock.setTcpNoDelay(on_off);
	}

	/**
	 * Pass-thru to socket's setSoTimeout
	 * 
	 * @param timeout
	 *            in milliseconds
	 * @throws IOException
	 */
	public void setSoTimeout(int timeout) throws IOException {
		sock.setSoTimeout(timeout);
	}

	/**
	 * 
	 * Pass-thru to socket's setKeepAlive
	 * 
	 * @param keepAlive
	 * @throws IOException
	 */
	public void setKeepAlive(boolean keepAlive) throws IOException {
		sock.setKeepAlive(keepAlive);
	}

	/**
	 * 
	 * @return the reason for the connection being closed, or null if open
	 */
	public Throwable getCloseReason() {
		synchronized (connectionSema) {
			return reasonClosed;
		}
	}

	/**
	 * 
	 * This closes the connection and informs the handler
	 * 
	 * @param cause
	 *            a cause for disconnection, e.g. unexpectedly
	 * @param useDisconnectPacket
	 *            set true to send a disconnect packet with the reason
	 */
	public void close(Throwable cause, boolean useDisconnectPacket) {
		boolean inform;

		// Without a disconnect packet the socket is closed first, which also wakes a receive
		// thread blocked in read.
		if (useDisconnectPacket == false) {
			try {
				sock.close();
			} catch (IOException exc) {
			}
		}

		synchronized (connectionSema) {
			if (connClosed == false) {
				// The packet is sent while connClosed is still false, because sendMessage refuses
				// closed connections. The lock is reentrant, so the nested synchronized in
				// sendMessage does not block.
				if (useDisconnectPacket) {
					try {
						String s = (cause == null) ? "unknown" : cause
								.toString();
						sendPacket(new PacketDisconnect(0, s));
					} catch (IOException exc) {
					}
				}

				connClosed = true;
				reasonClosed = cause;
			}

			inform = !monitorsWereInformed;
			monitorsWereInformed = true;
			connectionSema.notifyAll();
		}

		// Runs outside the lock, and only on the first call to close.
		if (handler != null && inform) {
			handler.connectionLost(null, reasonClosed);
		}

		// With a disconnect packet the socket is closed once the packet is sent and the handler told.
		if (useDisconnectPacket) {
			try {
				sock.close();
			} catch (IOException exc) {
			}
		}
	}

	/**
	 * 
	 * Just start TCP connection
	 * 
	 * @throws IOException
	 */
	private void connect(int timeoutMillis) throws IOException {
		sock.connect(new InetSocketAddress(host, port), timeoutMillis);
		// Resets the read timeout to infinite, which overrides any setSoTimeout made before
		// initialize.
		sock.setSoTimeout(0);
	}

	public void initialize(int connectTimeout) throws IOException {
		connect(connectTimeout);
		conn = new Connection(sock.getInputStream(), sock.getOutputStream());

		receiveThread = new Thread(new Runnable() {
			public void run() {
				try {
					receiveLoop();
				} catch (IOException exc) {
					// close connection
					close(exc, false);
				}

				// inform handler of the dropped connection with a null message
				if (handler != null) {
					try {
						// A null message tells the handler the connection has ended, as
						// ConnectionHandler documents.
						handler.handleMessage(null, null);
					} catch (IOException exc) {
					}
				}
			}
		});

		receiveThread.setDaemon(true); // daemon so it doesn't keep the JVM alive
		receiveThread.start();
	}

	public void sendPacket(Payload msg) throws IOException {
		sendPacket(msg.getPayload());
	}

	public void sendPacket(byte[] msg) throws IOException {
		sendMessage(msg);
	}

	/**
	 * 
	 * NOTE: MUST NOT be called from receive-thread
	 * 
	 * @param msg
	 *            is the byte array of the packet
	 * @throws IOException
	 */
	public void sendMessage(byte[] msg) throws IOException {
		// Handlers run on receiveThread, so a handler that replies directly gets this IOException.
		if (Thread.currentThread() == receiveThread)
			throw new IOException(
					"Assertion Error: receiveThread can't call sendMessage()");

		synchronized (connectionSema) {
			if (connClosed || conn == null) {
				throw (IOException) new IOException(
						"sendMessage() on a closed connection")
						.initCause(reasonClosed);
			}

			try {
				conn.sendMessage(msg);
			} catch (IOException exc) {
				// close runs with the lock already held and marks the connection closed, so later
				// sends fail at once.
				close(exc, false);
				throw exc; // re-throw to the caller
			}
		}
	}

	/**
	 * 
	 * Receive-loop runs in a dedicated thread receiving packets. Each message
	 * is forwarded to the handler. On a socket error or a disconnect packet it
	 * throws an IOException.
	 */
	public void receiveLoop() throws IOException {
		while (true) {
			byte[] msg;

			msg = conn.receiveMessage();// receive from connection

			if (msg == null)
				throw new IOException("Peer sent DISCONNECT");

			// receiveMessage rejects empty bodies, so msg[0] always exists. It is the packet type.
			switch (msg[0] & 0xFF) {
			// disconnect packet
			case Packets.DISCONNECT:
				throw new IOException("Client sent Disconnect Packet");

			default:
				if (handler != null) {
					handler.handleMessage(null, msg);
				}
				break;
			}
		}
	}
}
