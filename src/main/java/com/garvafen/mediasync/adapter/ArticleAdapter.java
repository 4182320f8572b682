package com.garvafen.mediasync.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

/**
 * Article rows of ArticlesListActivity.
 */
public class ArticleAdapter extends ResourceCursorAdapter {

	private final boolean showFeed;

	public ArticleAdapter(Context context, int layout, Cursor cursor, boolean showFeed) {
		super(context, layout, cursor, false);
		this.showFeed = showFeed;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}
}
