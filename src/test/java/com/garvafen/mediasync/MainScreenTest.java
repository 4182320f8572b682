/*
 * Drives the main screen through Robolectric. startMain builds and shows the activity, then waits
 * until its feeds list has rows. The tests then pick feeds and articles by title, tap a drawer
 * entry, send a refresh broadcast and recreate the activity, checking the started intents, the
 * article list and the database. Both fragments are looked up by id through the support fragment
 * manager on every call. chooseFeed and articlesShown read the adapters' cursor rows by column
 * position: the title is expected in column 1 of a feed row and in column 0 of an article row.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MainScreenTest extends AppTestCase {

    /**
     * Returns only once the feeds adapter reports at least one row, so callers can click a feed
     * straight away without waiting themselves.
     */
    private static ActivityFragmentMain startMain() throws Exception {
        final ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().visible().get();
        waitUntil(() -> feeds(main).getListAdapter().getCount() > 0);
        return main;
    }

    /**
     * The fragment is looked up on each call rather than kept, so it always belongs to the
     * activity instance passed in, including one rebuilt by recreate.
     */
    private static FeedsListFragment feeds(ActivityFragmentMain main) {
        return (FeedsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.feeds_fragment);
    }

    private static ArticleListViewerFragment articles(ActivityFragmentMain main) {
        return (ArticleListViewerFragment) main.getSupportFragmentManager().findFragmentById(R.id.articles_fragment);
    }

    /**
     * Clicks the first row whose column 1 equals title, passing that row's view, position and id
     * as a real tap would. getChildAt(i) indexes visible children, so the match is expected to be
     * on screen with position 0 at the top. No match throws AssertionError naming the title.
     */
    private static void chooseFeed(ActivityFragmentMain main, String title) {
        ListView list = feeds(main).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((Cursor) adapter.getItem(i)).getString(1))) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no feed " + title);
    }

    /**
     * True only when the article list holds exactly these titles in this order, comparing column 0
     * of each row. With no titles it checks that the list is empty, which the refresh test uses
     * before it adds an article.
     */
    private static boolean articlesShown(ActivityFragmentMain main, String... titles) {
        ListAdapter adapter = articles(main).getListAdapter();
        if (adapter.getCount() != titles.length) {
            return false;
        }
        for (int i = 0; i < titles.length; i++) {
            if (!titles[i].equals(((Cursor) adapter.getItem(i)).getString(0))) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void choosingFeedShowsItsArticlesAndTappingOneOpensItsPlayer() throws Exception {
        // Two articles in different feeds, 4 and 7. After the feed is chosen only the audio
        // article is expected, so the list check also shows that the other feed's article is
        // filtered out.
        article(4, "World news", "http://127.0.0.1/world", "txt/html");
        Article episode = article(7, "Episode one", "http://127.0.0.1/one.mp3", "audio/mpeg");
        final ActivityFragmentMain main = startMain();

        chooseFeed(main, "Science Friday");
        waitUntil(() -> articlesShown(main, "Episode one"));

        ListView list = articles(main).getListView();
        // Tapping the only row must start the audio player with the article's url, its title, feed
        // id 7 and an icon extra, and must leave its unread value at 1.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerAudioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/one.mp3", started.getStringExtra("url"));
        assertEquals("Episode one", started.getStringExtra("title"));
        assertEquals(7, started.getIntExtra("feedId", 0));
        assertTrue(started.hasExtra("icon"));
        // The article is read back by id, so the check sees the stored row rather than the object
        // returned above.
        assertEquals(1, new DatabaseUtil().getArticleById(episode.getId()).getUnread());
    }

    @Test
    public void drawerEntryStartsItsScreenAndClosesTheDrawer() throws Exception {
        ActivityFragmentMain main = startMain();
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation and the looper is idled, so the drawer is fully open
        // before the touch is sent.
        layout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isDrawerOpen(GravityCompat.START));

        RecyclerView rows = (RecyclerView) main.findViewById(R.id.drawerList);
        // Child 4 of the drawer's RecyclerView is taken to be the settings row. The touch lands at
        // its centre, which is computed from its layout bounds.
        View settings = rows.getChildAt(4);
        float x = settings.getLeft() + settings.getWidth() / 2f;
        float y = settings.getTop() + settings.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing one downTime, form a single
        // tap gesture for the list's touch handling.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric draws no frames, so the test runs the drawer's closing animation.
        for (int frame = 0; frame < 100 && layout.isDrawerOpen(GravityCompat.START); frame++) {
            // Each pass advances the drawer's scroll one step and moves the clock by a 16 ms
            // frame. The cap of 100 passes stops a drawer that never closes from looping forever.
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void refreshBroadcastReloadsTheLists() throws Exception {
        final ActivityFragmentMain main = startMain();
        // The chosen feed starts with no articles, so the article added next can reach the list
        // only through the reload.
        chooseFeed(main, "Linux Journal");
        waitUntil(() -> articlesShown(main));

        article(6, "Kernel released", "http://127.0.0.1/kernel", "txt/html");
        // The article was inserted after the list loaded, so it is expected to appear only if the
        // refresh broadcast makes the screen query again.
        main.sendBroadcast(new Intent("com.garvafen.mediasync.REFRESH"));
        waitUntil(() -> articlesShown(main, "Kernel released"));
    }

    @Test
    public void providerGivesEveryRowForANullProjection() throws Exception {
        // An article with a null type is inserted so that the joined category query has a row. The
        // first joined row's _id is expected to be this article's id.
        Article story = article(6, "Story", "http://127.0.0.1/story.html", null);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Every query passes a null projection, and the full rows are expected back.
        // Try-with-resources closes all three cursors even when an assertion fails.
        try (Cursor feeds = resolver.query(Feed.CONTENT_URI, null, null, null, null);
             Cursor categories = resolver.query(Category.CONTENT_URI, null, null, null, null);
             Cursor joined = resolver.query(Category.CONTENT_URI_JOIN, null, null, null, null)) {
            // Each count is compared with the table counted directly in the database, so the
            // provider must neither drop nor repeat rows.
            assertEquals(DatabaseUtils.queryNumEntries(DatabaseUtil.getDatabase(), "feeds"), feeds.getCount());
            assertEquals(DatabaseUtils.queryNumEntries(DatabaseUtil.getDatabase(), "category"), categories.getCount());
            assertTrue(joined.moveToFirst());
            assertEquals(story.getId(), joined.getInt(joined.getColumnIndex("_id")));
        }
    }

    @Test
    public void recreatedScreenStillShowsTheArticlesItShowed() throws Exception {
        article(4, "World news", "http://127.0.0.1/world", "txt/html");
        article(7, "Episode one", "http://127.0.0.1/one.mp3", "audio/mpeg");
        // One controller is kept so that recreate() rebuilds the activity as a configuration
        // change would. get() then returns the new instance, which is why each check holds its own
        // variable.
        ActivityController<ActivityFragmentMain> controller =
                Robolectric.buildActivity(ActivityFragmentMain.class).setup().visible();
        final ActivityFragmentMain first = controller.get();
        // With no feed chosen, both articles are expected, in this order.
        waitUntil(() -> articlesShown(first, "Episode one", "World news"));
        final ActivityFragmentMain second = controller.recreate().get();
        waitUntil(() -> articlesShown(second, "Episode one", "World news"));

        // Once a feed is chosen, the recreated screen must keep that feed's filtered list rather
        // than fall back to all articles.
        chooseFeed(second, "Science Friday");
        waitUntil(() -> articlesShown(second, "Episode one"));
        final ActivityFragmentMain third = controller.recreate().get();
        waitUntil(() -> articlesShown(third, "Episode one"));
    }
}
