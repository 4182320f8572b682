/*
 * Dialog button handler whose onClick does nothing, so the button has no effect beyond the
 * dialog's own handling; the stored activity is not read.
 */
package com.garvafen.mediasync;

import android.content.DialogInterface;

final class DeleteFeedNoOpDialogListener implements DialogInterface.OnClickListener {
    final DeleteFeedActivity activity;

    DeleteFeedNoOpDialogListener(DeleteFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // OK, do nothing!
    }
}
