/*
 * Wraps the server's database work in one class. The constructor sets up a shared DBCP connection
 * pool from system properties. Each public method then borrows a connection, runs one or a few SQL
 * statements against the cestos tables, and returns the connection in its finally block. Each
 * public method other than the constructor catches every Exception, prints it to standard error
 * and falls back to a result such as 0, null or false. Some methods match players by device string
 * and others by the numeric row id, which getDeviceId provides.
 */
package com.teltedex.cestosserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Holds no per-instance state: the pool lives in a static field, so every DB instance uses
 * whichever pool the most recent constructor call built.
 */
class DB {
	
	/**
	 * These are read once, when the class is initialized, so the cestos.db.* system properties
	 * must be set before DB is first touched; later changes have no effect. Each value falls back
	 * to the literal default when its property is unset.
	 */
	private final static String dbUrl = System.getProperty("cestos.db.url", "jdbc:mysql://127.0.0.1/chickenbrick?autoReconnect=true");
	private final static String dbPass = System.getProperty("cestos.db.password", "YOUR_DB_PASSWORD");
	private final static String dbUser = System.getProperty("cestos.db.user", "root");

	/**
	 * Null until the first constructor call. A method called before then gets a
	 * NullPointerException from ds.getConnection(), which its catch logs before it returns its
	 * fallback.
	 */
	static private BasicDataSource ds = null;
	
	/**
	 * Each construction replaces the static pool with a new one. BasicDataSource opens connections
	 * lazily, so a wrong URL, user or password surfaces as a logged exception in the first method
	 * call rather than here.
	 */
	public DB() {
		ds = new BasicDataSource();
		ds.setDriverClassName("com.mysql.jdbc.Driver");
		ds.setUsername(dbUser);
		ds.setPassword(dbPass);
		ds.setUrl(dbUrl);
	}
	
