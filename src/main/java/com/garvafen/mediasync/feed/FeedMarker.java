package com.garvafen.mediasync.feed;

/**
 * Marker interface
 */
public interface FeedMarker {
}
