package com.garvafen.mediasync;

/**
 * The host of ArticleListViewerFragment; it is told the feed the list shows.
 */
public interface OnArticleSelectedListener extends ProgressListener {
}
