/*
 * Feeds RSS and Atom documents to ContentFeedParser and checks the FeedItem fields it returns. It
 * also serves an RSS document over a local HTTP server to check each FeedFetcher parser type.
 * parse wraps a body with a fixed local feed URL, at turns an ISO-8601 instant into a Date for
 * comparing publish dates, and fetch starts an HttpServer on a free port, fetches once and stops
 * the server. The tests cover item fields and the channel title, Atom link and date choice,
 * declared encodings, a malformed link, and per-item fields when reading from the address.
 */
package com.garvafen.mediasync.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvafen.mediasync.AppTestCase;
import com.garvafen.mediasync.util.SystemException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FeedParsingTest extends AppTestCase {

    /**
     * Hands the parser raw bytes, so the character encoding is read from the XML declaration
     * rather than chosen on the Java side.
     */
    static List parse(byte[] body) throws Exception {
        return new ContentFeedParser(new URL("http://127.0.0.1/feed"), body).parse();
    }

    static List parse(String body) throws Exception {
        return parse(body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Instant.parse takes the UTC form with a Z, e.g. 2024-01-02T10:00:00Z, so each expected date
     * is an exact instant whatever the default time zone.
     */
    static Date at(String instant) {
        return Date.from(Instant.parse(instant));
    }

    @Test
    public void rssItemsCarryTheirFieldsAndTheChannelTitle() throws Exception {
        // The first title has spaces around it, which are expected to be trimmed. The image's own
        // title must not replace the channel title. The second item has no enclosure, so its
        // enclosure must be null while it still takes the channel title.
        List items = parse("<?xml version=\"1.0\"?>\n<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<title>Channel</title><link>http://127.0.0.1/</link><image><title>Logo</title></image>"
                + "<item><title> One </title><link>http://127.0.0.1/1</link><description>First</description>"
                + "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><guid>g1</guid>"
                + "<enclosure url=\"http://127.0.0.1/1.mp3\" type=\"audio/mpeg\" length=\"9\"/>"
                + "<media:thumbnail url=\"http://127.0.0.1/1.png\"/></item>"
                + "<item><title>Two</title><link>http://127.0.0.1/2</link></item></channel></rss>");
        assertEquals(2, items.size());
        FeedItem one = (FeedItem) items.get(0);
        assertEquals("One", one.getTitle());
        assertEquals(new URL("http://127.0.0.1/1"), one.getLink());
        // The GMT date in the pubDate maps to 10:00 UTC.
        assertEquals(at("2024-01-02T10:00:00Z"), one.getPubDate());
        assertEquals(new URL("http://127.0.0.1/1.mp3"), one.getEnclosure());
        assertEquals("audio/mpeg", one.getEnclosureType());
        assertEquals("g1", one.getGuid());
        assertEquals("http://127.0.0.1/1.png", one.getIcon());
        assertEquals("Channel", one.getChannelTitle());
        FeedItem two = (FeedItem) items.get(1);
        assertEquals("Channel", two.getChannelTitle());
        assertNull(two.getEnclosure());
    }

    @Test
    public void atomEntriesTakeHrefLinksAndPreferPublished() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved away from UTC and restored in finally, so the dates match only
        // if the parser uses the Z offset rather than local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            // Entry A has both updated and published, and published must win. Its alternate link
            // becomes the link and its enclosure link the enclosure. Entry B has only updated and
            // a link without rel, which must supply its date and its link.
            List items = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                    + "<title>Atom feed</title><link rel=\"self\" href=\"http://127.0.0.1/atom\"/>"
                    + "<entry><title>A</title><link rel=\"enclosure\" type=\"video/mp4\" href=\"http://127.0.0.1/a.mp4\"/>"
                    + "<link rel=\"alternate\" href=\"http://127.0.0.1/a\"/><id>urn:a</id><content>Body</content>"
                    + "<summary>Short</summary><updated>2024-02-01T00:00:00Z</updated>"
                    + "<published>2024-01-03T09:00:00Z</published></entry>"
                    + "<entry><title>B</title><link href=\"http://127.0.0.1/b\"/><content>Only body</content>"
                    + "<updated>2024-01-04T12:30:00Z</updated></entry></feed>");
            assertEquals(2, items.size());
            FeedItem a = (FeedItem) items.get(0);
            assertEquals(new URL("http://127.0.0.1/a"), a.getLink());
            assertEquals(new URL("http://127.0.0.1/a.mp4"), a.getEnclosure());
            assertEquals("video/mp4", a.getEnclosureType());
            assertEquals("urn:a", a.getGuid());
            assertEquals(at("2024-01-03T09:00:00Z"), a.getPubDate());
            assertEquals("Atom feed", a.getChannelTitle());
            FeedItem b = (FeedItem) items.get(1);
            assertEquals(new URL("http://127.0.0.1/b"), b.getLink());
            assertEquals(at("2024-01-04T12:30:00Z"), b.getPubDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bodyIsDecodedWithTheDeclaredEncoding() throws Exception {
        String feed = "<rss><channel><title>C</title><item><title>Caf\u00e9 \u00e0 Paris</title>"
                + "<link>http://127.0.0.1/c</link></item></channel></rss>";
        // The same document is encoded once as ISO-8859-1 with that declaration and once as UTF-8.
        // The accented letters take different bytes in each, so both titles match only if the
        // declared encoding is used.
        FeedItem latin = (FeedItem) parse(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + feed)
                .getBytes(StandardCharsets.ISO_8859_1)).get(0);
        assertEquals("Caf\u00e9 \u00e0 Paris", latin.getTitle());
        FeedItem utf8 = (FeedItem) parse("<?xml version='1.0' encoding='UTF-8'?>\n" + feed).get(0);
        assertEquals("Caf\u00e9 \u00e0 Paris", utf8.getTitle());
    }

    @Test
    public void aBadLinkFailsTheFeed() throws Exception {
        try {
            // A link that is not a URL must make parse throw SystemException with the bad text in
            // its message. fail throws AssertionError, which this catch does not take, so a parse
            // that returns normally fails the test.
            parse("<rss><channel><title>C</title><item><title>T</title><link>not a link</link></item></channel></rss>");
            fail();
        } catch (SystemException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("not a link"));
        }
    }

    /** Serves the body at a local address and reads it there with a parser of the given type. */
    static List fetch(int type, String body) throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress, and a backlog
        // of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            // The exact byte length is sent as the content length, so the body ends where the
            // document does.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            return new FeedFetcher().fetchWithType(type, new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"), null);
        } finally {
            // stop(0) shuts the server down without waiting, and it runs even when the fetch
            // throws.
            server.stop(0);
        }
    }

    @Test
    public void parsersReadingTheAddressKeepEachItemToItsOwnFields() throws Exception {
        String rss = "<?xml version=\"1.0\"?>\n<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<title>Channel</title><description>About</description>"
                + "<item><title>One</title><link>http://127.0.0.1/1</link><pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate>"
                + "<media:thumbnail url=\"http://127.0.0.1/1.png\" width=\"66\" height=\"49\"/></item>"
                + "<item><title>Two</title><link>http://127.0.0.1/2</link><pubDate/></item></channel></rss>";
        // All three parser types read the same document. The first item's thumbnail carries width
        // and height, and the second item has an empty pubDate and no thumbnail, so its icon must
        // stay null rather than take the first item's value.
        for (int type : new int[] { FeedType.STREAM, FeedType.DOM, FeedType.SAX }) {
            List items = fetch(type, rss);
            assertEquals(2, items.size());
            assertEquals("One", ((FeedItem) items.get(0)).getTitle());
            assertEquals(at("2024-01-02T10:00:00Z"), ((FeedItem) items.get(0)).getPubDate());
            assertEquals("Two", ((FeedItem) items.get(1)).getTitle());
            assertNull(((FeedItem) items.get(1)).getIcon());
        }
    }
}
