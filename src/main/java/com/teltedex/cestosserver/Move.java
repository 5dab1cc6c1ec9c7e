/*
 * Holds a position and velocity as four floats, written by getBytes and read back by fromBytes in
 * the fixed order x, y, vx, vy. The two methods must keep that order matched.
 */
package com.teltedex.cestosserver;

import com.teltedex.connection.TypesReader;
import com.teltedex.connection.TypesWriter;

import java.io.IOException;

public class Move{
	public float x;
	public float y;
	public float vx;
	public float vy;
	
	public Move(float x, float y, float vx, float vy){
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
	}
	public Move(byte[] bytes) throws IOException{
		fromBytes(bytes);
	}
	public byte[] getBytes(){
		TypesWriter tw = new TypesWriter();
		tw.writeFloat(x);
		tw.writeFloat(y);
		tw.writeFloat(vx);
		tw.writeFloat(vy);
		return tw.getBytes();
	}
	public void fromBytes(byte[] bytes) throws IOException{
		TypesReader tr = new TypesReader(bytes);
		x=tr.readFloat();
		y=tr.readFloat();
		vx=tr.readFloat();
		vy=tr.readFloat();
	}
}
