/*
 * Click listener that starts AddFeedActivityOpml from the add-feed activity, whichever view was
 * clicked.
 */
package com.garvafen.mediasync;

import android.content.Intent;
import android.view.View;

final class OpmlImportClickListener implements View.OnClickListener {
final AddFeedActivity addFeedActivity;
OpmlImportClickListener(AddFeedActivity addFeedActivity) {
	this.addFeedActivity=addFeedActivity;
}
@Override
public final void onClick(View v) {
	Intent intent = new Intent(addFeedActivity, AddFeedActivityOpml.class);
	addFeedActivity.startActivity(intent);
}

}
