/*
 * Click handler that passes any tap on its view to the owning edit-feed activity's saveFeed
 * method.
 */
package com.garvafen.mediasync;

import android.view.View;

final class EditFeedSaveListener implements View.OnClickListener {
    final EditFeedActivity activity;

    EditFeedSaveListener(EditFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.saveFeed();
    }
}
