/*
 * Plays games end to end against the server with TestClient players and checks both the packets
 * each player receives and the rows the server writes to cestos and cestos_log. The helpers start
 * a random or private game and return the clients in the order the server gave the players, so
 * indexes 0 and 1 match the player ids used in later packets such as PLAYER_LEFT, WINNER and
 * REMATCH_REQUEST. Stats are read as one space-joined string through STATS and polled with await
 * until they match.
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

import org.junit.Test;

/** Random and private games, turns, winners and rematches, and the rules they rest on. */
public class GameTest {
	/**
	 * Column order is wins, ties, losses, rating, streak, level, xp; for example 1 0 0 1503 1 2 0
	 * is one win, rating 1503, streak 1, level 2, 0 xp.
	 */
	private static final String STATS = "SELECT CONCAT_WS(' ', wins, ties, losses, rating, streak, level, xp) FROM cestos WHERE id=?";

	/** both players' GAME packets; the clients come back in the game's player order */
	private static TestClient[] started(TestClient a, TestClient b) throws Exception {
		// Both players must get a GAME packet with two players and the same first player.
		PacketGame game = a.next(PacketGame.class);
		assertEquals(2, game.players.length);
		assertArrayEquals(game.players[0], b.next(PacketGame.class).players[0]);
		PlayerData first = new PlayerData();
		first.fromBytes(game.players[0]);
		// The returned order follows the device of the game's first player.
		return first.device.equals(a.device) ? new TestClient[] { a, b } : new TestClient[] { b, a };
	}

	private static TestClient[] randomGame(int level, TestClient a, TestClient b) throws Exception {
		a.send(new PacketJoinGameQueue(level));
		b.send(new PacketJoinGameQueue(level));
		return started(a, b);
	}

	private static TestClient[] privateGame(int level, TestClient host, TestClient friend) throws Exception {
		// Joining with a device list opens a private game whose id comes back to the host, while
		// the friend gets an invite.
		host.send(new PacketJoinGameQueue(level, new String[] { friend.device }));
		int id = host.next(PacketPrivateGameId.class).gameId;
		friend.next(PacketGameInvite.class);
		friend.send(new PacketAcceptInvite(id, level));
		return started(host, friend);
	}

	/**
	 * Each player sends one move for the turn, and only then does every player receive that turn's
	 * MOVES.
	 */
	private static void turn(int turn, TestClient... players) throws Exception {
		for (TestClient p : players)
			p.send(new PacketMove(turn, new Move[] { new Move(turn, 0, 1, 1) }));
		for (TestClient p : players)
			assertEquals(turn, p.next(PacketMoves.class).turn);
	}

	@Test
	public void randomGamePairsTwoPlayersAndTheQueueCanBeLeft() throws Exception {
		TestClient a = player("Rand A"), b = player("Rand B");
		TestClient[] p = randomGame(0, a, b);
		p[1].send(new PacketText("hi"));
		p[0].next(PacketText.class);

		TestClient c = player("Quitter"), watcher = player("Watcher");
		c.send(new PacketJoinGameQueue(1));
		// While queued, CHECK_ONLINE reports -1 for the player; await repeats the query until the
		// join has registered, and after leaving it reports 1.
		await(() -> {
			watcher.send(new PacketCheckOnline(c.device));
			return watcher.next(PacketCheckOnline.class).online == -1;
		});
		c.send(new PacketLeaveGameQueue(1));
		c.next(PacketLeftGameQueue.class);
		watcher.send(new PacketCheckOnline(c.device));
		assertEquals(1, watcher.next(PacketCheckOnline.class).online);
	}

