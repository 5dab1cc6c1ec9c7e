package com.teltedex.cestosserver;

import com.teltedex.connection.ConnectionHandler;
import com.teltedex.packets.Packets;
import com.teltedex.packets.Payload;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class CestosClient extends PlayerData {
	public static CServer sender = CServer.shared;// points to the shared CServer instance

	public static final Comparator USERNAME_ORDER = new Comparator()
	{
	    public int compare(Object a, Object b)
	    {
	    	CestosClient client1 = (CestosClient)a;
	    	CestosClient client2 = (CestosClient)b;
	        return client1.username.compareTo(client2.username);
	    }
	};

	private ReentrantLock inLock = new ReentrantLock(); //Prevents multiple threads from handling this client's packets at the same time
	
	public boolean isDead = false; // has this clients vehicules been destroyed (aka lost)
	public boolean rematch = false; //is this client ready for a rematch?
	public int pingCounter = 0; //how many ticks since we last heard from this client
	public LinkedList<Long> spamList = new LinkedList<Long>(); //when the clients participates in spamish activities we log the time
	public long lastData = 0;
	public SocketChannel sc = null; // SocketChannel used when read/writting
	public ConnectionHandler handler = null; // receives this client's incoming packets and connection loss
	
    private int headerNeeded = 4; //how many more bytes do we need before we have the packet header
    private int dataNeeded = 0; //how many more bytes do we need before we have the packet data
    
    private ByteBuffer header = ByteBuffer.allocate(4); //default packet header buffer size
    private ByteBuffer data = ByteBuffer.allocate(16384); //default packet message buffer size
    
    /**
     * Queue of buffers waiting to be written to the socket
     */
    private LinkedList<ByteBuffer> outgoingBuffer = new LinkedList<ByteBuffer>();
	
	public CestosClient(SocketChannel s)
	{
		sc = s;
		
		headerNeeded = 4;
	    dataNeeded = 0;
	    
	    header.clear(); //clear out all data in all the buffers
	    data.clear();
	    
	    lastData = System.currentTimeMillis();
	}
	
	public boolean handleWrite() throws IOException
	{
		try {
			synchronized(outgoingBuffer)
			{
				while(!outgoingBuffer.isEmpty())
				{
					ByteBuffer buf = outgoingBuffer.peek();
					sc.write(buf);
					//we couldn't write it all! for now we're done. we'll pick back up on this buffer when the socket frees up
					if(buf.remaining() > 0)
						break;
					
					//remove the top item from the list and go on to the next(if we've written it all)
					outgoingBuffer.remove(0);
				}
			}
		} catch (IOException e) {
			close(e);
			throw e;
		}
		
		return outgoingBuffer.isEmpty();
	}

	public int read(ByteBuffer dst) throws IOException
	{
		int num = sc.read(dst);
		
		//check to see if the packets empty
		if(num == -1)
			throw new IOException("Empty Packet");
		
		return num;
	}
	
	public boolean handleRead()
	{
		boolean result = true;
	    lastData = System.currentTimeMillis();

	    try
	    {
	    	//do we need some more header data from that friendly socket?
	    	if(headerNeeded > 0)
	    	{
		    	//read in the data into our header buffer
		        headerNeeded -= read(header);
		        
		        if(headerNeeded == 0)
		        {
		        	//we have the complete packet header, prepare to receive the packet
		        	byte packetHeader[] = header.array();
		        	dataNeeded = ((packetHeader[0] & 0xff) << 24) | ((packetHeader[1] & 0xff) << 16) | ((packetHeader[2] & 0xff) << 8) | (packetHeader[3] & 0xff);
	
		        	if(dataNeeded > 16384 || dataNeeded <= 0)
		        		throw new IOException("Bad Packet Size");
		        	
		        	//prepare the bytebuffer for writing
		        	data.clear();
		        	data.limit(dataNeeded); //set the limit to read as much data as the packet says is in it
		        }
	    	}
	    	//otherwise read the packet body
	        else if(dataNeeded > 0)
	        {
	        	//read in from the socket
	            dataNeeded -= read(data);
	            
	            if( dataNeeded == 0)
	            {	            	
	            	//prepare the buffer for retrieval
	            	data.flip();
	            	byte msg[] = new byte[data.remaining()];
	                
	            	data.get(msg);

	            	//a disconnect packet closes the connection
	            	if((msg[0] & 0xff) == Packets.DISCONNECT)
	            	{
	            		throw new IOException("Client sent Disconnect Packet");
	            	}
	            	else
	            	{
		            	ThreadPool.execute(new HandlePacketTask(msg));
	            	}
	        		
	        		//clear out our header buffer in preperation 
	            	headerNeeded = 4;
	            	header.clear();
	            }
	        }
	        else
	        {
	        	result = false;
	        }
	    } catch(IOException e) {
	    	close(e);
	    	result = false;
	    }
	    
	    return result;
	}
	

	/**
	 * This is a wrapper function for all our Packets.
	 * @param msg - the outgoing Payload object
	 * @throws IOException - exception thrown if the underlying socket throws an exception
	 */
	public void sendPacket(Payload msg) throws IOException {
		sendPacket(msg.getPayload());
	}
	
	/**
	 * This is a wrapper function for all our Packets.
	 * @param msg - the byte[] array containing the byte[].length of data to be sent
	 * @throws IOException - exception thrown if the underlying socket throws an exception
	 */
	public void sendPacket(byte msg[]) throws IOException {
		sendMessage(msg);
	}
	
	/**
	 * Queues the message behind a 4 byte length header and tells the server that this
	 * client has data waiting to be written.
	 * @param msg - the outgoing byte[].length bytes of data to be written
	 */
	public void sendMessage(byte msg[])
	{
		byte header[] = {(byte)(msg.length >> 24),(byte)(msg.length >> 16),(byte)(msg.length >> 8),(byte)msg.length}; //prepare the header packet
		
		synchronized(outgoingBuffer)
		{
			outgoingBuffer.addLast(ByteBuffer.wrap(header));
			outgoingBuffer.addLast(ByteBuffer.wrap(msg)); //write the msg in its own ByteBuffer to avoid possible BufferUnderFlowException issues
		}

		sender.addPendingSend(sc);
	}
	
	public void close(Throwable cause) {
		try {
			sc.close();
		} catch (IOException e) {}
		
		if(handler != null)
		{
			handler.connectionLost(this, cause);
		}
	}
	
	public String toString()
	{
		long idle = (System.currentTimeMillis() - lastData)/1000; //in seconds
		
		return "CC id: " + id + ", username: " + username + ", idle: " + idle + ", SC: " + sc.toString();
	}
	
	public boolean equals(Object obj)
	{
		boolean same = false;
		
		if(obj != null)
		{
			CestosClient other = (CestosClient) obj;
			
			same = (this.id == other.id && this.device.equals(other.device));
		}
		
		return same;
	}
	
	private class HandlePacketTask implements Runnable
	{
		private byte msg[] = null;
		
		public HandlePacketTask(byte msg[])
		{
			this.msg = msg;
		}
		
		public void run()
		{
			inLock.lock(); //sync'd so only 1 thread can handle the clients incoming packets at a time

			if(handler != null)
			{
				try {
					handler.handleMessage(CestosClient.this, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			inLock.unlock();
		}
	}
}
