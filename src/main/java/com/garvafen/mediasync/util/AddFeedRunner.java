/*
 * Adds a feed on a background thread and reports the outcome with a Toast. It fetches the feed to
 * take its channel title, then marks the feed new and inserts it through DatabaseUtil. A fetch
 * failure is only logged, so the feed is still stored. Only an exception that escapes the fetch
 * handlers, or the insert itself, shows the error Toast instead of the success one. After
 * reporting, it creates an AddFeedHandler on this thread and blocks in Looper.loop until that
 * looper is quit.
 */
package com.garvafen.mediasync.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.download.DownloadHandler;
import com.garvafen.mediasync.feed.FeedFetcher;
import com.garvafen.mediasync.feed.FeedItem;
import com.garvafen.mediasync.feed.FeedParserFactory;

import java.util.List;

public final class AddFeedRunner implements Runnable{
    private Feed feed;
    private Context context;
    /**
     * Assigned only at the end of run, so it stays null until the add has been reported and the
     * looper is about to start.
     */
    public Handler handler;
    private DatabaseUtil database = null;
    public AddFeedRunner(Context context, Feed feed)
    {
        this.feed = feed;
        this.context = context;
        this.database = new DatabaseUtil();
    }

    @Override
    public final void run()
    {  
        // Needed before any Toast or Handler is made on this thread. Looper.prepare throws if this
        // thread already has a Looper, so run can execute only once per thread.
        Looper.prepare();
        boolean success = true;
        try
        {
            AppLog.verbose("AddFeedRunner", "about to add new feed rssUrl:"+ feed);
            FeedFetcher fetcher = new FeedFetcher();
            try {
                List<FeedItem> items = fetcher.fetchWithType(FeedParserFactory.defaultType, feed.getUri(), this.context);
                // The title comes from the first item's channel title; with no items the feed
                // keeps the title it was built with.
                if(!items.isEmpty()){
                    feed.setTitle(items.get(0).getChannelTitle());
                }
            } 
            catch (CommsException e) {
                AppLog.error("AddFeedRunner", "CommsException:"+ e.getMessage());
            } catch (SystemException e) {
                // The raw response is downloaded again only so it can be logged beside the error;
                // if this download throws, the outer catch reports the add as failed.
                DownloadHandler downloader = new DownloadHandler();
                String response = downloader.downloadAsString(feed.getUri().toURI());
                AppLog.error("AddFeedRunner", "SystemException:"+ e.getMessage() + " \nFeed URL:"+ feed.getUrl() +" \nResponse Message:" + response);
            } catch ( Exception e ) {
                AppLog.error("AddFeedRunner", "Exception: url:"+ feed.getUrl()+  " message:" + e.getMessage());
                e.printStackTrace();
            }   
            // Reached after any fetch outcome, so a feed whose fetch failed is still stored with
            // the new status.
            feed.setStatus(Feed.FEED_STATUS_NEW);
            DatabaseUtil.insertFeed(feed);
        } 
        catch (Exception e) {
            e.printStackTrace();
            success = false;
            Toast.makeText(this.context, "Error adding RSS Feed:\n" + e.toString(), Toast.LENGTH_LONG).show();
        }
        if(success){
            Toast.makeText(this.context, "RSS Feed added successfully", Toast.LENGTH_SHORT).show();
        }
        
        // Created after Looper.prepare, so the Handler binds to this thread's looper, which
        // Looper.loop then runs.
        handler = new AddFeedHandler(this);
        Looper.loop();
    }

}

// End of AddFeedRunner.java
