/*
 * Hosts the feeds and articles fragments and the navigation drawer. While the activity is resumed,
 * a receiver for the REFRESH and STOP broadcasts notifies every list URI so that observing cursors
 * query again. Feed selections are stored in currentFeedId, which is passed on when the Articles
 * entry is chosen. selectItem turns a drawer position into the activity to start. A handler runs
 * hideRunnable five seconds after delayedHide; onDrawerShown and onPause cancel it.
 */
package com.garvafen.mediasync;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.fragment.DrawerSelectionListener;
import com.garvafen.mediasync.fragment.FragmentDrawer;
import com.garvafen.mediasync.util.AppLog;

/**
 * The main screen: the feeds list beside the articles of the chosen feed, and the navigation
 * drawer.
 */
public class ActivityFragmentMain extends FragmentActivity
		implements OnFeedSelectedListener, OnArticleSelectedListener, DrawerSelectionListener {

	private static final String TAG = "ActivityFragmentMain";

	/**
	 * The lists the update refreshes; the articles are stored through ORMLite, not NewsProvider.
	 */
	private static final Uri[] LIST_URIS = { Feed.CONTENT_URI, Feed.CONTENT_URI_JOIN, Category.CONTENT_URI,
			Category.CONTENT_URI_JOIN, Article.CONTENT_URI };

	/**
	 * currentPage is set back to 0 when the Feeds entry, or any position without an activity, is
	 * selected.
	 */
	boolean drawerClosed = true;
	int currentPage = 0;
	/**
	 * A single handler and runnable, so a hide can be cancelled with removeCallbacks.
	 */
	final Handler hideHandler = new Handler();
	FragmentDrawer drawer;
	private final Runnable hideRunnable = new DelayedHideRunnable(this);
	private DrawerToggle drawerToggle;
	/**
	 * Starts at all feeds and follows onFeedSelected and onProgress. selectItem passes it to
	 * ArticlesListActivity.
	 */
	private int currentFeedId = Feed.ALL_FEEDS_ID;

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.debug(TAG, "reload on " + intent.getAction());
			ContentResolver resolver = getContentResolver();
			for (Uri uri : LIST_URIS) {
				// A null observer means every registered observer of the URI is notified.
				resolver.notifyChange(uri, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
		// This activity is passed as the DrawerSelectionListener, so drawer choices reach
		// selectItem.
		drawer.setUp(drawerLayout, findViewById(R.id.fragment_navigation_drawer), this);
		drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after the state is restored so the toggle's indicator matches whether the drawer
		// is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.garvafen.mediasync.REFRESH");
		filter.addAction("com.garvafen.mediasync.STOP");
		// Registered here and unregistered in onPause, so the pair stays balanced; unregistering a
		// receiver that was never registered throws.
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(updateReceiver);
		// Cancels a pending hide so it cannot run while the activity is paused.
		hideHandler.removeCallbacks(hideRunnable);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button first; other items go to the default handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onFeedSelected(int feedId) {
		currentFeedId = feedId;
		((ArticleListViewerFragment) getSupportFragmentManager().findFragmentById(R.id.articles_fragment))
				.setFeedId(feedId);
	}

	@Override
	public void onProgress(int feedId) {
		currentFeedId = feedId;
	}

	/**
	 * The position follows nav_drawer_labels: Feeds, Articles, Add feed, Edit feeds, Settings,
	 * Help, Upgrade.
	 */
	@Override
	public void selectItem(int position) {
		AppLog.debug(TAG, "selectItem " + position);
		Intent intent = null;
		// Position 0 (Feeds) starts nothing, because the feeds list is already on this screen.
		switch (position) {
		case 1:
			intent = new Intent(this, ArticlesListActivity.class);
			intent.putExtra("feedId", currentFeedId);
			break;
		case 2:
			intent = new Intent(this, AddFeedActivity.class);
			break;
		case 3:
			intent = new Intent(this, FeedsListViewerActivity.class);
			break;
		case 4:
			intent = new Intent(this, SettingsActivity.class);
			break;
		case 5:
			intent = new Intent(this, HelpActivity.class);
			break;
		case 6:
			intent = new Intent(this, ActivityBilling.class);
			break;
		default:
			currentPage = 0;
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	void onDrawerShown() {
		hideHandler.removeCallbacks(hideRunnable);
	}

	void delayedHide() {
		// The old callback is removed before posting, so repeated calls restart the five second
		// timer instead of stacking: calls at 0 s and 3 s hide at 8 s.
		hideHandler.removeCallbacks(hideRunnable);
		hideHandler.postDelayed(hideRunnable, 5000L);
	}
}
