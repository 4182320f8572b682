package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class StartTest extends AppTestCase {

    @Test
    public void launcherLandsOnMainScreenListingDefaultFeeds() throws Exception {
        LicenseCheck check = Robolectric.buildActivity(LicenseCheck.class).setup().get();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ActivityFragmentMain.class.getName(), next.getComponent().getClassName());
        assertTrue(check.isFinishing());

        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class, next).setup().get();
        final FeedsListFragment feeds =
                (FeedsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.feeds_fragment);
        waitUntil(() -> feeds.getListAdapter().getCount() > 0);

        List<String> titles = feedTitles(feeds);
        assertTrue(titles.toString(), titles.contains("BBC News - World"));
        assertTrue(titles.toString(), titles.contains("All News Feeds"));
    }
}
