package com.garvafen.mediasync.adapter;

import com.garvafen.mediasync.data.Article;

/**
 * Tag of an article row: what opening the article needs.
 */
public class ArticleViewHolder {
	public String url;
	public String path;
	public boolean offline;
	public String title;
	public int feedId;
	public String icon;
	public Article article;
}
