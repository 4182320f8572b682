/*
 * Robolectric tests of the articles list screen and of the web, audio and video players it opens.
 * article stores articles with rising publish times, and open reaches the screen the way a user
 * does: it picks the feed row on the main screen, takes drawer entry 1 and waits until the screen
 * has loaded its feeds. titles reads the shown rows, tap presses a row and returns the intent it
 * starts, and fling swipes across a view. Tests then check rows, toasts, started activities,
 * article state in the database and the shadowed media player.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvafen.mediasync.adapter.ArticleViewHolder;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.mplayer.MediaPlaybackServiceStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ArticlesListActivityTest extends AppTestCase {

    /**
     * Clicks the feeds row whose id equals feedId, then starts the articles screen from drawer
     * entry 1.
     */
    static ArticlesListActivity open(int feedId) throws Exception {
        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().get();
        final FeedsListFragment feeds =
                (FeedsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.feeds_fragment);
        waitUntil(() -> feeds.getListAdapter().getCount() > 0);
        ListView list = feeds.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == feedId) {
                list.performItemClick(null, i, feedId);
            }
        }
        main.selectItem(1);
        final ArticlesListActivity articles = Robolectric.buildActivity(ArticlesListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen loads its feeds off the main thread; it is ready once feeds is set.
        waitUntil(() -> articles.feeds != null);
        return articles;
    }

    /**
     * Each adapter item is a Cursor already moved to its row, so the title column is read straight
     * from it.
     */
    static List<String> titles(ArticlesListActivity activity) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            titles.add(row.getString(row.getColumnIndex("title")));
        }
        return titles;
    }

    /** Taps the row and returns the activity it starts. */
    static Intent tap(ArticlesListActivity activity, String title) {
        ListView list = activity.getListView();
        // The position comes from the shown titles, so it follows the adapter's newest-first
        // order.
        int position = titles(activity).indexOf(title);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sends down, move and up at y 100 over 80 ms; fromX below toX swipes right, the reverse
     * swipes left.
     */
    static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void listsTheChosenFeedsArticlesNewestFirst() throws Exception {
        // Publish times rise in call order, so for feed 5 "New" comes before "Old" and feed 6's
        // "Elsewhere" is left out.
        article(5, "Old", "http://127.0.0.1/old.html", null);
        article(6, "Elsewhere", "http://127.0.0.1/else.html", null);
        article(5, "New", "http://127.0.0.1/new.html", null);
        ArticlesListActivity activity = open(5);
        assertEquals("NASA Breaking News", activity.getTitle());
        assertEquals(List.of("New", "Old"), titles(activity));

        ListView list = activity.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New", ((ArticleViewHolder) row.getTag()).title);
        // A single feed's list hides each row's feed name.
        assertEquals(View.GONE, row.findViewById(R.id.article_feed).getVisibility());

        // The fixed all-articles list names each row's feed.
        ArticlesListActivity all = Robolectric.buildActivity(ArticlesListActivity.class,
                new Intent().putExtra("feedId", 1)).setup().get();
        // Row 0 is "New", the newest article across all feeds, so its feed name reads "NASA
        // Breaking News".
        row = all.getListView().getAdapter().getView(0, null, all.getListView());
        TextView feed = row.findViewById(R.id.article_feed);
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals("NASA Breaking News", feed.getText().toString());
    }

    @Test
    public void flingMovesToNextAndPreviousFeedAndToastsAtTheEnds() throws Exception {
        // Leave two active feeds.
        ContentValues disabled = new ContentValues();
        // Status 0 disables every feed outside ids 4 to 5, so first and second are the only active
        // feeds.
        disabled.put("status", 0);
        DatabaseUtil.getDatabase().update("feeds", disabled, "_id < ? or _id > ?", new String[] {"4", "5"});
        List feeds = DatabaseUtil.getActiveFeeds();
        Feed first = (Feed) feeds.get(0);
        Feed second = (Feed) feeds.get(1);
        article(second.getId(), "Second's", "http://127.0.0.1/s.html", null);
        ArticlesListActivity activity = open(first.getId());
        ListView list = activity.getListView();

        // Swiping right from the first feed has no earlier feed and toasts; swiping left moves to
        // the second feed.
        fling(list, 100, 500);
        assertEquals("First Feed", ShadowToast.getTextOfLatestToast());
        fling(list, 500, 100);
        assertEquals(second.getTitle(), activity.getTitle());
        assertEquals(List.of("Second's"), titles(activity));
        // The menu's views follow the feed shown.
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.articleViewAll));
        assertEquals(List.of("Second's"), titles(activity));
        fling(list, 500, 100);
        assertEquals("Last Feed", ShadowToast.getTextOfLatestToast());
        // Back on the first feed, the list is empty because only the second feed has an article.
        fling(list, 100, 500);
        assertEquals(first.getTitle(), activity.getTitle());
        assertEquals(List.of(), titles(activity));
    }

    @Test
    public void menuMarksAllReadShowsUnreadOrAllAndOpensSettingsAndHelp() throws Exception {
        // An unread value of 1 marks the article read, as the mark-all check below confirms.
        Article read = article(5, "Read", "http://127.0.0.1/read.html", null);
        read.setUnread(1);
        DatabaseUtil.updateArticle(read);
        Article unread = article(5, "Unread", "http://127.0.0.1/unread.html", null);
        ArticlesListActivity activity = open(5);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The options menu has six items.
        assertEquals(6, menu.size());

        // The unread view shows only "Unread"; marking all read then empties it, and the all view
        // shows both, newest first.
        activity.onMenuItemSelected(0, menu.findItem(R.id.articleViewUnread));
        assertEquals(List.of("Unread"), titles(activity));
        activity.onMenuItemSelected(0, menu.findItem(R.id.articleRead));
        assertEquals(List.of(), titles(activity));
        assertEquals(1, DatabaseUtil.getArticleByField("title", "Unread").getUnread());
        activity.onMenuItemSelected(0, menu.findItem(R.id.articleViewAll));
        assertEquals(List.of("Unread", "Read"), titles(activity));

        activity.onMenuItemSelected(0, menu.findItem(R.id.articleMenuSettings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onMenuItemSelected(0, menu.findItem(R.id.articleMenuHelp));
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webArticleOpensItsUrlOrItsSavedFileWhenOfflineAndNetworkDown() throws Exception {
        // An offline article with a saved path: the player loads the URL while online and the
        // saved file when there is no network.
        Article page = article(5, "Page", "http://127.0.0.1/page.html", null);
        page.setOffline(true);
        page.setPath("/saved/page.html");
        DatabaseUtil.updateArticle(page);
        Intent intent = tap(open(5), "Page");
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the row marks the article read.
        assertEquals(1, DatabaseUtil.getArticleByField("title", "Page").getUnread());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.web_veiw_main);
        assertEquals("http://127.0.0.1/page.html", shadowOf(view).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        view = web.findViewById(R.id.web_veiw_main);
        assertEquals("file:///saved/page.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void audioArticlePlaysThroughServiceAndNextPlaysNewestUnreadAudio() throws Exception {
        // An empty temporary file stands for the first track's saved copy; it must be deleted once
        // that track is finished.
        File saved = File.createTempFile("first", ".mp3");
        // Feed 7 holds three audio articles and "Page", the newest article, which is not audio;
        // Next must therefore skip "Page" and pick "Newer".
        Article first = article(7, "First", "http://127.0.0.1/first.mp3", "audio/mp3");
        first.setOffline(true);
        first.setPath(saved.getPath());
        DatabaseUtil.updateArticle(first);
        article(7, "Older", "http://127.0.0.1/older.mp3", "audio/mpeg");
        article(7, "Newer", "http://127.0.0.1/newer.mp3", "audio/mp3");
        article(7, "Page", "http://127.0.0.1/page.html", null);
        // The host's part: media sources Robolectric plays, and the service the screen binds to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The shadowed player can only prepare sources given media info, here a 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/newer.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        AudioService service = controller.get();
        // Binding to AudioService hands back this service's own binder, so the screen and the test
        // drive the same player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));

        Intent intent = tap(open(7), "First");
        assertEquals(MediaPlayerAudioActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(MediaPlayerAudioActivity.class, intent).setup().get();
        // Idling lets the bind and the start of playback finish.
        shadowOf(Looper.getMainLooper()).idle();
        // The saved file plays in place of the URL because the article is offline.
        assertEquals(DataSource.toDataSource(saved.getPath()), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        assertEquals("First", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());
        // The play button toggles between pause and resume.
        player.findViewById(R.id.audio_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.mediaPlayer).getState());
        player.findViewById(R.id.audio_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());

        // Next finishes "First": it is marked read, its offline flag is cleared and its saved file
        // is deleted, then "Newer" plays.
        player.findViewById(R.id.audio_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("http://127.0.0.1/newer.mp3"),
                shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        assertEquals("Newer", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());
        Article played = DatabaseUtil.getArticleByField("title", "First");
        assertEquals(1, played.getUnread());
        assertFalse(played.isOffline());
        assertFalse(saved.exists());
        // Destroying the service releases its player.
        controller.destroy();
    }

    @Test
    public void videoArticleOpensTheVideoPlayerOnItsSource() throws Exception {
        article(6, "Clip", "http://127.0.0.1/clip.mp4", "video/mp4");
        Intent intent = tap(open(6), "Clip");
        assertEquals(MediaPlayerVideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(MediaPlayerVideoActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        // The video view plays the article's URL.
        assertEquals("http://127.0.0.1/clip.mp4", shadowOf(video).getVideoPath());
        assertEquals("Clip", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void unreadVideoArticlesAreThoseOfTheAskedFeed() throws Exception {
        // Only feed 6's unread video counts: "Seen" is read and "Other" belongs to feed 5.
        article(6, "Clip", "http://127.0.0.1/clip.mp4", "video/mp4");
        Article seen = article(6, "Seen", "http://127.0.0.1/seen.mp4", "video/mp4");
        seen.setUnread(1);
        DatabaseUtil.updateArticle(seen);
        article(5, "Other", "http://127.0.0.1/other.mp4", "video/mp4");
        List<Article> unread = DatabaseUtil.getUnreadVideoArticles(6);
        assertEquals(1, unread.size());
        assertEquals("Clip", unread.get(0).getTitle());
    }

    @Test
    public void rowsTakeLongPressesAndViewsCloseTheCursorTheyReplace() throws Exception {
        article(5, "Story", "http://127.0.0.1/story.html", null);
        ArticlesListActivity activity = open(5);
        assertTrue(activity.getListView().getOnItemLongClickListener() instanceof ItemLongClickListener);
        // Switching views swaps in a new cursor and must close the one it replaces.
        Cursor shown = ((CursorAdapter) activity.getListAdapter()).getCursor();
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.articleViewUnread));
        assertTrue(shown.isClosed());
        assertEquals(List.of("Story"), titles(activity));
    }

    @Test
    public void markingReadOnTheScreenOfAMissingFeedMarksNothing() throws Exception {
        article(5, "Story", "http://127.0.0.1/story.html", null);
        // No feed has id 99, so marking all read leaves "Story" unread, with the value 0.
        ArticlesListActivity activity = Robolectric.buildActivity(ArticlesListActivity.class,
                new Intent().putExtra("feedId", 99)).setup().get();
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.articleRead));
        assertEquals(0, DatabaseUtil.getArticleByField("title", "Story").getUnread());
    }

    @Test
    public void markingTheAudioListReadMarksEveryAudioArticleItShows() throws Exception {
        article(7, "Episode one", "http://127.0.0.1/one.mp3", "audio/mpeg");
        // Feed id 2 is the audio list, which shows feed 7's audio article and marks it read.
        ArticlesListActivity activity = open(2);
        assertEquals(List.of("Episode one"), titles(activity));
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.articleRead));
        assertEquals(1, DatabaseUtil.getArticleByField("title", "Episode one").getUnread());
    }

    @Test
    public void tiltingBackScrollsUpARow() throws Exception {
        // Thirty rows are more than fit on screen, so the list can scroll.
        for (int i = 0; i < 30; i++) {
            article(5, "Story " + i, "http://127.0.0.1/" + i + ".html", null);
        }
        ArticlesListActivity activity = Robolectric.buildActivity(ArticlesListActivity.class,
                new Intent().putExtra("feedId", 5)).setup().visible().get();
        // The stand-in banner would take the list's height.
        activity.findViewById(R.id.adView).setVisibility(View.GONE);
        ListView list = activity.getListView();
        // Row 10 starts at the top of the list.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getFirstVisiblePosition());

        // An orientation event with a second value of 10 tilts the device back; after a second of
        // looper time, row 10 sits at least one row height below the top.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[] {0, 10, 0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getChildAt(10 - list.getFirstVisiblePosition());
        assertTrue(row.getTop() >= row.getHeight());
    }

    @Test
    public void nextBeforeAnyTrackPlaysTheNewestUnreadAudio() throws Exception {
        // Without any track, next picks the newest unread audio, "Newer".
        article(7, "Older", "http://127.0.0.1/older.mp3", "audio/mpeg");
        article(7, "Newer", "http://127.0.0.1/newer.mp3", "audio/mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/newer.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        AudioService service = controller.get();
        // As the player screen does when the notification opens it with no article.
        ((MediaPlaybackServiceStub) service.onBind(null)).next();
        assertEquals(DataSource.toDataSource("http://127.0.0.1/newer.mp3"),
                shadowOf(service.mediaPlayer).getDataSource());
        // The current track keeps the article title in artist.
        assertEquals("Newer", service.currentTrack.getArtist());
        controller.destroy();
    }
}