	@Test
	public void privateGameInvitesFriendsAndStartsOnAccept() throws Exception {
		TestClient host = player("Host"), friend = player("Friend");
		// An invite to a device that is not online comes straight back to the host as declined.
		host.send(new PacketJoinGameQueue(4, new String[] { friend.device, "offline-device" }));
		int id = host.next(PacketPrivateGameId.class).gameId;
		PacketGameInvite invite = friend.next(PacketGameInvite.class);
		assertEquals(id, invite.gameId);
		assertEquals(4, invite.level);
		assertEquals("Host", invite.username);
		assertEquals("offline-device", host.next(PacketDeclinedInvite.class).device);

		// The host gets back the status array it sent.
		host.send(new PacketInviteStatus(id, 4, new String[] { friend.device }, new int[] { 1 }));
		assertArrayEquals(new int[] { 1 }, host.next(PacketInviteStatus.class).status);
		// Private game text goes back to the host tagged with the sender's device.
		host.send(new PacketPrivateGameText(id, 4, "waiting"));
		PacketPrivateGameText text = host.next(PacketPrivateGameText.class);
		assertEquals(host.device, text.device);
		assertEquals("waiting", text.message);

		friend.send(new PacketAcceptInvite(id, 4));
		assertEquals(friend.device, host.next(PacketAcceptedInvite.class).device);
		started(host, friend);
	}

	@Test
	public void privateGameDeclineLeaveFillAndClosed() throws Exception {
		TestClient host = player("Host2"), friend = player("Friend2"), random = player("Random");
		host.send(new PacketJoinGameQueue(5, new String[] { friend.device }));
		int id = host.next(PacketPrivateGameId.class).gameId;
		friend.next(PacketGameInvite.class);
		friend.send(new PacketDeclineInvite(id, 5));
		assertEquals(friend.device, host.next(PacketDeclinedInvite.class).device);
		host.send(new PacketLeavePrivateQueue(5, 0));
		host.next(PacketLeftGameQueue.class);
		// Accepting after the host has left gets GAME_CLOSED with the old game id.
		friend.send(new PacketAcceptInvite(id, 5));
		assertEquals(id, friend.next(PacketGameClosed.class).gameId);

		host.send(new PacketJoinGameQueue(5, new String[] { "offline-device" }));
		id = host.next(PacketPrivateGameId.class).gameId;
		// Filling with randoms lets a player from the random queue at the same level join the
		// private game.
		host.send(new PacketFillWithRandoms(id, 5));
		random.send(new PacketJoinGameQueue(5));
		started(host, random);
	}

	@Test
	public void invalidLevelsAreIgnoredOrClosed() throws Exception {
		TestClient a = player("Levels");
		// Levels 6 and -1 lie outside what the server takes: accepting at 6 closes the game and
		// leaves the queue, while the text and status packets get no answer.
		a.send(new PacketAcceptInvite(1, 6));
		a.next(PacketGameClosed.class);
		a.next(PacketLeftGameQueue.class);
		a.send(new PacketJoinGameQueue(5, new String[] { "offline-device" }));
		int id = a.next(PacketPrivateGameId.class).gameId;
		a.send(new PacketPrivateGameText(id, 6, "lost"));
		a.send(new PacketInviteStatus(id, -1, null, null));
		// The first check waits 300 ms; the second needs no wait because that time has already
		// passed.
		assertFalse(a.gets(PacketPrivateGameText.class, 300));
		assertFalse(a.gets(PacketInviteStatus.class, 0));
		// Leaving the queue at level 9 still gets LEFT_GAME_QUEUE.
		a.send(new PacketLeaveGameQueue(9));
		a.next(PacketLeftGameQueue.class);
	}

	@Test
	public void turnsSendMovesWhenEveryLivingPlayerHasMoved() throws Exception {
		TestClient[] p = randomGame(0, player("Mover A"), player("Mover B"));
		p[0].send(new PacketMove(1, new Move[] { new Move(1, 2, 3, 4) }));
		// With one of two players moved, no MOVES packet may arrive.
		assertFalse(p[0].gets(PacketMoves.class, 300));
		// A null move list is accepted; MOVES is indexed by player, and this player's slot comes
		// back null.
		p[1].send(new PacketMove(1, null));
		PacketMoves moves = p[1].next(PacketMoves.class);
		assertEquals(1, moves.turn);
		assertEquals(4f, moves.moves[0][0].vy, 0f);
		assertNull(moves.moves[1]);
		p[0].next(PacketMoves.class);
		// One turn at level 0 gives the player one turn and one xp.
		await(() -> "1 1".equals(sql("SELECT CONCAT_WS(' ', turns, xp) FROM cestos WHERE id=?", p[1].player.id)));

		p[1].send(new PacketText("gg"));
		PacketText text = p[0].next(PacketText.class);
		assertEquals(p[1].device + " gg", text.sender + " " + text.message);

		// With p[1] reported dead, p[0]'s move alone completes turn 2.
		p[1].send(new PacketPlayerDead(1));
		p[0].send(new PacketMove(2, null));
		assertEquals(2, p[0].next(PacketMoves.class).turn);
	}

