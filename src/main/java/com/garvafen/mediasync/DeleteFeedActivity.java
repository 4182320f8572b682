/*
 * Shows a confirmation screen for deleting one feed, identified by its URL. The URL, title and
 * description come from the launching intent's extras, or from saved state after recreation. The
 * OK button's listener calls deleteFeed, which removes the feed and closes the screen, while any
 * failure leaves the screen open behind an alert.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;

public class DeleteFeedActivity extends Activity {
    private static String TAG = "DeleteFeedsListActivity";
    TextView titleView;
    TextView descView;
    /**
     * Key for the database lookup in deleteFeed; it is not shown on screen.
     */
    private String feedUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.verbose(TAG, "onCreate");
        setContentView(R.layout.url_delete);

        titleView = (TextView) (findViewById(R.id.title));
        descView = (TextView) findViewById(R.id.desc);

        // Saved state takes precedence over the intent, so the values written in
        // onSaveInstanceState are the ones restored.
        if (savedInstanceState != null) {
            feedUrl = savedInstanceState.getString("url");
            titleView.setText(savedInstanceState.getString("title"));
            descView.setText(savedInstanceState.getString("desc"));
        } else {
            Bundle intent = getIntent().getExtras();
            feedUrl = intent.getString("url");
            titleView.setText(intent.getString("title"));
            descView.setText(intent.getString("desc"));
        }

        Button saveButton = (Button) findViewById(R.id.url_delete_ok);
        saveButton.setOnClickListener(new DeleteFeedButtonListener(this));

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new DeleteFeedCancelListener(this));
    }

    protected final void deleteFeed() {
        try {
            AppLog.verbose(TAG, "delete url:" + feedUrl);
            DatabaseUtil database = new DatabaseUtil();
            // The feed is looked up by URL first because deletion works by its id.
            Feed feed = DatabaseUtil.getFeedByUrl(feedUrl);
            database.deleteFeed(feed.getId());
            // Reached only when the lookup and delete both succeed; any exception skips it and the
            // activity stays open.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so the alert closes only through its OK button.
            dialogBuilder.setMessage("Feed delete failed.").setCancelable(false)
                    .setPositiveButton("OK", new DeleteFeedNoOpDialogListener(this));
            final AlertDialog alert = dialogBuilder.create();
            alert.show();

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the URL so that a recreated activity still acts on the same feed, and the labels
        // it shows.
        outState.putString("url", feedUrl);
        outState.putString("title", titleView.getText().toString());
        outState.putString("desc", descView.getText().toString());
    }

}
