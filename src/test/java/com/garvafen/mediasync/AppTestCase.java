package com.garvafen.mediasync;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvafen.mediasync.database.DatabaseHelper;
import com.garvafen.mediasync.database.DatabaseUtil;

import org.junit.Before;
import org.junit.runner.RunWith;

import android.database.Cursor;
import android.widget.ListAdapter;

import com.garvafen.mediasync.data.Article;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Robolectric gives each test a fresh database while the database statics live as long as the
 * JVM: each test starts them again on its own database, as a new process would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshDatabase() throws Exception {
        setStatic(DatabaseHelper.class, "schemaCreated", false);
        setStatic(DatabaseUtil.class, "dbHelper", null);
        setStatic(DatabaseUtil.class, "database", null);
        DatabaseUtil.open();
    }

    private static long now = System.currentTimeMillis();

    /** Stores an unread article; later calls are newer. */
    static Article article(int feedId, String title, String url, String type) throws Exception {
        Article article = new Article();
        article.setFeedId(feedId);
        article.setTitle(title);
        article.setUrl(url);
        article.setType(type);
        article.setPublishedTime(new Date(now += 60000));
        DatabaseUtil.insertArticle(article);
        return article;
    }

    /** The titles the feeds list shows. */
    static List<String> feedTitles(FeedsListFragment feeds) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = feeds.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            titles.add(row.getString(row.getColumnIndex("title")));
        }
        return titles;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for work handed to other threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
