/*
 * Small pseudo-random generator built on the 48-bit linear congruential step in next. Its public
 * seed starts at zero.
 */
package com.teltedex.utils;

public class Random {
	public long seed = 0;

	public Random() {
		;
	}
	public boolean nextBoolean() {
		return next(1) != 0;
	}
	public int nextInt(int min, int max) {
		// n is max minus min, so results fall in [min, max). For example, min 3 and max 7 give n
		// 4, a power of two, so next(31) is scaled to 0..3, giving 3..6. An empty or inverted
		// range returns 0.
		int n = max-1 - min + 1;
		int i;
		if (n <= 0)
			return 0;
		else if ((n & -n) == n) // i.e., n is a power of 2
			i = min + (int)((n * (long)next(31)) >> 31);
		else {
			int bits, val;
			do {
				bits = next(31);
				val = bits % n;
			} while (bits - val + (n-1) < 0);
			i = min + val;
		}
		return i;
	}
	public long nextLong() {
		return ((long)next(32) << 32) + next(32);
	}
	public float nextFloat() {
		return next(24) / (float)(1L << 24);
	}

	private int next(int bits) {
		seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		return (int)(seed >>> (48 - bits));
	}
};
