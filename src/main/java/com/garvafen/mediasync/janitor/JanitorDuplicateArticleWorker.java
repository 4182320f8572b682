/*
 * Background job that flags duplicate articles. run reads this worker's Manager record and returns
 * early while fewer than five days have passed since its update date. Otherwise it indexes the
 * titles of articles whose unread field is "0" into seenArticles and has DuplicateArticleCheck
 * group them into duplicates. It then marks each duplicate STATUS_DUPLICATE and writes their ids
 * into the footer of the article they duplicate. The shared ArticleUpdateManager progress advances
 * by updateInterval on every exit, whether the run completes, is skipped or fails.
 */
package com.garvafen.mediasync.janitor;

import android.widget.Toast;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.ArticleUpdateManager;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Manager;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.download.DuplicateArticleCheck;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JanitorDuplicateArticleWorker extends BaseWorker {
	
	private DatabaseUtil database;
	/**
	 * Volatile so that a flag set by interrupt on another thread is seen by the indexing loop; it
	 * is never reset, so once set, later runs of this instance also stop indexing at once.
	 */
	private volatile boolean interrupted = false;
	private boolean running = false;
	/**
	 * seenArticles and duplicates are filled in place by DuplicateArticleCheck and are not cleared
	 * between runs of the same instance.
	 */
	private Map seenArticles = new HashMap();
	private Map duplicates = new HashMap();

	public JanitorDuplicateArticleWorker() {
		
		this.database = new DatabaseUtil();
	}

	private synchronized void setRunning(final boolean b) {
		
		AppLog.verbose("JanitorDuplicateArticleWorker", "state:"+b);
		this.running = b;
	}
	
	public final void interrupt(boolean b) {
		
		this.interrupted = true;
	}
	
	@Override
	public final void run() {
				
		try {
			Manager manager = DatabaseUtil.getManagerByTitle("JanitorDuplicateArticleWorker");
			Date lastRunDate = DateUtil.fromMillis(manager.getUpdate_date());
			Calendar afterLastRunDate = Calendar.getInstance();
			afterLastRunDate.setTime(lastRunDate);
			// Example: an update date at noon on the 1st gives a threshold of noon on the 6th, and
			// any run before then returns early.
			afterLastRunDate.add(Calendar.DAY_OF_YEAR, 5);
			
			if (Calendar.getInstance().before(afterLastRunDate)) {
				AppLog.verbose("JanitorDuplicateArticleWorker", "not running the janitor since date is before "+afterLastRunDate.getTime()+" lastRunDate "+lastRunDate);
				return;
		    }
			AppLog.verbose("JanitorDuplicateArticleWorker", "janitor lastRunDate is "+lastRunDate);
			
			this.setRunning(true);
			long beginProcessingtime = System.currentTimeMillis();//start the process timer
			
			if (AppLog.isDebugEnabled()) {
				AppLog.verbose("JanitorDuplicateArticleWorker", "**************************************");
				AppLog.info("JanitorDuplicateArticleWorker", "JanitorDuplicateArticleWorker starting");
				AppLog.verbose("JanitorDuplicateArticleWorker", "**************************************");
			}
						
			removeDuplicateArticles();
			
			this.saveProcessStats(manager, beginProcessingtime);
	    }
		catch (Exception e) {
			// On any exception processing stops, saveProcessStats is not called, and the message
			// is shown in a long toast.
			String msg = "Error:"+e.getMessage();
    		
	    	//show the error.
      	  	Toast.makeText(ApplicationContext.getContext(), "Oh no! "+msg, Toast.LENGTH_LONG).show();
  			e.printStackTrace();
	        return;
	    }
		finally {
			
			// The finally block also runs after the early return for a recent run, so progress
			// advances once per call to run.
			ArticleUpdateManager.setProgress(ArticleUpdateManager.getProgress()+ArticleUpdateManager.updateInterval);
			this.setRunning(false);
		}
	}
	
	private void removeDuplicateArticles() {
		
		List articles = this.database.getArticlesByField("unread", "0", null);
		DuplicateArticleCheck dupCheck = new DuplicateArticleCheck();
		
		// i and size are doubles so that the progress figure is fractional: with 200 articles the
		// log at i = 50 shows 50/200*25 = 6.25.
		double i = 0.0;
		double size = articles.size();
		Iterator elements = articles.iterator();
		Article article = null;
		
		int step = 50;
		while(elements.hasNext()) {
			
			// An interrupt ends only the indexing; the duplicate search and database updates below
			// still run on the articles indexed so far.
			if (interrupted) {
				AppLog.verbose("JanitorDuplicateArticleWorker", "Thread isInterrupted, exit");
				break;
			}
			
			article = (Article) elements.next();
			i = i+1.0;
			dupCheck.indexArticleTitle(article, this.seenArticles);
			if (i%step==0) {
				AppLog.verbose("JanitorDuplicateArticleWorker", "progress:"+(((i/size)*25)));
			}
		}
		dupCheck.findDuplicateArticles(this.seenArticles, this.duplicates);
		
		Article initialArticle = null;
		List dups = null;
		String dupString = null;
		// Each key is treated as the article being kept and its value as the list of articles that
		// duplicate it.
		elements  = this.duplicates.keySet().iterator();
		Iterator duplicateElements = null;

		while(elements.hasNext()) {
			
			initialArticle = (Article)elements.next();
			
			dupString = "this article contains duplicates ";
			dups = (List) this.duplicates.get(initialArticle);
			duplicateElements = dups.iterator();
			while(duplicateElements.hasNext()) {
				
				article = (Article)duplicateElements.next();
				article.setStatus(Article.STATUS_DUPLICATE);
				DatabaseUtil.updateArticle(article);
				
				// Example: duplicates with ids 7 and 9 give the footer "this article contains
				// duplicates  7 9", with two spaces before the first id.
				dupString = dupString+" "+article.getId();
			}
			// The kept article is saved after its duplicates, and only its footer changes, not its
			// status.
			initialArticle.setFooter(dupString);
			DatabaseUtil.updateArticle(initialArticle);
		}
	}
}
