package com.garvafen.mediasync;

import com.garvafen.mediasync.mplayer.MediaPlaybackServiceStub;

/**
 * Carries the player screen's calls to AudioService.
 */
final class AudioBinder extends MediaPlaybackServiceStub {
	final AudioService service;

	AudioBinder(AudioService service) {
		this.service = service;
	}
}
