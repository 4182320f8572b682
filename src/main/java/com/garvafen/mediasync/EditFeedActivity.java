/*
 * Edits the title and description of one feed, found by its URL. The fields are filled from the
 * intent extras or from saved state. The save button's listener calls saveFeed, which loads the
 * feed, copies the edited text onto it, writes title and description in two updates and closes the
 * screen. A failure at any step keeps the editor open and shows an alert.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Button;
import android.widget.EditText;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;

public class EditFeedActivity extends Activity {
    private static String TAG = "EditFeedsListActivity";
    EditText titleEdit;
    EditText descEdit;
    private String feedUrl;
    /**
     * Instance used for both update calls in saveFeed; the lookup uses the static method instead.
     */
    private DatabaseUtil database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.verbose(TAG, "onCreate");
        setContentView(R.layout.url_editor);

        database = new DatabaseUtil();

        titleEdit = (EditText) (findViewById(R.id.title));
        descEdit = (EditText) findViewById(R.id.desc);

        // On recreation the URL comes from the saved bundle, so the editor stays tied to the same
        // feed.
        if (savedInstanceState != null) {
            feedUrl = savedInstanceState.getString("url");
            titleEdit.setText(savedInstanceState.getString("title"));
            descEdit.setText(savedInstanceState.getString("desc"));
        } else {
            Bundle intent = getIntent().getExtras();
            feedUrl = intent.getString("url");
            titleEdit.setText(intent.getString("title"));
            descEdit.setText(intent.getString("desc"));
        }

        Button saveButton = (Button) findViewById(R.id.url_edit_ok);
        saveButton.setOnClickListener(new EditFeedSaveListener(this));

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new EditFeedCancelListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_feeds_activity, menu);
        return true;
    }

    protected final void saveFeed() {
        try {
            // The feed is reloaded by URL, so the edited text is applied to the stored row.
            Feed feed = DatabaseUtil.getFeedByUrl(feedUrl);
            feed.setTitle(titleEdit.getText().toString());
            feed.setDesc(descEdit.getText().toString());
            database.updateFeedTitle(feed);
            database.updateFeedDesc(feed);

            // Runs only after both updates return; an exception from the lookup or either update
            // skips it.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage("Feed update failed.").setCancelable(false)
                    .setPositiveButton("OK", new EditFeedNoOpDialogListener(this));
            final AlertDialog alert = dialogBuilder.create();

            alert.show();

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URL is what ties a recreated activity to the same feed row.
        outState.putString("url", feedUrl);
    }

}
