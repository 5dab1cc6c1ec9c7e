/*
 * Runs the lobby that newly connected clients enter first. It greets them, identifies them against
 * the database, and moves them into the chat room or the game queue, passing game invites to
 * friends along the way. Packets not handled by the shared ServerThread code arrive in
 * processMessage, where the type code selects the branch. logStats refreshes a cached online list
 * at most every 10 seconds. When logging is on, it also closes idle clients, copies the queue
 * counts into the status fields sent with each ping, and reloads the message of the day from a
 * file named motd. Invites still awaiting an answer are kept per client, so a lost connection can
 * be reported as a decline.
 */
package com.teltedex.cestosserver;

import com.teltedex.packets.PacketAcceptInvite;
import com.teltedex.packets.PacketCheckOnline;
import com.teltedex.packets.PacketDeclineInvite;
import com.teltedex.packets.PacketFriendList;
import com.teltedex.packets.PacketGameInvite;
import com.teltedex.packets.PacketIdentify;
import com.teltedex.packets.PacketJoinGameQueue;
import com.teltedex.packets.PacketLeftGameQueue;
import com.teltedex.packets.PacketMOTD;
import com.teltedex.packets.PacketOnlineList;
import com.teltedex.packets.PacketPlayerInfo;
import com.teltedex.packets.PacketStatus;
import com.teltedex.packets.PacketVersion;
import com.teltedex.packets.Packets;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class ServerLobby extends ServerThread {
	
	/**
	 * Interval in ms between status logs, idle checks and MOTD reloads. A client silent for longer
	 * than this is closed.
	 */
	private static final int LOG_TIMER = 30000;
	/**
	 * Minimum number of ms between refreshes of the cached online-list packet.
	 */
	private static final int UPDATE_ONLINE = 10000;
	
	private static final int version = 3;
	
	/**
	 * Maps each invited lobby client to the game id it was invited to. The entry is dropped on
	 * accept, decline or lost connection.
	 */
	public HashMap<CestosClient, Integer> outstandingInviteRequests = new HashMap<CestosClient, Integer>();
	private String motd = "";
	
	protected int playersOnline = 0;
	/**
	 * Copy of the six queue size counters, sent in every PacketStatus and refreshed only by
	 * logStats.
	 */
	protected int[] gamePlayerCounts = new int[6];
	
	private long lastStats = 0;
	private long lastOnlineUpdate = 0;
	/**
	 * Cached reply for an empty online-list search. It stays null until a refresh finds someone
	 * online.
	 */
	private PacketOnlineList onlinePacket = null;
	
	private ChatRoom chatroom = new ChatRoom();
	private GameQueue gameQueue = new GameQueue();
	
	private long startTime = System.currentTimeMillis();
	
	/**
	 * Links the chat room and the queue back to this lobby so they can hand players back here. It
	 * also clears the database's online records before any client connects.
	 */
	public ServerLobby() {
		chatroom.lobby = this;
		GameQueue.lobby = this;
		chatroom.gameQueue = gameQueue;
		
		db.wipeOnline();
	}
	
	/**
	 * Called when a client identifies. The two timers are independent, so one call may refresh the
	 * online list, write the status log, both or neither.
	 */
	public void logStats() {
		long now = System.currentTimeMillis();
		
		if (now > lastOnlineUpdate + UPDATE_ONLINE) {
			lastOnlineUpdate = now;
			// Get the online
			ArrayList<String> devices = new ArrayList<String>();
			ArrayList<String> usernames = new ArrayList<String>();
			db.getOnline(devices, usernames);
			
			// An empty result keeps the previously cached packet instead of replacing it.
			if (devices.size() > 0) {
				String[] ds = new String[devices.size()];
				String[] us = new String[usernames.size()];
				devices.toArray(ds);
				usernames.toArray(us);
				onlinePacket = new PacketOnlineList("", ds, us);
			}
		}
		
		// The online-list refresh above runs even with logging off; everything below needs log.
		if(!log) return;
		
		if (now > lastStats + LOG_TIMER) {
			LinkedHashSet<CestosClient> tmpList;
			// Copying under the lock lets clients be closed while other threads change the set.
			synchronized (mPlayers) {
				tmpList = (LinkedHashSet<CestosClient>)mPlayers.clone();
			}
			if (tmpList != null) {
				for (CestosClient c : tmpList) {
					if (c != null) {
						// Example: a client whose lastData is 40 s old exceeds the 30 s LOG_TIMER
						// and is closed.
						if (now - c.lastData > LOG_TIMER) {
							System.out.println("Disconnecting idle client: " + c.toString());
							c.close(new Throwable("Idle Client"));
						}
					}
				}
			}
			
			lastStats = now;
			// Minutes since this lobby was created; for example, 5400000 ms of uptime gives 90.
			int minutes = (int)((now - startTime) / (1000 * 60));
			playersOnline = db.getOnlineCount();
			gamePlayerCounts[0] = gameQueue.gameSizeCounts[0];
			gamePlayerCounts[1] = gameQueue.gameSizeCounts[1];
			gamePlayerCounts[2] = gameQueue.gameSizeCounts[2];
			gamePlayerCounts[3] = gameQueue.gameSizeCounts[3];
			gamePlayerCounts[4] = gameQueue.gameSizeCounts[4];
			gamePlayerCounts[5] = gameQueue.gameSizeCounts[5];
			System.out.println("Status " + minutes + ", Users: " + playersOnline + ", Nowhere: " + mPlayers.size() + ", Lobby: " + chatroom.mPlayers.size()
					+ ", Game[0]: " + gameQueue.gameSizeCounts[0] + ", Game[1]: " + gameQueue.gameSizeCounts[1]
					+ ", Game[2]: " + gameQueue.gameSizeCounts[2] + ", Game[3]: " + gameQueue.gameSizeCounts[3]
					+ ", Game[4]: " + gameQueue.gameSizeCounts[4] + ", Game[5]: " + gameQueue.gameSizeCounts[5]);
			
			// Check for a new MOTD
			try {
				FileInputStream fstream = new FileInputStream("motd");
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				boolean gotLine = false;
				// Each differing line replaces the MOTD, so a file with several lines leaves the
				// last one set.
				while ((strLine = br.readLine()) != null)   {
					gotLine = true;
					if (strLine.equals(motd) == false) {
						System.out.println("Setting MOTD: " + strLine);
						motd = strLine;
					}
				}
				// An empty file clears a previously set MOTD. A missing file throws into the
				// ignored catch and leaves the MOTD unchanged.
				if (gotLine == false && motd.isEmpty() == false) {
					System.out.println("Clearing MOTD...");
					motd = "";
				}
				in.close();
			} catch (Exception ignored) {
				// do nothing
			}
		}
	}
	
	/**
	 * Entry point for a new connection. It registers the client here, then sends the server
	 * version, the current status and an identify request, plus the MOTD unless it is empty or the
	 * word none. Any failure is printed, and registration done before the failure remains.
	 */
	public void addChannel(CestosClient cc) {
		try {
			addPlayer(cc);
			queuePacket(new PacketVersion(version), cc);
			
			queuePacket(new PacketStatus(playersOnline, gamePlayerCounts),cc);
			queuePacket(new PacketIdentify(),cc);
			
			if (motd.equals("") == false && motd.equals("none") == false) {
				queuePacket(new PacketMOTD(motd),cc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a client from the game queue; PacketLeftGameQueue tells the client it is no longer
	 * queued.
	 */
	public void addPlayerFromGameQueue(CestosClient client) {
		addPlayer(client);
		queuePacket(new PacketLeftGameQueue(), client);
	}

	@Override
	public void processMessage(CestosClient client, int type, byte[] data)
			throws IOException {
		// Records the device and name, loads the stored player and marks the client online. A
		// banned device gets only a suspension notice instead of its profile and friends. With no
		// stored player, nothing is sent back.
		if (type == Packets.IDENTIFY) { // Identify message
			PacketIdentify p = new PacketIdentify(data,data.length);
			db.identify(p.device, p.username);
			PlayerData pData = db.playerInfo(p.device);
			setData(client, pData);
			if(pData != null) {
				db.setOnline(client.device, client.username, true);
				if(!db.checkForBan(p.device)) {
					queuePacket(new PacketPlayerInfo(pData.getBytes()), client);
					// Send the player their friend list
					String[] friends = db.getFriends(pData.id);
					if(friends != null) {
						queuePacket(new PacketFriendList(friends), client);
					}
				} else {
					queuePacket(new PacketMOTD("You've been temporarily suspended"), client);
				}
			}
			
			logStats();
		} else if (type == Packets.JOIN_LOBBY) { // Send player into chat
			removePlayer(client);
			chatroom.addPlayer(client);
		} else if (type == Packets.JOIN_GAME_QUEUE) { // Send player into game queue
			PacketJoinGameQueue p = new PacketJoinGameQueue(data,data.length);
			// A negative level is ignored and the client stays in the lobby.
			if(p.level >= 0) {
				removePlayer(client);
				// Without a friend list the client joins public matchmaking. Otherwise setLevel
				// returns the id of a private game, which goes into every invite.
				if(p.friends==null) {
					gameQueue.addPlayer(client);
					gameQueue.setLevel(client, p.level, null);
				} else {
					gameQueue.addPlayer(client);
					int gameId = gameQueue.setLevel(client, p.level, p.friends);

					for (int i = 0; i < p.friends.length; i++) {
						String friend = p.friends[i];
						// mPlayerMap is keyed by device, so friends are matched by device id,
						// first among lobby clients and then in the chat room. Example: with
						// friends A and B, where A is in the lobby and B is offline, A gets an
						// invite that is recorded, while B is reported as declined at once.
						if (mPlayerMap.containsKey(friend)) {
							// User is in the lobby
							queuePacket(
									new PacketGameInvite(gameId, p.level,client.device, client.username, p.friends),
									mPlayerMap.get(friend));
							synchronized (mPlayers) {
								// Add to list of outstanding game invites
								outstandingInviteRequests.put(mPlayerMap.get(friend), gameId);
							}
						} else if(chatroom.checkOnline(friend)) { // User is in chat
							chatroom.queuePacket(new PacketGameInvite(gameId, p.level,
									client.device, client.username, p.friends),
									chatroom.mPlayerMap.get(friend));
							synchronized (chatroom.mPlayers) {
								// Add to list of outstanding game invites
								chatroom.outstandingInviteRequests
									.put(chatroom.mPlayerMap.get(friend), gameId);
							}
							
						}else {
							// User is elsewhere or offline
							gameQueue.notifyPlayerDeclined(gameId, p.level, friend);
						}
					}
				}
			}
		} else if (type == Packets.DECLINE_INVITE) { // Decline invite
			PacketDeclineInvite p = new PacketDeclineInvite(data,data.length);
			// The queue identifies the decliner by its device id.
			gameQueue.notifyPlayerDeclined(p.gameId, p.level, client.device);
			outstandingInviteRequests.remove(client);
		} else if (type == Packets.ACCEPT_INVITE) { // Accept invite
			PacketAcceptInvite p = new PacketAcceptInvite(data,data.length);
			// A negative level is ignored, leaving the client in the lobby with its invite still
			// recorded.
			if(p.level >= 0) {
				removePlayer(client);
				gameQueue.addPlayer(client);
				gameQueue.joinPrivateGame(p.gameId, p.level, client, client.device);
				outstandingInviteRequests.remove(client);
			}
		} else if (type == Packets.ONLINE_LIST) { // Online list request
			PacketOnlineList p = new PacketOnlineList(data,data.length);
			// An empty search gets the cached list, or no reply until one exists. A null search
			// goes to the database query like any other term.
			if (p.search != null && p.search.equals("")) {
				if (onlinePacket != null) {
					queuePacket(onlinePacket, client);
				}
			} else {
				ArrayList<String> devices = new ArrayList<String>();
				ArrayList<String> usernames = new ArrayList<String>();
				String[] ds = null;
				String[] us = null;
				db.getOnline(devices, usernames, p.search);
				// With no matches, the reply carries null arrays.
				if (devices.size() > 0) {
					 ds = new String[devices.size()];
					 us = new String[usernames.size()];
					 devices.toArray(ds);
					 usernames.toArray(us);
				}
				PacketOnlineList res = new PacketOnlineList(p.search, ds, us);
				queuePacket(res, client);
			}
		} else if (type == Packets.CHECK_ONLINE) { // Check online
			PacketCheckOnline p = new PacketCheckOnline(data,data.length);
			// Reply codes: 1 when the player is in the lobby or chat, -1 when in the game queue,
			// and 0 otherwise.
			int online = 0;
			if(checkOnline(p.player) || chatroom.checkOnline(p.player)) {
				online = 1;
			}else if(gameQueue.checkOnline(p.player)) {
				online = -1;
			}
			queuePacket(new PacketCheckOnline(p.player, online), client);
		}
	}

	@Override
	public void connLost(CestosClient client, Throwable reason) {
		removePlayer(client);
		Integer gameId = outstandingInviteRequests.remove(client);
		if(gameId != null) {
			gameQueue.notifyPlayerDeclined(gameId, client.device);
		}
	}

}
