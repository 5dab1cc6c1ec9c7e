/*
 * STAND-IN for the outside analytics SDK, which no registry serves. It has only the members that
 * Cestos calls; each call is logged and nothing is sent anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "start " + accountId + " every " + dispatchPeriod + " s");
	}

	public void trackPageView(String page) {
		Log.i(TAG, "trackPageView " + page);
	}

	public void dispatch() {
		Log.i(TAG, "dispatch");
	}

	public void stop() {
		Log.i(TAG, "stop");
	}
}
