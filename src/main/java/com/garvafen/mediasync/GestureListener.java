/*
 * Holds the articles list activity but overrides no gesture callback, so each keeps its default.
 */
package com.garvafen.mediasync;

import android.view.GestureDetector;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final ArticlesListActivity activity;

	GestureListener(ArticlesListActivity activity) {
		this.activity = activity;
	}
}
