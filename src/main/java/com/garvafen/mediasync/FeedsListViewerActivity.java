/*
 * Hosts the feeds_list layout in portrait; an instance created in landscape finishes at once
 * without setting any content.
 */
package com.garvafen.mediasync;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class FeedsListViewerActivity extends FragmentActivity {  //NO_UCD

    private static final String TAG = "FeedsListViewerActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        Configuration config = getResources().getConfiguration();

        // Checked before setContentView, so a landscape instance never inflates the layout.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // This activity is only shown in portrait orientation.
            finish();
            return;
        }

        setContentView(R.layout.feeds_list);
    }
}
