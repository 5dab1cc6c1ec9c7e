package com.teltedex.cestosserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The server's start: one NIO selector loop that accepts clients into the ServerLobby, reads their
 * packets and writes what they have queued.
 */
public class CServer {
	public static final int DEFAULT_PORT = 7777;

	public static CServer shared = new CServer(); // CestosClient queues its sends through this

	private Selector selector;
	private LinkedList<SocketChannel> pendingSends = new LinkedList<SocketChannel>(); //channels that have data waiting to be written

	private CServer() {
		try {
			selector = Selector.open();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		shared.run(port);
	}

	/**
	 * Called by any thread: the selector loop turns on OP_WRITE for the channel on its next pass.
	 */
	public void addPendingSend(SocketChannel sc) {
		synchronized (pendingSends) {
			pendingSends.add(sc);
		}
		selector.wakeup();
	}

	private void run(int port) throws IOException {
		ServerLobby lobby = new ServerLobby();

		ServerSocketChannel ssc = ServerSocketChannel.open();
		ssc.configureBlocking(false);
		ssc.socket().bind(new InetSocketAddress(port));
		ssc.register(selector, SelectionKey.OP_ACCEPT);
		System.out.println("Cestos server listening on port " + port);

		while (true) {
			synchronized (pendingSends) {
				for (SocketChannel sc : pendingSends) {
					SelectionKey key = sc.keyFor(selector);
					if (key != null && key.isValid())
						key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
				pendingSends.clear();
			}

			selector.select();

			Iterator<SelectionKey> it = selector.selectedKeys().iterator();
			while (it.hasNext()) {
				SelectionKey key = it.next();
				it.remove();
				try {
					if (key.isAcceptable()) {
						SocketChannel sc = ssc.accept();
						if (sc == null)
							continue;
						sc.configureBlocking(false);
						CestosClient client = new CestosClient(sc);
						sc.register(selector, SelectionKey.OP_READ, client);
						lobby.addChannel(client);
						continue;
					}
					if (!key.channel().isOpen())
						continue; //closed by another thread, which has told its handler
					CestosClient client = (CestosClient) key.attachment();
					if (key.isReadable())
						client.handleRead();
					if (key.isValid() && key.isWritable() && client.handleWrite())
						key.interestOps(SelectionKey.OP_READ);
				} catch (IOException | CancelledKeyException e) {
					if (key.channel() != ssc) //a failed accept leaves the server listening
						key.cancel();
				}
			}
		}
	}
}
