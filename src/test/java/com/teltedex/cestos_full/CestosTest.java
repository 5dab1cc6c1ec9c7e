/*
 * Runs the app under Robolectric against a live game server and database reached through
 * TestClient, and also checks the analytics log and the crash-report upload. Work the app does on
 * its UI thread happens only when a test idles the main looper, so waitFor idles the looper and
 * checks a condition in turns, while the server side is driven and observed through TestClient
 * packets and sql queries. Shared preferences under the CestosView name are set before the
 * activity starts, so the app connects with a known device id, username and port.
 */
package com.teltedex.cestos_full;

import static com.teltedex.cestosserver.TestClient.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltedex.cestosserver.PlayerData;
import com.teltedex.cestosserver.TestClient;
import com.teltedex.packets.PacketJoinLobby;
import com.teltedex.packets.PacketLobbyList;
import com.teltedex.packets.PacketLobbyText;
import com.teltedex.packets.PacketPlayerInfoRequest;
import com.teltedex.utils.EggineExceptionHandler;
import com.teltedex.utils.ErrorLogger;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The app launched as Android starts it, against a CServer on the test MariaDB. */
@RunWith(RobolectricTestRunner.class)
public class CestosTest {

	/** runs the main looper until the condition holds, up to 10 s */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle; the 10 ms sleep gives network threads time to
		// deliver packets between passes.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("condition not met in 10 s");
			Thread.sleep(10);
		}
	}

	/**
	 * Returns -1 when no row equals the text; rows are compared with equals, so only string rows
	 * can match.
	 */
	private static int position(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (text.equals(adapter.getItem(i)))
				return i;
		return -1;
	}

	/** what CestosView draws */
	private static String drawn(Cestos activity) {
		// Robolectric's shadow canvas records draw calls as a text description, so the test can
		// look for the drawable's name in it instead of reading pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.marble).draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CestosView", Context.MODE_PRIVATE);
	}

	@Test
	public void appJoinsTheLobbyChatsMakesFriendsAndRenames() throws Exception {
		String device = UUID.randomUUID().toString();
		// Achievements 8 has only bit 3 set, which is why achievement row 3 is checked and row 2
		// is not further down.
		sql("INSERT INTO cestos (device, name, achievements) VALUES (?, 'Droid', 8)", device);
		prefs().edit().putString("device", device).putString("username", "Droid").putInt("port", TestClient.port()).commit();

		// the first client of its server: its own IDENTIFY fills the online list that lets it into the chat lobby
		ActivityController<Cestos> controller = Robolectric.buildActivity(Cestos.class).setup();
		Cestos activity = controller.get();
		ListView lobby = activity.findViewById(R.id.lobbyList);
		// Our own name shows in the lobby only after the whole IDENTIFY, online list and join
		// sequence has run.
		waitFor(() -> position(lobby, "Droid") >= 0);
		assertTrue(drawn(activity).contains("drawable/home_screen"));

		TestClient other = TestClient.player("Other " + UUID.randomUUID().toString().substring(0, 4));
		other.send(new PacketJoinLobby());
		// Waiting for the other client's own lobby list makes sure its join is done before the app
		// is watched for it.
		other.next(PacketLobbyList.class);
		waitFor(() -> position(lobby, other.player.username) >= 0);
		other.send(new PacketLobbyText("hello droid"));
		TextView text = activity.findViewById(R.id.lobbyTextView);
		waitFor(() -> text.getText().toString().contains(other.player.username + ": hello droid\n"));

		// The listener is called directly; the ignored player becomes the ignore list's only row,
		// at position 0.
		lobby.getOnItemLongClickListener().onItemLongClick(lobby, null, position(lobby, other.player.username), 0);
		ListView ignore = activity.findViewById(R.id.ignoreList);
		assertEquals(0, position(ignore, other.player.username));
		// The preferences hold the ignored device id, not the name.
		assertTrue(prefs().getStringSet("ignore", null).contains(other.device));
		other.send(new PacketLobbyText("ignored line"));
		while (!other.next(PacketLobbyText.class).message.equals("ignored line"))
			; // the app got it at the same time
		// The pause and idle let the app receive and handle its copy of the ignored line before
		// the player is un-ignored, so the check below proves it was dropped.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		ignore.performItemClick(null, 0, 0);
		assertEquals(-1, position(ignore, other.player.username));
		other.send(new PacketLobbyText("heard again"));
		waitFor(() -> text.getText().toString().contains("heard again"));
		assertFalse(text.getText().toString().contains("ignored line"));

		// A short click on a lobby row adds a friend; the friend list shows the name once the
		// friend's PLAYER_INFO has come back.
		lobby.performItemClick(null, position(lobby, other.player.username), 0);
		ListView friends = activity.findViewById(R.id.friendsList);
		waitFor(() -> position(friends, other.player.username) == 0);

		ListView achievements = activity.findViewById(R.id.achievement_list);
		// One row per entry of AchList.list.
		assertEquals(48, achievements.getAdapter().getCount());
		assertTrue(((CheckedTextView) achievements.getAdapter().getView(3, null, achievements)).isChecked());
		assertFalse(((CheckedTextView) achievements.getAdapter().getView(2, null, achievements)).isChecked());
		achievements.performItemClick(null, 5, 0);
		assertEquals(AchList.list[5].desc, ((TextView) activity.findViewById(R.id.achievement_desc)).getText().toString());

		EditText username = activity.findViewById(R.id.edit_username);
		username.setText("Robo");
		// A new name makes the app reconnect, and the server takes the name from the next
		// IDENTIFY.
		username.onEditorAction(EditorInfo.IME_ACTION_DONE);
		long deadline = System.currentTimeMillis() + 10000;
		PlayerData info;
		// Repeats until the server reports the new name or the deadline passes; the assert after
		// the loop reports a timeout.
		do {
			shadowOf(Looper.getMainLooper()).idle(); // the app answers IDENTIFY on its UI thread
			other.send(new PacketPlayerInfoRequest(device));
			info = other.playerInfo();
		} while (!info.username.equals("Robo") && System.currentTimeMillis() < deadline);
		assertEquals("Robo", info.username);
		// An empty name must leave the stored name unchanged.
		username.setText("");
		username.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Robo", prefs().getString("username", null));
		// After reconnecting, the lobby row shows the new name.
		waitFor(() -> position(lobby, "Robo") >= 0);

		WebView web = activity.findViewById(R.id.webview);
		// The web client takes the link and loads it in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/help"));
		assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());

		// Pausing closes the connection, so the server drops the device from cestos_online and the
		// view draws its disconnected image.
		controller.pause();
		waitFor(() -> sql("SELECT device FROM cestos_online WHERE device=?", device) == null);
		assertTrue(drawn(activity).contains("drawable/disconnected"));
		controller.stop().destroy();
	}

	@Test
	public void analyticsTrackerStartsTracksDispatchesAndStops() throws Exception {
		// Port 1 keeps the app off the test server; this test reads only the tracker's log.
		prefs().edit().putInt("port", 1).commit();
		ActivityController<Cestos> controller = Robolectric.buildActivity(Cestos.class).setup();
		StringBuilder calls = new StringBuilder();
		// Collects the first word of each tracker log line to check the order of calls.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			calls.append(item.msg.split(" ")[0]).append(' ');
		assertEquals("start trackPageView dispatch ", calls.toString());
		assertEquals("trackPageView /", ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(1).msg);
		controller.pause();
		// The fourth log line, after the three calls made at start-up.
		assertEquals("stop", ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(3).msg);
		controller.stop().destroy();
	}

	@Test
	public void crashReportsAreSentDeletedAndWritten() throws Exception {
		LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<String>();
		// A local HTTP receiver on a free port records each decoded request body.
		HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		receiver.createContext("/trace", exchange -> {
			posts.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		receiver.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			// The part of the file name before the dash comes back as package_version in the post.
			File trace = new File(context.getFilesDir(), "0.9-42.stacktrace");
			// Lines are the Android version, the phone model and then the trace, matching the
			// posted fields.
			Files.write(trace.toPath(), "14\nPhone X\nat Somewhere\n".getBytes());
			java.lang.reflect.Field cached = ErrorLogger.class.getDeclaredField("stackTraceFileList");
			cached.setAccessible(true);
			cached.set(null, null); // as in a new app process
			ErrorLogger.URL = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/trace";
			assertTrue(ErrorLogger.register(context));
			String post = posts.poll(10, TimeUnit.SECONDS);
			assertEquals("package_name=com.teltedex.cestos_full&package_version=0.9&phone_model=Phone X&android_version=14&stacktrace=at Somewhere\n", post);
			// A report is deleted once it has been sent.
			waitFor(() -> !trace.exists());

			Throwable[] passedOn = new Throwable[1];
			// The handler writes a new trace file and then passes the exception on to the handler
			// it wraps.
			new EggineExceptionHandler((t, e) -> passedOn[0] = e).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			File[] written = context.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
			assertEquals(1, written.length);
			String content = new String(Files.readAllBytes(written[0].toPath()));
			// The written file starts with the current Android version and phone model, then the
			// exception's text.
			assertTrue(content, content.startsWith(ErrorLogger.ANDROID_VERSION + "\n" + ErrorLogger.PHONE_MODEL + "\njava.lang.IllegalStateException: boom"));
			assertEquals("boom", passedOn[0].getMessage());
		} finally {
			receiver.stop(0);
		}
	}
}
