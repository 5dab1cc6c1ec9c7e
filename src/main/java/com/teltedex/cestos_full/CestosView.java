/*
 * Runs the Android client of the game server: onResume opens a ConnectionManager on the single
 * sender thread, the server's packets arrive through handleMessage and are posted to the UI
 * thread, where handlePacket answers them and redraws the lists, and every outgoing packet is
 * queued through send on that same sender thread. The view-setting methods must run, with prefs
 * already assigned, before packets arrive, because handlePacket and the click listeners use the
 * adapters and views they store. Each device list holds device ids in display order, and showList
 * turns them into rows through the shared names map. The background drawn by onDraw follows only
 * mode, which packets and connection events change.
 */
package com.teltedex.cestos_full;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltedex.cestosserver.CServer;
import com.teltedex.cestosserver.CestosClient;
import com.teltedex.cestosserver.PlayerData;
import com.teltedex.cestosserver.TextMessage;
import com.teltedex.connection.ConnectionHandler;
import com.teltedex.connection.ConnectionManager;
import com.teltedex.packets.*;
import com.teltedex.utils.WrapConfiguration;
import com.teltedex.utils.WrapInputMethodManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client: talks to the server through a ConnectionManager and keeps the lobby, friends,
 * online, ignore, map, invite and achievement lists. Packets arrive on the receive thread and are
 * handled on the UI thread through post; sends go through one background thread.
 */
public class CestosView extends View implements ConnectionHandler {
	/**
	 * Compared with the VERSION packet's value; any other value switches to INCORRECT_VERSION and
	 * closes the connection.
	 */
	private static final int VERSION = 3;

	/**
	 * Must be assigned before onResume or any view setter runs, since they read it without a null
	 * check; it holds device, username, host, port and the ignore set.
	 */
	public SharedPreferences prefs = null;

	/**
	 * Volatile because the sender thread, the receive thread and the UI thread all touch it:
	 * setMode on connect failure, connectionLost, and onDraw.
	 */
	private volatile int mode = Mode.INTRO;
	private Bitmap bitmap = null; // the placeholder image of the mode shown last
	/**
	 * Resource id of the decoded bitmap; it starts at 0 so the first onDraw always decodes one.
	 */
	private int shownImage = 0;
	/**
	 * Set only from a PLAYER_INFO whose device matches ours; until then every achievement row
	 * shows unchecked.
	 */
	private PlayerData player = null;
	/**
	 * Written only inside sender tasks, so reads in send's tasks see the connection that the queue
	 * order gives them.
	 */
	private ConnectionManager conn = null;
	private boolean joinedLobby = false; // GET_MESSAGES and JOIN_LOBBY go out once a connection
	/**
	 * A single thread keeps connect, close and sends in the order they were queued, so a send
	 * queued after onResume runs after the new connection is created.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	private ScrollView lobbyScrollView;
	private TextView lobbyTextView;
	private TextView achievementDesc;
	private TextView messageView;
	private WebView webView;

	// each list shows names and keeps the devices behind them at the same positions
	private final ArrayList<String> lobbyDevices = new ArrayList<String>();
	private final ArrayList<String> friendDevices = new ArrayList<String>();
	private final ArrayList<String> onlineDevices = new ArrayList<String>();
	private final ArrayList<String> ignoreDevices = new ArrayList<String>();
	/**
	 * Entries are never removed, so a device that leaves one list keeps its name for the others.
	 */
	private final HashMap<String, String> names = new HashMap<String, String>(); // device -> username
	private ArrayAdapter<String> lobbyAdapter, friendsAdapter, onlineAdapter, ignoreAdapter, inviteAdapter;
	private ArrayAdapter<Achievement> achievementAdapter;

