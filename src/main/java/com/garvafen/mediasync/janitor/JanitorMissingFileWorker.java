/*
 * Background job that deletes files under the media directory that no article of an enabled feed
 * points to. run returns early while fewer than five days have passed since this worker's Manager
 * update date. Otherwise it gets the media directory path from DownloadHandler, walks it with
 * deleteInvalidFiles, and then tries to delete the directory itself. A file or folder is kept when
 * an article with exactly that path belongs to an enabled feed, or when the path is one of four
 * fixed storage roots. ArticleUpdateManager progress advances by updateInterval in the finally
 * block on every exit.
 */
package com.garvafen.mediasync.janitor;

import android.widget.Toast;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.ArticleUpdateManager;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.data.Manager;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.download.DownloadHandler;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.util.DateUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public final class JanitorMissingFileWorker extends BaseWorker {
	
	private DatabaseUtil database;
	/**
	 * Checked only when deleteInvalidFiles is entered, so a listing already in progress runs to
	 * its end, but any subdirectory entered after the interrupt is skipped; it is never reset.
	 */
	private volatile boolean interrupted = false;
	private boolean running = false;

	public JanitorMissingFileWorker() {
		
		this.database = new DatabaseUtil();
	}

	private synchronized void setRunning(final boolean b) {
		
		AppLog.verbose("JanitorMissingFileWorker", "state:"+b);
		this.running = b;
	}
	
	public final void interrupt(boolean b) {
		
		this.interrupted = true;
	}
	
	@Override
	public final void run() {
				
		try {
			Manager manager = DatabaseUtil.getManagerByTitle("JanitorMissingFileWorker");
			Date lastRunDate = DateUtil.fromMillis(manager.getUpdate_date());
			Calendar afterLastRunDate = Calendar.getInstance();
			afterLastRunDate.setTime(lastRunDate);
			// As an example, an update date at noon on the 1st means runs are skipped until noon
			// on the 6th.
			afterLastRunDate.add(Calendar.DAY_OF_YEAR, 5);
			
			if (Calendar.getInstance().before(afterLastRunDate)) {
				AppLog.verbose("JanitorMissingFileWorker", "not running the janitor since date is before "+afterLastRunDate.getTime()+" lastRunDate "+lastRunDate);
				return;
		    }
			AppLog.verbose("JanitorMissingFileWorker", "janitor lastRunDate is "+lastRunDate);
			
			this.setRunning(true);
			long beginProcessingtime = System.currentTimeMillis();//start the process timer

			AppLog.verbose("JanitorMissingFileWorker", "*********************************");
			AppLog.info("JanitorMissingFileWorker", "JanitorMissingFileWorker starting");
			AppLog.verbose("JanitorMissingFileWorker", "*********************************");

			File mediaDirectory = null;
			AppLog.verbose("JanitorMissingFileWorker", "processDirectory");
			DownloadHandler downloadHandler = new DownloadHandler();
			String path = downloadHandler.getMediaDirectory();
			if (path!=null) {
				try {
					AppLog.verbose("JanitorMissingFileWorker", "path:"+path);
					mediaDirectory = new File(path);
					// If the path is not a directory nothing is scanned, but the path itself still
					// goes through the keep-or-delete check below.
					if (mediaDirectory.isDirectory()) {
						deleteInvalidFiles(mediaDirectory.listFiles());
					}
					//only delete the root home folder IF it doesn't have valid articles and is not a storage root
					if (!isReferencedByEnabledFeed(mediaDirectory.getAbsolutePath()) && !isStorageRoot(mediaDirectory.getAbsolutePath())) {
						AppLog.verbose("JanitorMissingFileWorker", "delete "+mediaDirectory.getAbsolutePath());
						// File.delete removes a directory only when it is empty, so this succeeds
						// only if the scan above deleted every entry; the result is not checked.
						mediaDirectory.delete();
					}
					else {
						AppLog.verbose("JanitorMissingFileWorker", "temp file contains a valid ref "+mediaDirectory.getAbsolutePath());
					}
				}
				catch(Exception e) {
					// A failure here is only logged, and the run still goes on to save its stats.
					AppLog.error("JanitorMissingFileWorker", "Failed to delete "+path+" due to "+e.getMessage());
				}
			}
			this.saveProcessStats(manager, beginProcessingtime);
			this.setRunning(false);
	    }
		catch (Exception e) {
			String msg = "Error:"+e.getMessage();
    		
	    	//show the error.
      	  	Toast.makeText(ApplicationContext.getContext(), "Oh no! "+msg, Toast.LENGTH_LONG).show();
  			e.printStackTrace();
	        return;
	    }
		finally {
			
			ArticleUpdateManager.setProgress(ArticleUpdateManager.getProgress()+ArticleUpdateManager.updateInterval);
			this.setRunning(false);
		}
	}
		
	private void deleteInvalidFiles(File[] files) {
		
		File file = null;
		if (interrupted) {
			AppLog.verbose("JanitorMissingFileWorker", "Thread isInterrupted, exit");
			return;
		}
		try {
			// If files is null, as listFiles gives for an unreadable directory, the resulting
			// NullPointerException is caught below and logged.
			for (int i = 0, size=files.length; i < size; i++)   {
				file = files[i];
				AppLog.verbose("JanitorMissingFileWorker", "process offline file path:"+file);
				//handle sub directories
				if (file.isDirectory()) {
					File subFiles[] = file.listFiles();
					if (subFiles != null) {
						deleteInvalidFiles(subFiles);
					}
				}
				
				// exists() skips entries already removed, and the absolute path string is what
				// gets matched against the article path field.
				if (file.exists() && !isReferencedByEnabledFeed(file.getAbsolutePath()) && !isStorageRoot(file.getAbsolutePath())) {
					file.delete();
					AppLog.verbose("JanitorMissingFileWorker", "deleted path:"+file);
				}
				else {
					AppLog.verbose("JanitorMissingFileWorker", "valid path:"+file);
				}
				
			}
		}
		catch(Exception e) {
			// The loop sits inside the try, so one exception abandons the remaining entries of
			// this listing for the current run.
			AppLog.error("JanitorMissingFileWorker", "Failed to delete "+file+" due to "+e.getMessage());
		}
	}
			
	/**
	 * Only exact, case-insensitive matches count: "/MNT/SDCARD" is kept, but "/mnt/sdcard/" with a
	 * trailing slash or "/sdcard" is not.
	 */
	private static boolean isStorageRoot(String path) {
		
		String[] storageRoots = new String[]{"/mnt/sdcard", "/mnt/sdcard/MediaSync", "/mnt/sdcard/MediaSync/web-cache", "/mnt/sdcard/MediaSync/image-cache"};
		
		for (int i=0; i<storageRoots.length; i++) {
			if (path.equalsIgnoreCase(storageRoots[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when an article has this exact path and its feed reports enabled; a path
	 * with no matching article counts as unreferenced and may be deleted.
	 */
	private boolean isReferencedByEnabledFeed(String path) {
		
		boolean result = false;
		Article article = DatabaseUtil.getArticleByField("path", path);
		AppLog.verbose("JanitorMissingFileWorker", "article:"+article);
		if (article!=null) {
			Feed feed = database.getFeedById(article.getFeedId());
			AppLog.verbose("JanitorMissingFileWorker", "feed:"+feed);
			result = (feed.isEnabled());
		}
		AppLog.verbose("JanitorMissingFileWorker", "result:"+result);
		return(result);
	}
}
