package com.teltedex.utils;

public class Vector {
	public float x;
	public float y;
	public float mag;
	public float nx;			// Normal for x and y
	public float ny;
	public float lx;			// Left normal for x and y
	public float ly;
	public int dir = 0;
	public Vector(float nx,float ny) {
		x = nx;
		y = ny;
		// mag, dir and normals are computed together here. reset(x,y,false) leaves them stale.
		getMag();
		getNormals();
	}
	// Reset point
	public void reset(float nx,float ny) {
		reset(nx,ny,true);
	}
	public void reset(float nx,float ny,boolean updateMag) {
		x = nx;
		y = ny;
		if(updateMag) {
			getMag();
			getNormals();
		}
	}
	// Calculate magnitude
	public void getMag() {
		mag = (float)Math.sqrt((x*x)+(y*y));
		// Vectors shorter than 0.1 snap to zero, and dir keeps its previous value.
		if(mag < 0.1) {
			mag = 0.0f;
			x = 0.0f;
			y = 0.0f;
		}
		else dir = (int)Math.toDegrees(Math.atan2(y,x)) + 90;
	}
	// Calculate normals
	public void getNormals() {
		if(mag > 0) {
			nx = x / mag;
			ny = y / mag;
		}
		else {
			nx = 0;
			ny = 0;
		}
		// The left normal is (ny,-nx).
		lx = ny;
		ly = -nx;
	}
	// Calculate dot product
	public float dotProduct(Vector p) {
		return x*p.x + y*p.y;
	}
	// Pretty printing
	@Override
	public String toString() {
		return new StringBuilder().append(x).append(",").append(y).toString();
	}
	// normalize vector
	public void normalize() {
		// mag and the normals are not updated here. A zero vector gives NaN components.
		float dist = (float)Math.sqrt(x*x+y*y);
		x /= dist;
		y /= dist;
	}
	// reverse vector
	public void reverse() {
		if(x != 0.0f) {
			x *= -1;
		}
		if(y != 0.0f) {
			y *= -1;
		}
	}
};
