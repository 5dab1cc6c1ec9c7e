package com.teltedex.cestosserver;

import com.teltedex.packets.PacketGame;
import com.teltedex.packets.PacketMove;
import com.teltedex.packets.PacketMoves;
import com.teltedex.packets.PacketPlayerDead;
import com.teltedex.packets.PacketPlayerInfo;
import com.teltedex.packets.PacketPlayerLeft;
import com.teltedex.packets.PacketRematch;
import com.teltedex.packets.PacketRematchRequest;
import com.teltedex.packets.PacketText;
import com.teltedex.packets.PacketTurnTimeout;
import com.teltedex.packets.PacketWinner;
import com.teltedex.packets.Packets;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Random;

/**
 * A GameInstance is a room full of clients (players) who are always going to play eachother.
 * Players take simultaneous turns: once every living player has submitted their moves for a turn,
 * the moves are sent out to everyone.
 */
public class GameInstance extends ServerThread
{
	public static GameQueue gameQueue = null;
	
	public int instanceId = 0; //instance ID of this current game
	public int numPlayers = 0;

	private int mTurn = 1;
	private int numAlive = 0; //used to keep track of how many players are still alive in the game (for game end detection)
	private int level = 0;

	public boolean isPrivateGame = false;//private games award reduced XP
	
	private boolean parsedWinner = false;
	
	private HashMap<CestosClient, Move[]> mMoves = new HashMap<CestosClient, Move[]>();
	
	//arrays with the values we need to log in the database
	private CestosClient[] players = null;
	private String[] deviceList = null;
	private int[] idList = null;
	
	private boolean notified = false;
	
	//constructor, we'll call this with the list of people to be in this game and the game level as arguments
	public GameInstance(int in_id, CestosClient[] incPlayers, int newLevel)
	{
		super();
		
		level = newLevel;
		instanceId = in_id;
		
		numAlive = numPlayers = incPlayers.length;

		//initalize the array of clients to send moves and check for game ends
		players = incPlayers;
		idList = new int[numPlayers];
		deviceList = new String[numPlayers];
		
		byte playerData[][] = new byte[players.length][];
		
		for (int i = 0; i < numPlayers; i++)
		{
			incPlayers[i].isDead = false;
			incPlayers[i].rematch = false;

			deviceList[i] = incPlayers[i].device;
			idList[i] = incPlayers[i].id;
			
			addPlayer(incPlayers[i]);
			playerData[i] = players[i].getBytes();
		}
		
		//tell the clients that we are ready to play
		Random rand = new Random();

		queuePacket(new PacketGame(rand.nextLong(), playerData));
	}

	public void setupRematch()
	{
		mTurn = 1;
		parsedWinner = false;
		
		synchronized(mMoves) {
			mMoves.clear();
		}
		
		numAlive = numPlayers;
		
		//reset the game state
		LinkedHashSet<CestosClient> copy;
		synchronized(mPlayers){
			copy = (LinkedHashSet<CestosClient>)mPlayers.clone();
		}
		
		for (CestosClient cc : copy) 
		{
			if(cc != null)
			{
				cc.rematch = false;
				cc.isDead = false;
			}
		}
	}
	
	private synchronized void sendMoves()
	{
		//check for game end
		if(numAlive <= 0)
			return;
		
		//if every alive client has submitted moves blast 'em out...
		if(mMoves.size() == numAlive)
		{
			Move moves[][] = new Move[players.length][];
			
			for (int i = 0; i < players.length; i++) 
			{
				moves[i] = mMoves.get(players[i]);
			}
			
			//now that we've got our moves we need to blast them out to the other players so they can animate
			queuePacket(new PacketMoves(mTurn, moves));
			
			synchronized(mMoves) {
				mMoves.clear();
			}
				
			//increase the turn number
			mTurn++;
			
			boolean updateXP = true;
			
			//disable xp gains after 15 turns (mTurn already counts the next turn)
			if(mTurn > 16)
				updateXP = false;
			
			//now iterate through the players and add a turn to their total
			LinkedHashSet<CestosClient> copy;
			synchronized(mPlayers){
				copy = (LinkedHashSet<CestosClient>)mPlayers.clone();
			}
			
			for (CestosClient cc : copy) 
			{
				if(cc != null)
					db.updateTurns(cc.id, updateXP);
			}
		}
	}
	
