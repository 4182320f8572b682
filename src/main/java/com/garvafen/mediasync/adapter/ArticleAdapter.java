package com.garvafen.mediasync.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.garvafen.mediasync.R;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.ImageLoader;

/**
 * Article rows of ArticlesListActivity. The feed's title shows only when showFeed is set, that is
 * for the three fixed lists that mix feeds.
 */
public class ArticleAdapter extends ResourceCursorAdapter {

	private final boolean showFeed;
	private final ImageLoader imageLoader;

	public ArticleAdapter(Context context, int layout, Cursor cursor, boolean showFeed) {
		super(context, layout, cursor, false);
		this.showFeed = showFeed;
		this.imageLoader = new ImageLoader(context);
	}

	/**
	 * Tags the row with what opening its article needs; the context is the activity, which the
	 * image loader posts its bitmaps to.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ArticleViewHolder holder = new ArticleViewHolder();
		holder.title = cursor.getString(cursor.getColumnIndex("title"));
		holder.url = cursor.getString(cursor.getColumnIndex("url"));
		holder.path = cursor.getString(cursor.getColumnIndex("path"));
		holder.offline = cursor.getInt(cursor.getColumnIndex("offline")) != 0;
		holder.feedId = cursor.getInt(cursor.getColumnIndex("feed_id"));
		holder.icon = cursor.getString(cursor.getColumnIndex("icon"));
		view.setTag(holder);

		((TextView) view.findViewById(R.id.article_title)).setText(holder.title);
		((TextView) view.findViewById(R.id.article_desc)).setText(cursor.getString(cursor.getColumnIndex("desc")));
		((TextView) view.findViewById(R.id.article_footer)).setText(cursor.getString(cursor.getColumnIndex("footer")));

		TextView feedView = (TextView) view.findViewById(R.id.article_feed);
		if (showFeed) {
			Feed feed = new DatabaseUtil().getFeedById(holder.feedId);
			feedView.setText(feed == null ? "" : feed.getTitle());
			feedView.setVisibility(View.VISIBLE);
		} else {
			feedView.setVisibility(View.GONE);
		}

		// The loader shows the bitmap only while the view's tag is still this icon.
		ImageView imageView = (ImageView) view.findViewById(R.id.article_image);
		imageView.setTag(holder.icon);
		imageLoader.displayImage(holder.icon, (Activity) context, imageView);
	}
}
