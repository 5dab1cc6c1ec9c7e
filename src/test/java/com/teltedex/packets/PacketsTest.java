/*
 * Checks every packet class in the protocol by encoding one sample, rebuilding it from those bytes
 * and comparing the two, both byte for byte and public field by field. It then corrupts valid
 * payloads in two ways, by changing the type byte and by overwriting a count or cutting the
 * payload short, and expects an IOException each time. All decoding goes through decode, which
 * calls each class's (byte[], int) constructor by reflection.
 */
package com.teltedex.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltedex.cestosserver.Move;
import com.teltedex.cestosserver.TextMessage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Objects;

import org.junit.Test;

/** Every packet encodes and decodes its fields, and refuses a wrong type byte or a bad count. */
public class PacketsTest {
	/**
	 * Shared list samples: the second name has non-ASCII letters, so strings must survive more
	 * than plain ASCII.
	 */
	private static final String[] NAMES = { "dev-1", "Ünïcode name" };
	private static final Move[] MOVES = { new Move(1.5f, -2f, 0.25f, 3f), new Move(0, 1, 2, 3) };

	/**
	 * One sample per packet class, plus a second PacketGameInvite with a null list and a second
	 * PacketSetData of the other kind; negative and 64-bit values exercise sign and width.
	 */
	private static final Payload[] ALL = {
		new PacketAcceptInvite(7, 3), new PacketAcceptedInvite("dev-a"), new PacketAddFriend("dev-f"),
		new PacketCheckOnline("dev-c", -1), new PacketDeclineInvite(8, 2), new PacketDeclinedInvite("dev-d"),
		new PacketDelFriend("dev-x"), new PacketDisconnect(1, "bye"), new PacketFillWithRandoms(9, 5),
		new PacketFriendList(NAMES), new PacketGame(-1234567890123L, new byte[][] { { 1, 2, 3 }, { 4 } }),
		new PacketGameClosed(11), new PacketGameInvite(12, 4, "dev-h", "Host", NAMES),
		new PacketGameInvite(12, 4, "dev-h", "Host", null), new PacketGetMessages(),
		new PacketIdentify("dev-i", "Ida"), new PacketInviteStatus(13, 1, NAMES, new int[] { 1, -1 }),
		new PacketJoinGameQueue(2, NAMES), new PacketJoinLobby(), new PacketJoinedLobby("dev-j", "Jo"),
		new PacketLeaveGameQueue(3), new PacketLeaveLobby(), new PacketLeavePrivateQueue(4, 14),
		new PacketLeftGameQueue(), new PacketLeftLobby("dev-l"), new PacketLobbyList(NAMES, new String[] { "A", "B" }),
		new PacketLobbyText("dev-t", "Tim", "hello"), new PacketMOTD("news"), new PacketMove(5, MOVES),
		new PacketMoves(6, new Move[][] { MOVES, { MOVES[1] } }), new PacketOnlineList("pre", NAMES, new String[] { "A", "B" }),
		new PacketPing(), new PacketPlayerDead(1), new PacketPlayerInfo(new byte[] { 9, 8, 7 }),
		new PacketPlayerInfoRequest("dev-r"), new PacketPlayerLeft(1), new PacketPrivateGameId(15),
		new PacketPrivateGameText(16, 2, "dev-p", "Pat", "gg"), new PacketPrivateMessage("dev-m", "hi there"),
		new PacketPrivateMessageViewed(17), new PacketPrivateMessages(new TextMessage[] { new TextMessage(18, "dev-s", "msg") }),
		new PacketRematch(true), new PacketRematchDecline(), new PacketRematchRequest(1),
		new PacketSetData(PacketSetData.ACHIEVEMENTS, 1L << 40), new PacketSetData(PacketSetData.UNLOCKED, new int[] { 1, 2, 3 }),
		new PacketStatus(19, new int[] { 0, 2, 4, 0, 0, 6 }), new PacketSystemSetting(2, true),
		new PacketText("dev-x", "Xi", "in game"), new PacketTurnTimeout(20), new PacketVersion(3), new PacketWinner(-1)
	};