	protected void processMessage(CestosClient client, int type, byte[] data) throws IOException
	{
		if(type == Packets.TEXT)
		{
			PacketText p = new PacketText(data, data.length);

			queuePacket(new PacketText(client.device, client.username, p.message));
			db.updateMessages(client.id);
		}
		else if(type == Packets.PLAYER_DEAD)
		{
			PacketPlayerDead p = new PacketPlayerDead(data, data.length);
			
			if(p.id >= 0 && players.length > p.id)
			{
				CestosClient player = players[p.id];
				
				if(player != null && !player.isDead)
				{
					player.isDead = true;
					numAlive--;
				}
			}
			
			sendMoves();
		}
		else if(type == Packets.MOVE)
		{
			PacketMove p = new PacketMove(data, data.length);
			
			//Validate that the move is for the current turn and the client is still alive
			if(p.turn == mTurn && !client.isDead)
			{
				//places all the players moves into this Hashtable so that we can easily find out when everyones moves have been recieved
				synchronized(mMoves) {
					mMoves.put(client, p.moves);
				}
			}
			
			//check to see if all the moves have been sent
			sendMoves();
		}
		else if(type == Packets.TURN_TIMEOUT)
		{
			PacketTurnTimeout p = new PacketTurnTimeout(data, data.length);
			
			//only act on a timeout for the current turn
			if(p.turn == mTurn)
			{
				//iterate through the client array that sends the moves
				for(int i = 0; i < numPlayers; i++)
				{
					//look up the moves for this client
					Move playerMoves[] = mMoves.get(players[i]);

					//if this living client has no moves and is still connected, kill their connection
					if(playerMoves == null && players[i] != null && !players[i].isDead)
						players[i].close(new Throwable("Didn't submit moves!"));
				}
				
				//it's possible that the mMoves map will have the same amount as the alive players after the timeout,
				//so we must call this function incase this happens.
				sendMoves();
			}
		}
		else if(type == Packets.WINNER)
		{
			//we reload the user data when we are done to get the changes made by the rating updates

			PacketWinner p = new PacketWinner(data, data.length);
			
			//only run this section if we havent run it already for this game otherwise we'll update the player multiple times
			if(!parsedWinner && p.winner >= -1 && p.winner < idList.length)
			{
				parsedWinner = true;
				
				//update the stats of the player
				for (int i = 0; i < deviceList.length; i++)
				{
					int xp;

					if(i == p.winner)
					{
						if(isPrivateGame)		xp = 3;
						else if(level == 3)		xp = 30;
						else 					xp = numPlayers * 40;
						
						db.updateRatings(1, xp, idList[i]);
					}
					else if(p.winner == -1)
					{
						if(isPrivateGame)		xp = 0;
						else if(level == 3)		xp = 8;
						else					xp = 30;
						
						db.updateRatings(0, xp, idList[i]);
					}
					else
					{
						if(isPrivateGame)		xp = 0;
						else if(level == 3)		xp = 1;
						else 					xp = 2;
			
						db.updateRatings(-1, xp, idList[i]);
					}
				}
				
				db.logGame(idList[0], idList[1], (p.winner == -1) ? 0 : idList[p.winner]);

				PlayerData tmpData;

				//reload the players stats in the database for XP and levelUp
				for (int i = 0; i < numPlayers; i++)
				{
					//get the current players info
					tmpData = db.playerInfo(deviceList[i]);
					
					if(tmpData != null)
					{
						//check to see if we need to send a levelup
						if(tmpData.level < 60 && tmpData.xp >= (1.2 * tmpData.level) * 50)
						{
							tmpData.level = tmpData.level + 1;
							tmpData.xp = 0;//xp starts over on a new level
						
							db.giveLevelUp(tmpData.id);
						}
						
						//tell the player what their stats are
						queuePacket(new PacketPlayerInfo(tmpData.getBytes()));
					}
				}
			}
		}
		else if(type == Packets.REMATCH_DECLINE)
		{
			queuePacket(new PacketRematch(false));
		}
		else if(type == Packets.REMATCH)
		{
			client.rematch = true;
			
			//wait for everyone to be ready
			if(mPlayers.size() == numPlayers)
			{
				boolean rematchReady = true;

				synchronized(mPlayers) {
					for (CestosClient cc : mPlayers) 
					{
						if(cc != null && !cc.rematch)
						{
							rematchReady = false;
							break;
						}
					}
				}
				
				//if everyone has accepted the rematch request, tell them about it
				if(rematchReady)
				{
					queuePacket(new PacketRematch(true));
					//we should reset everything back to how it looked when the game started
					setupRematch();
				}
				//someone hasn't accepted a rematch request yet, ask them about it
				else
				{
					for (int i = 0; i < players.length; i++) 
					{
						if(players[i] == client)
							queuePacket(new PacketRematchRequest(i));
					}
				}
			}
			//someone has left the building and they have not come back
			else
			{
				queuePacket(new PacketRematch(false));
			}
		}
	}
	
	//called when a player's connection to this game is lost
	public void connLost(CestosClient client, Throwable cause)
	{
		removePlayer(client);

		//if this player wasn't dead, they've been destroyed now, and moves they sent this turn no longer count
		if(client != null && !client.isDead)
		{
			client.isDead = true;
			numAlive--;
		}
		synchronized(mMoves) {
			mMoves.remove(client);
		}
		
		//notify everyone else that this player has left the game
		for (int i = 0; i < players.length; i++) 
		{
			if(players[i] == client)
			{
				queuePacket(new PacketPlayerLeft(i));
				break;
			}
		}
		
		if(mPlayers.size() == 0 && !notified)
		{
			notified = true;

			gameQueue.notifyGameClosed(instanceId, deviceList, level);
		}
		//if we get a connection drop, make sure we can continue the game, fall thru all the checks for unintentional disconnects
 		else
 		{
 			sendMoves();
 		}
 	}
}
