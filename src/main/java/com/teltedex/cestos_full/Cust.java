/*
 * Index constants 0 to 6 naming customization slots, from color through extra.
 */
package com.teltedex.cestos_full;

class Cust {
	public final static int COLOR = 0;
	public final static int SKIN = 1;
	public final static int EYES = 2;
	public final static int MOUTH = 3;
	public final static int HAT = 4;
	public final static int EYEWEAR = 5;
	public final static int EXTRA = 6;
}
