/*
 * Logs the long-pressed position and returns false, leaving the long click unconsumed so the list
 * can still handle it, for instance with a registered context menu.
 */
package com.garvafen.mediasync;

import android.view.View;
import android.widget.AdapterView;

import com.garvafen.mediasync.util.AppLog;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ArticlesListActivity activity;

	ItemLongClickListener(ArticlesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		AppLog.verbose(ArticlesListActivity.TAG, "onItemLongClick position:" + position);
		return false;
	}
}
