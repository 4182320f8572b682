package com.garvafen.mediasync;

import com.garvafen.mediasync.mplayer.MediaPlaybackServiceStub;
import com.garvafen.mediasync.mplayer.Track;

/**
 * Carries the player screen's calls to AudioService.
 */
final class AudioBinder extends MediaPlaybackServiceStub {
	final AudioService service;

	AudioBinder(AudioService service) {
		this.service = service;
	}

	@Override
	public final void open(Track track) {
		service.playTrack(track);
	}

	@Override
	public final void prev() {
		service.prevImpl();
	}

	@Override
	public final void next() {
		service.nextImpl();
	}

	@Override
	public final void play() {
		service.startPlayback();
	}

	/**
	 * Only a started player pauses; the paused state (1) is one startPlayback resumes from.
	 */
	@Override
	public final void pause() {
		if (service.playerState == 2) {
			service.mediaPlayer.pause();
			service.playerState = 1;
		}
	}

	@Override
	public final boolean isPlaying() {
		return service.playerState == 2;
	}

	@Override
	public final Track getTrack() {
		return service.currentTrack;
	}
}