	public CestosView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each list shows plain strings in the shared row layout's name field.
	 */
	private ArrayAdapter<String> rowAdapter(ListView list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.lobby_list_row, R.id.name);
		list.setAdapter(adapter);
		return adapter;
	}

	public void setLobbyViews(ScrollView scroll, TextView text, ListView lobbyList) {
		lobbyScrollView = scroll;
		lobbyTextView = text;
		lobbyAdapter = rowAdapter(lobbyList);
		lobbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The click position indexes lobbyDevices because showList adds exactly one row
				// per device in the same order.
				send(new PacketAddFriend(lobbyDevices.get(position)));
			}
		});
		lobbyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Returning true consumes the long click, so the short-click handler does not also
				// send an add-friend.
				setIgnored(lobbyDevices.get(position), true);
				return true;
			}
		});
	}

	public void setPlayViews(ListView friendsList, ListView ignoreList, ListView onlineList, ListView mapList, ListView inviteList) {
		friendsAdapter = rowAdapter(friendsList);
		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				send(new PacketDelFriend(friendDevices.get(position)));
			}
		});
		ignoreAdapter = rowAdapter(ignoreList);
		ignoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setIgnored(ignoreDevices.get(position), false);
			}
		});
		onlineAdapter = rowAdapter(onlineList);
		onlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				send(new PacketAddFriend(onlineDevices.get(position)));
			}
		});
		ArrayAdapter<String> maps = rowAdapter(mapList);
		// Six fixed rows, Level 0 to Level 5; no click listener is attached to them here.
		for (int level = 0; level < 6; level++)
			maps.add("Level " + level);
		inviteAdapter = rowAdapter(inviteList);
		// The stored ignore set has no order, so after a restart the rows may come back in a
		// different order than they were added.
		for (String device : prefs.getStringSet("ignore", new HashSet<String>()))
			ignoreDevices.add(device);
		// Names are usually not known yet here, so rows show raw device ids; this list is redrawn
		// only by setIgnored.
		showList(ignoreAdapter, ignoreDevices);
	}

	public void setUsernameView(final EditText edit) {
		edit.setText(prefs.getString("username", "Guest"));
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				String name = v.getText().toString().trim();
				// A blank name is ignored and the stored name stays.
				if (name.length() > 0) {
					prefs.edit().putString("username", name).commit();
					// the server renames the player on IDENTIFY, which only the main lobby takes
					onPause();
					// Queued after the close on the same sender thread, so the new connection
					// opens only once the old one is closed, and joinedLobby resets there so the
					// new session joins the lobby again.
					onResume();
				}
				return true;
			}
		});
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The soft keyboard is requested only when the device reports no physical
				// keyboard.
				if (hasFocus && !new WrapConfiguration(getContext()).hasPhysicalKeyboard())
					new WrapInputMethodManager(getContext()).showSoftInput(v);
			}
		});
	}

	public void setAchievementViews(ListView list, TextView desc) {
		achievementDesc = desc;
		achievementAdapter = new ArrayAdapter<Achievement>(getContext(), R.layout.achievement_row, R.id.ach_row_name, AchList.list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				Achievement a = getItem(position);
				row.setText(a.name);
				// A row is checked when bit a.bitmask of the achievement mask is set; for example
				// achievements 8 is 1L << 3, so only the achievement with bitmask 3 is checked.
				// The long shift lets bitmasks up to 63 work.
				row.setChecked(player != null && (player.achievements & (1L << a.bitmask)) != 0);
				return row;
			}
		};
		list.setAdapter(achievementAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes AchList.list directly, the same array the adapter shows.
				achievementDesc.setText(AchList.list[position].desc);
			}
		});
	}

	public void setMessageView(TextView text) {
		messageView = text;
	}

	public void setWebView(WebView view) {
		webView = view;
	}

	/**
	 * Creates a random UUID on first use and stores it, so later runs send the same id in IDENTIFY
	 * and can recognise their own PLAYER_INFO.
	 */
	private String device() {
		String device = prefs.getString("device", null);
		if (device == null) {
			device = UUID.randomUUID().toString();
			prefs.edit().putString("device", device).commit();
		}
		return device;
	}

	private void setIgnored(String device, boolean ignore) {
		// Removing first keeps a device from appearing twice when ignored again, and makes
		// un-ignoring a plain removal.
		ignoreDevices.remove(device);
		if (ignore)
			ignoreDevices.add(device);
		// The whole list is stored again as a new set on every change.
		prefs.edit().putStringSet("ignore", new HashSet<String>(ignoreDevices)).commit();
		showList(ignoreAdapter, ignoreDevices);
	}

	private void showList(ArrayAdapter<String> adapter, ArrayList<String> devices) {
		adapter.clear();
		for (String device : devices)
			adapter.add(names.containsKey(device) ? names.get(device) : device);
	}

	private void setMode(int m) {
		mode = m;
		// postInvalidate lets this be called from the sender or receive thread as well as the UI
		// thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int image;
		switch (mode) {
		case Mode.HOME_SCREEN: image = R.drawable.home_screen; break;
		case Mode.INCORRECT_VERSION: image = R.drawable.incorrect_version; break;
		case Mode.DISCONNECTED: image = R.drawable.disconnected; break;
		case Mode.CONNECTION_FAILED: image = R.drawable.connection_failed; break;
		default: image = R.drawable.intro;
		}
		// Decodes only when the mode's image differs from the cached one, so redraws in the same
		// mode reuse the bitmap.
		if (image != shownImage) {
			bitmap = BitmapFactory.decodeResource(getResources(), image);
			shownImage = image;
		}
		// The image is stretched to the view's full size without keeping its aspect ratio.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	private void send(final Payload p) {
		sender.execute(new Runnable() {
			public void run() {
				try {
					// With no connection the packet is dropped silently.
					if (conn != null)
						conn.sendPacket(p);
				} catch (IOException e) {
					// the connection is gone; connectionLost has the news
				}
			}
		});
	}

	public void onResume() {
		// Host and port default to the local machine and the server's default port.
		final String host = prefs.getString("host", "127.0.0.1");
		final int port = prefs.getInt("port", CServer.DEFAULT_PORT);
		sender.execute(new Runnable() {
			public void run() {
				try {
					joinedLobby = false;
					conn = new ConnectionManager(host, port);
					conn.handler = CestosView.this;
					conn.initialize(5000);
				} catch (IOException e) {
					// Clearing conn makes later sends drop their packets until the next onResume.
					conn = null;
					setMode(Mode.CONNECTION_FAILED);
				}
			}
		});
	}

	public void onPause() {
		sender.execute(new Runnable() {
			public void run() {
				if (conn != null) {
					conn.close(new Throwable("Closed"), true);
					conn.handler = null; // nothing more from this connection
				}
				conn = null;
			}
		});
	}

	@Override
	public void connectionLost(CestosClient clientConn, Throwable reason) {
		// A version mismatch keeps its own image instead of being replaced by the disconnected
		// one.
		if (mode != Mode.INCORRECT_VERSION)
			setMode(Mode.DISCONNECTED);
	}

	@Override
	public void handleMessage(CestosClient sentBy, final byte[] msg) {
		if (msg == null)
			return; // the connection has ended
		// Handling moves to the UI thread because it changes adapters and text views.
		post(new Runnable() {
			public void run() {
				try {
					handlePacket(msg);
				} catch (IOException e) {
					onPause(); // a packet that can't be read ends the connection
				}
			}
		});
	}

	/** runs on the UI thread; answers go out through the sender thread */
	private void handlePacket(byte[] msg) throws IOException {
		// The first byte picks the packet type; types without a case are ignored.
		switch (msg[0]) {
		case Packets.VERSION:
			if (new PacketVersion(msg, msg.length).version != VERSION) {
				setMode(Mode.INCORRECT_VERSION);
				onPause();
			}
			break;
		case Packets.IDENTIFY:
			send(new PacketIdentify(device(), prefs.getString("username", "Guest")));
			break;
		case Packets.PLAYER_INFO:
			PlayerData pData = new PlayerData();
			pData.fromBytes(new PacketPlayerInfo(msg, msg.length).playerData);
			// Our own info updates the achievements and home screen; anyone else's only supplies a
			// name, which is how friends' rows turn from device ids into usernames.
			if (pData.device.equals(device())) {
				player = pData;
				achievementAdapter.notifyDataSetChanged();
				setMode(Mode.HOME_SCREEN);
				// Asks for the online list; its answer triggers the one-time lobby join below.
				send(new PacketOnlineList("", null, null));
			} else {
				names.put(pData.device, pData.username);
				showList(friendsAdapter, friendDevices);
			}
			break;
		case Packets.ONLINE_LIST:
			PacketOnlineList online = new PacketOnlineList(msg, msg.length);
			fill(onlineDevices, online.devices, online.usernames);
			showList(onlineAdapter, onlineDevices);
			// Only the first ONLINE_LIST of a connection fetches messages and joins the lobby;
			// later lists only refresh the rows.
			if (!joinedLobby) {
				joinedLobby = true;
				send(new PacketGetMessages());
				send(new PacketJoinLobby());
			}
			break;
		case Packets.FRIEND_LIST:
			PacketFriendList friends = new PacketFriendList(msg, msg.length);
			fill(friendDevices, friends.friends, null);
			showList(friendsAdapter, friendDevices);
			// One info request per friend, so each PLAYER_INFO answer can put a name on that
			// friend's row.
			for (String friend : friendDevices)
				send(new PacketPlayerInfoRequest(friend));
			break;
		case Packets.LOBBY_LIST:
			PacketLobbyList lobby = new PacketLobbyList(msg, msg.length);
			fill(lobbyDevices, lobby.devices, lobby.usernames);
			showList(lobbyAdapter, lobbyDevices);
			break;
		case Packets.JOINED_LOBBY:
			PacketJoinedLobby joined = new PacketJoinedLobby(msg, msg.length);
			names.put(joined.device, joined.username);
			// A repeated join announcement updates the name but adds no second row.
			if (!lobbyDevices.contains(joined.device))
				lobbyDevices.add(joined.device);
			showList(lobbyAdapter, lobbyDevices);
			break;
		case Packets.LEFT_LOBBY:
			lobbyDevices.remove(new PacketLeftLobby(msg, msg.length).device);
			showList(lobbyAdapter, lobbyDevices);
			break;
		case Packets.LOBBY_TEXT:
			PacketLobbyText text = new PacketLobbyText(msg, msg.length);
			// Lines from ignored devices are dropped here, on the client, so the server still
			// sends them.
			if (!ignoreDevices.contains(text.sender)) {
				lobbyTextView.append(text.username + ": " + text.message + "\n");
				lobbyScrollView.fullScroll(View.FOCUS_DOWN);
			}
			break;
		case Packets.GAME_INVITE:
			PacketGameInvite invite = new PacketGameInvite(msg, msg.length);
			// Only a text row is added; the invite's game id is not kept.
			inviteAdapter.add(invite.username + ": level " + invite.level);
			break;
		case Packets.PRIVATE_MESSAGES:
			TextMessage[] messages = new PacketPrivateMessages(msg, msg.length).messages;
			// A null array means no messages; each one shown is reported back as viewed.
			if (messages != null)
				for (TextMessage m : messages) {
					messageView.append(m.message + "\n");
					send(new PacketPrivateMessageViewed(m.id));
				}
			break;
		case Packets.MOTD:
			messageView.append(new PacketMOTD(msg, msg.length).motd + "\n");
			break;
		}
	}

	/** fills devices, and names from usernames where they are given */
	private void fill(ArrayList<String> devices, String[] from, String[] usernames) {
		// Cleared first, so a null array from the packet leaves the list empty.
		devices.clear();
		if (from == null)
			return;
		for (int i = 0; i < from.length; i++) {
			devices.add(from[i]);
			// When usernames is given it must be at least as long as from, since index i pairs the
			// two arrays.
			if (usernames != null)
				names.put(from[i], usernames[i]);
		}
	}
}
