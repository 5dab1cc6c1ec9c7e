package com.teltedex.cestosserver;

import com.teltedex.packets.PacketAcceptInvite;
import com.teltedex.packets.PacketDeclineInvite;
import com.teltedex.packets.PacketJoinedLobby;
import com.teltedex.packets.PacketLeftLobby;
import com.teltedex.packets.PacketLobbyList;
import com.teltedex.packets.PacketLobbyText;
import com.teltedex.packets.Packets;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class ChatRoom extends ServerThread 
{
	public ServerLobby lobby = null;
	public GameQueue gameQueue = null;

	public HashMap<CestosClient, Integer> outstandingInviteRequests = new HashMap<CestosClient, Integer>();
	
	public ChatRoom()
	{
		super();
	}

	public void processMessage(CestosClient client, int type, byte[] data) throws IOException
	{
		if(type == Packets.LEAVE_LOBBY)
		{
			//move the clients over to the lobby
			removePlayer(client);
			
			if(client != null)
			{
				lobby.addPlayer(client);

				queuePacket(new PacketLeftLobby(client.device));
			}
		}
		//we've got a public text msg
		else if(type == Packets.LOBBY_TEXT)
		{
			PacketLobbyText p = new PacketLobbyText(data, data.length);
			
			if(client != null)
			{
				long now = System.currentTimeMillis();
				
				client.spamList.addFirst(now);
				
				//if we've got more than 5 twitters then we'll check their timeing
				if(client.spamList.size() > 5)
				{
					long spamTimer = client.spamList.removeLast();

					// if they were all sent within 5 seconds then we should put them in detention...err ban table
					if(now - spamTimer < 5000L)
					{
						db.insertSpammer(client.id);
						
						queuePacket(new PacketLobbyText("server", "Server", "Whoa there turbo! We're trying to keep chat clean, slow down a bit..."), client);
					}
					else
					{
						queuePacket(new PacketLobbyText(client.device, client.username, p.message));

						db.updateMessages(client.id);
					}
				}
				else
				{
					//if we've got 5 or less we dont need to time the sequence and there is no threat yet
					queuePacket(new PacketLobbyText(client.device, client.username, p.message));

					db.updateMessages(client.id);
				}
			}
		}
		//the player declined a game invite
		else if(type == Packets.DECLINE_INVITE)
		{
			PacketDeclineInvite p = new PacketDeclineInvite(data, data.length);
			
			if(client != null)
				gameQueue.notifyPlayerDeclined(p.gameId, p.level, client.device);

			outstandingInviteRequests.remove(client);
		}
		//the player accepted a game invite
		else if(type == Packets.ACCEPT_INVITE)
		{
			PacketAcceptInvite p = new PacketAcceptInvite(data, data.length);

			if(client != null && p.level >= 0)
			{
				removePlayer(client);
				queuePacket(new PacketLeftLobby(client.device));
				gameQueue.addPlayer(client);
				gameQueue.joinPrivateGame(p.gameId, p.level, client, client.device);

				outstandingInviteRequests.remove(client);
			}
		}
	}
	
	public void addPlayer(CestosClient client)
	{
		super.addPlayer(client);

		//Tell the client their person list
		LinkedHashSet<CestosClient> copy;
		synchronized(mPlayers){
			copy = (LinkedHashSet<CestosClient>)mPlayers.clone();
		}
		
		String[] devices = new String[copy.size()];
		String[] usernames = new String[copy.size()];
		
		int counter = 0;
		
		if(copy != null)
		{
			for (CestosClient player : copy) 
			{
				if(player != null)
				{
					devices[counter] = player.device;
					usernames[counter] = player.username;
					
					counter++;
				}
			}
			
			//Tell the person who joined who is in the lobby already
			queuePacket(new PacketLobbyList(devices, usernames), client);
			
			//Tell everyone else that a new person has joined
			queuePacket(new PacketJoinedLobby(client.device, client.username));
		}
	}	

	public void connLost(CestosClient client, Throwable cause)
	{
		removePlayer(client);			
		
		if(client != null)
			queuePacket(new PacketLeftLobby(client.device));

		Integer gameId = outstandingInviteRequests.remove(client);

		if(gameId != null && client != null)
			gameQueue.notifyPlayerDeclined(gameId, client.device);
	}
}
