/*
 * Robolectric tests of adding feeds by typed URL, by a shared link and from an OPML directory, all
 * fetched from a local HTTP server that each test starts and stops. serve registers a fixed body
 * under a path, and base holds the server's real address. Fetching and storing run off the main
 * thread, so tests poll the database or an adapter with waitUntil. openAddFeed and mainScreenFeeds
 * both go through the main screen, as a user would.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.feed.FeedItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AddFeedTest extends AppTestCase {

    /**
     * One item under a channel whose title appears before the item; the tests expect "Local
     * Channel" as the stored feed title.
     */
    private static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<title>Local Channel</title><link>http://127.0.0.1/</link><description>d</description>"
            + "<item><title>First story</title><link>http://127.0.0.1/1</link><description>one</description>"
            + "<pubDate>Tue, 03 Jun 2008 11:05:30 +0000</pubDate></item></channel></rss>";
    /**
     * Two outlines whose URL attribute is upper case and whose types differ, one rss and one
     * audio/mpeg.
     */
    private static final String OPML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1.0\">"
            + "<head><title>Directory</title></head><body>"
            + "<outline text=\"Science\" URL=\"http://127.0.0.1/science.xml\" type=\"rss\"/>"
            + "<outline text=\"Music\" URL=\"http://127.0.0.1/music.xml\" type=\"audio/mpeg\"/>"
            + "</body></opml>";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so base must be read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/rss.xml", "application/rss+xml", RSS);
        serve("/directory.opml", "text/xml", OPML);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The response length is the count of UTF-8 bytes, not characters; contexts can also be added
     * after start, as the group test does.
     */
    private void serve(String path, String type, String body) {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Builds a new main screen and waits until the feeds list has rows, so a freshly stored feed
     * shows up.
     */
    private static List<String> mainScreenFeeds() throws Exception {
        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().get();
        final FeedsListFragment feeds =
                (FeedsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.feeds_fragment);
        waitUntil(() -> feeds.getListAdapter().getCount() > 0);
        return feedTitles(feeds);
    }

    private AddFeedActivity openAddFeed() {
        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().get();
        // The add-URL menu item must start AddFeedActivity, which is then built from that same
        // intent.
        shadowOf(main).clickMenuItem(R.id.main_addUrl);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFeedActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddFeedActivity.class, next).setup().get();
    }

    @Test
    public void addingByUrlStoresChannelTitleAndListsFeed() throws Exception {
        final String url = base + "/rss.xml";
        AddFeedActivity add = openAddFeed();
        add.urlEdit.setText(url);
        add.findViewById(R.id.add_feed_ok).performClick();
        // OK closes the screen at once, before the fetch ends, so the stored feed is awaited
        // afterwards.
        assertTrue(add.isFinishing());

        waitUntil(() -> DatabaseUtil.getFeedByUrl(url) != null);
        Feed feed = DatabaseUtil.getFeedByUrl(url);
        assertEquals("Local Channel", feed.getTitle());
        assertTrue(feed.isEnabled());
        assertTrue(mainScreenFeeds().contains("Local Channel"));
    }

    @Test
    public void emptyOrMalformedUrlShowsErrorAndStoresNothing() throws Exception {
        long before = DatabaseUtil.getFeedDao().countOf();
        AddFeedActivity add = openAddFeed();
        // Both an empty entry and one that is not a URL raise an alert, which the positive button
        // closes while the screen stays open.
        for (String typed : new String[] { "", "not a url" }) {
            add.urlEdit.setText(typed);
            add.findViewById(R.id.add_feed_ok).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertFalse(add.isFinishing());
        // The pause gives any background insert time to land, so the unchanged count shows that
        // nothing was stored.
        Thread.sleep(200);
        assertEquals(before, DatabaseUtil.getFeedDao().countOf());
    }

    @Test
    public void sharedLinkIsStoredWithChannelTitle() throws Exception {
        final String url = base + "/rss.xml";
        // A plain-text ACTION_SEND carrying the URL in EXTRA_TEXT, as another app's share would.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        ShareLink link = Robolectric.buildActivity(ShareLink.class, share).setup().get();
        assertTrue(link.isFinishing());

        waitUntil(() -> DatabaseUtil.getFeedByUrl(url) != null);
        assertEquals("Local Channel", DatabaseUtil.getFeedByUrl(url).getTitle());
    }

    @Test
    public void opmlDirectoryListsItsOutlines() throws Exception {
        AddFeedActivity add = openAddFeed();
        add.findViewById(R.id.add_feed_opml).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        final AddFeedActivityOpml opml = Robolectric.buildActivity(AddFeedActivityOpml.class, next).setup().get();

        opml.urlEdit.setText(base + "/directory.opml");
        opml.findViewById(R.id.opml_load).performClick();
        // The adapter stays null until the directory has loaded.
        waitUntil(() -> opml.getListAdapter() != null);

        ListView list = opml.getListView();
        assertTrue(list.getOnItemClickListener() instanceof OpmlItemClickListener);
        assertEquals(2, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        // Each row shows the outline text in text1 and its URL in text2; both outlines are listed
        // whatever their type.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        assertEquals("[Science http://127.0.0.1/science.xml, Music http://127.0.0.1/music.xml]", rows.toString());
    }

    @Test
    public void opmlDirectoryWithAGroupOutlineListsItsFeeds() throws Exception {
        // Wraps both outlines in a group outline that has no URL.
        serve("/groups.opml", "text/xml", OPML.replace("<body>", "<body><outline text=\"Stations\">")
                .replace("</body>", "</outline></body>"));
        AddFeedActivityOpml opml = Robolectric.buildActivity(AddFeedActivityOpml.class).setup().get();
        // Calling loadOpml directly returns three items: the group comes first, so Music, the
        // group's second child, sits at index 2.
        List items = opml.loadOpml(base + "/groups.opml");
        assertEquals(3, items.size());
        assertEquals(new URL("http://127.0.0.1/music.xml"), ((FeedItem) items.get(2)).getLink());
    }
}
