/*
 * Ignores the text of a thumbnail element; only its attributes, read by ThumbnailStartListener,
 * are used.
 */
package com.garvafen.mediasync.feed;

import android.sax.EndTextElementListener;

final class ThumbnailEndListener implements EndTextElementListener {

	final SaxFeedParser parser;

	ThumbnailEndListener(SaxFeedParser parser) {
		this.parser = parser;
	}

	@Override
	public final void end(String body) {
		// no-op
	}
}
