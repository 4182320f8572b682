/*
 * Click handler that only calls finish on the owning edit-feed activity, closing it when the view
 * is tapped.
 */
package com.garvafen.mediasync;

import android.view.View;

final class EditFeedCancelListener implements View.OnClickListener {
    final EditFeedActivity activity;

    EditFeedCancelListener(EditFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
