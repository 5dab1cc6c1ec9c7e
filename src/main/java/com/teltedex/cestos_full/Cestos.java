/*
 * An Android activity that hosts the game. On creation it inflates the main layout and hands
 * CestosView its preferences store and every list, text and web view it drives. It also makes
 * links clicked in the web view load inside that same view. Pause and resume are passed on to
 * CestosView. A static analytics tracker is started with a page view on each start and stopped on
 * each pause, which relies on the lifecycle calling onStart before onPause so the field is set.
 */
package com.teltedex.cestos_full;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltedex.utils.ErrorLogger;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Cestos extends Activity {
	
	private static GoogleAnalyticsTracker tracker;

	/** Reference to the view */
	private CestosView mCestosView = null;

	/** Called when the activity is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ErrorLogger.register(this);
		
		// Load our cestos view
		setContentView(R.layout.main);
		mCestosView = (CestosView) findViewById(R.id.marble);
		
        // Assigned before the setters below, giving the view a private preferences file named
        // CestosView.
        mCestosView.prefs = getSharedPreferences("CestosView", Context.MODE_PRIVATE);
		mCestosView.setLobbyViews((ScrollView) findViewById(R.id.lobbyScrollView), (TextView) findViewById(R.id.lobbyTextView), (ListView) findViewById(R.id.lobbyList));
		mCestosView.setPlayViews((ListView) findViewById(R.id.friendsList), (ListView) findViewById(R.id.ignoreList), (ListView) findViewById(R.id.onlineList), (ListView) findViewById(R.id.mapList), (ListView) findViewById(R.id.inviteList));
		mCestosView.setUsernameView((EditText) findViewById(R.id.edit_username));
		mCestosView.setAchievementViews((ListView) findViewById(R.id.achievement_list), (TextView) findViewById(R.id.achievement_desc));
		mCestosView.setMessageView((TextView) findViewById(R.id.message_text));
		
		final WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewCallback());
		mCestosView.setWebView(webview);
		
	}
	
    private class WebViewCallback extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }

	/** Called when the activity is paused (i.e. it moves into the background) */
	@Override
	public void onPause() {
		super.onPause();
		tracker.stop();
		mCestosView.onPause();
	}

	/** Called when the activity is resumed (i.e. it is in the foreground again) */
	@Override
	public void onResume() {
		super.onResume();
		mCestosView.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		tracker = GoogleAnalyticsTracker.getInstance();

		// Dispatch every 20 seconds
		tracker.start("UA-00000000-0", 20, this);
		tracker.trackPageView("/");
		// Sends the first page view right away instead of waiting for the first 20-second
		// interval.
		tracker.dispatch();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
