/*
 * Tests feed refresh, archive deletion, duplicate marking, the janitors' rest period and the
 * counters against a local HTTP server and the app database. serve starts a server on a free
 * loopback port and fills the BASE placeholder in the RSS and ATOM templates; feeds disables the
 * default feeds 4 to 7 and inserts feeds pointing at that server; article inserts rows with a
 * chosen age. The refresh test starts work from the main menu and joins the update manager's
 * thread, while the others call a worker's run directly, so its effects are complete before the
 * assertions. stopServer shuts the server down after each test.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.download.DownloadHandler;
import com.garvafen.mediasync.janitor.ArticleCounterWorker;
import com.garvafen.mediasync.janitor.ArticleUpdateWorker;
import com.garvafen.mediasync.janitor.JanitorDuplicateArticleWorker;
import com.garvafen.mediasync.janitor.JanitorMissingFileWorker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class FeedUpdateTest extends AppTestCase {
    /**
     * Kept so stopServer can stop it; null when a test never calls serve.
     */
    private HttpServer server;
    private String base;

    /** Serves path -> {content type, body}; any /page... is a gzipped HTML page, anything else 404. */
    String serve(final Map<String, String[]> files) throws Exception {
        // Port 0 lets the system choose a free port and backlog 0 takes the system default; base
        // is read back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any /page path is answered with a page echoing its path, so /page1.html gives
            // <html>/page1.html</html>, which the refresh test compares with the saved file.
            String[] file = path.startsWith("/page") ? new String[] {"text/html", "<html>" + path + "</html>"}
                    : files.get(path);
            boolean gzip = path.startsWith("/page");
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (gzip && !"gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
                exchange.sendResponseHeaders(406, -1);
            } else {
                // BASE is replaced per request so every link points back to this server's port.
                byte[] body = file[1].replace("BASE", base).getBytes(StandardCharsets.UTF_8);
                if (gzip) {
                    ByteArrayOutputStream packed = new ByteArrayOutputStream();
                    try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                        out.write(body);
                    }
                    body = packed.toByteArray();
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                }
                exchange.getResponseHeaders().add("Content-Type", file[0]);
                // The length sent is that of the body as written, compressed for pages; the 404
                // and 406 replies pass -1 for no body.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return base;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Disables the default feeds 4..7 (outside network) and adds feeds at the given paths. */
    static int[] feeds(String base, String... paths) {
        DatabaseUtil db = new DatabaseUtil();
        for (int id = 4; id <= 7; id++) {
            Feed feed = db.getFeedById(id);
            // Status 0 disables each default feed so a refresh fetches only the local ones.
            feed.setStatus(0);
            db.updateFeedStatus(feed);
        }
        int[] ids = new int[paths.length];
        for (int i = 0; i < paths.length; i++) {
            Feed feed = new Feed();
            feed.setTitle("Local " + paths[i]);
            feed.setUrl(base + paths[i]);
            DatabaseUtil.insertFeed(feed);
            // The id is read after insertFeed, which must have filled it in.
            ids[i] = feed.getId();
        }
        return ids;
    }

    static String footer(int feedId) throws Exception {
        // Reads the feed row afresh through its DAO.
        return ((Feed) DatabaseUtil.getFeedDao().queryForId(feedId)).getFooter();
    }

    /**
     * Three items: one with a description, one without, and a podcast whose enclosure URL and type
     * differ from its item link. The second title reappears in ATOM with different letter case.
     */
    static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
            + "<title>Local news</title><link>BASE/</link>"
            + "<item><title>Harbour reopens</title><link>BASE/page1.html</link>"
            + "<description>Ships return</description><pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate></item>"
            + "<item><title>Storm hits coast</title><link>BASE/page2.html</link>"
            + "<pubDate>Tue, 02 Jan 2024 09:00:00 GMT</pubDate></item>"
            + "<item><title>Weekly podcast</title><link>BASE/page3.html</link>"
            + "<enclosure url=\"BASE/show.mp3\" type=\"audio/mpeg\" length=\"1\"/>"
            + "<pubDate>Mon, 01 Jan 2024 08:00:00 GMT</pubDate></item></channel></rss>";
    /**
     * Two Atom entries, one with a plain link and one with rel=alternate; the second's title
     * matches an RSS title apart from letter case, and the refresh test expects the two to be
     * treated as duplicates.
     */
    static final String ATOM = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Local atom</title><link rel=\"self\" href=\"BASE/atom\"/>"
            + "<entry><title>Election counted</title><link href=\"BASE/page4.html\"/><id>urn:a1</id>"
            + "<updated>2024-01-03T09:00:00Z</updated><summary>Votes</summary></entry>"
            + "<entry><title>STORM hits Coast</title><link rel=\"alternate\" href=\"BASE/page5.html\"/>"
            + "<updated>2024-01-03T08:00:00Z</updated></entry></feed>";

    @Test
    public void refreshFromMainMenuFetchesStoresCountsAndMarksDuplicates() throws Exception {
        // Mounted external storage lets offline copies be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, String[]> files = new HashMap<>();
        files.put("/rss", new String[] {"text/xml; charset=UTF-8", RSS});
        files.put("/atom", new String[] {"application/atom+xml", ATOM});
        String base = serve(files);
        int[] ids = feeds(base, "/rss", "/atom", "/gone");
        Context app = ApplicationContext.getContext();
        // Offline use is switched on so the pages of fetched articles are downloaded.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_offline_use_enabled), true).commit();
        // The receiver records each broadcast as the action's last part plus its PROGRESS_VALUE
        // extra, or -1 when that extra is absent, for example START-1, PROGRESS100 and STOP-1.
        final List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.garvafen.mediasync.START");
        filter.addAction("com.garvafen.mediasync.PROGRESS");
        filter.addAction("com.garvafen.mediasync.STOP");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                seen.add(action.substring(action.lastIndexOf('.') + 1) + intent.getIntExtra("PROGRESS_VALUE", -1));
            }
        }, filter);

        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_refresh));
        waitUntil(() -> seen.contains("STOP-1"));
        // The manager's thread is reached through its private static instance field and joined for
        // up to ten seconds, so the database checks do not race the update.
        Field field = ArticleUpdateManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        Thread manager = (Thread) field.get(null);
        manager.join(10000);
        assertFalse("the manager's thread ends", manager.isAlive());
        assertEquals("START-1", seen.get(0));
        // Robolectric delivers the manager's reused PROGRESS intent after it was changed again
        assertTrue(seen.toString(), seen.contains("PROGRESS100"));
        assertEquals("STOP-1", seen.get(seen.size() - 1));

        List<Article> rss = DatabaseUtil.getArticlesByFeedId(ids[0]);
        assertEquals(3, rss.size());
        Article harbour = rss.get(0);
        assertEquals("Harbour reopens", harbour.getTitle());
        assertEquals(base + "/page1.html", harbour.getUrl());
        // The expected date is parsed from the same text as the item's pubDate.
        assertEquals(new Date("Tue, 02 Jan 2024 10:00:00 GMT"), harbour.getPublishedTime());
        // The stored type for a downloaded page is the literal txt/html.
        assertEquals("txt/html", harbour.getType());
        assertTrue(harbour.isOffline());
        // The saved file holds the unpacked page body, so gzip was both requested and decoded.
        assertEquals("<html>/page1.html</html>",
                new String(Files.readAllBytes(new File(harbour.getPath()).toPath()), StandardCharsets.UTF_8));
        Article podcast = rss.get(2);
        // For the podcast, the enclosure URL and type replace the item's link and the page type,
        // and it is counted under Feed.ALL_FEEDS_AUDIO_ID.
        assertEquals(base + "/show.mp3", podcast.getUrl());
        assertEquals("audio/mpeg", podcast.getType());
        assertTrue(podcast.isAudio());
        assertEquals(1, DatabaseUtil.countArticles(Feed.ALL_FEEDS_AUDIO_ID));

        List<Article> atom = DatabaseUtil.getArticlesByFeedId(ids[1]);
        assertEquals(2, atom.size());
        assertEquals(base + "/page4.html", atom.get(0).getUrl());
        // Footers give unread over total: three of three for RSS and two of two for Atom, while
        // the /gone feed stores an error starting with SystemException that mentions the 404.
        assertEquals("Unread 3/3", footer(ids[0]));
        assertEquals("Unread 2/2", footer(ids[1]));
        assertTrue(footer(ids[2]), footer(ids[2]).startsWith("SystemException") && footer(ids[2]).contains("404"));

        Article storm = rss.get(1);
        Article stormToo = atom.get(1);
        // Either storm article may be the one marked, so the test finds the one with status 5 and
        // expects the other's footer to name its id.
        Article marked = storm.getStatus() == 5 ? storm : stormToo;
        Article other = marked == storm ? stormToo : storm;
        assertEquals(5, marked.getStatus());
        assertEquals("this article contains duplicates  " + marked.getId(), other.getFooter());
        // Exactly one article in the database carries status 5.
        assertEquals(1, DatabaseUtil.getArticlesByField("status", "5", null).size());
    }

    static Article article(int feedId, String title, String url, int daysOld) throws Exception {
        Article article = new Article();
        article.setFeedId(feedId);
        article.setTitle(title);
        article.setUrl(url);
        // The long literal keeps the product from overflowing int: 25 days is 2,160,000,000 ms,
        // above the int maximum of 2,147,483,647.
        article.setPublishedTime(new Date(System.currentTimeMillis() - daysOld * 86400000L));
        DatabaseUtil.insertArticle(article);
        return article;
    }

    static String rssDate(int daysOld) {
        // English day and month names with a numeric zone offset, the form RSS pubDate uses.
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - daysOld * 86400000L));
    }

    @Test
    public void archiveDeleteDropsOldArticlesAndKeepsPodcastsLonger() throws Exception {
        Map<String, String[]> files = new HashMap<>();
        // The served feed offers an item without a link, one a day old and one thirty days old.
        files.put("/feed", new String[] {"application/rss+xml", "<rss><channel><title>T</title>"
                + "<item><title>No link</title><pubDate>" + rssDate(1) + "</pubDate></item>"
                + "<item><title>Fresh item</title><link>BASE/fresh</link><pubDate>" + rssDate(1) + "</pubDate></item>"
                + "<item><title>Ancient item</title><link>BASE/ancient</link><pubDate>" + rssDate(30)
                + "</pubDate></item></channel></rss>"});
        String base = serve(files);
        int feedId = feeds(base, "/feed")[0];
        // Stored directly: a 10-day-old text article, a 10-day-old .mp3 article and a 20-day-old
        // .mp3 article with an offline file on disk.
        article(feedId, "Old text", base + "/old", 10);
        article(feedId, "Recent podcast", base + "/recent.mp3", 10);
        Article oldPodcast = article(feedId, "Old podcast", base + "/old.mp3", 20);
        File saved = File.createTempFile("old", ".mp3");
        oldPodcast.setPath(saved.getPath());
        oldPodcast.setOffline(true);
        DatabaseUtil.updateArticle(oldPodcast);
        // Archive deletion must be on for old articles to be removed.
        PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).edit()
                .putBoolean("pref_archive_delete_enabled", true).commit();

        // Runs on the test thread, so fetching and cleanup finish before the checks.
        new ArticleUpdateWorker().run();

        List<String> titles = new ArrayList<>();
        for (Object a : DatabaseUtil.getArticlesByFeedId(feedId)) {
            titles.add(((Article) a).getTitle());
        }
        // Only the fresh item and the 10-day .mp3 remain: the linkless item is not kept, the
        // 30-day item and the 10-day text article go, and the 20-day podcast goes while the 10-day
        // one stays.
        assertEquals("[Fresh item, Recent podcast]", titles.toString());
        // Deleting the old podcast also deletes its offline file.
        assertFalse(saved.exists());
    }

    @Test
    public void sameTitlesAmongUnreadArticlesMarkOneAsDuplicate() throws Exception {
        // Two unread articles share a title in feed 4, a third with that title is marked read, and
        // a fourth has a different title.
        Article first = article(4, "Storm hits coast", "http://127.0.0.1/1", 1);
        Article second = article(4, "Storm hits coast", "http://127.0.0.1/2", 1);
        Article read = article(5, "Storm hits coast", "http://127.0.0.1/3", 1);
        read.setUnread(1);
        DatabaseUtil.updateArticle(read);
        Article other = article(5, "Quiet harbour morning", "http://127.0.0.1/4", 1);

        new JanitorDuplicateArticleWorker().run();

        DatabaseUtil db = new DatabaseUtil();
        // The first article gets status 5 and the second keeps status 0, but its footer names the
        // first's id after two spaces.
        assertEquals(5, db.getArticleById(first.getId()).getStatus());
        assertEquals("this article contains duplicates  " + first.getId(), db.getArticleById(second.getId()).getFooter());
        assertEquals(0, db.getArticleById(second.getId()).getStatus());
        assertEquals(0, db.getArticleById(read.getId()).getStatus());
        // Both footers must be empty strings; a null would put the text null into the
        // concatenation.
        assertEquals("", db.getArticleById(read.getId()).getFooter() + db.getArticleById(other.getId()).getFooter());
    }

    @Test
    public void janitorsRestForFiveDaysAfterARun() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These first runs start the rest period.
        new JanitorDuplicateArticleWorker().run();
        new JanitorMissingFileWorker().run();
        article(4, "Storm hits coast", "http://127.0.0.1/1", 1);
        article(5, "Storm hits coast", "http://127.0.0.1/2", 1);
        File stray = new File(new DownloadHandler().getMediaDirectory(), "stray.html");
        assertTrue(stray.createNewFile());

        // Run again straight away, both workers do nothing: the stray file stays and the new
        // same-title articles are not marked.
        new JanitorDuplicateArticleWorker().run();
        new JanitorMissingFileWorker().run();

        assertTrue(stray.exists());
        assertEquals(0, DatabaseUtil.getArticlesByField("status", "5", null).size());
    }

    @Test
    public void counterStoresCategoryFooters() throws Exception {
        // Four articles: one read in feed 4, one unread in feed 5 and two unread in feed 6.
        Article read = article(4, "Read", "http://127.0.0.1/1", 1);
        read.setUnread(1);
        DatabaseUtil.updateArticle(read);
        article(5, "Unread", "http://127.0.0.1/2", 1);
        article(6, "Kernel", "http://127.0.0.1/3", 1);
        article(6, "Shell", "http://127.0.0.1/4", 1);

        new ArticleCounterWorker().run();

        // All News holds every article; Science (6) those of its feeds NASA (5) and Science Friday.
        Cursor all = ApplicationContext.getContext().getContentResolver()
                .query(Category.CONTENT_URI, new String[] {"footer"}, "_id IN (1,6)", null, "_id");
        assertTrue(all.moveToFirst());
        // Three of four unread across all feeds; Science counts only the feed 5 article, one of
        // one.
        assertEquals("Unread 3/4", all.getString(0));
        assertTrue(all.moveToNext());
        assertEquals("Unread 1/1", all.getString(0));
        all.close();
    }
}
