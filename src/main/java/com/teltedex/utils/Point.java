/*
 * Mutable pair of float coordinates. reset overwrites both in place, and toString prints them as
 * "x,y".
 */
package com.teltedex.utils;

public class Point {
	public float x;
	public float y;
	public Point(float nx,float ny) {
		x = nx;
		y = ny;
	}
	// Reset point
	public void reset(float nx,float ny) {
		x = nx;
		y = ny;
	}
	@Override
	public String toString() {
		return new StringBuilder().append(x).append(",").append(y).toString();
	}
};
