/*
 * Lists categories as expandable groups, each holding its feeds with a checkbox bound to the feed
 * status. Categories come from the Category content provider sorted by rank, highest first, and
 * FeedsByCategoryAdapter turns that cursor into groups and children. The options menu acts on all
 * feeds at once: marking them active, resetting their status or deleting them.
 */
package com.garvafen.mediasync;

import android.app.ExpandableListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;

public class EditFeedExpandActivity extends ExpandableListActivity {

	private FeedsByCategoryAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Used by the enable-all action; the other bulk actions call static methods.
	 */
	DatabaseUtil database;
	private String TAG = "EditFeedExpandActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, leaving the activity open with whatever view
		// was set and possibly no adapter.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.feeds_by_category);
			inflater = LayoutInflater.from(this);
			database = new DatabaseUtil();

			// _id is the row key the cursor adapter needs; icon is queried but not mapped by the
			// from/to arrays here.
			final String cursorColumns[] = new String[] {
					"_id",
					"title",
					"status",
					"icon" };
			final String groupFrom[] = new String[] { "title" };

			final int groupTo[] = new int[] { R.id.feeds_by_category_group_name };
			// Highest rank first, so top-ranked categories appear at the top of the list.
			final String sortOrder = "rank DESC";

			final Cursor adapterCursor = getContentResolver().query(
					Category.CONTENT_URI, cursorColumns, null, null, sortOrder);
			// The activity then deactivates and requeries this cursor along with its own
			// lifecycle.
			startManagingCursor(adapterCursor);

			// Matched by position with childTo: the feed title goes to the name view and its
			// status to the checkbox.
			final String childFrom[] = new String[] {
					"title",
					"status" };
			final int childTo[] = new int[] { R.id.feeds_by_category_feed_name,
					R.id.feed_enabled_checkbox };

			this.adapter = new FeedsByCategoryAdapter(this, this, adapterCursor,
					R.layout.feeds_by_category_group_row, groupFrom, groupTo,
					R.layout.feeds_by_category_child_row, childFrom, childTo);

			setListAdapter(this.adapter);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onContentChanged() {

		AppLog.verbose(TAG, "onContentChanged");
		super.onContentChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		AppLog.verbose(TAG, "Inside onChildClick at groupPosition = "
				+ groupPosition + " Child clicked at position " + childPosition);
		// Returning false reports the click as not handled.
		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		try {
			AppLog.verbose(TAG, "Group exapanding Listener => groupPosition = "
							+ groupPosition);
		} catch (Exception e) {
			AppLog.error(TAG, "groupPosition Errrr +++ " + e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Changing the cursor to null closes the old one. There is no adapter if onCreate failed.
		if (this.adapter != null) {
			this.adapter.changeCursor(null);
		}

		this.adapter = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_edit_feeds, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		int itemId = item.getItemId();
		AppLog.verbose(TAG, "onMenuItemSelected itemId:" + itemId);
		// Each action changes the feed rows directly; an item id not listed here falls through and
		// still returns true.
		switch (itemId) {

		case R.id.enable_all_feeds:
			AppLog.verbose(TAG, "onMenuItemSelected enable all feeds");
			database.markAllFeedsActive();
			break;
		case R.id.disable_all_feeds:
			AppLog.verbose(TAG, "onMenuItemSelected disable all feeds");
			// Disabling all feeds is done by resetting their status rather than by a per-feed
			// update.
			DatabaseUtil.resetFeedStatus();
			break;
		case R.id.delete_all_feeds:
			AppLog.verbose(TAG, "onMenuItemSelected delete all feeds");
			DatabaseUtil.deleteAllFeeds();
			break;
		}

		return true;
	}
}
