/*
 * Shows FeedItem objects in the platform's two-line row, with the title in text1 and the link in
 * text2, and reuses a recycled row when one is given.
 */
package com.garvafen.mediasync.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvafen.mediasync.feed.FeedItem;

import java.util.List;

/**
 * The outlines of an OPML directory: each row shows the outline's title above its link.
 */
public class ArticleListAdapter extends ArrayAdapter {

	public ArticleListAdapter(Context context, List items) {
		super(context, android.R.layout.simple_list_item_2, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflated against the parent without attaching, so the row gets the list's layout
			// params while the list adds it itself.
			row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// The raw list must hold FeedItem objects; any other element fails this cast.
		FeedItem item = (FeedItem) getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(String.valueOf(item.getLink()));
		return row;
	}
}
