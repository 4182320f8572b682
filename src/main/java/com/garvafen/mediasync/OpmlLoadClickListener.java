package com.garvafen.mediasync;

import android.view.View;

/**
 * Loads the OPML directory typed on the import screen.
 */
final class OpmlLoadClickListener implements View.OnClickListener {
final AddFeedActivityOpml opmlActivity;
OpmlLoadClickListener(AddFeedActivityOpml opmlActivity) {
	this.opmlActivity=opmlActivity;
}

@Override
public final void onClick(View v) {
	opmlActivity.handleLoad();
}

}
