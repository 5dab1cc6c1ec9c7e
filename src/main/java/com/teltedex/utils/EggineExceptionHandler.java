/*
 * Handles uncaught exceptions by saving the stack trace to a file under ErrorLogger.FILES_PATH,
 * then passing the exception on to the handler it wraps. The file starts with the Android version
 * and phone model lines that ErrorLogger.submitStackTraces reads back.
 */
package com.teltedex.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class EggineExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UNHANDLED_EXCEPTION";
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	// constructor
	public EggineExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
		defaultExceptionHandler = pDefaultExceptionHandler;
	}
	
	public void uncaughtException(Thread t, Throwable e) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		try {
			java.util.Random r = new java.util.Random();
			// The random suffix keeps repeated crashes of one version apart in most cases. The
			// text before the first dash is later read back as the version.
			int i = r.nextInt(99999);
			String filename = ErrorLogger.APP_VERSION + "-" + Integer.toString(i);
			Log.d(TAG,"Writing unhandled exception to: "+ErrorLogger.FILES_PATH+"/"+filename+".stacktrace");
			BufferedWriter bos =new BufferedWriter(new FileWriter(ErrorLogger.FILES_PATH+"/"+filename+".stacktrace"));
			bos.write(ErrorLogger.ANDROID_VERSION+"\n");
			bos.write(ErrorLogger.PHONE_MODEL+"\n");
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		}
		catch(Exception ebos) {
			ebos.printStackTrace();
		}
		Log.d(TAG,stacktrace);
		defaultExceptionHandler.uncaughtException(t, e);
	}
};
