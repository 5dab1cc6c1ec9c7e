/*
 * An Animation that marks itself done when check gets a mode outside its accepted set. A -1 in the
 * set, added when unLimited is true, accepts every mode.
 */
package com.teltedex.utils;

import java.util.HashSet;

public class LimitedAnimation extends Animation {
	HashSet<Integer> acceptableModes = null;
	// Constructor
	public LimitedAnimation(float nx,float ny,int repeat,boolean rotate,boolean unLimited) {
		super(nx,ny,repeat,rotate);
		acceptableModes = new HashSet<Integer>();
		if(unLimited) acceptableModes.add(-1);
	}
	// Add acceptable mode
	public void addMode(int m) {
		acceptableModes.add(m);
	}
	// Check if mode is acceptable
	public void check(int m) {
		if(!acceptableModes.contains(-1) && !acceptableModes.contains(m)) done = true;
	}
};
