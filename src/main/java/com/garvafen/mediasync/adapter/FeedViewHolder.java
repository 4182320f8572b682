package com.garvafen.mediasync.adapter;

import android.widget.TextView;

/**
 * Tag of a feed row: what the feed context menu needs.
 */
public class FeedViewHolder {
	public TextView titleView;
	public int feedId;
	public String title;
	public String description;
	public String url;
}
