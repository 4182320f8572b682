/*
 * Dialog button listener whose only effect on a click is a verbose log entry; the dialog and the
 * button index are not read.
 */
package com.garvafen.mediasync;

import android.content.DialogInterface;

import com.garvafen.mediasync.util.AppLog;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
final SettingsActivity activity;

CancelClickListener(SettingsActivity activity) {
	this.activity=activity;
}

@Override
public final void onClick(DialogInterface dialog, int which) {
	AppLog.verbose("SettingsActivity", "cancel clicked.");
}
}
