package com.garvafen.mediasync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvafen.mediasync.mplayer.MediaPlaybackServiceStub;
import com.garvafen.mediasync.mplayer.Track;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.ImageLoader;

/**
 * The audio player screen. AudioService plays; this screen hands it the article it was opened
 * for and offers previous, play/pause and next.
 */
public class MediaPlayerAudioActivity extends Activity implements ServiceConnection, View.OnClickListener {

	static final String TAG = "MediaPlayerAudioActivity";

	private MediaPlaybackServiceStub player;
	private boolean bound;
	private TextView titleView;
	private ImageButton playButton;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player_audio);
		titleView = (TextView) findViewById(R.id.audio_title);
		playButton = (ImageButton) findViewById(R.id.audio_play);
		playButton.setOnClickListener(this);
		findViewById(R.id.audio_prev).setOnClickListener(this);
		findViewById(R.id.audio_next).setOnClickListener(this);
		imageLoader = new ImageLoader(this);

		// Started as well as bound, so the playback outlives this screen.
		Intent service = new Intent(this, AudioService.class);
		startService(service);
		bound = bindService(service, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (player != null) {
			openArticle(intent);
			showTrack();
		}
	}

	@Override
	protected void onDestroy() {
		if (bound) {
			unbindService(this);
		}
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		AppLog.verbose(TAG, "onServiceConnected");
		player = (MediaPlaybackServiceStub) service;
		openArticle(getIntent());
		showTrack();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		player = null;
	}

	/**
	 * Offline articles play from their local file, the others from their url. The track keeps the
	 * article title as artist and the icon as path, as AudioService expects.
	 */
	private void openArticle(Intent intent) {
		Bundle extras = intent.getExtras();
		// The notification reopens this screen without extras; the current track plays on.
		if (extras == null) {
			return;
		}
		Track track = new Track();
		track.setTitle(extras.getBoolean("offline") ? extras.getString("path") : extras.getString("url"));
		track.setArtist(extras.getString("title"));
		track.setPath(extras.getString("icon"));
		player.open(track);
	}

	private void showTrack() {
		Track track = player.getTrack();
		if (track != null) {
			titleView.setText(track.getArtist());
			ImageView iconView = (ImageView) findViewById(R.id.audio_icon);
			iconView.setTag(track.getPath());
			imageLoader.displayImage(track.getPath(), this, iconView);
			playButton.setImageResource(android.R.drawable.ic_media_pause);
		}
	}

	@Override
	public void onClick(View v) {
		// The buttons do nothing until the service is connected.
		if (player == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.audio_prev:
			player.prev();
			showTrack();
			break;
		case R.id.audio_next:
			player.next();
			showTrack();
			break;
		case R.id.audio_play:
			if (player.isPlaying()) {
				player.pause();
				playButton.setImageResource(android.R.drawable.ic_media_play);
			} else {
				player.play();
				playButton.setImageResource(android.R.drawable.ic_media_pause);
			}
			break;
		default:
			break;
		}
	}
}
