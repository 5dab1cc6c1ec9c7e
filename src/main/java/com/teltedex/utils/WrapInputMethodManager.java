/*
 * Wraps the system InputMethodManager so callers can force the soft keyboard onto a view. As in
 * WrapConfiguration, the static block makes class loading fail below SDK 3, and calling
 * checkAvailable triggers that check early.
 */
package com.teltedex.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class WrapInputMethodManager {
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
	
	private InputMethodManager mImm;
	private Context mContext;
	
	public WrapInputMethodManager(Context c)
	{
		mContext = c;
		mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mImm.getInputMethodList();
	}
	
	public void showSoftInput(View v)
	{
		mImm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
}
