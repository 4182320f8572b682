/*
 * Click handler that only calls finish on the owning delete-feed activity, closing it when the
 * view is tapped.
 */
package com.garvafen.mediasync;

import android.view.View;

final class DeleteFeedCancelListener implements View.OnClickListener {
    final DeleteFeedActivity activity;

    DeleteFeedCancelListener(DeleteFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
