package com.garvafen.mediasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.util.AddFeedRunner;
import com.garvafen.mediasync.util.AppLog;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Adds the feed whose address is typed in; the feed itself is fetched and stored by AddFeedRunner
 * on its own thread.
 */
public class AddFeedActivity extends Activity {
	private static String TAG = "AddFeedActivity";
	EditText urlEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.verbose(TAG, "onCreate");
		setContentView(R.layout.add_feed);

		urlEdit = (EditText) findViewById(R.id.add_feed_url);
		findViewById(R.id.add_feed_ok).setOnClickListener(new AddFeedFirstClickListener(this));
		findViewById(R.id.add_feed_update).setOnClickListener(new AddFeedSecondClickListener(this));
		findViewById(R.id.cancel).setOnClickListener(new AddFeedCancelClickListener(this));
		findViewById(R.id.add_feed_close).setOnClickListener(new AddFeedCloseClickListener(this));
		findViewById(R.id.add_feed_opml).setOnClickListener(new OpmlImportClickListener(this));
	}

	void handleFirstAction() {
		if (addFeed()) {
			finish();
		}
	}

	/**
	 * Adds the feed, then asks for an update. The update may start before the feed is stored.
	 */
	void handleSecondAction() {
		if (addFeed()) {
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.garvafen.mediasync.UPDATE");
			sendBroadcast(serviceIntent);
			finish();
		}
	}

	/**
	 * Starts storing the typed feed, or shows the error dialog and returns false when the field
	 * holds no valid URL.
	 */
	private boolean addFeed() {
		String url = urlEdit.getText().toString().trim();
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			AppLog.warn(TAG, "invalid url:" + url + " " + e.getMessage());
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage("Please enter a valid feed URL.").setCancelable(false)
					.setPositiveButton("OK", new DismissClickListener(this));
			dialogBuilder.create().show();
			return false;
		}
		Feed feed = new Feed();
		feed.setStatus(Feed.FEED_STATUS_ENABLED);
		feed.setUrl(url);
		new Thread(new AddFeedRunner(this, feed)).start();
		return true;
	}
}
