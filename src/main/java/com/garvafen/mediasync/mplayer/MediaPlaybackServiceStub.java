package com.garvafen.mediasync.mplayer;

import android.os.Binder;

/**
 * The playback service's binder: the calls the player screen makes.
 */
public abstract class MediaPlaybackServiceStub extends Binder {

	/** Plays the track at once, in place of whatever plays now. */
	public abstract void open(Track track);

	/** Replays the previous track. */
	public abstract void prev();

	/** Finishes the current track and plays the next unread one. */
	public abstract void next();

	/** Resumes a paused track. */
	public abstract void play();

	public abstract void pause();

	public abstract boolean isPlaying();

	/** The track playing or paused now, or null. */
	public abstract Track getTrack();
}
