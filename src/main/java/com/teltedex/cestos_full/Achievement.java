package com.teltedex.cestos_full;

class Achievement {
	public int bitmask = 0;
	public String name = "";
	public String desc = "";
	public int[] unlock = new int[2];

    /**
     * unlock always has length 2: u1 goes to unlock[0] and u2 to unlock[1].
     */
    public Achievement(int n, String t, String d, int u1, int u2) {
    	bitmask = n;
    	name = t;
    	desc = d;
    	unlock[0] = u1;
    	unlock[1] = u2;
    }
}
