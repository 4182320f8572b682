/*
 * Fetches every active feed, imports items it has not stored yet, prunes old articles and keeps
 * feed footers and progress broadcasts current, running as a thread. run walks the feeds and calls
 * processArticles, which passes each new item through importArticle to storeArticle. storeArticle
 * enforces the per-feed cap and may call downloadArticle. When offline use is on, a second pass in
 * downloadArticles and downloadFeedArticles downloads the stored articles. The volatile
 * stopRequested flag is checked once per feed in both loops, and saveProcessStats records the run
 * only if nothing escapes to the outer catches.
 */
package com.garvafen.mediasync.janitor;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.ArticleUpdateManager;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.data.Manager;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.download.DownloadHandler;
import com.garvafen.mediasync.feed.FeedFetcher;
import com.garvafen.mediasync.feed.FeedItem;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.CommsException;
import com.garvafen.mediasync.util.PreferencesUtil;
import com.garvafen.mediasync.util.SystemException;
import com.garvafen.util.DateUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class ArticleUpdateWorker extends BaseWorker {

    private boolean running  = false;
    /**
     * Volatile so that a stop set from another thread is seen by the per-feed checks in run and
     * downloadArticles.
     */
    private volatile boolean stopRequested = false;
    
    private synchronized void setRunning( boolean b ){
    	AppLog.verbose("ArticleUpdateWorker", "state:"+b);
        running = b;
    }
    
    /**
     * Sets the flag whatever the argument. The worker finishes its current feed before it sees the
     * request.
     */
    public final void requestStop(boolean b){
    	this.stopRequested = true;
    }
	
	public final void run() {
		final Context ctx = ApplicationContext.getContext();
		
		try {
            setRunning(true);
                
			final long startTime = System.currentTimeMillis();


			final Manager proc = DatabaseUtil.getManagerByTitle("ArticleUpdateWorker");

			AppLog.verbose("ArticleUpdateWorker","******************************");
			AppLog.info("ArticleUpdateWorker","articleUpdateWorker starting");
			AppLog.verbose("ArticleUpdateWorker","*******************************");
			
			
			final DatabaseUtil databaseUtil = new DatabaseUtil();
			final List feeds = databaseUtil.getActiveFeeds();
			// Kept as a double so that feedsPosition/totalFeeds below is floating-point division
			// and not integer division.
			final double totalFeeds = feeds.size();
			
			double feedsPosition = 0;
			final Iterator it = feeds.iterator();
			// update each feed
		    while (it.hasNext()) {
		        feedsPosition++;
				final Feed feed = (Feed) it.next();
				feed.setUpdateDate(new java.util.Date());

				// Checked before any work on the feed. Breaking ends only this loop: the offline
				// download pass and saveProcessStats below still run, and downloadArticles handles
				// its first feed before it checks the flag again.
				if(stopRequested){
					AppLog.verbose("ArticleUpdateWorker", "Thread isInterrupted, exit");
					break;
				}
				
				if (AppLog.isDebugEnabled()) {
					AppLog.verbose("ArticleUpdateWorker","************************************************************");
					AppLog.verbose("ArticleUpdateWorker","Update feed \nurl:" + feed.getUrl() + " \ntitle:"
							+ feed.getTitle() + " \nrank:" + feed.getRank()
							+ " \nid:" + feed.getId());
					AppLog.verbose("ArticleUpdateWorker","************************************************************");
				}
				
                final Context context = ApplicationContext.getContext();

				// Stays null when the fetch fails. processArticles is then skipped and the footer
				// keeps the error, but the feed is still saved and progress reported below.
				List articlesList = null;
                // only process RSS news feeds
				if (isRegularFeed(feed))
				{

					final FeedFetcher fetcher = new FeedFetcher();
					// retrieve all the articles in the feed.
					try {
						articlesList = fetcher.fetch(feed.getUri(), context);
						AppLog.verbose("ArticleUpdateWorker","articlesList size:" + articlesList.size());
					} catch (CommsException e2) {
						AppLog.error("ArticleUpdateWorker","CommsException:"+e2.getMessage());
		            } catch (SystemException e1) {
						// Re-downloads the raw feed body for the log before the footer is
						// overwritten with the error.
						logSystemException(feed, e1);
						// set and persist the feed footer with exception message
						feed.setFooter("SystemException: " + e1.getMessage());
						DatabaseUtil.updateFeedFooter(feed);
		            }		
		            catch(Throwable e){
						AppLog.errorWithCause(
								"ArticleUpdateWorker",
								"Exception: url:" + feed.getUrl() + " message:" + e.getMessage(), e);
						// set and persist the feed footer with exception message
						feed.setFooter("Exception: " + e.getMessage());
						DatabaseUtil.updateFeedFooter(feed);
		            } 

		            if (articlesList != null)
		            	//attempt to process all new articles
						processArticles(feed,articlesList);
				}
				//save the latest feed update
				feed.setUpdateDate(new java.util.Date());
				DatabaseUtil.updateFeed(feed);
				// update the feed footer with the number of articles and persist it, unless the fetch failed
				if (articlesList != null || !isRegularFeed(feed)) {
				feed.setFooter("Unread articles " + DatabaseUtil.countUnreadArticles(feed.getId()) + "/"
						+ DatabaseUtil.countArticles(feed.getId()));
				DatabaseUtil.updateFeedFooter(feed);
				}
				
		    	Context ctx1 = ApplicationContext.getContext();

                // Sent after each feed so that listeners can refresh as soon as that feed is
                // saved.
                ctx1.sendBroadcast(new Intent("com.garvafen.mediasync.REFRESH"));
				
				//update progress bar
				double p = feedsPosition/totalFeeds;
				p = p * 25;
				int progress = (int) p;
				AppLog.verbose("ArticleUpdateWorker","progress:" + progress);
				AppLog.verbose("ArticleUpdateWorker","feedsPosition:" + feedsPosition);
				AppLog.verbose("ArticleUpdateWorker","totalFeeds:" + totalFeeds);
				Intent intent = new Intent("com.garvafen.mediasync.PROGRESS");
				
				intent.putExtra("PROGRESS_VALUE", progress );
				ctx1.sendBroadcast(intent);

			}
			
			
			// if offline browsing is enabled then download all the articles
			// for each feed
			if (PreferencesUtil.isOfflineUseEnabled()) {
				//start article download
			   	downloadArticles();
		    }
			// Reached only when the feed loop and the download pass finish without an uncaught
			// exception, so a failed run leaves the Manager stats unchanged.
			saveProcessStats(proc, startTime);
		}
		catch (final CommsException e) {
			// A communication failure that escapes the per-feed catches ends the run with a log
			// entry only. SystemException and any other Throwable also show a toast.
			AppLog.error("ArticleUpdateWorker","Error:"+e.getMessage());
		}
		catch (final SystemException e) {
			final String message = "Error:" + e.getMessage();
			AppLog.error("ArticleUpdateWorker",message);
			Toast.makeText(
				ctx,
				"Oh no! " + message, Toast.LENGTH_LONG).show();
		}
		catch (final Throwable e) {
			final String message = "Error:" + e.getMessage();
			Toast.makeText(
					ctx,
					"Oh no! " + message, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
            setRunning(false);
		}
	}


	/**
	 * Fetches the raw response for the feed URI so the log shows what the server returned next to
	 * the SystemException. Any failure while doing so is printed and ignored, so it cannot disturb
	 * the feed loop.
	 */
	private static void logSystemException(final Feed feed,
			SystemException e1) {
		try {
			DownloadHandler handler = new DownloadHandler();			
			final String errorStr = handler.downloadAsString(feed.getUri().toURI());
			//this is a generic message that does not print a stack trace
			AppLog.info("ArticleUpdateWorker","SystemException:" + e1.getMessage() + " \nFeed URL:" + feed.getUrl() + " \nResponse Message:" + errorStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Imports each fetched item that is not stored yet. Then, if archive deletion is on, it prunes
	 * this feed's articles older than the history cutoff. Errors are logged and shown as a toast
	 * but not rethrown, so run goes on with the next feed.
	 */
	private void processArticles(final Feed feed, List articlesList) {
		final Context ctx = ApplicationContext.getContext();

		try {
			// for each article process it
			final Iterator articles = articlesList.iterator();
			while (articles.hasNext()) {
				final FeedItem feedItem = (FeedItem) articles.next();
				AppLog.verbose("ArticleUpdateWorker","process article:"+feedItem.formatPubDate()+" "+feedItem.getTitle());
				
				// Items without a link are skipped because both the duplicate lookup and
				// importArticle dereference the link.
				if(feedItem.getLink() == null ) {
					AppLog.verbose("ArticleUpdateWorker","article has null link title:"+feedItem.getTitle());
					continue;
				}
				
				//try and search
				final DatabaseUtil db = new DatabaseUtil();
				// Duplicates are matched by URL first and then by title, so an item whose URL
				// changed but whose title is already stored is not imported again.
				Article article = db.getArticleByUrl(feedItem.getLink().toExternalForm());
				if(article==null) {
					AppLog.verbose("ArticleUpdateWorker","article is null try by title:"+feedItem.getTitle());
					article = DatabaseUtil.getArticleByField("title", feedItem.getTitle());
				}
				
				if (article != null) {
					if (AppLog.isDebugEnabled()) {
						AppLog.verbose("ArticleUpdateWorker","article exists:" + article.getTitle());
					}
					continue;
				}

				// True means the feed is at its cap with nothing older to replace, so the
				// remaining items are not looked at.
				boolean stop = importArticle(feed, feedItem);
				if (stop)
					break;
			}

			if(PreferencesUtil.isArchiveDeleteEnabled()){
				
                // for each article in the feed older than X days
                // remove it and delete
                Calendar rightNow = Calendar.getInstance();
                // The cutoff is now minus the history archive days; for example, 7 gives one week
                // ago. deleteOldArticles applies the podcast window to podcasts itself.
                rightNow.add(Calendar.DAY_OF_MONTH, -PreferencesUtil.getHistoryArchiveDays());
                
                if (AppLog.isDebugEnabled()) {
                    AppLog.verbose("ArticleUpdateWorker","Delete articles before " + rightNow.getTime());
                }
                
                final DatabaseUtil db = new DatabaseUtil();
                final List oldArticles = DatabaseUtil.getArticlesBefore(feed, rightNow.getTime());
                
                deleteOldArticles(db, oldArticles);
			}
		} catch (SystemException e1) {
		    final String message = "Error:" + e1.getMessage();
	        AppLog.error("ArticleUpdateWorker",message);
			Toast.makeText(
			        ctx,
					"Oh no! " + message, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			
		    final String message = "Error:" + e.getMessage();
		    AppLog.error("ArticleUpdateWorker",message);
			Toast.makeText(
			        ctx,
					"Oh no! " + message, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Deletes the given articles, which processArticles selects with the history cutoff. Podcasts
	 * get a second test against the podcast window: with windows of 7 and 14 days, a 10-day-old
	 * podcast is kept and a 10-day-old text article is removed. In both branches the offline file
	 * goes before the row.
	 */
	private void deleteOldArticles(final DatabaseUtil db, final List articles) {
		Iterator it;
		it = articles.iterator();
		while (it.hasNext()) {
			Article a = (Article) it.next();
			if(a.isPodcast()){
                Calendar rightNow = Calendar.getInstance();

                rightNow.add(Calendar.DAY_OF_MONTH, -PreferencesUtil.getPodcastArchiveDays());
                if( a.getPublishedTime().before(rightNow.getTime())  ){
                    AppLog.verbose("ArticleUpdateWorker","Delete podcast:" + a.getTitle()+" " + a.getPublishedTime());
                    deleteOfflineFile(a);
                    db.deleteArticle(a);
                }
			}
			else{
                AppLog.verbose("ArticleUpdateWorker","Delete article:" + a.getTitle()+" " + a.getPublishedTime());
                deleteOfflineFile(a);
                db.deleteArticle(a);				
			}
		}
	}


	/**
	 * Removes the downloaded copy only for articles flagged offline. The boolean from File.delete
	 * is not checked and exceptions are only logged, so a missing file never stops the pruning.
	 */
	private static void deleteOfflineFile(Article a) {
		if(a.offline){
			try {
			    File file = new File(a.path);
			    file.delete();
			} catch (Exception e) {
				AppLog.error("ArticleUpdateWorker","Failed to delete " + a.path + " due to " + e.getMessage());
			}
		}
	}


	
	/**
	 * Builds an Article from a feed item, filters it by age when archive deletion is on, and hands
	 * it to storeArticle. Returns storeArticle's stop signal, or false when the item is too old or
	 * any exception occurs, so a bad item never halts the feed.
	 */
	private boolean importArticle(final Feed feed, final FeedItem feedItem) {
		try {
			final Article article = new Article();

			article.setTitle(feedItem.getTitle());
			
			//set the URL to download
			if (feedItem.getEnclosure() != null){
				article.setUrl(feedItem.getEnclosure().toExternalForm());
				article.setType(feedItem.getEnclosureType());
			} else {
				article.setUrl(feedItem.getLink().toExternalForm());
				article.setType("txt/html");
			}
			
			//mp3?
			if(feedItem.getLink().toExternalForm().endsWith(".mp3")) {
				article.setType("audio/mp3");
			} else if(feedItem.getLink().toExternalForm().endsWith(".mpeg")) {
				article.setType("audio/mpeg");
			} else if(feedItem.getLink().toExternalForm().endsWith(".swf")) {
				article.setType(".swf");
			} else if(feedItem.getLink().toExternalForm().endsWith(".mp4")) {
				article.setType("video/mp4");
			} else if(feedItem.getLink().toExternalForm().endsWith(".m4v")) {
				article.setType("video/m4v");
			}

			AppLog.verbose("ArticleUpdateWorker","set type:" + article.getType());
			AppLog.verbose("ArticleUpdateWorker","set icon:" + article.getIcon());

			//get icon
			if (feedItem.getIcon() != null)
				article.setIcon(feedItem.getIcon());
			else 
				article.setIcon(feedItem.getGuid());
			
			// A missing date becomes yesterday on the stored article, while the age check below
			// uses a fallback of its own.
			if (feedItem.getPubDate() != null)
				article.setPublishedTime(feedItem.getPubDate());
			else {
				AppLog.verbose("ArticleUpdateWorker","PublishedTime is null, using yesterday as default");
				article.setPublishedTime(DateUtil.yesterday());
			}

			article.setFeedId(feed.getId());
			

            final Calendar articleOldestDate = Calendar.getInstance();
            articleOldestDate.setTime(new Date());
            
            // Audio and video articles are measured against the podcast window; every other
            // article is measured against the history window.
            if(!article.isAudio() && !article.isVideo())
                articleOldestDate.add(Calendar.DAY_OF_MONTH, -PreferencesUtil.getHistoryArchiveDays());
            else
                articleOldestDate.add(Calendar.DAY_OF_MONTH, -PreferencesUtil.getPodcastArchiveDays());
				
            // The age test reads the item's own date, not the value stored on the article above.
            Date publishedTime = feedItem.getPubDate();
            if(publishedTime == null){
                AppLog.verbose("ArticleUpdateWorker","PublishedTime is null, using -3 days as default");
                publishedTime = DateUtil.threeDaysAgo(-3);
            }

            if (AppLog.isDebugEnabled())
            if(publishedTime.after(articleOldestDate.getTime()))
            	AppLog.verbose("ArticleUpdateWorker","first time we have seen this article title:"+feedItem.getTitle() + " date:" + feedItem.formatPubDate());
							
			// With archive deletion on, items published on or before the cutoff are dropped, since
			// after is strict. With it off, every new item is stored whatever its age.
			if (PreferencesUtil.isArchiveDeleteEnabled()) {
                AppLog.verbose("ArticleUpdateWorker","Only adding articles published after " + articleOldestDate.getTime());
				if(publishedTime.after(articleOldestDate.getTime())){
					return storeArticle(feed, article);
				}
				else
					AppLog.verbose("ArticleUpdateWorker","Article not added since it's too old " + publishedTime );

			}
			else
				return storeArticle(feed, article);
		} catch (Exception e) {
			AppLog.verbose("ArticleUpdateWorker","Article not added due to error:"+feedItem+" caused by "+e);
		}
		return false;
		
	}


	/**
	 * @return true when no more articles of the feed should be processed
	 */
	private boolean storeArticle(final Feed feed, Article article) {
		
		// Null and future publish dates both become the current time before the article is
		// counted, compared or stored.
		if(article.getPublishedTime() == null ){
			AppLog.warn("ArticleUpdateWorker","article publised date is null "+article.getPublishedTime()+" setting time to now");
			article.setPublishedTime(new Date());
		}
		else if(article.getPublishedTime().after(new Date())){
			AppLog.warn("ArticleUpdateWorker","article publised date in the future "+article.getPublishedTime()+" setting time to now");
			article.setPublishedTime(new Date());
		}
			
		// check if we have too many articles
		int articleLimit;
		// Podcasts and other articles have separate per-feed caps, which are read from preferences
		// on each call.
		if (article.isPodcast()){
			articleLimit = PreferencesUtil.getMaxPodcastArticles();
		} else {
			articleLimit = PreferencesUtil.getMaxArticles();
		}
		
		
		final DatabaseUtil db = new DatabaseUtil();

		final long articleCount = DatabaseUtil.countArticles(feed.getId());
		// At the cap, the new article can only displace an older one. With a cap of 20, 20 stored
		// and an older article present, that article is deleted when archive deletion is on and
		// the count stays 20. With archive deletion off, the new article is inserted anyway.
		if (articleCount >= articleLimit) {
			//get the current article we are looking at?
			AppLog.verbose("ArticleUpdateWorker","current article:"+article.getPublishedTime());
			final Article a = DatabaseUtil.getArticleBefore(feed, article.getPublishedTime());
			// No stored article is older than this one, so the caller stops importing for this
			// feed.
			if(a == null){
				AppLog.verbose("ArticleUpdateWorker","Abort process article since count exceeds articlesLimit:" + articleLimit);
				return true; // don't process any more articles
			}
			else if(PreferencesUtil.isArchiveDeleteEnabled()){
				// if there is an older article, then delete it
				try {
					AppLog.verbose("ArticleUpdateWorker","delete the older article:"+a.getPublishedTime());
					db.deleteArticle(a);
					if(a.isOffline()){
						// The row is deleted before its offline file. A failure in either step is
						// logged, and the insert below still happens.
						new File(a.path).delete();
					}
				} catch (Exception e) {
					AppLog.error("ArticleUpdateWorker","Error deleting old article "+e.getMessage());
				}
			}
		}
		
		// Replaces each HTML tag with a space using a non-greedy match, so "<b>Hi</b>" becomes "
		// Hi ".
		if(article.desc != null)
			article.desc = article.desc.replaceAll("\\<.*?\\>", " ");
		
		article.setUnread(0);
		//insert the new article.
		DatabaseUtil.insertArticle(article);
		
		// With offline use on, a new article is downloaded as it is stored, before run's own
		// download pass.
		if (PreferencesUtil.isOfflineUseEnabled())
			downloadArticle(article);
		
		return false;
	}


	/**
	 * Second pass, run after all feeds are updated: it visits the active feeds again and downloads
	 * their stored articles. The position count is carried through downloadFeedArticles so
	 * progress keeps rising, and the stop flag is checked after each feed.
	 */
	private  void downloadArticles() {
		final Context ctx = ApplicationContext.getContext();
		
		AppLog.verbose("ArticleUpdateWorker","******************************");
		AppLog.verbose("ArticleUpdateWorker","articleDownloadWorker starting");
		AppLog.verbose("ArticleUpdateWorker","*******************************");
		
		final DatabaseUtil databaseUtil = new DatabaseUtil();
		
		
		final List feeds = databaseUtil.getActiveFeeds();
		final double totalFeeds = feeds.size();
		double feedsPosition = 0;
		
		final Iterator it = feeds.iterator();
		// update each feed
		while (it.hasNext()) {

			final Feed feed = (Feed) it.next();
			
			feedsPosition =  downloadFeedArticles(ctx, databaseUtil, totalFeeds, feedsPosition, feed);

			if(stopRequested){
				AppLog.verbose("ArticleUpdateWorker", "Thread isInterrupted, exit");
				break;
			}
		}
	}


	/**
	 * Returns the position plus one even when the feed throws, because the increment happens first
	 * and the primitive is returned after the catches. Progress is the 0–25 fraction plus
	 * ArticleUpdateManager.updateInterval; for example, feed 6 of 12 gives 12.5, cast to 12, plus
	 * the interval.
	 */
	private double downloadFeedArticles(final Context ctx,
			final DatabaseUtil databaseUtil, final double totalFeeds,
			double feedsPosition, final Feed feed) {
		try {
		    feedsPosition++;
			feed.setUpdateDate(new java.util.Date());
			if (isRegularFeed(feed)) {
				if (AppLog.isDebugEnabled()) {
					AppLog.verbose("ArticleUpdateWorker","************************************************************");
					AppLog.verbose("ArticleUpdateWorker","Download feed \nurl:" + feed.getUrl() + " \ntitle:"
							+ feed.getTitle() + " \nrank:" + feed.getRank()
							+ " \nid:" + feed.getId());
					AppLog.verbose("ArticleUpdateWorker","************************************************************");
				}
				
				final List artlist = DatabaseUtil.getArticlesByFeedId(feed.getId());
				final Iterator ait = artlist.iterator();
				while (ait.hasNext()) {
					final Article article = (Article) ait.next();
					
					downloadArticle(article);
				}
			}
			//update progress bar
			double p = feedsPosition/totalFeeds;
			p = p * 25;
			int progress = (int) p;
			AppLog.verbose("ArticleUpdateWorker","progress:" + p);
			AppLog.verbose("ArticleUpdateWorker","feedsPosition:" + feedsPosition);
			AppLog.verbose("ArticleUpdateWorker","totalFeeds:" + totalFeeds);
			Intent intent = new Intent("com.garvafen.mediasync.PROGRESS");
			
			intent.putExtra("PROGRESS_VALUE", progress+ArticleUpdateManager.updateInterval);
			ctx.sendBroadcast(intent);
		
		} catch (SystemException e) {
            final String message = "Error:" + e.getMessage();
            AppLog.error("ArticleUpdateWorker",message);
            Toast.makeText(
                    ctx,
                    "Oh no! " + message, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
            final String message = "Error:" + e.getMessage();
            Toast.makeText(
                    ctx,
                    "Oh no! " + message, Toast.LENGTH_LONG).show();
			
			e.printStackTrace();
		}
		
		return feedsPosition;
	}


	/**
	 * Downloads one article unless it is already offline or its status is 2 or 3. The status code
	 * from DownloadHandler, where any nonzero value is logged as a failure, is stored and
	 * persisted in either case, so later passes skip or retry based on it.
	 */
	private void downloadArticle(final Article article) {
		if (AppLog.isDebugEnabled()) {
			AppLog.verbose("ArticleUpdateWorker","article exists title: "+ article.getTitle() + " status:" + article.getStatus());
			if( article.offline==false) {
				AppLog.verbose("ArticleUpdateWorker","download disabled since article.status:" + article.getStatus());
			}
		}
		final boolean download = article.offline==false && article.getStatus() != 2 && article.getStatus() != 3;
		if(download){
			AppLog.verbose("ArticleUpdateWorker","article is not offline, attempt to download " + article.getTitle());
			int status = new DownloadHandler().downloadArticle(article);
			if(status != 0){
				AppLog.error("ArticleUpdateWorker", "download failed with error code:" + status);
			}				
			article.setStatus(status);
			DatabaseUtil.updateArticle(article);
		}
	}



}
