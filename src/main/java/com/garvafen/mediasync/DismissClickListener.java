/*
 * Dialog button listener with an empty handler, so a click does nothing beyond the dialog's own
 * default behaviour.
 */
package com.garvafen.mediasync;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
final AddFeedActivity addFeedActivity;
DismissClickListener(AddFeedActivity addFeedActivity) {
	this.addFeedActivity=addFeedActivity;
}

@Override
public final void onClick(DialogInterface dialog, int which) {
}

}
