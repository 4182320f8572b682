/*
 * Click listener that closes the add-feed screen by finishing the held activity, whichever view
 * was clicked.
 */
package com.garvafen.mediasync;

import android.view.View;

final class AddFeedCancelClickListener implements View.OnClickListener {
final AddFeedActivity addFeedActivity;
AddFeedCancelClickListener(AddFeedActivity addFeedActivity) {
	this.addFeedActivity=addFeedActivity;
}
@Override
public final void onClick(View v) {
	addFeedActivity.finish();
}

}
