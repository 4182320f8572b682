/*
 * Shows feeds grouped by category in an expandable list. Each group row comes from the category
 * cursor, and opening a group queries that category's feeds, sorted by title, through the
 * activity's content resolver. A checkbox in a row is set from the feed's status instead of
 * getting text.
 */
package com.garvafen.mediasync;

import android.content.Context;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.garvafen.mediasync.data.Feed;

final class FeedsByCategoryAdapter extends SimpleCursorTreeAdapter {
	final EditFeedExpandActivity activity;

	FeedsByCategoryAdapter(EditFeedExpandActivity activity, Context context, Cursor cursor,
			int groupLayout, String[] groupFrom, int[] groupTo, int childLayout, String[] childFrom,
			int[] childTo) {
		super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
		this.activity = activity;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// The group cursor is already moved to the group being opened, so its _id becomes the
		// selection argument for category_id.
		String categoryId = groupCursor.getString(groupCursor.getColumnIndex("_id"));
		return activity.getContentResolver().query(Feed.CONTENT_URI, new String[] { "_id", "title", "status" },
				"category_id=?", new String[] { categoryId }, "title");
	}

	/**
	 * The checkbox gets the feed's status: checked when it is enabled (1).
	 */
	@Override
	public void setViewText(TextView view, String text) {
		// Any other status text, null included, leaves the box unchecked.
		if (view instanceof CheckBox) {
			((CheckBox) view).setChecked(String.valueOf(Feed.FEED_STATUS_ENABLED).equals(text));
		} else {
			super.setViewText(view, text);
		}
	}
}
