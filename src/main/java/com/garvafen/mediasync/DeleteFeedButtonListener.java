/*
 * Click handler that passes any tap on its view to the owning delete-feed activity's deleteFeed
 * method.
 */
package com.garvafen.mediasync;

import android.view.View;

final class DeleteFeedButtonListener implements View.OnClickListener {
    final DeleteFeedActivity activity;

    DeleteFeedButtonListener(DeleteFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.deleteFeed();
    }
}
