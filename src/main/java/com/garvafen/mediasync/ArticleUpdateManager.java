package com.garvafen.mediasync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.garvafen.mediasync.janitor.ArticleCounterWorker;
import com.garvafen.mediasync.janitor.ArticleUpdateWorker;
import com.garvafen.mediasync.janitor.JanitorDuplicateArticleWorker;
import com.garvafen.mediasync.janitor.JanitorMissingFileWorker;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;
import com.garvafen.mediasync.util.SystemException;

/**
 * Thread that runs the feed update steps once. It broadcasts START, progress in steps of 20, and
 * STOP, and uses the static running flag to wait for other runs.
 */
public final class ArticleUpdateManager extends Thread {
    private static ArticleUpdateManager instance;
    private static int progress;
    public static int updateInterval = 20;

    public static int getProgress() {
	return progress;
    }

    public static void setProgress(int progress) {
	ArticleUpdateManager.progress = progress;
    }

    private static volatile boolean running = false;
    private ArticleUpdateWorker updateWorker;
    private JanitorMissingFileWorker missingFileJanitor;
    private JanitorDuplicateArticleWorker duplicateArticleJanitor;
    private ArticleCounterWorker counterWorker;
    private static int counter = 0;
    private Handler handler;

    private ArticleUpdateManager() {
	AppLog.verbose("ArticleUpdateManager", "ctr");
	updateWorker = new ArticleUpdateWorker();
	missingFileJanitor = new JanitorMissingFileWorker();
	duplicateArticleJanitor = new JanitorDuplicateArticleWorker();
	counterWorker = new ArticleCounterWorker();
    }

    public static synchronized ArticleUpdateManager getInstance() {
	// A Thread can be started only once, so a fresh instance is built whenever none is running.
	if (instance == null || !running) {
	    AppLog.verbose("ArticleUpdateManager", "getInstance");
	    instance = new ArticleUpdateManager();
	}
	return instance;
    }

    public void cancel() {
	AppLog.verbose("ArticleUpdateManager", "cancel");
	updateWorker.requestStop(true);
	missingFileJanitor.interrupt(true);
	duplicateArticleJanitor.interrupt(true);
	counterWorker.requestStop(true);
	// Interrupting the thread also ends it while it waits for the network or another run.
	this.interrupt();
    }

    @Override
    public void run() {
	// prepare must come before the handler is created, because the handler binds to this thread's
	// looper.
	Looper.prepare();
	handler = new UpdateHandler(this);
	// Wait until no other update runs and the network is available
	while (true) {
	    boolean internetEnabled = PreferencesUtil.isNetworkAvailable();
	    AppLog.verbose("ArticleUpdateManager", "internetEnabled:" + internetEnabled);
	    // Checked and set under the class lock, so two waiting instances cannot both pass; marked
	    // running only here, after the wait, so a waiting instance never blocks others.
	    synchronized (ArticleUpdateManager.class) {
		if (!isRunning() && internetEnabled) {
		    setRunning(true);
		    break;
		}
	    }
	    AppLog.verbose("ArticleUpdateManager", "thread sleep 15000ms");
	    try {
		Thread.sleep(15000);
	    } catch (InterruptedException ex) {
		AppLog.error("ArticleUpdateManager", "InterruptedException");
		// cancel() interrupts the wait: this instance ends without running the update.
		return;
	    }
	}
	AppLog.verbose("ArticleUpdateManager", "run id:" + Thread.currentThread().getId() + " state:" + Thread.currentThread().getState());
	Context ctx = ApplicationContext.getContext();
	ctx.sendBroadcast(new Intent("com.garvafen.mediasync.START"));
	try {
	    Intent backgroundIntent = new Intent("com.garvafen.mediasync.PROGRESS");

	    updateWorker.run();
	    counterWorker.run();
	    // The same intent is reused; each putExtra overwrites PROGRESS_VALUE before the next send.
	    backgroundIntent.putExtra("PROGRESS_VALUE", 20);
	    ctx.sendBroadcast(backgroundIntent);
	    counterWorker.run();
	    backgroundIntent.putExtra("PROGRESS_VALUE", 40);
	    ctx.sendBroadcast(backgroundIntent);
	    missingFileJanitor.run();
	    counterWorker.run();
	    backgroundIntent.putExtra("PROGRESS_VALUE", 60);
	    ctx.sendBroadcast(backgroundIntent);
	    duplicateArticleJanitor.run();
	    backgroundIntent.putExtra("PROGRESS_VALUE", 80);
	    ctx.sendBroadcast(backgroundIntent);
	    counterWorker.run();
	    updateWorker = null;
	    missingFileJanitor = null;
	    duplicateArticleJanitor = null;

	    backgroundIntent.putExtra("PROGRESS_VALUE", 100);
	    ctx.sendBroadcast(backgroundIntent);
	    // Shown from the main thread: this thread's looper is quit below before it ever loops.
	    if (PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext())
		    .getBoolean("pref_key_feed_update_notift_enabled", false)) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    public void run() {
			Toast.makeText(ctx, "Feeds updated.", Toast.LENGTH_LONG).show();
		    }
		});
	    }
	} catch (SystemException e) {
	    AppLog.errorWithCause("ArticleUpdateManager", "Feed update failed with SystemException, caused by " + e.getMessage(), e);
	} catch (Exception e) {
	    AppLog.errorWithCause("ArticleUpdateManager", "Feed update failed, caused by " + e.getMessage(), e);
	} finally {
	    // STOP is sent and running cleared even after a failure, so listeners leave the started
	    // state and the next getInstance call builds a new thread.
	    ctx.sendBroadcast(new Intent("com.garvafen.mediasync.STOP"));
	    setRunning(false);
	    handler.getLooper().quit();
	    Looper.loop();
	}
	AppLog.verbose("ArticleUpdateManager", "setRunning(false)");
    }

    public static boolean isRunning() {
	AppLog.verbose("ArticleUpdateManager", "isRunning:" + running);
	return ArticleUpdateManager.running;
    }

    private static synchronized void setRunning(boolean running) {
	AppLog.verbose("ArticleUpdateManager", "state:" + running);
	ArticleUpdateManager.running = running;
    }

}
