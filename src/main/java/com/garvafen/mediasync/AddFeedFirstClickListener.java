/*
 * Forwards each click to handleFirstAction on the held add-feed activity; which view was clicked
 * is not read.
 */
package com.garvafen.mediasync;

import android.view.View;

final class AddFeedFirstClickListener implements View.OnClickListener {
final AddFeedActivity addFeedActivity;
AddFeedFirstClickListener(AddFeedActivity addFeedActivity) {
	this.addFeedActivity=addFeedActivity;
}

@Override
public final void onClick(View v) {
	 addFeedActivity.handleFirstAction();
}
}
