package com.garvafen.mediasync;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvafen.mediasync.util.AppLog;

/**
 * Plays a video article in a VideoView with the standard media controls.
 */
public class MediaPlayerVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player_video);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.video_title)).setText(extras.getString("title"));

		// Offline videos play from their local file; the others stream from their url.
		String source = extras.getBoolean("offline") ? extras.getString("path") : extras.getString("url");
		AppLog.verbose("MediaPlayerVideoActivity", "source:" + source);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(source);
		videoView.requestFocus();
		videoView.start();
	}
}
