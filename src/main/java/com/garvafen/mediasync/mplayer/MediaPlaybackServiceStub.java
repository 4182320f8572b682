package com.garvafen.mediasync.mplayer;

import android.os.Binder;

/**
 * The playback service's binder: the calls the player screen makes.
 */
public abstract class MediaPlaybackServiceStub extends Binder {
}
