/*
 * Runs audio playback as a bound foreground service that steps through unread audio articles from
 * the database. A track ends through onCompletion or a next request via nextImpl. Either way the
 * finished article is marked, its track is pushed onto the history, and a Track is built from the
 * first unread audio article and handed to playTrack. playTrack rebuilds the MediaPlayer and
 * prepares it asynchronously, then onPrepared starts it, with playerState tracking the player's
 * phase. Wake and Wi‑Fi locks are taken in onCreate and dropped in onDestroy.
 */
package com.garvafen.mediasync;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.mplayer.MediaPlaybackServiceStub;
import com.garvafen.mediasync.mplayer.Track;
import com.garvafen.mediasync.util.SystemException;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class AudioService extends Service implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Static, so one lock is shared by every instance of the service; acquireLocks makes a new one
	 * only when none is held.
	 */
	private volatile static PowerManager.WakeLock wakeLock = null;
	private volatile static WifiManager.WifiLock wifiLock;

	private DatabaseUtil database;

	/**
	 * Tracks already played, most recent on top; processCurrentTrack pushes onto it and prevImpl
	 * pops from it.
	 */
	Stack trackHistory = new Stack();
	Track currentTrack = null;
	MediaPlayer mediaPlayer;
	/**
	 * Latest buffering percentage reported by the player, from 0 to 100.
	 */
	int bufferPercent = 0;

	// 0 = released, 1 = paused, 2 = started, 3 = ready
	int playerState = 0;

	/**
	 * Goes back by popping the top of the history and playing it; the track playing now is not
	 * pushed, so repeated calls walk further back until the history is empty, and then the player
	 * is released.
	 */
	void prevImpl() {
		Log.d("AudioService", "prevImpl:");
		if (!trackHistory.isEmpty()) {
			playTrack((Track) trackHistory.pop());
		} else {
			Log.d("AudioService", "stop:");
			releaseMediaPlayer();
		}
	}

	void nextImpl() {
		Log.d("AudioService", "nextImpl:");
		// Recording the current track first puts it on the history, so a later prevImpl can return
		// to it.
		processCurrentTrack();
		jumpNextUnreadTrack();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("AudioService", "onStartCommand intent:" + intent);
		// With START_NOT_STICKY the system does not recreate the service after killing it until a
		// new start request arrives.
		return showForegroundNotification();
	}

	private int showForegroundNotification() {

		int icon = R.drawable.icon; // icon from resources
		CharSequence tickerText = "Media Sync";
		long when = System.currentTimeMillis(); // notification time
		Intent notificationIntent = new Intent(this,
				MediaPlayerAudioActivity.class);
		// With both flags, tapping the notification reuses a player activity already at the top of
		// its task instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Notification notification = new Notification(icon, tickerText, when);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.contentIntent = contentIntent;
		// Before any track has played there is no now-playing text, only the ticker.
		if (currentTrack != null) {
			CharSequence contentText = "Now Playing: " + currentTrack.getArtist();
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		}

		final int NOTIFICATION_ID = 1337;
		// FLAG_NO_CLEAR keeps the notification from being cleared by the user while the service
		// runs in the foreground.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// Calling again with the same id replaces the notification, which is how playTrack
		// refreshes the now-playing text.
		startForeground(NOTIFICATION_ID, notification);

		return START_NOT_STICKY;
	}

	/**
	 * Handed to every client in onBind; it wraps this service so clients can drive playback.
	 */
	private final MediaPlaybackServiceStub binder = new AudioBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		Log.v("AudioService", "AudioPlayer: onBind() called");
		return binder;
	}

	@Override
	public void onCreate() {
		Log.v("AudioService", "onCreate");
		try {
			// Locks come first so the device and Wi‑Fi stay awake before any stream is opened; any
			// failure here aborts creation as a SystemException.
			acquireLocks();
			initMediaPlayer();
			database = new DatabaseUtil();
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("AudioService",
				"AudioPlayer: onStart() called, instance=" + this.hashCode());
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.v("AudioService", "onUnbind");
		// Returning true asks the system to call onRebind when a client binds again after all had
		// unbound.
		return true;
	}

	@Override
	public void onDestroy() {
		Log.v("AudioService", "onDestroy");
		releaseMediaPlayer();
		releaseLocks();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.v("AudioService", "onCompletion");

		// mark the played article as read and delete its offline media
		processCurrentTrack();

		jumpNextUnreadTrack();
	}

	final void jumpNextUnreadTrack() {
		final List<Article> articles = DatabaseUtil.getUnreadAudioArticles();
		int articlesSize = articles.size();

		Log.d("AudioService", "jumpNextUnreadTrack > articles size:"
				+ articlesSize);
		// An empty list ends playback: the player is released and playerState returns to 0.
		if (articlesSize == 0) {
			releaseMediaPlayer();
		} else {

			for (Article listedArticle : articles) {
				Log.d("AudioService",
						"article title:" + listedArticle.getTitle());
				// Only the first audio article in list order is played; the loop breaks after it,
				// so later entries wait for the next completion.
				if (listedArticle.isAudio() == true) {

					Log.d("AudioService",
							"jump to: " + listedArticle.getTitle());

					Track jumpToTrack = new Track();

					// The Track's title holds what the player opens, the local file path for
					// offline articles or else the remote URL; its artist holds the article title
					// that processCurrentTrack later searches by, and its path holds the icon.
					if (listedArticle.isOffline()) {
						jumpToTrack.setTitle(listedArticle.getPath());
					} else {
						jumpToTrack.setTitle(listedArticle.getUrl());
					}

					jumpToTrack.setArtist(listedArticle.getTitle());
					jumpToTrack.setPath(listedArticle.getIcon());

					playTrack(jumpToTrack);

					break;
				}
			}
		}

	}

	/**
	 * Pushes the current track onto the history, then finds its article by title (taken from the
	 * track's artist). It sets the article's unread field to 1. For an offline article it deletes
	 * the local file and clears the offline flag, then saves the article. If no article matches,
	 * it returns null, but the history push has still happened. With no current track, as before
	 * any has played, it does nothing and returns null.
	 */
	final Article processCurrentTrack() {
		if (currentTrack == null) {
			return null;
		}
		trackHistory.add(currentTrack);
		Article article = DatabaseUtil.getArticleByField("title",
				currentTrack.getArtist());
		Log.i("AudioService", "processCurrentTrack:" + article);

		if (article == null) {

			Log.w("AudioService", "processCurrentTrack article null");
		} else {
			article.setUnread(1);
			if (article.isOffline()) {
				File deleteFile = new File(article.getPath());
				// The file is deleted only if it exists, but the offline flag is cleared either
				// way, so a later jump streams the article from its URL.
				if (deleteFile.exists()) {
					deleteFile.delete();
					Log.i("AudioService", "deleted path:" + deleteFile);

				}
				article.setOffline(false);
			}
			DatabaseUtil.updateArticle(article);
		}

		return article;

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("AudioService", "onPrepared, setting state READYT");
		// 3 marks the prepared state; a player that is not yet playing is started at once and
		// moves to 2.
		playerState = 3;
		if ((mediaPlayer != null) && (mediaPlayer.isPlaying() == false)) {
			mediaPlayer.start();
			playerState = 2;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("AudioService", "onError what:" + what + " code: " + extra);
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion and
		// the service does not skip ahead to another track.
		return true;
	}

	private void initMediaPlayer() {

		// Builds a player only when none exists; playTrack releases first, so each track gets a
		// fresh player wired to this service's listeners.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			// setWakeMode lets the player hold its own partial wake lock while it plays.
			mediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

		}

	}

	final void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			// Nulling the field lets initMediaPlayer build a new player and makes repeated calls
			// do nothing.
			mediaPlayer = null;
			playerState = 0;
		}

	}

	final void playTrack(Track track) {
		Log.d("AudioService", "playTrack track:" + track);
		// Set before opening, so the notification and processCurrentTrack see the new track while
		// it is still preparing.
		currentTrack = track;

		String path = track.getTitle();
		Log.d("AudioService", "openfile path:" + path);

		try {
			releaseMediaPlayer();
			initMediaPlayer();

			mediaPlayer.setDataSource(path);
			// prepareAsync returns at once; playback begins in onPrepared when the source is
			// ready.
			mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			throw new SystemException(ex);
		}

		// Right after the release playerState normally reads 0, so this start is skipped and
		// onPrepared does it instead.
		startPlayback();
		showForegroundNotification();
	}

	final void startPlayback() {
		// only start from the ready (3) or paused (1) state
		boolean isReady = mediaPlayer != null
				&& mediaPlayer.isPlaying() == false
				&& (playerState == 1 || playerState == 3);
		if (isReady) {
			mediaPlayer.start();
			playerState = 2;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
	}

	private synchronized void acquireLocks() {
		Context appContext = ApplicationContext.getContext();
		PowerManager powerMng = (PowerManager) appContext
				.getSystemService(Context.POWER_SERVICE);
		// A new wake lock is created only when none is held; being reference-counted, it needs one
		// release per acquire, which releaseLocks gives.
		if (wakeLock == null || !wakeLock.isHeld()) {
			wakeLock = powerMng.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"AudioService");
			wakeLock.setReferenceCounted(true);
			wakeLock.acquire();
			Log.d("AudioService", "wakeLock.acquire() wakeLock.isHeld:"
					+ wakeLock.isHeld());
		}

		WifiManager wifimanager = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiLock == null || !wifiLock.isHeld()) {
			// WIFI_MODE_FULL keeps the Wi‑Fi radio active so streamed audio is not cut off while
			// the screen is off.
			wifiLock = wifimanager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"mediasync-audio-wifilock");
			wifiLock.acquire();
			Log.d("AudioService", "wifiLock.acquire() wifiLock.isHeld:"
					+ wifiLock.isHeld());
		}
		// Only logs the name of the connected network.
		WifiInfo wifiConnection = wifimanager.getConnectionInfo();
		Log.d("AudioService", "WifiManager.getConnectionInfo "
				+ wifiConnection.getSSID());
	}

	private synchronized void releaseLocks() {
		// Both locks are nulled after release so a later acquireLocks creates fresh ones.
		if (wakeLock != null) {
			Log.d("AudioService", "wakeLock.release()");
			wakeLock.release();
			wakeLock = null;
		}

		if (wifiLock != null) {
			Log.d("AudioService", "wifiLock.release()");
			wifiLock.release();
			wifiLock = null;
		}
	}

}
