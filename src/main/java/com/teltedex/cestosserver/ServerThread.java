/*
 * Shared base for the server's connection handlers. It keeps a set of its clients and a
 * device-keyed map of them, answers the packets common to every handler (ping, private messages,
 * player info, friends, stored settings and admin switches), and passes all other types to the
 * subclass's processMessage. The database, the keep-alive timer and the debug and logging flags
 * are static, so every handler shares them. Each instance schedules its own task that pings its
 * clients every 30 seconds; a GameInstance's task stops once it has no clients. mPlayers serves as
 * the lock for both collections.
 */
package com.teltedex.cestosserver;

import com.teltedex.connection.ConnectionHandler;
import com.teltedex.packets.PacketAddFriend;
import com.teltedex.packets.PacketDelFriend;
import com.teltedex.packets.PacketFriendList;
import com.teltedex.packets.PacketPing;
import com.teltedex.packets.PacketPlayerInfo;
import com.teltedex.packets.PacketPlayerInfoRequest;
import com.teltedex.packets.PacketPrivateMessage;
import com.teltedex.packets.PacketPrivateMessageViewed;
import com.teltedex.packets.PacketPrivateMessages;
import com.teltedex.packets.PacketSetData;
import com.teltedex.packets.PacketStatus;
import com.teltedex.packets.PacketSystemSetting;
import com.teltedex.packets.Packets;
import com.teltedex.packets.Payload;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ServerThread implements ConnectionHandler {
	
	/**
	 * One timer thread runs the keep-alive tasks of all handlers.
	 */
	protected static final Timer keepAlive = new Timer();
	protected static final DB db = new DB();
	
	protected static boolean debug = false;
	protected static boolean logChat = false;
	protected static boolean log = true;
	
	/**
	 * Built once and reused for every ping.
	 */
	private static final byte[] pingPayload = (new PacketPing()).getPayload();
	
	/**
	 * Also guards mPlayerMap. Clients whose device is [error] are in this set but not in the map.
	 */
	protected final LinkedHashSet<CestosClient> mPlayers = new LinkedHashSet<CestosClient>();
	protected final HashMap<String, CestosClient> mPlayerMap = new HashMap<String, CestosClient>();
	
	/**
	 * The first ping goes out 30 s after construction, then every 30 s.
	 */
	public ServerThread() { 
		keepAlive.scheduleAtFixedRate(checkClientsAlive, 30000, 30000); // check every 30 seconds
	}
	
	protected boolean checkOnline(String dev) {
		synchronized (mPlayers) {
			return mPlayerMap.containsKey(dev);
		}
	}
	
	protected void queuePacket(Payload p) {
		queuePacket(p, null);
	}
	
	/**
	 * A null recipient broadcasts to every client of this handler.
	 */
	protected void queuePacket(Payload p, CestosClient to) {
		sendMessage(new Message(to, p.getPayload()));
	}
	
	/**
	 * Clients with no sc are ignored. Setting handler routes the client's later packets here. A
	 * second client with the same device replaces the first in the map, but both stay in the set.
	 */
	public void addPlayer(CestosClient client) {
		if (client == null || client.sc == null) return;
		client.handler = this;
		
		synchronized (mPlayers) {
			mPlayers.add(client);
			if (client.device.equals("[error]") == false) {
				mPlayerMap.put(client.device, client);
			}
		}
	}
	
	public void removePlayer(CestosClient player) {
		if (player != null) {
			synchronized (mPlayers) {
				mPlayers.remove(player);
				mPlayerMap.remove(player.device);
			}
		}
	}
	
	private void sendMessage(Message m) {
		if (m == null) return;
		// The broadcast iterates over a copy taken under the lock, so sending does not hold it.
		if (m.to == null) {
			LinkedHashSet<CestosClient> copy;
			synchronized (mPlayers) {
				copy = (LinkedHashSet<CestosClient>)mPlayers.clone();
			}
			
			for (CestosClient client : copy) {
				if (client != null) {
					client.sendMessage(m.msg);
				}
			}
		} else {
			m.to.sendMessage(m.msg);
		}
	}
	
	/**
	 * Re-puts the client under the device read after setPlayerData, so lookups by device find it.
	 */
	protected void setData(CestosClient client, PlayerData pData) {
		if(pData != null) {
			client.setPlayerData(pData);
			synchronized (mPlayers) {
				mPlayerMap.put(client.device, client);
			}
		}
	}
	
	@Override
	public void handleMessage(CestosClient client, byte[] data) throws IOException {
		if (data == null) throw new IOException("Null Message");
		// data must hold at least the type byte; a null message throws before the try below.
		byte b = data[0];
		
		try {
			// Masking makes the type unsigned; for example, byte -1 becomes 255.
			int type = b & 0xFF;
			if(type == Packets.PING) { // Ping
				// The lobby answers a ping with the current status; other handlers send back the
				// ping payload.
				if(this.getClass() == ServerLobby.class) {
					queuePacket(new PacketStatus( ((ServerLobby)this).playersOnline, ((ServerLobby)this).gamePlayerCounts ), client);
				} else {
					sendMessage(new Message(client, pingPayload));
				}
			} else if(type == Packets.GET_MESSAGES) { // Get private messages
				TextMessage[] messages = db.getPrivateMessages(client.id);
				if(messages != null)
					// Send private messages
					queuePacket(new PacketPrivateMessages(messages),client);
			} else if(type == Packets.PLAYER_INFO_REQUEST) { // Player info request
				PacketPlayerInfoRequest p = new PacketPlayerInfoRequest(data,data.length);
				PlayerData pData = db.playerInfo(p.device);
				if(pData != null) {
					queuePacket(new PacketPlayerInfo(pData.getBytes()),client);
				}
			} else if(type == Packets.PRIVATE_MESSAGE_VIEWED) { // Private message viewed
				PacketPrivateMessageViewed p = new PacketPrivateMessageViewed(data,data.length);
				db.delPrivateMessage(p.id, client.id);
			} else if(type == Packets.SYSTEM_SETTING) { // System setting
				PacketSystemSetting p = new PacketSystemSetting(data,data.length);
				// Only the devices named in the system property cestos.admins (comma separated) may change it
				if(Collections.list(new StringTokenizer(System.getProperty("cestos.admins", ""), ",")).contains(client.device) == false) {
					return;
				}
				if(p.setting == PacketSystemSetting.DEBUG) {
					debug = p.value;
				}else if(p.setting == PacketSystemSetting.LOG) {
					log = p.value;
				}else if(p.setting == PacketSystemSetting.CHATLOG) {
					logChat = p.value;
				}
			} else if(type == Packets.SET_DATA) { // Set data
				PacketSetData p = new PacketSetData(data,data.length);
				// Each field is stored on the client and persisted under its column name; unknown
				// fields are ignored.
				if(p.field == PacketSetData.CUSTOMIZATION) {
					client.customize = p.values;
					db.setData(client.device, "customization", client.getCustomize());	
				} else if(p.field == PacketSetData.ACHIEVEMENTS) {
					client.achievements = p.value;
					db.setData(client.device, "achievements", ""+client.achievements);	
				} else if(p.field == PacketSetData.UNLOCKED) {
					client.unlocked = p.values;
					db.setData(client.device, "unlocked", client.getUnlocked());	
				}
			} else if(type == Packets.PRIVATE_MESSAGE) { // Private message
				PacketPrivateMessage p = new PacketPrivateMessage(data,data.length);
				db.addPrivateMessage(client.id, p.recip, p.message);
			} else if(type == Packets.ADD_FRIEND) { // Add friend
				PacketAddFriend p = new PacketAddFriend(data,data.length);
				db.addFriend(client.id, p.friend);
				String[] friends = db.getFriends(client.id);
				if(friends != null) {
					queuePacket(new PacketFriendList(friends), client);
				}
			} else if(type == Packets.DEL_FRIEND) { // Delete friend
				PacketDelFriend p = new PacketDelFriend(data,data.length);
				db.delFriend(client.id, p.friend);
				String[] friends = db.getFriends(client.id);
				if(friends != null) {
					queuePacket(new PacketFriendList(friends), client);
				}
			} else {
				processMessage(client, type, data);
			}
		}catch(IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionLost(CestosClient client, Throwable reason) {
		// Subclass cleanup runs before the database marks the device offline.
		connLost(client, reason);
		db.setOnline(client.device, null, false);
	}
	
	protected abstract void connLost(CestosClient client, Throwable reason);
	
	protected abstract void processMessage(CestosClient client, int type, byte[] data) throws IOException;
	
	/**
	 * As a field initializer, it exists before the constructor schedules it. A TimerTask can be
	 * scheduled only once, so each handler needs its own.
	 */
	private TimerTask checkClientsAlive = new TimerTask() {
		@Override
		public void run() {
			// Once a GameInstance has no clients left,
			// stop its keep-alive task
			if (ServerThread.this instanceof GameInstance) {
				if (mPlayers.isEmpty()) {
					// cancel stops future runs, and purge drops cancelled tasks from the shared
					// timer's queue.
					this.cancel();
					keepAlive.purge();
					return;
				}
			}
			sendMessage(new Message(pingPayload));
		}
	};
}
