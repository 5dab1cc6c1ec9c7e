/*
 * Transfers a list of TextMessage objects: the PRIVATE_MESSAGES tag, a UINT32 count, then for each
 * message a UINT32 length and that many bytes from TextMessage.getBytes. Decoding rebuilds each
 * TextMessage from its byte block, and encoding walks the array in order.
 */
package com.teltedex.packets;

import com.teltedex.cestosserver.TextMessage;
import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class PacketPrivateMessages implements Payload {
	
	private static int type = Packets.PRIVATE_MESSAGES;
	public TextMessage[] messages = null;

	public PacketPrivateMessages(byte[] payload, int len) throws IOException {

		fromPayload(payload, len);
		
	}

	public PacketPrivateMessages(TextMessage[] messages) {

		this.messages = messages;
		
	}

	public void fromPayload(byte[] payload, int len) throws IOException {
		
		TypesReader tr = new TypesReader(payload, 0, len);
		
		int packet_type = tr.readByte();

		if (packet_type != type)
			throw new IOException("This is not a " + Packets.reverseNames[type] + " Packet! (" + packet_type + ")");
		
		// Message count, then each message as a length-prefixed byte block.
		int size = tr.readUINT32();
		// Each message needs at least a UINT32 length prefix, so the count cannot exceed the bytes
		// after the tag divided by four. For example, len 9 allows at most (9-1)/4 = 2 messages.
		if (size > (len - 1) / 4)
			throw new IOException("Invalid message count in " + Packets.reverseNames[type] + " Packet! (" + size + ")");
        // A count of zero leaves messages unassigned, which is null when the object was built
        // through the payload constructor.
        if(size > 0) {
			messages = new TextMessage[size];
			for(int i = 0; i < size; i++) {
				int dataLength = tr.readUINT32();
				messages[i] = new TextMessage(tr.readBytes(dataLength));
			}
        }
		
	}

	@Override
	public byte[] getPayload() {

		TypesWriter tw = new TypesWriter();
		
		tw.writeByte(type);

		tw.writeUINT32(messages.length);
		
		for(int i = 0; i < messages.length; i++) {
			byte[] data = messages[i].getBytes();
			if(data != null) {
				tw.writeUINT32(data.length);
				tw.writeBytes(data);
			}
		}
		return tw.getBytes();
		
	}

}
