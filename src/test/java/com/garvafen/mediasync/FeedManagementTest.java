/*
 * Robolectric tests that drive the main screen's feed list, the feed edit and delete screens, the
 * Edit feeds screen and export and import, then check what the screens show and the database rows.
 * startMain builds the main activity and waits for the feeds fragment to lay out rows. pick
 * long-presses a row found by its title and clicks one context menu item. For edit and
 * unsubscribe, the started intent builds the follow-up activity, its OK button is clicked, and a
 * result is handed back to main before the test waits for the list to change. Feed id 4 is treated
 * as the BBC feed.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Managing feeds from the main screen: the feed context menu, Edit feeds, export and import.
 */
public class FeedManagementTest extends AppTestCase {

    /**
     * Exact title of a feed in the starting data; matched against row text, the Edit feeds child
     * row and the CDATA in the export file.
     */
    private static final String BBC = "BBC News - World";

    private ActivityFragmentMain main;
    private FeedsListFragment feeds;

    private void startMain() throws Exception {
        // The activity is made visible so its list lays out child rows, which pick and listed
        // read.
        main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().visible().get();
        feeds = (FeedsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.feeds_fragment);
        // Rows appear asynchronously, so callers wait here until at least one exists.
        waitUntil(() -> feeds.getListView().getChildCount() > 0);
    }

    private List<String> listed() {
        return feedTitles(feeds);
    }

    /** Long-presses the row of the feed and picks the context menu item; returns the menu shown. */
    private List<Integer> pick(String title, int itemId) {
        // Only rows currently laid out as children are searched, so a feed scrolled out of view is
        // not found; with several matches the last one wins.
        ListView list = feeds.getListView();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.feed_list_item_title);
            if (title.equals(text.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        // If no row matched, row is still null and the long click throws a NullPointerException,
        // failing the test.
        assertTrue(row.performLongClick());
        // The context menu opened by the long press is shown as an AlertDialog, so it is the
        // latest one Robolectric recorded.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<Integer> ids = new ArrayList<>();
        // Each adapter entry is a MenuItem; ids are kept in display order so a test can assert the
        // whole menu layout.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            ids.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId());
        }
        // Clicks by position; an itemId absent from the menu gives indexOf -1.
        shadowOf(menu).clickOnItem(ids.indexOf(itemId));
        return ids;
    }

    private static Feed feed(int id) {
        // A new DatabaseUtil reads the row at call time, so the result reflects the action just
        // taken; it is null once the feed is deleted.
        return new DatabaseUtil().getFeedById(id);
    }

    @Test
    public void longPressOpensFeedMenuAndEditShowsNewTitleInList() throws Exception {
        startMain();
        List<Integer> menu = pick(BBC, R.id.edit);
        assertEquals(List.of(R.id.edit, R.id.unsubscribe, R.id.disable, R.id.favorite, R.id.read), menu);

        // The edit item starts EditFeedActivity; building the editor from that same intent is what
        // fills titleEdit with the current title.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditFeedActivity.class.getName(), edit.getComponent().getClassName());
        EditFeedActivity editor = Robolectric.buildActivity(EditFeedActivity.class, edit).setup().get();
        assertEquals(BBC, editor.titleEdit.getText().toString());
        editor.titleEdit.setText("World news");
        editor.findViewById(R.id.url_edit_ok).performClick();
        assertTrue(editor.isFinishing());

        // Main is handed RESULT_CANCELED, yet the list is expected to reload and show the new
        // title.
        shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
        waitUntil(() -> listed().contains("World news"));
        // The old title must be gone, so the edit renamed the row rather than adding one.
        assertFalse(listed().contains(BBC));
    }

    @Test
    public void unsubscribeRemovesFeedFromList() throws Exception {
        startMain();
        pick(BBC, R.id.unsubscribe);
        Intent delete = shadowOf(main).getNextStartedActivity();
        DeleteFeedActivity activity = Robolectric.buildActivity(DeleteFeedActivity.class, delete).setup().get();
        activity.findViewById(R.id.url_delete_ok).performClick();
        assertTrue(activity.isFinishing());

        // As with edit, a cancelled result returned to main is enough for the list to drop the
        // feed.
        shadowOf(main).receiveResult(delete, Activity.RESULT_CANCELED, null);
        waitUntil(() -> !listed().contains(BBC));
        // The row is removed from the database, not only hidden from the list.
        assertEquals(null, feed(4));
    }

    @Test
    public void disableHidesFeedFromList() throws Exception {
        startMain();
        pick(BBC, R.id.disable);
        waitUntil(() -> !listed().contains(BBC));
        // Unlike unsubscribe, the row stays and only its status changes.
        assertEquals(Feed.FEED_STATUS_DISABLED, feed(4).getStatus());
    }

    @Test
    public void favouriteRaisesRankAboveAllOthers() throws Exception {
        startMain();
        // Feed 5 is first given the value 7; the expected rank 8 for feed 4 shows favouriting goes
        // one above the highest current rank, which puts feed 4 at the head of getActiveFeeds.
        new DatabaseUtil().setFeedFavorite(5, 7);
        pick(BBC, R.id.favorite);
        waitUntil(() -> ((Feed) DatabaseUtil.getActiveFeeds().get(0)).getId() == 4);
        assertEquals(8, ((Feed) DatabaseUtil.getActiveFeeds().get(0)).getRank());
    }

