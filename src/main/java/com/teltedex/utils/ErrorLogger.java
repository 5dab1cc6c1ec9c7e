/*
 * Collects crash reports across app runs. register records app and device details and reports
 * whether trace files from an earlier run exist. It then starts a thread that posts each file as a
 * form to URL, deletes the files, and installs EggineExceptionHandler as the default handler. That
 * handler writes new .stacktrace files into FILES_PATH for a later run to send. register must come
 * first, because FILES_PATH and the device fields are filled in only there.
 */
package com.teltedex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ErrorLogger {
	// Tag for debugging via log cat
	public static String TAG = "CestosView";
	// Input/output elements
	private static String[] stackTraceFileList = null;
	/**
	 * Stays null until register succeeds, and a null here makes every built path begin with
	 * "null".
	 */
	public static String FILES_PATH = null;
	public static String APP_VERSION = "unknown";
	public static String APP_PACKAGE = "unknown";
	public static String PHONE_MODEL = "unknown";
	public static String ANDROID_VERSION = "unknown";
	public static String URL = "http://www.logs.example/logging/trace.php";
	public static String TraceVersion = "0.3.0";
	public ErrorLogger() {
		;
	}
	// Register exception handler
	public static boolean register(Context context) {
		Log.d(TAG,"Registering default exceptions handler");
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		// First, get some data
		try {
			// If this lookup throws, every field below keeps its default, including a null
			// FILES_PATH.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			APP_VERSION = pi.versionName;
			APP_PACKAGE = pi.packageName;
			FILES_PATH = context.getFilesDir().getAbsolutePath();
			PHONE_MODEL = Build.MODEL;
			ANDROID_VERSION = Build.VERSION.RELEASE;
		}
		catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG,"TRACE_VERSION: "+TraceVersion);
		Log.d(TAG,"APP_VERSION: "+APP_VERSION);
		Log.d(TAG,"APP_PACKAGE: "+APP_PACKAGE);
		Log.d(TAG,"FILES_PATH: "+FILES_PATH);
		Log.d(TAG,"URL: "+URL);
		// Here is the return value you are looking for
		boolean stackTracesFound = false;
		// This scan fills the static cache, so the background upload and its cleanup work on this
		// same list of files.
		if(searchForStackTraces().length > 0) stackTracesFound = true;
		// Start transfer in background thread
		Thread thread = new Thread() {
			@Override
			public void run() {
				submitStackTraces();
				// The existing default is kept and chained to. The instanceof check stops a second
				// register from wrapping this handler around itself.
				UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
				if(currentHandler != null) {
					Log.d(TAG,"current handler class="+currentHandler.getClass().getName());
				}
				// don't register again if already registered
				if (!(currentHandler instanceof EggineExceptionHandler)) {
					// Register default exceptions handler
					Thread.setDefaultUncaughtExceptionHandler(new EggineExceptionHandler(currentHandler));
				}
			}
		};
		thread.start();
		return stackTracesFound;
	}
	// Register with congiurable URL
	public static void register(Context context, String url) {
		Log.d(TAG,"Registering default exceptions handler: "+url);
		// URL is static, so this target applies to every later upload in the process.
		URL = url;
		register(context);
	}
	// Find "new" stack trace files
	private static String[] searchForStackTraces() {
		String[] filelist = null;
		// The first scan is cached for the life of the process, so files written after it are not
		// seen until the next start.
		if(stackTraceFileList != null) {
			return stackTraceFileList;
		}
		else {
			File dir = new File(FILES_PATH + "/");
			// Try to create the files folder if it doesn't exist
			dir.mkdir();
			// Filter for ".stacktrace" files
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".stacktrace");};
				};
				filelist = dir.list(filter);
				stackTraceFileList = filelist;
				return filelist;
		}
	}
	public static void submitStackTraces() {
		try {
			Log.d(TAG,"Looking for exceptions in: "+FILES_PATH);
			String[] list = searchForStackTraces();
			if((list != null) && (list.length > 0)) {
				Log.d(TAG,"Found "+list.length+" stacktrace(s)");
				for(int i=0;i<list.length;i++) {
					String stacktrace = "";
					String filePath = FILES_PATH+"/"+list[i];
					// The version is the file name up to the first dash, matching the
					// version-random name that EggineExceptionHandler writes.
					String version = list[i].split("-")[0];
					Log.d(TAG,"Stacktrace in file '"+filePath+"' belongs to version "+version);
					// Extract stacktrace from file
					// The first two lines hold the Android version and the phone model
					String androidVersion = null;
					String phoneModel = null;
					String line = "";
					StringBuilder contents = new StringBuilder();
					BufferedReader input =  new BufferedReader(new FileReader(filePath));
					while (true) {
						if ((line = input.readLine()) == null) break;
						else {
							// A file with fewer than three lines leaves the missing fields null or
							// the trace empty. Line separators are added back because readLine
							// strips them.
							if(androidVersion == null) androidVersion = line;
							else if(phoneModel == null) phoneModel = line;
							else {
								contents.append(line);
								contents.append(System.getProperty("line.separator"));
							}
						}
					}
					input.close();
					stacktrace = contents.toString();
					Log.d(TAG,"Transmitting stack trace: " + stacktrace);
					// Send stacktrace data
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(URL);
					List <NameValuePair> nvps = new ArrayList <NameValuePair>();
					nvps.add(new BasicNameValuePair("package_name",APP_PACKAGE));
					nvps.add(new BasicNameValuePair("package_version",version));
					nvps.add(new BasicNameValuePair("phone_model",phoneModel));
					nvps.add(new BasicNameValuePair("android_version",androidVersion));
					nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					httpClient.execute(httpPost);			
					httpClient.getConnectionManager().shutdown(); // releases the connection that the response holds
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// This runs even after a failed upload, so every cached file is deleted whether or not
			// it was sent. An exception stops the remaining uploads but not this cleanup.
			try {
				String[] list = searchForStackTraces();
				for(int i=0;i<list.length;i++) {
					File file = new File(FILES_PATH+"/"+list[i]);
					file.delete();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
