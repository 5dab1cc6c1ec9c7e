package com.teltedex.cestos_full;

class Achievement {
	public int bitmask = 0;
	public String name = "";
	public String desc = "";
	public int[] unlock = new int[2];

    /**
     * unlock always has length 2: unlock0 goes to unlock[0] and unlock1 to unlock[1].
     */
    public Achievement(int bitmask, String name, String desc, int unlock0, int unlock1) {
    	this.bitmask = bitmask;
    	this.name = name;
    	this.desc = desc;
    	unlock[0] = unlock0;
    	unlock[1] = unlock1;
    }
}
