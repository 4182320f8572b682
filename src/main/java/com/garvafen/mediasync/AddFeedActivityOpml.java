package com.garvafen.mediasync;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.EditText;

import com.garvafen.mediasync.feed.FeedFetcher;
import com.garvafen.mediasync.feed.FeedType;
import com.garvafen.mediasync.util.AppLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the outlines of the OPML directory whose address is typed in.
 */
public class AddFeedActivityOpml extends ListActivity {
	String tag = "AddFeedActivityOpml";
	EditText urlEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.verbose(tag, "onCreate");
		setContentView(R.layout.add_feed_opml);

		urlEdit = (EditText) findViewById(R.id.opml_url);
		findViewById(R.id.opml_load).setOnClickListener(new OpmlLoadClickListener(this));
		getListView().setOnItemClickListener(new OpmlItemClickListener(this));
	}

	/**
	 * Loads the typed address; OpmlLoadTask needs its params as a real String[].
	 */
	void handleLoad() {
		new OpmlLoadTask(this).execute((Object[]) new String[] { urlEdit.getText().toString().trim() });
	}

	/**
	 * Runs on the task's background thread. A directory that cannot be fetched or parsed gives an
	 * empty list.
	 */
	List loadOpml(String url) {
		try {
			return new FeedFetcher().fetchWithType(FeedType.LEGACY_CONTENT, new URL(url), this);
		} catch (Exception e) {
			AppLog.error(tag, "loadOpml url:" + url + " failed with " + e.getMessage());
			return new ArrayList();
		}
	}
}