	private static Payload decode(Class<?> c, byte[] payload) throws Exception {
		try {
			// The payload length is passed as the int argument, so the whole array is offered for
			// reading.
			return (Payload) c.getConstructor(byte[].class, int.class).newInstance(payload, payload.length);
		} catch (InvocationTargetException e) {
			// Reflection wraps what the constructor throws; rethrowing the cause lets callers
			// catch the IOException itself.
			throw (Exception) e.getCause();
		}
	}

	/** moves and messages compare by their bytes */
	private static Object value(Object v) {
		// Without this, Objects.deepEquals would compare Move and TextMessage objects by identity
		// and fail on equal contents.
		if (v instanceof Move)
			return ((Move) v).getBytes();
		if (v instanceof TextMessage)
			return ((TextMessage) v).getBytes();
		// Arrays, including each row of a Move[][], are mapped element by element so nested moves
		// compare by bytes too.
		if (v instanceof Object[])
			return Arrays.stream((Object[]) v).map(PacketsTest::value).toArray();
		return v;
	}

	@Test
	public void everyPacketRoundTrips() throws Exception {
		java.util.HashSet<Byte> types = new java.util.HashSet<Byte>();
		for (Payload p : ALL) {
			byte[] payload = p.getPayload();
			// The first payload byte is the type; collecting them checks that the samples cover
			// distinct types.
			types.add(payload[0]);
			Payload back = decode(p.getClass(), payload);
			assertArrayEquals(p.getClass().getSimpleName(), payload, back.getPayload());
			// Only public instance fields are compared; static ones such as
			// PacketSetData.ACHIEVEMENTS are skipped.
			for (Field f : p.getClass().getFields())
				if (!Modifier.isStatic(f.getModifiers()))
					assertTrue(p.getClass().getSimpleName() + "." + f.getName(), Objects.deepEquals(value(f.get(p)), value(f.get(back))));
		}
		// The number of distinct type bytes seen must equal one less than the length of
		// Packets.reverseNames.
		assertEquals(Packets.reverseNames.length - 1, types.size());
	}

	@Test
	public void wrongTypeByteIsRefused() throws Exception {
		for (Payload p : ALL) {
			byte[] payload = p.getPayload();
			// Steps the type down by one, or from 1 up to 2, so the byte always differs: 5 becomes
			// 4, 1 becomes 2.
			payload[0] = (byte) (payload[0] == 1 ? 2 : payload[0] - 1);
			try {
				decode(p.getClass(), payload);
				fail(p.getClass().getSimpleName() + " took type " + payload[0]);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void countsBeyondThePacketAreRefused() throws Exception {
		// Read big-endian, 0x00001000 is 4096.
		byte[] big = { 0x00, 0x00, 0x10, 0x00 }; // 4096, more than any of these packets holds
		Payload[] counted = { new PacketFriendList(NAMES), new PacketOnlineList("", NAMES, NAMES), new PacketStatus(1, new int[] { 1 }),
				new PacketPrivateMessages(new TextMessage[] { new TextMessage("m") }), new PacketGame(1, new byte[][] { { 1 } }),
				new PacketMoves(1, new Move[][] { MOVES }), new PacketJoinGameQueue(1, NAMES) };
		// Offset of the first count in each payload, in the same order as counted: 1 follows the
		// type byte alone, 5 follows the type byte and a 4-byte int, 9 follows the type byte and
		// the 8-byte long of PacketGame.
		int[] countAt = { 1, 5, 5, 1, 9, 5, 2 };
		for (int i = 0; i < counted.length; i++) {
			byte[] payload = counted[i].getPayload();
			System.arraycopy(big, 0, payload, countAt[i], 4);
			try {
				decode(counted[i].getClass(), payload);
				fail(counted[i].getClass().getSimpleName() + " took count 4096");
			} catch (IOException expected) {
			}
		}
		try {
			// Keeping only 7 bytes leaves the strings incomplete, so reading must fail rather than
			// run past the end.
			decode(PacketIdentify.class, Arrays.copyOf(new PacketIdentify("dev", "name").getPayload(), 7));
			fail("a cut packet was read");
		} catch (IOException expected) {
		}
	}
}
