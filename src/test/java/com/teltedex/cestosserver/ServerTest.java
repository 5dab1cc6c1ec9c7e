/*
 * Drives the running test server through real TestClient connections and checks each exchange
 * against the packets that come back and the database rows left behind. Each test makes its own
 * players under fresh random devices, so all tests share one server and database without clashing.
 * Replies and database writes happen on other threads, so tests wait with next, gets or await
 * rather than reading at once. Rows are read with TestClient.sql, which gives the first column of
 * the first row or null.
 */
package com.teltedex.cestosserver;

import static com.teltedex.cestosserver.TestClient.await;
import static com.teltedex.cestosserver.TestClient.player;
import static com.teltedex.cestosserver.TestClient.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltedex.packets.*;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

/** The server's player, friend, message, chat and online packets through real clients. */
public class ServerTest {
	private static String unique(String prefix) {
		// Eight characters of a random UUID make the name unlikely to match another player's,
		// which the prefix searches in the online-list test depend on.
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/** joins the chat lobby and waits for its list */
	private static void joinLobby(TestClient c) throws Exception {
		c.send(new PacketJoinLobby());
		// Consuming the lobby list here leaves later next calls to see only what follows the join.
		c.next(PacketLobbyList.class);
	}

	@Test
	public void identifyCreatesRenamesAndRestoresPlayers() throws Exception {
		TestClient a = player("Alice");
		assertEquals("Alice", a.player.username);
		assertEquals(1500, a.player.rating);
		assertEquals("Alice", sql("SELECT username FROM cestos_online WHERE device=?", a.device));
		TestClient f = player("Friend");
		// The friend added before closing must come back in the restored player's first
		// FRIEND_LIST below, so friends stay with the player across a reconnect.
		a.send(new PacketAddFriend(f.device));
		a.next(PacketFriendList.class);
		a.close();

		// The same device under a new name keeps the player's id and takes the new username.
		TestClient again = player(a.device, "Alicia");
		assertEquals("Alicia", again.player.username);
		assertEquals(a.player.id, again.player.id);
		assertArrayEquals(new String[] { f.device }, again.next(PacketFriendList.class).friends);

		String archived = UUID.randomUUID().toString();
		// A random id from 1000000 to 1999999 makes a clash with rows left by earlier runs
		// unlikely.
		int id = 1000000 + (int) (Math.random() * 1000000);
		// A device found only in the archive is restored on identify with its old id and wins
		// under the new name, and its archive row is removed.
		sql("INSERT INTO cestos_archive (id, device, name, wins) VALUES (?, ?, 'Old', 7)", id, archived);
		TestClient back = player(archived, "Back");
		assertEquals(id, back.player.id);
		assertEquals(7, back.player.wins);
		assertEquals("Back", back.player.username);
		assertNull(sql("SELECT id FROM cestos_archive WHERE device=?", archived));
	}

	@Test
	public void bannedDeviceIsSuspendedUntilTheBanExpires() throws Exception {
		String banned = UUID.randomUUID().toString(), expired = UUID.randomUUID().toString();
		// One ban ends a day from now and one ended a day ago, so both sides of the expiry are
		// covered.
		sql("INSERT INTO cestos_ban VALUES (?, NOW() + INTERVAL 1 DAY), (?, NOW() - INTERVAL 1 DAY)", banned, expired);
		TestClient c = TestClient.greeted();
		c.send(new PacketIdentify(banned, "Bad"));
		String motd;
		// The greeting's MOTD may still be queued, so MOTD packets are read until one differs from
		// the motd file's line.
		while ((motd = c.next(PacketMOTD.class).motd).equals(TestClient.MOTD))
			; // the greeting's
		assertEquals("You've been temporarily suspended", motd);
		assertFalse(c.gets(PacketPlayerInfo.class, 300));
		assertEquals("Ok", player(expired, "Ok").player.username);
	}

	@Test
	public void playerInfoRequestAnswersForAnyDevice() throws Exception {
		TestClient a = player("Ann"), b = player("Ben");
		a.send(new PacketPlayerInfoRequest(b.device));
		// The player's own PLAYER_INFO was consumed inside player, so this is the answer about
		// Ben.
		PlayerData info = a.playerInfo();
		assertEquals(b.device, info.device);
		assertEquals("Ben", info.username);
	}

	@Test
	public void addAndDeleteFriendAnswerTheNewList() throws Exception {
		TestClient a = player("Al"), b = player("Bo"), c = player("Cy");
		a.send(new PacketAddFriend(b.device));
		assertArrayEquals(new String[] { b.device }, a.next(PacketFriendList.class).friends);
		a.send(new PacketAddFriend(c.device));
		// Each add or delete is answered with the whole list in the order friends were added.
		assertArrayEquals(new String[] { b.device, c.device }, a.next(PacketFriendList.class).friends);
		a.send(new PacketDelFriend(b.device));
		assertArrayEquals(new String[] { c.device }, a.next(PacketFriendList.class).friends);
	}

	@Test
	public void privateMessagesAreStoredListedAndDeleted() throws Exception {
		TestClient a = player("Mia"), b = player("Max");
		// Twelve messages is more than the ten the listing returns, so the reply is seen to be
		// capped.
		for (int i = 0; i < 12; i++)
			a.send(new PacketPrivateMessage(b.device, "hi " + i));
		String count = "SELECT COUNT(*) FROM cestos_messages WHERE recip_id=?";
		// Sends get no acknowledgement, so the stored count is polled until all twelve are in.
		await(() -> "12".equals(sql(count, b.player.id)));
		b.send(new PacketGetMessages());
		TextMessage[] messages = b.next(PacketPrivateMessages.class).messages;
		assertEquals(10, messages.length);
		assertEquals(a.device, messages[0].from);
		assertTrue(messages[0].message.startsWith("hi "));
		a.send(new PacketPrivateMessageViewed(messages[0].id)); // b's message, not a's to delete
		// A refused delete sends no reply, so a fixed pause comes before checking that the count
		// is unchanged.
		Thread.sleep(300);
		assertEquals("12", sql(count, b.player.id));
		b.send(new PacketPrivateMessageViewed(messages[0].id));
		await(() -> "11".equals(sql(count, b.player.id)));
		assertNull(sql("SELECT id FROM cestos_messages WHERE id=?", messages[0].id));
	}

	@Test
	public void setDataStoresCustomizationAchievementsAndUnlocked() throws Exception {
		TestClient a = player("Sam");
		a.send(new PacketSetData(PacketSetData.CUSTOMIZATION, new int[] { 1, 2, 3, 4, 5, 6, 7 }));
		a.send(new PacketSetData(PacketSetData.ACHIEVEMENTS, 1L << 40));
		a.send(new PacketSetData(PacketSetData.UNLOCKED, new int[] { 7, 0, 0, 0, 0, 0, 1 }));
		String row = "SELECT CONCAT(customization, ' ', achievements, ' ', unlocked) FROM cestos WHERE device=?";
		// Arrays are stored joined with '#', and achievements as a number: 1L << 40 is
		// 1099511627776, too large for an int.
		await(() -> "1#2#3#4#5#6#7 1099511627776 7#0#0#0#0#0#1".equals(sql(row, a.device)));
	}

	@Test
	public void chatLobbyJoinTalkAndLeave() throws Exception {
		TestClient a = player("Chat A"), b = player("Chat B");
		a.send(new PacketJoinLobby());
		assertTrue(Arrays.asList(a.next(PacketLobbyList.class).devices).contains(a.device));
		b.send(new PacketJoinLobby());
		assertTrue(Arrays.asList(b.next(PacketLobbyList.class).devices).containsAll(Arrays.asList(a.device, b.device)));
		// a's first JOINED_LOBBY announces its own join, so the second one is b's.
		assertEquals(a.device, a.next(PacketJoinedLobby.class).device);
		PacketJoinedLobby joined = a.next(PacketJoinedLobby.class);
		assertEquals(b.device, joined.device);
		assertEquals("Chat B", joined.username);

		a.send(new PacketLobbyText("hello"));
		PacketLobbyText text = b.next(PacketLobbyText.class);
		assertEquals(a.device, text.sender);
		assertEquals("Chat A: hello", text.username + ": " + text.message);
		// The sender also gets its own line back.
		assertEquals("hello", a.next(PacketLobbyText.class).message);
		// One line sent makes the lobby_messages count 1; it is polled because the write is not
		// acknowledged.
		await(() -> "1".equals(sql("SELECT lobby_messages FROM cestos WHERE device=?", a.device)));

		a.send(new PacketLeaveLobby());
		assertEquals(a.device, b.next(PacketLeftLobby.class).device);
	}

	@Test
	public void sixLinesWithinFiveSecondsMarkASpammer() throws Exception {
		TestClient a = player("Spammer"), b = player("Reader");
		joinLobby(a);
		joinLobby(b);
		// Five lines inside the window are still passed on and leave no cestos_spammers row; the
		// sixth is what marks the sender.
		for (int i = 1; i <= 5; i++) {
			a.send(new PacketLobbyText("line " + i));
			assertEquals("line " + i, b.next(PacketLobbyText.class).message);
		}
		assertNull(sql("SELECT cid FROM cestos_spammers WHERE cid=?", a.player.id));
		a.send(new PacketLobbyText("line 6"));
		PacketLobbyText warning;
		// Skips the echoes of earlier lines until the warning whose sender is "server".
		do {
			warning = a.next(PacketLobbyText.class);
		} while (!warning.sender.equals("server"));
		assertTrue(warning.message.startsWith("Whoa there"));
		// The sixth line is not passed on to the reader.
		assertFalse(b.gets(PacketLobbyText.class, 300));
		assertEquals("" + a.player.id, sql("SELECT cid FROM cestos_spammers WHERE cid=?", a.player.id));
	}

	@Test
	public void onlineListIsCachedForEmptySearchAndSearchesAPrefix() throws Exception {
		String name = unique("Zq");
		TestClient a = player(name);
		long deadline = System.currentTimeMillis() + 15000;
		boolean listed = false;
		while (!listed && System.currentTimeMillis() < deadline) {
			// Clearing drops older ONLINE_LIST replies so the one checked answers this request.
			a.clear();
			a.send(new PacketOnlineList("", null, null));
			listed = a.gets(PacketOnlineList.class, 1000) && Arrays.asList(a.next(PacketOnlineList.class).devices).contains(a.device);
			if (!listed)
				a.send(new PacketIdentify(a.device, name)); // an IDENTIFY refreshes the list, at most every 10 s
		}
		assertTrue("the cached list took in the player", listed);

		// The name is "Zq" plus eight hex characters; other shares the first five and then has
		// 'x', which no hex character equals, so a six-character prefix finds only a and a
		// five-character prefix finds both.
		TestClient other = player(name.substring(0, 5) + "x");
		a.send(new PacketOnlineList(name.substring(0, 6), null, null));
		PacketOnlineList found = a.next(PacketOnlineList.class);
		assertArrayEquals(new String[] { a.device }, found.devices);
		assertArrayEquals(new String[] { name }, found.usernames);
		a.send(new PacketOnlineList(name.substring(0, 5), null, null));
		assertEquals(2, a.next(PacketOnlineList.class).devices.length);
		other.close();
	}

	@Test
	public void checkOnlineTellsWhereAPlayerIs() throws Exception {
		TestClient a = player("Asker"), b = player("Checked");
		a.send(new PacketCheckOnline(b.device));
		assertEquals(1, a.next(PacketCheckOnline.class).online);
		joinLobby(b);
		a.send(new PacketCheckOnline(b.device));
		assertEquals(1, a.next(PacketCheckOnline.class).online);
		b.send(new PacketLeaveLobby());
		// After leaving the lobby, the status is polled until it reads 1 again.
		await(() -> {
			a.send(new PacketCheckOnline(b.device));
			return a.next(PacketCheckOnline.class).online == 1;
		});
		// Joining the game queue with an invite list moves b to -1, and an unknown device reads 0.
		b.send(new PacketJoinGameQueue(2, new String[] { "nobody" }));
		b.next(PacketPrivateGameId.class);
		a.send(new PacketCheckOnline(b.device));
		assertEquals(-1, a.next(PacketCheckOnline.class).online);
		a.send(new PacketCheckOnline("nobody"));
		assertEquals(0, a.next(PacketCheckOnline.class).online);
	}

	@Test
	public void pingIsAnsweredWithStatusInTheLobbyAndPingElsewhere() throws Exception {
		TestClient a = player("Pinger");
		// Clearing first makes the STATUS checked the answer to this ping, not the greeting's.
		a.clear();
		a.send(new PacketPing());
		assertEquals(6, a.next(PacketStatus.class).gameCounts.length);
		joinLobby(a);
		a.clear();
		a.send(new PacketPing());
		a.next(PacketPing.class);
		// Inside the lobby the ping is echoed and no STATUS follows.
		assertFalse(a.gets(PacketStatus.class, 300));
	}

	@Test
	public void systemSettingIsTakenOnlyFromAnAdminDevice() throws Exception {
		TestClient admin = player("Admin"), other = player("Other");
		// Only the admin's device is listed, behind a first entry that matches no client.
		System.setProperty("cestos.admins", "x," + admin.device);
		other.send(new PacketSystemSetting(PacketSystemSetting.CHATLOG, true));
		// The non-admin's CHATLOG request gets no reply; the pause lets it be handled so the
		// logChat check below shows it was ignored.
		Thread.sleep(300);
		admin.send(new PacketSystemSetting(PacketSystemSetting.DEBUG, true));
		await(() -> ServerThread.debug);
		assertFalse(ServerThread.logChat);
	}

	@Test
	public void idleLobbyClientsAreDroppedAndChatClientsPinged() throws Exception {
		TestClient idle = player("Idle"), chatter = player("Chatter");
		joinLobby(chatter);
		chatter.clear();
		long start = System.currentTimeMillis();
		assertTrue("a ping every 30 s", chatter.gets(PacketPing.class, 31000));
		// Sleeping out the rest of 31 s from start makes the next IDENTIFY come more than 30 s
		// after the lobby's last idle check.
		Thread.sleep(Math.max(0, start + 31000 - System.currentTimeMillis()));
		player("Later"); // an IDENTIFY 30 s after the last check has the lobby drop its idle clients
		// Idle never joined the lobby and is dropped, while the pinged chatter keeps its
		// connection.
		await(() -> idle.lost != null);
		assertTrue(System.currentTimeMillis() - start > 29000);
		assertNull(chatter.cm.getCloseReason());
	}

	@Test
	public void disconnectTakesThePlayerOfflineOutOfItsRoomAndDeclinesInvites() throws Exception {
		TestClient a = player("Leaver"), b = player("Stayer");
		joinLobby(a);
		joinLobby(b);
		a.close();
		assertEquals(a.device, b.next(PacketLeftLobby.class).device);
		// Closing takes the player out of the lobby, with LEFT_LOBBY sent to the others, and
		// removes its cestos_online row.
		await(() -> sql("SELECT device FROM cestos_online WHERE device=?", a.device) == null);

		TestClient host = player("Host"), invited = player("Invited");
		host.send(new PacketJoinGameQueue(3, new String[] { invited.device }));
		host.next(PacketPrivateGameId.class);
		invited.next(PacketGameInvite.class);
		// Closing without a disconnect packet stands for a lost socket; the host is still told
		// that the invite was declined.
		invited.cm.close(new Throwable("socket lost"), false);
		assertEquals(invited.device, host.next(PacketDeclinedInvite.class).device);
	}
}