	@Test
	public void turnTimeoutDropsPlayersWithoutMoves() throws Exception {
		TestClient[] p = randomGame(1, player("Fast"), player("Slow"));
		p[0].send(new PacketMove(1, new Move[] { new Move(0, 0, 0, 0) }));
		Thread.sleep(300); // a client's packets are handled one at a time, in any order
		p[0].send(new PacketTurnTimeout(1));
		// The player without a move, id 1, is dropped, the turn completes, and that player
		// receives lost.
		assertEquals(1, p[0].next(PacketPlayerLeft.class).id);
		assertEquals(1, p[0].next(PacketMoves.class).turn);
		await(() -> p[1].lost != null);
	}

	@Test
	public void aPlayerWhoLeavesCountsOnceAndTheirMovesGoWithThem() throws Exception {
		TestClient[] p = randomGame(2, player("Goer"), player("Keeper"));
		p[0].send(new PacketMove(1, new Move[] { new Move(1, 1, 1, 1) }));
		Thread.sleep(300);
		p[0].close();
		// The leaver's id goes to the remaining player, and the leaver's earlier move is removed,
		// so moves[0] comes back null.
		assertEquals(0, p[1].next(PacketPlayerLeft.class).id);
		p[1].send(new PacketPlayerDead(0)); // the leaver was counted out already
		Thread.sleep(300);
		p[1].send(new PacketMove(1, new Move[] { new Move(2, 2, 2, 2) }));
		PacketMoves moves = p[1].next(PacketMoves.class);
		assertNull(moves.moves[0]);
		assertEquals(2f, moves.moves[1][0].vy, 0f);
	}

	@Test
	public void turnTimeoutKeepsDeadPlayers() throws Exception {
		TestClient[] p = randomGame(3, player("Dead"), player("Slow"));
		// Player 0 is reported dead; on timeout only player 1 is dropped and player 0 is not told
		// it lost.
		p[1].send(new PacketPlayerDead(0));
		Thread.sleep(300);
		p[0].send(new PacketTurnTimeout(1));
		assertEquals(1, p[0].next(PacketPlayerLeft.class).id);
		assertNull(p[0].lost);
	}

	@Test
	public void xpStopsAfterFifteenTurns() throws Exception {
		TestClient[] p = randomGame(2, player("Long A"), player("Long B"));
		// Seventeen turns are played, but xp stops at 15.
		for (int t = 1; t <= 17; t++)
			turn(t, p);
		await(() -> "17 15".equals(sql("SELECT CONCAT_WS(' ', turns, xp) FROM cestos WHERE id=?", p[0].player.id)));
	}

	@Test
	public void winnerUpdatesStatsLogsTheGameAndLevelsUp() throws Exception {
		TestClient[] p = randomGame(0, player("Winner"), player("Loser"));
		// The winner's info already shows level 2 with 0 xp, and the loser ends at level 1 with 2
		// xp; ratings move 3 points each way from 1500.
		p[0].send(new PacketWinner(0));
		PlayerData info = p[0].playerInfo();
		assertEquals(p[0].device, info.device);
		assertEquals(2, info.level);
		assertEquals(0, info.xp);
		assertEquals(1, info.wins);
		await(() -> "1 0 0 1503 1 2 0".equals(sql(STATS, p[0].player.id)));
		await(() -> "0 0 1 1497 0 1 2".equals(sql(STATS, p[1].player.id)));
		assertEquals("" + p[0].player.id, sql("SELECT winner_id FROM cestos_log WHERE cid1=? AND cid2=?", p[0].player.id, p[1].player.id));
		// A second WINNER for the same game changes nothing.
		p[1].send(new PacketWinner(1)); // counted once a game
		// The stats are read again after a round trip from the winner's client and must still
		// match.
		p[0].send(new PacketPing());
		p[0].next(PacketPing.class);
		assertEquals("1 0 0 1503 1 2 0", sql(STATS, p[0].player.id));
	}

