/*
 * Forwards each click to handleSecondAction on the held add-feed activity; the clicked view itself
 * is not read.
 */
package com.garvafen.mediasync;

import android.view.View;

final class AddFeedSecondClickListener implements View.OnClickListener {
final AddFeedActivity addFeedActivity;
AddFeedSecondClickListener(AddFeedActivity addFeedActivity) {
	this.addFeedActivity=addFeedActivity;
}

@Override
public final void onClick(View v) {
	addFeedActivity.handleSecondAction();
}

}
