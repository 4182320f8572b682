package com.garvafen.mediasync.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The outlines of an OPML directory.
 */
public class ArticleListAdapter extends ArrayAdapter {

	public ArticleListAdapter(Context context, List items) {
		super(context, android.R.layout.simple_list_item_2, items);
	}
}
