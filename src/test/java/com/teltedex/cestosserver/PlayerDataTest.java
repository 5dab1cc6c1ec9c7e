/*
 * Checks that a player parsed from a comma-separated line survives a round trip through its byte
 * form with every field but the id, and that TextMessage and Move also round-trip through their
 * bytes.
 */
package com.teltedex.cestosserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** PlayerData, TextMessage and Move in bytes, and PlayerData from a CSV line. */
public class PlayerDataTest {
	/**
	 * Fields are in the order the join in the first test rebuilds them; the achievements value
	 * 8589934592 is 2^33, beyond an int, so the trip must keep a long.
	 */
	private static final String LINE = "12,dev-12,Marble Max,1530,10,4,2,7,99,3,5,44,8589934592,17,1#2#3#4#5#6#0,0#1#0#1#0#1#0,1700000000123";

	@Test
	public void playerDataFromCsvToBytesAndBack() throws Exception {
		PlayerData p = new PlayerData();
		p.setPlayerData(LINE);
		assertEquals("1#2#3#4#5#6#0", p.getCustomize());
		assertEquals("0#1#0#1#0#1#0", p.getUnlocked());

		PlayerData back = new PlayerData();
		back.fromBytes(p.getBytes());
		assertEquals(0, back.id); // the id does not travel
		back.id = 12;
		// With the id set by hand the whole line can be compared at once, so a field dropped or
		// reordered by the byte form fails this one assert.
		assertEquals(LINE, String.join(",", "" + back.id, back.device, back.username, "" + back.rating, "" + back.wins, "" + back.losses,
				"" + back.ties, "" + back.messages, "" + back.turns, "" + back.streak, "" + back.level, "" + back.xp, "" + back.achievements,
				"" + back.lobby_messages, back.getCustomize(), back.getUnlocked(), "" + back.mtime));
	}

	@Test
	public void textMessageAndMoveBytes() throws Exception {
		TextMessage m = new TextMessage(5, "dev-5", "see you");
		TextMessage back = new TextMessage(m.getBytes());
		assertEquals(5, back.id);
		assertEquals("dev-5 see you " + m.mtime, back.from + " " + back.message + " " + back.mtime);

		Move move = new Move(new Move(1.25f, -3f, 0.5f, 1e6f).getBytes());
		// A tolerance of zero means each float must come back exactly, including the negative and
		// the large value.
		assertArrayEquals(new float[] { 1.25f, -3f, 0.5f, 1e6f }, new float[] { move.x, move.y, move.vx, move.vy }, 0f);
	}
}
