/*
 * Holds one player's profile and stats. They can be filled from another PlayerData, a
 * comma-separated line or a database row, and encoded to bytes by getBytes and decoded by
 * fromBytes. customize and unlocked are int arrays, stored as '#'-joined text in both the line and
 * the row. The line columns, SQL column names and binary order are separate formats, and each must
 * match its counterpart.
 */
package com.teltedex.cestosserver;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PlayerData{
	public int id = 0;
	public String device = "[error]";
	public String username = "[error]";
	/**
	 * Defaults remain for any field a loader skips; fromBytes never reads id, so id keeps its
	 * earlier value.
	 */
	public int rating = 1500;
	public int wins = 0;
	public int losses = 0;
	public int ties = 0;
	public int messages = 0;
	public int turns = 0;
	public int streak = 0;
	public int level = 1;
	public int xp = 0;
	public long achievements = 0;
	public int lobby_messages = 0;
	/**
	 * Both arrays start with seven zeroes, and the '#' setters fill them from index 0.
	 */
	public int customize[] = new int[7];
	public int unlocked[] = new int[7];
	public long mtime = 0;	//ms since epoch
  	
	/**
	 * Scalars are copied. customize and unlocked then point at the copy's own arrays, so changing
	 * an element through either object shows in both.
	 */
	public void setPlayerData(PlayerData copy){
		id=copy.id;
		device=copy.device;
		username=copy.username;
		rating=copy.rating;
		wins=copy.wins;
		losses=copy.losses;
		ties=copy.ties;
		messages=copy.messages;
		turns=copy.turns;
		streak=copy.streak;
		level=copy.level;
		xp=copy.xp;
		achievements=copy.achievements;
		lobby_messages=copy.lobby_messages;
		customize=copy.customize;
		unlocked=copy.unlocked;
		mtime=copy.mtime;
	}
	/**
	 * Needs at least 17 columns in this fixed order, so no field may contain a comma. Column 12 is
	 * read as a long, and columns 14 and 15 are '#' lists.
	 */
	public void setPlayerData(String line){
		String[] cols = line.split(",");
		
		id=Integer.parseInt(cols[0]);
		device=cols[1];
		username=cols[2];
		rating=Integer.parseInt(cols[3]);
		wins=Integer.parseInt(cols[4]);
		losses=Integer.parseInt(cols[5]);
		ties=Integer.parseInt(cols[6]);
		messages=Integer.parseInt(cols[7]);
		turns=Integer.parseInt(cols[8]);
		streak=Integer.parseInt(cols[9]);
		level = Integer.parseInt(cols[10]);
		xp = Integer.parseInt(cols[11]);
		achievements = Long.parseLong(cols[12]);
		lobby_messages = Integer.parseInt(cols[13]);
		setCustomize(cols[14]);
		setUnlocked(cols[15]);
		mtime = Long.parseLong(cols[16]);
	}
	
	/**
	 * The username comes from the "name" column. mtime converts the SQL timestamp to milliseconds
	 * since the epoch.
	 */
	public void setPlayerData(ResultSet resultSet) throws SQLException{
		id=resultSet.getInt("id");
		device = resultSet.getString("device");
		username=resultSet.getString("name");
		rating=resultSet.getInt("rating");
		wins = resultSet.getInt("wins");
		losses = resultSet.getInt("losses");
		ties = resultSet.getInt("ties");
		messages = resultSet.getInt("messages");
		turns = resultSet.getInt("turns");
		streak = resultSet.getInt("streak");
		level = resultSet.getInt("level");
		xp = resultSet.getInt("xp");
		achievements = resultSet.getLong("achievements");
		lobby_messages = resultSet.getInt("lobby_messages");
		setCustomize(resultSet.getString("customization"));
		setUnlocked(resultSet.getString("unlocked"));
		mtime = resultSet.getTimestamp("mtime").getTime();
	}

	/**
	 * id is not written. lobby_messages comes before achievements here, unlike the line order, and
	 * fromBytes reads the same order as this.
	 */
	public byte[] getBytes(){
		TypesWriter tw = new TypesWriter();
		tw.writeString(device);
		tw.writeString(username);
		tw.writeUINT32(rating);
		tw.writeUINT32(wins);
		tw.writeUINT32(losses);
		tw.writeUINT32(ties);
		tw.writeUINT32(messages);
		tw.writeUINT32(turns);
		tw.writeUINT32(streak);
		tw.writeUINT32(level);
		tw.writeUINT32(xp);
		tw.writeUINT32(lobby_messages);
		tw.writeUINT64(achievements);
		tw.writeIntArray(customize);
		tw.writeIntArray(unlocked);
		tw.writeUINT64(mtime);
		return tw.getBytes();
	}
	public void fromBytes(byte[] data)throws IOException{
		TypesReader tr = new TypesReader(data);
		device=tr.readString();
		username=tr.readString();
		rating=tr.readUINT32();
		wins=tr.readUINT32();
		losses=tr.readUINT32();
		ties=tr.readUINT32();
		messages=tr.readUINT32();
		turns=tr.readUINT32();
		streak=tr.readUINT32();
		level=tr.readUINT32();
		xp=tr.readUINT32();
		lobby_messages=tr.readUINT32();
		achievements=tr.readUINT64();
		customize=tr.readIntArray();
		unlocked=tr.readIntArray();
		mtime=tr.readUINT64();
		System.out.println("Read in mtime: "+mtime);
	}
	
	/**
	 * Joins with '#' and drops the trailing separator; for example, {1,2,3} gives "1#2#3".
	 */
	public String getCustomize(){
		String values = "";
		for(int i=0;i<customize.length;++i){
			values+=customize[i]+"#";
		}
		return values.substring(0, values.length()-1);
	}
	
	/**
	 * Each part is parsed into the same index. If there are fewer parts than entries, the later
	 * entries keep their earlier values.
	 */
	public void setCustomize(String values){
		String[] parts = values.split("#");
		for(int i=0;i<parts.length; ++i){
			customize[i]=Integer.parseInt(parts[i]);
		}
	}

	/**
	 * Uses the same '#' format as the customize pair, for the unlocked column and line field.
	 */
	public String getUnlocked(){
		String values = "";
		for(int i=0;i<unlocked.length;++i){
			values+=unlocked[i]+"#";
		}
		return values.substring(0, values.length()-1);
	}
	
	public void setUnlocked(String values){
		String[] parts = values.split("#");
		for(int i=0;i<parts.length; ++i){
			unlocked[i]=Integer.parseInt(parts[i]);
		}
	}
}