	/**
	 * Empties the whole cestos_online presence table with TRUNCATE, which drops every row at once;
	 * setOnline then rebuilds it one device at a time.
	 */
	public void wipeOnline()
	{
		// Connection and statement vars
		Connection dbConn = null;
		Statement stmt = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initialize statement and resultset
				stmt = dbConn.createStatement();
				
				// Wipe all records
				stmt.executeUpdate("truncate table cestos_online");
				
			}	
			
		} catch(Exception e) {
			System.err.println("DB.wipeOnline Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// The statement is closed before its connection. Calling close() on a pooled
			// connection hands it back to the pool, and close errors are swallowed so they cannot
			// replace the method's own result.
			try {
				if (stmt != null)
					stmt.close();
				if (dbConn != null)
					dbConn.close();
			} catch (SQLException sqe) {}
		}
	}

	/**
	 * Maps a device string to its cestos row id. 0 stands for both "no such device" and "query
	 * failed", so addPrivateMessage, addFriend and delFriend act only when the id is greater than
	 * 0.
	 */
	public int getDeviceId(String device)
	{
		// Connection and statement vars
		Connection dbConn = null;
		PreparedStatement stmt = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initialize statement and resultset
				stmt = dbConn.prepareStatement("SELECT id FROM cestos WHERE device=?");
				stmt.setString(1, device);
				
				// Execute query
				ResultSet rs = stmt.executeQuery();
				
				// If there was a record
				if(rs.next()) return rs.getInt("id");	
			}	
			
		} catch(Exception e) {
			System.err.println("DB.getDeviceId Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (dbConn != null)
					dbConn.close();
			} catch (SQLException sqe) {}
		}
		
		// Failed
		return 0;	
	}

	/**
	 * Same as the three-argument form with no filter, so it returns up to 100 online rows.
	 */
	public void getOnline(ArrayList<String> devices, ArrayList<String> usernames) {
		this.getOnline(devices, usernames, null);
	}
	
	/**
	 * Appends to the caller's lists instead of clearing them, so new rows land after anything
	 * already there. Each pass of the loop adds one device and then its username, so matching
	 * indexes pair up. If an exception occurs mid-loop, the rows read so far stay in the lists.
	 */
	public void getOnline(ArrayList<String> devices, ArrayList<String> usernames, String search)
	{
		// Connection and statement vars
		Connection dbConn = null;
		PreparedStatement stmt = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Execute query, optionally filtered by username prefix
				String extra = " ";
				// With no search the WHERE clause is left out entirely and extra is just a space.
				if (search != null) {
					extra = " WHERE username LIKE ?";
				}
				stmt = dbConn.prepareStatement("SELECT device, username FROM cestos_online " + extra + " LIMIT 100");
				// Backslashes are escaped first, so the backslashes added for % and _ are not
				// doubled again. Example: search a_b binds a\_b%, which matches usernames that
				// begin with the literal text a_b, where an unescaped _ would match any one
				// character.
				if (search != null) {
					// \, % and _ in the search are escaped, so they match only themselves
					stmt.setString(1, search.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
				}
				ResultSet rs = stmt.executeQuery();
				
				// Loop through records
				while (rs.next()) {
					devices.add(rs.getString("device"));
					usernames.add(rs.getString("username"));
				}
			}	
			
		} catch(Exception e) {
			System.err.println("DB.getOnline Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (dbConn != null)
					dbConn.close();
			} catch (SQLException sqe) {}
		}
	}
	
	/**
	 * Returns 0 both for an empty table and on failure, so callers cannot tell the two apart.
	 */
	public int getOnlineCount()
	{
		// Connection and statement vars
		Connection dbConn = null;
		Statement stmt = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initialize statement and resultset
				stmt = dbConn.createStatement();
				
				// Execute query
				stmt.executeQuery("SELECT count(*) as count FROM cestos_online");
				// The set returned by executeQuery is discarded; getResultSet fetches the
				// statement's current result instead.
				ResultSet rs = stmt.getResultSet();
				
				// If there was a record
				if(rs.next()) return rs.getInt("count");	
			}	
			
		} catch(Exception e) {
			System.err.println("DB.getOnlineCount Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (dbConn != null)
					dbConn.close();
			} catch (SQLException sqe) {}
		}
		
		// Failed
		return 0;	
	}
	
	/**
	 * With online true, inserts a presence row. If that insert would duplicate an existing primary
	 * or unique key value, the existing row's username and mtime are updated instead. With online
	 * false, deletes every row for the device, and a device with no row makes this a no-op.
	 */
	public void setOnline(String device, String username, boolean online)
	{
		// Connection and statement vars
		Connection dbConn = null;
		PreparedStatement stmt = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Update record or create new one (online)
				if (online) {
					stmt = dbConn.prepareStatement("INSERT INTO cestos_online (device, username)"
							+ " VALUES (?, ?)"
							+ " ON DUPLICATE KEY UPDATE username=VALUES(username), mtime=NOW()"
					);
					stmt.setString(1, device);
					stmt.setString(2, username);
					stmt.executeUpdate();
				}
				// Remove record (offline)
				else {
					stmt = dbConn.prepareStatement("DELETE FROM cestos_online WHERE device=?");
					stmt.setString(1, device);
					stmt.executeUpdate();
				}
			}	
			
		} catch(Exception e) {
			System.err.println("DB.setOnline Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (dbConn != null)
					dbConn.close();
			} catch (SQLException sqe) {}
		}
		
	}
	
	/**
	 * Records a name for a device by one of three paths: update the existing cestos row, restore
	 * an archived row into cestos and rename it, or create a fresh row.
	 */
	public void identify(String device, String name)
	{
		// Connection and statement vars
		Connection dbConn = null;
		PreparedStatement stmt = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initial query
				stmt = dbConn.prepareStatement("SELECT id FROM cestos WHERE device=?");
				stmt.setString(1, device);
				ResultSet rs = stmt.executeQuery();
				
				// If player was found
				if(rs.next())
				{
					// Update the record
					stmt.close();
					// The SELECT's statement is closed before stmt is reassigned, since finally
					// closes only the last statement held in stmt.
					stmt = dbConn.prepareStatement(
							"UPDATE cestos SET name=?, mtime=NOW()"
							+ " WHERE device=?"
					);
					stmt.setString(1, name);
					stmt.setString(2, device);
					stmt.executeUpdate();
				}
				
				// Didn't find in normal table
				else
				{
					// Look in the archive
					stmt.close();
					stmt = dbConn.prepareStatement("SELECT id FROM cestos_archive WHERE device=?");
					stmt.setString(1, device);
					if(stmt.executeQuery().next())
					{
						// Insert archived record
						stmt.close();
						// SELECT * copies the archived row column for column, so cestos_archive
						// must have the same column count and order as cestos. The insert runs
						// before the delete, so if the insert throws, the delete is skipped and
						// the archived row remains.
						stmt = dbConn.prepareStatement(
								"INSERT INTO cestos (SELECT * FROM cestos_archive WHERE device=?)"
						);
						stmt.setString(1, device);
						stmt.executeUpdate();
						
						// Delete archived record
						stmt.close();
						stmt = dbConn.prepareStatement("DELETE FROM cestos_archive WHERE device=?");
						stmt.setString(1, device);
						stmt.executeUpdate();
						
						// Update name
						stmt.close();
						// The rename comes after the restore because the copied row still carries
						// its archived name.
						stmt = dbConn.prepareStatement(
								"UPDATE cestos SET name=?, mtime=NOW()"
								+ " WHERE device=?"
						);
						stmt.setString(1, name);
						stmt.setString(2, device);
						stmt.executeUpdate();
					}
					
					// Player not found in archive
					else
					{
						// Add new record
						stmt.close();
						// Only device and name are given; every other column takes its table
						// default.
						stmt = dbConn.prepareStatement("INSERT INTO cestos (device, name) VALUES (?, ?)");
						stmt.setString(1, device);
						stmt.setString(2, name);
				     	stmt.executeUpdate();
					}
				}
			}	
			
		} catch(Exception e) {
			System.err.println("DB.identify Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (dbConn != null)
					dbConn.close();
			} catch (SQLException sqe) {}
		}
		
	}

	/**
	 * Has three outcomes. It returns PlayerData filled from the cestos row, or filled from the
	 * cestos_archive row, which stays in the archive here (identify is what moves it back). For an
	 * unknown device, it inserts a new Guest row and returns a blank PlayerData. Null comes back
	 * only when an exception occurs.
	 */
	public PlayerData playerInfo(String device)
	{
		// Connection and statement vars
		Connection dbConn = null;
		PlayerData tmpData = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initial query
				PreparedStatement stmt = dbConn.prepareStatement("SELECT * FROM cestos WHERE device=?");
				stmt.setString(1, device);
				ResultSet rs = stmt.executeQuery();
				
				// If player was found
				if(rs.next())
				{
					// Set player data
					tmpData = new PlayerData();
					tmpData.setPlayerData(rs);
				}
				
				// Didn't find in normal table, look in archive
				else
				{
					PreparedStatement archiveStmt = dbConn.prepareStatement("SELECT * FROM cestos_archive WHERE device=?");
					archiveStmt.setString(1, device);
					ResultSet rs2 = archiveStmt.executeQuery();
					
					// If player found in archive
					if(rs2.next())
					{
						// Set player data from archive
						tmpData = new PlayerData();
						tmpData.setPlayerData(rs2);
					}
					
					// Player not found in archive, insert into table
			     	else {
			     		// A later call for the same device finds this row in cestos and returns
			     		// its stored values instead of a blank object.
			     		PreparedStatement insertStmt = dbConn.prepareStatement("INSERT INTO cestos (device, name) VALUES (?, 'Guest')");
			     		insertStmt.setString(1, device);
			     		insertStmt.executeUpdate();
			     		
			     		// Empty player data
			     		tmpData = new PlayerData();
			     	}
						
				}
			}	
			
		} catch(Exception e) {
			System.err.println("DB.playerInfo Exception: " + e.getMessage());
			e.printStackTrace();
			tmpData = null; // a row read only in part is not used
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
		
		return tmpData;
	}

	/**
	 * Returns at most the 10 newest messages addressed to id, newest first, each paired with the
	 * sender's device through the join on sender_id. Messages whose sender has no cestos row drop
	 * out of that inner join. Returns null, never an empty array, when there are none or the query
	 * fails.
	 */
	public TextMessage[] getPrivateMessages(int id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		LinkedList<TextMessage> messages = new LinkedList<TextMessage>();
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initialize statement and resultset
				Statement stmt = dbConn.createStatement();
				
				// Execute select query
				stmt.executeQuery("SELECT m.id, c.device, message FROM cestos_messages m, cestos c"
						+ " WHERE c.id = m.sender_id AND m.recip_id=" + id + " ORDER by m.mtime DESC LIMIT 10");
				ResultSet rs = stmt.getResultSet();
				
				// Loop through records
				while(rs.next()) {
					messages.add(new TextMessage(rs.getInt("id"), rs.getString("device"), rs.getString("message")));
				}
			}	
			
		} catch(Exception e) {
			System.err.println("DB.getPrivateMessages Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
		
		// Return array or null
		if (messages.size() > 0) {
			TextMessage[] arr = new TextMessage[messages.size()];
			messages.toArray(arr);
			return arr;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Writes one column of the device's cestos row. A column name cannot be a bind parameter, so
	 * quoteIdentifier quotes it, and only value and device are bound. A field that names no column
	 * makes the UPDATE fail and is only logged; an unknown device updates zero rows.
	 */
	public void setData(String device, String field, String value)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initialize statement and update
				PreparedStatement stmt = dbConn.prepareStatement("UPDATE cestos SET " + quoteIdentifier(dbConn, field) + "=? WHERE device=?");
				stmt.setString(1, value);
				stmt.setString(2, device);
				stmt.executeUpdate();
			}
				
		} catch(Exception e) {
			System.err.println("DB.setData Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}
	
	/**
	 * Wraps name in the driver's identifier quote and doubles every quote character inside it, so
	 * the whole string stays a single identifier. Example with MySQL's backtick: a`b becomes
	 * `a``b`. JDBC reports a space when quoting is unsupported, hence the trim and the empty check
	 * that turn that case into an SQLException.
	 */
	private static String quoteIdentifier(Connection conn, String name) throws SQLException
	{
		String quote = conn.getMetaData().getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			throw new SQLException("Identifier quoting not supported");
		}
		quote = quote.trim();
		return quote + name.replace(quote, quote + quote) + quote;
	}
	
	/**
	 * Looks up the recipient through getDeviceId, which borrows its own pooled connection while
	 * this one is still held, so each call uses two connections at once. An unknown recipient
	 * stores nothing and reports nothing. sender_id is written as given, without a lookup.
	 */
	public void addPrivateMessage(int sender_id, String recip, String msg)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				int recip_id = this.getDeviceId(recip);
				if (recip_id > 0) {
					PreparedStatement stmt = dbConn.prepareStatement("INSERT INTO cestos_messages (sender_id, recip_id, message)"
							+ " VALUES (" + sender_id + ", " + recip_id + ", ?)");
					stmt.setString(1, msg);
					stmt.executeUpdate();
				}
			}
				
		} catch(Exception e) {
			System.err.println("DB.addPrivateMessage Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}
	
	/**
	 * An id that does not exist or belongs to another recipient deletes zero rows and raises no
	 * error.
	 */
	public void delPrivateMessage(int id, int recip_id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Only the recipient's own message is deleted
				PreparedStatement stmt = dbConn.prepareStatement("DELETE FROM cestos_messages WHERE id=? AND recip_id=?");
				stmt.setInt(1, id);
				stmt.setInt(2, recip_id);
				stmt.executeUpdate();
			}
				
		} catch(Exception e) {
			System.err.println("DB.delPrivateMessageException: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}
	
	/**
	 * Adds a one-way link from id to the friend's row id; the friend lookup takes a second pooled
	 * connection, as in addPrivateMessage. INSERT IGNORE turns errors such as a duplicate key into
	 * warnings, so if the table keys the pair, a repeat add is dropped silently.
	 */
	public void addFriend(int id, String friend)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				int friend_id = this.getDeviceId(friend);
				if (friend_id > 0) {
					Statement stmt = dbConn.createStatement();
					stmt.executeUpdate("INSERT IGNORE INTO cestos_friends (cid, friend_id)"
							+ " VALUES (" + id + ", " + friend_id + ")");
				}
			}
				
		} catch(Exception e) {
			System.err.println("DB.addFriend: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}
	
	/**
	 * Removes only the link from id to the friend, not any reverse link. An unknown friend device
	 * does nothing.
	 */
	public void delFriend(int id, String friend)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				int friend_id = this.getDeviceId(friend);
				if (friend_id > 0) {
					Statement stmt = dbConn.createStatement();
					stmt.executeUpdate("DELETE FROM cestos_friends WHERE cid=" + id + " AND friend_id=" + friend_id);
				}
			}
				
		} catch(Exception e) {
			System.err.println("DB.delFriend: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}
	
	/**
	 * Returns the friends' device strings ordered by the friends' names. Returns null when there
	 * are none or the query fails.
	 */
	public String[] getFriends(int id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		ArrayList<String> friends = new ArrayList<String>();
			
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initialize statement and resultset
				Statement stmt = dbConn.createStatement();
				
				// Execute query
				stmt.executeQuery("SELECT c.device FROM cestos_friends f, cestos c"
						+ " WHERE f.friend_id=c.id AND f.cid=" + id
						+ " ORDER BY c.name ASC");
				ResultSet rs = stmt.getResultSet();
				
				// Loop through records
				while (rs.next()) {
					friends.add(rs.getString("device"));
				}
			}	
			
		} catch(Exception e) {
			System.err.println("DB.getFriends Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
		
		// Return array or null
		if (friends.size() > 0) {
			String[] arr = new String[friends.size()];
			friends.toArray(arr);
			return arr;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Adds one to the player's lobby message count. An unknown id updates nothing.
	 */
	public void updateMessages(int id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				Statement stmt = dbConn.createStatement();
				stmt.executeUpdate("UPDATE cestos SET lobby_messages=lobby_messages+1 WHERE id=" + id);
			}
				
		} catch(Exception e) {
			System.err.println("DB.updateMessages Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}	

	/**
	 * Adds one turn, and with updateXP also one xp point, in a single UPDATE so both counters
	 * change together.
	 */
	public void updateTurns(int id, boolean updateXP)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				Statement stmt = dbConn.createStatement();
				if (updateXP) {
					stmt.executeUpdate("UPDATE cestos SET turns=turns+1, xp=xp+1 WHERE id=" + id);
				}
				else {
					stmt.executeUpdate("UPDATE cestos SET turns=turns+1 WHERE id=" + id);
				}
			}
				
		} catch(Exception e) {
			System.err.println("DB.updateTurns Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}	

	/**
	 * Only the sign of direction matters: positive is a win, zero a draw, negative a loss. xp is
	 * added in all three cases. Example: direction 1 with xp 5 gives wins+1, xp+5, rating+3,
	 * streak+1; a loss with xp 2 gives losses+1, xp+2, rating-3 and streak reset to 0.
	 */
	public void updateRatings(int direction, int xp, int id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				Statement stmt = dbConn.createStatement();
				// Win
				if (direction > 0) {
					stmt.executeUpdate("UPDATE cestos SET wins=wins+1, xp=xp+" + xp + ", rating=rating+3, streak=streak+1 WHERE id=" + id);
				}
				// Draw
				else if (direction == 0) {
					stmt.executeUpdate("UPDATE cestos SET ties=ties+1, xp=xp+" + xp + ", streak=0 WHERE id=" + id);
					
				}
				// Loss
				else {
					stmt.executeUpdate("UPDATE cestos SET losses=losses+1, xp=xp+" + xp + ", rating=rating-3, streak=0 WHERE id=" + id);
				}	
			}
				
		} catch(Exception e) {
			System.err.println("DB.updateRatings Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}	

	/**
	 * Writes one row per game with both player ids and winner_id exactly as passed; what winner_id
	 * holds for a draw is left to the caller.
	 */
	public void logGame(int id1, int id2, int winner_id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				Statement stmt = dbConn.createStatement();
				stmt.executeUpdate("INSERT INTO cestos_log (`cid1`, `cid2`, `winner_id`) VALUES (" + id1 + ", " + id2 + ", " + winner_id + ")");
				
			}
				
		} catch(Exception e) {
			System.err.println("DB.logGame Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}	

	/**
	 * Raises level by one without checking xp against any threshold; deciding when a level-up is
	 * due is left to the caller.
	 */
	public void giveLevelUp(int id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				Statement stmt = dbConn.createStatement();
				// Leveling up starts xp over at 0, whatever xp had built up.
				stmt.executeUpdate("UPDATE cestos SET level=level+1, xp=0 WHERE id=" + id);
			}
				
		} catch(Exception e) {
			System.err.println("DB.giveLevelUp Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}	

	/**
	 * A ban counts only while its expires time is later than the database's NOW(), so expired rows
	 * are ignored but not removed. On failure this returns false, the same as not banned.
	 */
	public boolean checkForBan(String device)
	{
		// Connection and statement vars
		Connection dbConn = null;
		boolean banned = false;
			
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				// Initialize statement and resultset
				PreparedStatement stmt = dbConn.prepareStatement("SELECT * FROM cestos_ban WHERE device = ? AND expires > NOW()");
				stmt.setString(1, device);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					banned = true;
				}
			}	
			
		} catch(Exception e) {
			System.err.println("DB.checkForBan Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
		
		return banned;
	}
	
	/**
	 * Adds a cestos_spammers row for the player id. Whether a repeat insert fails depends on the
	 * table's keys, and any failure is only logged.
	 */
	public void insertSpammer(int id)
	{
		// Connection and statement vars
		Connection dbConn = null;
		
		try
		{
			// Establish MySQL connection
			dbConn = ds.getConnection();
			
			// If successful
			if(!dbConn.isClosed())
			{
				Statement stmt = dbConn.createStatement();
				stmt.executeUpdate("INSERT INTO cestos_spammers (cid) VALUES (" + id + ")");
			}
				
		} catch(Exception e) {
			System.err.println("DB.insertSpammer Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException sqe) {}
			}
		}
	}	
	
}
