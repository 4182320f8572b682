/*
 * Checks how the app starts and how its database is upgraded. The first test follows the launcher
 * activity into the main screen and looks for default feeds by title. The second writes an
 * old-format database file by hand, lets DatabaseUtil open it and checks the upgraded data. It
 * then marks the file with a later version that makes opening fail and checks that the version is
 * kept. DatabaseUtil's connection is closed each time before the file is touched directly.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.SystemException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class StartTest extends AppTestCase {

    @Test
    public void launcherLandsOnMainScreenListingDefaultFeeds() throws Exception {
        LicenseCheck check = Robolectric.buildActivity(LicenseCheck.class).setup().get();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ActivityFragmentMain.class.getName(), next.getComponent().getClassName());
        // LicenseCheck must hand over to the main screen and finish itself, so it is not left
        // behind that screen.
        assertTrue(check.isFinishing());

        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class, next).setup().get();
        final FeedsListFragment feeds =
                (FeedsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.feeds_fragment);
        waitUntil(() -> feeds.getListAdapter().getCount() > 0);

        // The whole title list is the assertion message, so a failure shows which feeds were
        // listed.
        List<String> titles = feedTitles(feeds);
        assertTrue(titles.toString(), titles.contains("BBC News - World"));
        assertTrue(titles.toString(), titles.contains("All News Feeds"));
    }

    @Test
    public void olderInstallIsUpgradedWhenTheAppOpensItsDatabase() throws Exception {
        // An install at version 2, before the columns the later versions add.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("MediaSync.db");
        // The app's connection is closed and the file deleted, so the old tables are written into
        // a fresh file.
        DatabaseUtil.close();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE articles (_id integer primary key autoincrement, feed_id int not null, "
                + "title text not null, url text not null, desc text not null, published_date date not null, "
                + "path text not null, offline int not null, unread int not null, status integer not null, "
                + "icon text not null, footer text not null)");
        old.execSQL("CREATE TABLE feeds (_id integer primary key autoincrement, title text not null, "
                + "url text not null, desc text not null, rank integer not null, status integer not null, "
                + "icon text not null, footer text not null)");
        old.execSQL("CREATE TABLE category (_id integer primary key autoincrement, title text not null, "
                + "parent_id text not null, icon text not null, rank integer not null, status integer not null)");
        old.execSQL("CREATE TABLE manager (_id integer primary key autoincrement, title text not null, "
                + "status integer not null, update_date date not null, process_time integer not null)");
        // One feed with status 1 and one category with status 0. After the upgrade the feed must
        // be among the active feeds, and the smallest category status must be 1.
        old.execSQL("INSERT INTO feeds VALUES (4, 'Old', 'http://127.0.0.1/old.xml', '', 0, 1, '', '')");
        old.execSQL("INSERT INTO category VALUES (4, 'Default', '0', '', 0, 0)");
        old.setVersion(2);
        old.close();

        DatabaseUtil.open();
        List<Feed> feeds = DatabaseUtil.getActiveFeeds();
        assertEquals("Old", feeds.get(0).getTitle());
        assertEquals(1, DatabaseUtils.longForQuery(DatabaseUtil.getDatabase(), "SELECT min(status) FROM category", null));

        // A step that fails keeps the stored version, so the upgrade is not taken as done.
        DatabaseUtil.close();
        // Flags 0 open the file read-write, which setVersion needs.
        old = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
        old.setVersion(7);
        old.close();
        // With version-2 tables but version 7 stored, opening must throw SystemException and leave
        // the stored version at 7.
        assertThrows(SystemException.class, DatabaseUtil::open);
        old = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
        assertEquals(7, old.getVersion());
        old.close();
        // The hand-made file is deleted, so later tests do not open it.
        SQLiteDatabase.deleteDatabase(file);
    }
}
