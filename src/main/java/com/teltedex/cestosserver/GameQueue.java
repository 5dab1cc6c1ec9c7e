/*
 * Pairs clients into two-player game instances, either from a per-level random queue or from a
 * private group that grows as invitees join. A client enters through setLevel. A random entry goes
 * into its level queue and matchMake pairs the two oldest. A private entry creates a group;
 * joinPrivateGame adds invitees and then calls matchMakePrivate. A paired client is taken off this
 * thread, mapped by device to a new instance id and handed to a new GameInstance, and
 * notifyGameClosed undoes those counts when the game ends. Shared collections are locked by
 * container, and the two matchmaking methods also hold this object's monitor.
 */
package com.teltedex.cestosserver;

import com.teltedex.packets.PacketAcceptedInvite;
import com.teltedex.packets.PacketDeclinedInvite;
import com.teltedex.packets.PacketFillWithRandoms;
import com.teltedex.packets.PacketGameClosed;
import com.teltedex.packets.PacketInviteStatus;
import com.teltedex.packets.PacketLeaveGameQueue;
import com.teltedex.packets.PacketLeavePrivateQueue;
import com.teltedex.packets.PacketPrivateGameId;
import com.teltedex.packets.PacketPrivateGameText;
import com.teltedex.packets.Packets;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class GameQueue extends ServerThread{
	/**
	 * Number of level slots: every per-level array is sized by it, and isValidLevel accepts only 0
	 * to 5.
	 */
	private static final int numGames = 6; 
	public static ServerLobby lobby = null;
	/**
	 * Rises by one when either matchmaking method creates an instance and falls by one in
	 * notifyGameClosed.
	 */
	public int gameCounter=0;
	private int nextInstanceId=0; //ID of the next game instance; unlike gameCounter (the running games) it never goes back
	
	/**
	 * Starts at 1, so id 0 can mean "random game" in setLevel's result and "unknown" when a client
	 * leaves a private queue.
	 */
	public int privateGameCounter=1;
	/**
	 * Each new game adds 2 here and to gameSizeCounts[level]; notifyGameClosed subtracts the real
	 * device count.
	 */
	public int gamePlayerCount=0;
	public int[] gameSizeCounts = new int[numGames];
	
	/**
	 * One FIFO per level; matchMake always takes the two oldest entries.
	 */
	private LinkedList<CestosClient>[] gameQueues = new LinkedList[numGames];
	public HashMap<Integer, LinkedList<CestosClient>>[] privateGames = new HashMap[numGames]; //keyed by gameID
	private HashMap<Integer,GameInstance> gameInstances = new HashMap<Integer,GameInstance>(); //keyed by gameID
	/**
	 * The id stored here is an instance id from nextInstanceId, the same key used by
	 * gameInstances, not a private group id.
	 */
	public HashMap<String, Integer> playersInGames = new HashMap<String, Integer>(); //keyed by device, points to gameID
	public HashMap<CestosClient, Integer> devicesInPrivate = new HashMap<CestosClient, Integer>(); //keyed by client, points to gameID
	
	public GameQueue(){
		// Registers this queue as GameInstance's static reference and creates every per-level list
		// and map, which all later indexing assumes exist.
		GameInstance.gameQueue=this;
		for(int i=0; i<numGames; ++i){
			gameQueues[i]=new LinkedList<CestosClient>();
			privateGames[i]=new HashMap<Integer, LinkedList<CestosClient>>();
		}
	}
	
	//queue player for level 
	//returns the private game ID for a private game, 0 for a random game
	public int setLevel(CestosClient client, int levelSet, String[] friendList){
		// Only whether friendList is null is checked. On the random path matchMake runs at once,
		// so the client may already be paired when this returns. On the private path the first
		// group gets id 1 and the counter moves to 2.
		int gameId=0;
		if(friendList==null){
			//random game
			synchronized(gameQueues){
				gameQueues[levelSet].add(client);
			}
			matchMake(levelSet);
		}else{
			//private game
			LinkedList<CestosClient> playerList = new LinkedList<CestosClient>();
			playerList.add(client);
			// Reading, storing and incrementing the counter under one lock gives concurrent
			// creators distinct ids.
			synchronized(privateGames){
				gameId = privateGameCounter;
				devicesInPrivate.put(client, gameId);
				privateGames[levelSet].put(privateGameCounter, playerList);
				++privateGameCounter;
			}
			queuePacket(new PacketPrivateGameId(gameId),client);
		}
		return gameId;
	}
	
	//client can join only one private game at a time, because of devicesInPrivate map
	public void joinPrivateGame(int gameId, int level, CestosClient client, String device){
		// An out-of-range level is handled exactly like a group that no longer exists.
		LinkedList<CestosClient> privGame = isValidLevel(level) ? privateGames[level].get(gameId) : null;
		if(privGame!=null){
			// Current members are told before the joiner is added, so the joiner gets no
			// acceptance for itself.
			synchronized(privateGames){
				for(CestosClient cc: privGame){
					queuePacket(new PacketAcceptedInvite(device), cc);
				}
				devicesInPrivate.put(client, gameId);
				privGame.add(client);
			}
			// Starts a game as soon as the group holds two members.
			matchMakePrivate(level, gameId);
		}else{
			//game has started or been dissolved
			lobby.queuePacket(new PacketGameClosed(gameId), client);
			// Takes the client off this thread and hands it back to the lobby.
			removePlayer(client);
			lobby.addPlayerFromGameQueue(client);
			lobby.queuePacket(new PacketGameClosed(gameId), client);
		}
	}
	
	//tell everyone in the private game that player has declined invitation
	public void notifyPlayerDeclined(int gameId, String device){
		// The caller gives no level, so every level's map is tried. Private ids come from one
		// shared counter, so at most one level matches.
		for(int i=0; i< numGames; ++i)
			notifyPlayerDeclined(gameId,i,device);
	}
	public void notifyPlayerDeclined(int gameId, int level, String device){
		if(!isValidLevel(level))
			return;
		LinkedList<CestosClient> privGame = privateGames[level].get(gameId);
		if(privGame!=null){
			synchronized(privateGames){
				for(CestosClient cc: privGame){
					queuePacket(new PacketDeclinedInvite(device), cc);
				}
			}
		}
	}
	
	//called when game is deleted
	public void notifyGameClosed(int gameId, String[] devices, int level){
		// Reverses the counters added at match time. It also frees each device from
		// playersInGames, so checkOnline stops reporting it through that map.
		int size=devices.length;
		gameCounter--;
		gamePlayerCount-=size;
		gameSizeCounts[level]-=size;
		
		for(int i=0;i<size; ++i)
			playersInGames.remove(devices[i]);
		
		synchronized(gameInstances){
			gameInstances.remove(gameId);
		}
	}
	
	@Override
	public void processMessage(CestosClient client, int type, byte[] message)throws IOException{
		lobby.logStats();
		// Leaving a random queue takes the client off this thread and out of that level's queue,
		// then returns it to the lobby.
		if(type == Packets.LEAVE_GAME_QUEUE){
			PacketLeaveGameQueue packet = new PacketLeaveGameQueue(message,message.length);
			synchronized(gameQueues){
				removePlayer(client);
				if(isValidLevel(packet.level))
					gameQueues[packet.level].remove(client);
			}
			lobby.addPlayerFromGameQueue(client);
		}else if(type == Packets.LEAVE_PRIVATE_QUEUE){
			PacketLeavePrivateQueue packet = new PacketLeavePrivateQueue(message,message.length);
			//client doesn't know the gameId, so look it up by client
			if(packet.gameId==0){
				// If the client is in no group, 0 stays, and it matches nothing because private
				// ids start at 1.
				packet.gameId = devicesInPrivate.getOrDefault(client, 0);
			}
			LinkedList<CestosClient> copy=null;
			// The group is read and changed under the lock. The remaining members are snapshotted
			// so packets go out after the lock is released, and a group left empty is deleted.
			synchronized(privateGames){
				removePlayer(client);
				LinkedList<CestosClient> privGame = isValidLevel(packet.level) ? privateGames[packet.level].get(packet.gameId) : null;
				if(privGame!=null){
					privGame.remove(client);
					devicesInPrivate.remove(client);
					if(privGame.size()==0){
						privateGames[packet.level].remove(packet.gameId);
					}else{
						copy = (LinkedList<CestosClient>) privGame.clone();
					}
				}
			}
			if(copy!=null){
				// The remaining members learn of the departure as a decline carrying the leaver's
				// device.
				PacketDeclinedInvite outPacket = new PacketDeclinedInvite(client.device);
				for(CestosClient cc: copy){
					queuePacket(outPacket, cc);
				}
			}
			lobby.addPlayerFromGameQueue(client);
		}else if(type == Packets.INVITE_STATUS){
			// Relays the invite status unchanged to every current member of the group, the sender
			// included.
			PacketInviteStatus in = new PacketInviteStatus(message,message.length);
			if(!isValidLevel(in.level))
				return;
			LinkedList<CestosClient> copy=null;
			LinkedList<CestosClient> privGame = privateGames[in.level].get(in.gameId);
			if(privGame!=null){
				synchronized(privateGames){
					copy = (LinkedList<CestosClient>) privGame.clone();
				}
			}
			if(copy!=null){
				PacketInviteStatus outPacket = new PacketInviteStatus(in.gameId,in.level,in.devices,in.status);
				for(CestosClient cc: copy){
					queuePacket(outPacket, cc);
				}
			}
		}else if(type == Packets.PRIVATE_GAME_TEXT){
			// Relays chat to the group, stamped with the sender's own device and username.
			PacketPrivateGameText in = new PacketPrivateGameText(message,message.length);
			if(!isValidLevel(in.level))
				return;
			LinkedList<CestosClient> copy=null;
			LinkedList<CestosClient> privGame = privateGames[in.level].get(in.gameId);
			if(privGame!=null){
				synchronized(privateGames){
					copy = (LinkedList<CestosClient>) privGame.clone();
				}
			}
			if(copy!=null){
				PacketPrivateGameText outPacket = new PacketPrivateGameText(in.gameId,in.level,client.device,client.username,in.message);
				for(CestosClient cc: copy){
					queuePacket(outPacket, cc);
				}
			}
		}else if(type == Packets.FILL_WITH_RANDOMS){
			// Moves every group member, oldest first, into that level's random queue and clears
			// their private mapping, then tries to pair them. It locks privateGames before
			// gameQueues.
			PacketFillWithRandoms in = new PacketFillWithRandoms(message,message.length);
			if(!isValidLevel(in.level))
				return;
			LinkedList<CestosClient> privGame = privateGames[in.level].get(in.gameId);
			if(privGame!=null){
				synchronized(privateGames){
					synchronized(gameQueues){
						int gameSize = privGame.size();
						for(int i=0;i<gameSize; ++i){
							CestosClient cc = privGame.removeFirst();
							gameQueues[in.level].add(cc);
							devicesInPrivate.remove(cc);
						}
					}
				}
				matchMake(in.level);
			}
		}
	}
	
	/**
	 * Guards every array index taken from a packet.
	 */
	private static boolean isValidLevel(int level){
		return level>=0 && level<numGames;
	}
	
	/**
	 * Takes the first two members (the creator first) and gives them a fresh instance id, marking
	 * both as in a game. It creates a GameInstance flagged private, then deletes the group so
	 * later joins get a GameClosed.
	 */
	public synchronized void matchMakePrivate(int level, int gameId){
		LinkedList<CestosClient> privGame = privateGames[level].get(gameId);
		if(privGame!=null && privGame.size()>=2){
			CestosClient[] gamePlayers= new CestosClient[2];
			// The instance id is separate from the private group id; for example, private group 3
			// may become instance 0.
			int instanceId = nextInstanceId++;
			for(int i=0; i<2; ++i){
				gamePlayers[i] = privGame.removeFirst();
				removePlayer(gamePlayers[i]); //remove from lobby
				playersInGames.put(gamePlayers[i].device, instanceId);
				synchronized(privateGames){
					devicesInPrivate.remove(gamePlayers[i]);
				}
			}
			//new game
			synchronized(gameInstances){
				GameInstance game= new GameInstance(instanceId, gamePlayers, level);
				game.isPrivateGame = true;
				gameInstances.put(instanceId,game);
			}
			gameCounter++;
			gamePlayerCount+=2;
			gameSizeCounts[level]+=2;
			
			//remove game
			synchronized(privateGames){
				privateGames[level].remove(gameId);
			}
		}
	}

	/**
	 * The outer monitor lets only one pairing run at a time, and the gameQueues lock keeps queue
	 * changes out while the pair is taken.
	 */
	public synchronized void matchMake(int level){
		if(gameQueues[level].size()>=2){
			synchronized(gameQueues){
				boolean safeToProceed=true;
				
				//account for lost connections by checking for null client in queue (slowdown, but safer)
				CestosClient[] gamePlayers = new CestosClient[2];
				for(int i=0; i<2;++i){
					// pollFirst yields null if the queue emptied after the size check. The pairing
					// is then dropped and any client already taken goes back onto this thread and
					// the end of the queue.
					gamePlayers[i]=gameQueues[level].pollFirst();
					removePlayer(gamePlayers[i]); //remove from lobby
					if(gamePlayers[i]==null)
						safeToProceed=false;
				}
				
				if(safeToProceed){
							
					//need to tell server we're in a game
					int instanceId = nextInstanceId++;
					for(int i=0; i<2; ++i){
						playersInGames.put(gamePlayers[i].device,instanceId);
					}
					synchronized(gameInstances){
						gameInstances.put(instanceId, new GameInstance(instanceId, gamePlayers, level));
					}
					gameCounter++;
					gamePlayerCount+=2;
					gameSizeCounts[level]+=2;
				//not safe
				}else{
					for(int i=0;i<2; ++i){
						if(gamePlayers[i]==null) continue;
						addPlayer(gamePlayers[i]); //put back in lobby
						gameQueues[level].add(gamePlayers[i]); //put back in queue
					}
				}
			}
		}
	}
	
	/**
	 * A device counts as online if this thread holds it or it is mapped in playersInGames.
	 */
	@Override
	public boolean checkOnline(String device){
	    //player online here or in a game, return true (but not available for matchMaking)
	    return super.checkOnline(device) || playersInGames.containsKey(device);
	}
	
	/**
	 * The client's level is not known, so the client is removed from every random queue. If it is
	 * mapped to a private group, the other members get a decline and the client is removed from
	 * the group, deleting the group if it is left empty.
	 */
	@Override
	public void connLost(CestosClient client, Throwable e){
		removePlayer(client);
		
		synchronized(gameQueues){
			for(int i=0; i<numGames; ++i){
				gameQueues[i].remove(client);
			}
		}
		int gameId;
		if(devicesInPrivate.containsKey(client)){
			gameId = devicesInPrivate.get(client);
			for(int i=0; i<numGames; ++i){
				if(privateGames[i].containsKey(gameId)){
					notifyPlayerDeclined(gameId, i, client.device);
					synchronized(privateGames){
						LinkedList<CestosClient> privGame = privateGames[i].get(gameId); //may have started or gone meanwhile
						if(privGame!=null){
							privGame.remove(client);
							if(privGame.size()==0)
								privateGames[i].remove(gameId);
						}
					}
				}
			}
		}
	}
}
