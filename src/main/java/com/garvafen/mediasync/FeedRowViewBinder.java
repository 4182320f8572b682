/*
 * SimpleCursorAdapter calls setViewValue once for each mapped column of a feed row. The title
 * column also builds the row's holder from the cursor's _id and the stored feed. An image view
 * gets the column text as its image source, and any other view gets the text as it is. Every path
 * returns true, so the adapter never binds these views itself.
 */
package com.garvafen.mediasync;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvafen.mediasync.adapter.FeedViewHolder;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.ImageLoader;

/**
 * Binds a feed row's title, footer and icon, and tags the row with its FeedViewHolder.
 */
final class FeedRowViewBinder implements SimpleCursorAdapter.ViewBinder {
	final FeedsListFragment fragment;
	private ImageLoader imageLoader;

	FeedRowViewBinder(FeedsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		String value = cursor.getString(columnIndex);
		if (view.getId() == R.id.feed_list_item_title) {
			// The title view sits two levels below the row, so the holder is tagged on its
			// grandparent; a layout that moves the title would tag the wrong view.
			View row = (View) view.getParent().getParent();
			FeedViewHolder holder = new FeedViewHolder();
			holder.titleView = (TextView) view;
			holder.feedId = cursor.getInt(cursor.getColumnIndex("_id"));
			holder.title = value;
			// This is one database lookup per title bind; with no stored feed, description and url
			// stay null.
			Feed feed = new DatabaseUtil().getFeedById(holder.feedId);
			if (feed != null) {
				holder.description = feed.getDesc();
				holder.url = feed.getUrl();
			}
			row.setTag(holder);
			((TextView) view).setText(value);
		} else if (view instanceof ImageView) {
			// The loader is created on the first image and then reused for every later row this
			// binder binds.
			if (imageLoader == null) {
				imageLoader = new ImageLoader(fragment.getActivity());
			}
			imageLoader.displayImage(value, fragment.getActivity(), (ImageView) view);
		} else {
			((TextView) view).setText(value);
		}
		return true;
	}
}
