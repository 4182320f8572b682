package com.garvafen.mediasync;

/**
 * Single-method callback that receives the id of the feed whose articles are shown.
 */
public interface ProgressListener {
	public void onProgress(int feedId);
}
