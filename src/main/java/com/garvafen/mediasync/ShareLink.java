/*
 * Activity that turns shared text into a new enabled feed, using the text as the feed URL. It
 * hands the feed to AddFeedRunner on a new thread and finishes at once without waiting for it.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AddFeedRunner;
import com.garvafen.mediasync.util.AppLog;

public class ShareLink extends Activity {
	private DatabaseUtil database;
	private static String TAG = "ShareLink";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.verbose(TAG, "ShareLink");
		database = new DatabaseUtil();
		Intent intent = getIntent();

		// A share without text finishes at once with RESULT_OK.
		String url = intent.getStringExtra(Intent.EXTRA_TEXT);
		int result = Activity.RESULT_OK;
		if (url != null) {
			try {
				Feed feed = new Feed();
				feed.setStatus(Feed.FEED_STATUS_ENABLED);
				feed.setUrl(url);
				Runnable addRunner = new AddFeedRunner(this, feed);
				new Thread(addRunner).start();
			} catch (Exception e) {
				// Only exceptions thrown on this thread before the thread starts land here;
				// failures inside the runner happen on the new thread and leave RESULT_OK in
				// place.
				result = Activity.RESULT_CANCELED;
				e.printStackTrace();
			}
		}
		setResult(result, null);
		finish();
	}
}
