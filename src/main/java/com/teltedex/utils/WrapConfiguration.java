/*
 * Wraps the device Configuration, read once at construction, to report whether its keyboard type
 * is QWERTY. The static block makes class loading fail below SDK 3, so calling checkAvailable
 * tests for that early.
 */
package com.teltedex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class WrapConfiguration {
	static
	{
		try
		{
			int sdk = Integer.parseInt(Build.VERSION.SDK);
			if(sdk < 3) throw new Exception("Too low version");
		}
		catch(Exception e) { throw new RuntimeException(e); }
	}
	public static void checkAvailable()
	{
		;
	}
	
	private Configuration mConf;
	
	public WrapConfiguration(Context c)
	{
		mConf = c.getResources().getConfiguration();
	}
	
	public boolean hasPhysicalKeyboard()
	{
		return mConf.keyboard == Configuration.KEYBOARD_QWERTY;
	}
}
