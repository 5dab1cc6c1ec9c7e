/*
 * A Point extended with a radius value fixed at construction.
 */
package com.teltedex.utils;

public class CollidablePoint extends Point {
	public float radius;
	public CollidablePoint(float nx,float ny,float r) {
		super(nx,ny);
		radius = r;
	}
};