	@Test
	public void xpDependsOnResultLevelAndPrivateGames() throws Exception {
		// At map 3 a win gives 30 xp and a loss 1, a tie gives 8 there and 30 at map 1, and a
		// private game gives the winner 3 and the loser 0.
		TestClient[] map3 = randomGame(3, player("Map3 A"), player("Map3 B"));
		map3[0].send(new PacketWinner(0));
		await(() -> "1 0 0 1503 1 1 30".equals(sql(STATS, map3[0].player.id)));
		await(() -> "0 0 1 1497 0 1 1".equals(sql(STATS, map3[1].player.id)));

		TestClient[] tie3 = randomGame(3, player("Tie3 A"), player("Tie3 B"));
		tie3[0].send(new PacketWinner(-1));
		await(() -> "0 1 0 1500 0 1 8".equals(sql(STATS, tie3[1].player.id)));

		TestClient[] tie = randomGame(1, player("Tie A"), player("Tie B"));
		tie[0].send(new PacketWinner(-1));
		await(() -> "0 1 0 1500 0 1 30".equals(sql(STATS, tie[1].player.id)));

		TestClient[] priv = privateGame(2, player("Priv A"), player("Priv B"));
		priv[0].send(new PacketWinner(1));
		await(() -> "1 0 0 1503 1 1 3".equals(sql(STATS, priv[1].player.id)));
		await(() -> "0 0 1 1497 0 1 0".equals(sql(STATS, priv[0].player.id)));
	}

	@Test
	public void levelUpNeedsSixtyXpPerLevelAndStopsAtSixty() throws Exception {
		TestClient a = player("Up"), b = player("Almost"), c = player("Top"), d = player("Other");
		sql("UPDATE cestos SET level=2, xp=90 WHERE id=?", a.player.id); // a tie brings 30: 120 is level 2's threshold
		// 89 + 30 = 119, one short of the threshold, so this player stays at level 2.
		sql("UPDATE cestos SET level=2, xp=89 WHERE id=?", b.player.id);
		// Level 60 is the cap: the tie still adds 30 xp, giving 100030, but the level stays 60.
		sql("UPDATE cestos SET level=60, xp=100000 WHERE id=?", c.player.id);
		randomGame(1, a, b)[0].send(new PacketWinner(-1));
		await(() -> "0 1 0 1500 0 3 0".equals(sql(STATS, a.player.id)));
		await(() -> "0 1 0 1500 0 2 119".equals(sql(STATS, b.player.id)));
		randomGame(1, c, d)[0].send(new PacketWinner(-1));
		await(() -> "0 1 0 1500 0 60 100030".equals(sql(STATS, c.player.id)));
	}

	@Test
	public void rematchRestartsWhenAllAgreeAndDeclineEndsIt() throws Exception {
		TestClient[] p = randomGame(4, player("Again A"), player("Again B"));
		turn(1, p);
		// The other player is sent a request with the asker's id 0; once both agree, REMATCH true
		// comes back and the turns start again from 1, while a decline sends REMATCH false.
		p[0].send(new PacketRematch(true));
		assertEquals(0, p[1].next(PacketRematchRequest.class).id);
		p[1].send(new PacketRematch(true));
		assertTrue(p[0].next(PacketRematch.class).rematch);
		turn(1, p);
		p[1].send(new PacketRematchDecline());
		assertFalse(p[0].next(PacketRematch.class).rematch);
	}
}
