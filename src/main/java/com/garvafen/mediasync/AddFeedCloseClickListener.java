/*
 * Finishes the held add-feed activity whenever a view this listener is attached to is clicked,
 * whatever that view is.
 */
package com.garvafen.mediasync;

import android.view.View;

final class AddFeedCloseClickListener implements View.OnClickListener {
final AddFeedActivity addFeedActivity;
AddFeedCloseClickListener(AddFeedActivity addFeedActivity) {
	this.addFeedActivity=addFeedActivity;
}

@Override
public final void onClick(View v) {
	addFeedActivity.finish();
}

}