    @Test
    public void readMarksArticlesRead() throws Exception {
        Article article = new Article();
        article.setFeedId(4);
        article.setTitle("Story");
        article.setUrl("http://127.0.0.1/story");
        article.setPublishedTime(new Date());
        DatabaseUtil.insertArticle(article);
        // A new article reads 0 from getUnread, and marking the feed read turns it into 1.
        assertEquals(0, DatabaseUtil.getArticleByField("title", "Story").getUnread());
        startMain();
        pick(BBC, R.id.read);
        waitUntil(() -> DatabaseUtil.getArticleByField("title", "Story").getUnread() == 1);
    }

    @Test
    public void editFeedsShowsCategoriesWithFeedCheckboxesAndMenuActsOnAllFeeds() throws Exception {
        // Feed 5 is deleted first, leaving six rows for statuses to report in _id order.
        new DatabaseUtil().deleteFeed(5);
        EditFeedExpandActivity edit = Robolectric.buildActivity(EditFeedExpandActivity.class).setup().get();
        ExpandableListAdapter adapter = edit.getExpandableListAdapter();
        assertEquals(20, adapter.getGroupCount());
        int group = groupOf(adapter, "Default");
        // Child 0 of the Default group is the BBC feed, whose checkbox is checked while the feed
        // is enabled.
        View child = adapter.getChildView(group, 0, true, null, edit.getExpandableListView());
        assertEquals(BBC, ((TextView) child.findViewById(R.id.feeds_by_category_feed_name)).getText().toString());
        assertTrue(((CheckBox) child.findViewById(R.id.feed_enabled_checkbox)).isChecked());

        shadowOf(edit).clickMenuItem(R.id.disable_all_feeds);
        // Disable all zeroes the status of the last three rows by _id while the first three keep
        // 1.
        assertEquals(List.of(1, 1, 1, 0, 0, 0), statuses());
        // A new activity is built so the checkbox is read from the changed data rather than the
        // old adapter.
        edit = Robolectric.buildActivity(EditFeedExpandActivity.class).setup().get();
        child = edit.getExpandableListAdapter().getChildView(group, 0, true, null, edit.getExpandableListView());
        assertFalse(((CheckBox) child.findViewById(R.id.feed_enabled_checkbox)).isChecked());

        shadowOf(edit).clickMenuItem(R.id.enable_all_feeds);
        assertEquals(List.of(1, 1, 1, 1, 1, 1), statuses());
        shadowOf(edit).clickMenuItem(R.id.delete_all_feeds);
        // Delete all removes three rows and leaves the three that disable all also left alone.
        assertEquals(List.of(1, 1, 1), statuses());
    }

    /**
     * Finds a category group by its title column; returns -1 when none matches.
     */
    private static int groupOf(ExpandableListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Cursor group = (Cursor) adapter.getGroup(i);
            if (title.equals(group.getString(group.getColumnIndex("title")))) {
                return i;
            }
        }
        return -1;
    }

    private static List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        // Ordering by _id keeps list positions aligned with feed ids, which the exact list
        // comparisons depend on; the cursor is closed before returning.
        Cursor cursor = DatabaseUtil.getDatabase().rawQuery("select status from feeds order by _id", null);
        while (cursor.moveToNext()) {
            statuses.add(cursor.getInt(0));
        }
        cursor.close();
        return statuses;
    }

    @Test
    public void exportWritesFeedsAndImportAfterDeletingBringsThemBack() throws Exception {
        // The export file sits in a data folder under external storage; deleting it first leaves
        // the first import nothing to read, so it must report failure.
        File file = new File(new File(Environment.getExternalStorageDirectory(), "data"), "MediaSync.xml");
        file.delete();
        startMain();
        shadowOf(main).clickMenuItem(R.id.main_import);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data import failed"));

        shadowOf(main).clickMenuItem(R.id.main_export);
        assertEquals("Data exported to " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The toast carries the file's absolute path, and feed titles are written inside CDATA
        // sections.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<![CDATA[" + BBC + "]]>"));

        DatabaseUtil.deleteAllFeeds();
        assertEquals(null, DatabaseUtil.getFeedByTitle(BBC));
        shadowOf(main).clickMenuItem(R.id.main_import);
        // The success text is matched exactly, trailing space included; the import restores seven
        // rows and the BBC feed's URL.
        assertEquals("Data import successful ", ShadowToast.getTextOfLatestToast());
        assertEquals(7, statuses().size());
        assertEquals("https://feeds.bbci.co.uk/news/world/rss.xml", DatabaseUtil.getFeedByTitle(BBC).getUrl());
    }

    @Test
    public void editingFeedThatNoLongerExistsShowsFailureDialog() throws Exception {
        // The url and title name no stored feed, so saving fails: a failure dialog shows and the
        // editor stays open.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/gone").putExtra("title", "Gone");
        EditFeedActivity editor = Robolectric.buildActivity(EditFeedActivity.class, intent).setup().get();
        editor.findViewById(R.id.url_edit_ok).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Feed update failed.", shadowOf(dialog).getMessage().toString());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void deleteScreenKeepsItsTitleAndDescriptionWhenRecreated() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/news")
                .putExtra("title", "News").putExtra("desc", "Daily news");
        // recreate() destroys and rebuilds the activity with the same intent; title and
        // description must still be shown afterwards.
        DeleteFeedActivity activity = Robolectric.buildActivity(DeleteFeedActivity.class, intent)
                .setup().recreate().get();
        assertEquals("News", activity.titleView.getText().toString());
        assertEquals("Daily news", activity.descView.getText().toString());
    }
}
