/*
 * Gives a filtered list a cursor over one feed's articles whose titles contain the typed text,
 * newest first.
 */
package com.garvafen.mediasync;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.garvafen.mediasync.data.Article;

/**
 * Queries one feed's articles whose title contains the constraint.
 */
final class ArticleFilterProvider implements FilterQueryProvider {
	private static final String[] PROJECTION = { "title", "desc", "footer", "icon", "type", "_id",
			"published_date", "unread", "feed_id" };
	final int feedId;

	ArticleFilterProvider(int feedId) {
		this.feedId = feedId;
	}

	@Override
	public final Cursor runQuery(CharSequence constraint) {
		// A null constraint becomes the pattern "%%", which matches every title in the feed.
		String text = constraint == null ? "" : constraint.toString();
		// The feed id and the pattern are bound as arguments, so the typed text is never pasted
		// into the SQL.
		return ApplicationContext.getContext().getContentResolver().query(Article.CONTENT_URI, PROJECTION,
				"feed_id=? and title like ?", new String[] { String.valueOf(feedId), "%" + text + "%" },
				"published_date desc");
	}
}
