/*
 * Refreshes the unread/total article counts shown as footers on feeds and categories, running as
 * its own thread. run looks up the Manager row named after this worker, writes an "Unread x/y"
 * footer for each active feed, then sums the same counts per active category from that feed list,
 * and finally stores timing through saveProcessStats. Any exception ends the pass with a toast.
 * The finally block always advances the shared ArticleUpdateManager progress value and clears the
 * running flag.
 */
package com.garvafen.mediasync.janitor;

import android.content.ContentValues;
import android.widget.Toast;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.ArticleUpdateManager;
import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.data.Manager;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;

import java.util.Iterator;
import java.util.List;

/**
 * Responsible to update the article count for feeds & managers
 * 
 */
public final class ArticleCounterWorker extends BaseWorker {
	private DatabaseUtil database;
	
    private boolean running  = false;
    private boolean stopRequested = false;
    
    private synchronized void setRunning( boolean b ){
    	AppLog.verbose("ArticleCounterWorker", "state:"+b);
        running = b;
    }
    
    public final void requestStop(boolean b){
    	this.stopRequested = true;
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
            setRunning(true);
                
			final long startTime = System.currentTimeMillis();
			
			database = new DatabaseUtil();
			
			// Manager row whose process time and update date saveProcessStats writes, but only
			// when the pass reaches its end without an exception.
			final Manager proc = DatabaseUtil.getManagerByTitle("ArticleCounterWorker");

			AppLog.verbose("ArticleCounterWorker","*********************************");
			AppLog.info("ArticleCounterWorker","ArticleCounterWorker starting");
			AppLog.verbose("ArticleCounterWorker","*********************************");
				
			final List feeds = DatabaseUtil.getActiveFeeds();
			
			Iterator it = feeds.iterator();
			while (it.hasNext()) {
				Feed feed = (Feed) it.next();
				// update the feed footer with the number of articles, unless it holds an error
				if (feed.getFooter().indexOf("Exception") == -1) {
				feed.setFooter("Unread "
						+ DatabaseUtil.countUnreadArticles(feed.getId()) + "/"
						+ DatabaseUtil.countArticles(feed.getId()));
				
					DatabaseUtil.updateFeedFooter(feed);
				}
			}
			final List categories = DatabaseUtil.getActiveCategories();
			
			it = categories.iterator();
			while (it.hasNext()) {
				Category cat = (Category) it.next();
				// update the category footer with the number of articles of its feeds and persist it
				long unread = 0, total = 0;
				// Sums only the active feed list fetched above, so feeds that are not active never
				// count toward a category; for example, two feeds at 3/10 and 2/5 give "Unread
				// 5/15".
				for (Object o : feeds) {
					Feed feed = (Feed) o;
					if (feed.getCategoryId() == cat.getId()) {
						unread += DatabaseUtil.countUnreadArticles(feed.getId());
						total += DatabaseUtil.countArticles(feed.getId());
					}
				}
				cat.setFooter("Unread " + unread + "/" + total);
				ContentValues values = new ContentValues();
				values.put("footer", cat.getFooter());
				// The footer column is written straight into the category table by _id, not
				// through a DatabaseUtil helper as the feed footers are.
				DatabaseUtil.getDatabase().update("category", values, "_id=?", new String[] {String.valueOf(cat.getId())});
			}
			
			saveProcessStats(proc, startTime);
		}
		catch (Exception e) {
			final String message = "Error:" + e.getMessage();
			Toast.makeText(
					ApplicationContext.getContext(),
					"Oh no! " + message, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
			//update status on action bar tab
			ArticleUpdateManager.setProgress(ArticleUpdateManager.getProgress() +ArticleUpdateManager.updateInterval);
            // Runs after a failure too, so the shared progress still moves on by one update
            // interval for this worker.
            setRunning(false);
		}
	}
}
