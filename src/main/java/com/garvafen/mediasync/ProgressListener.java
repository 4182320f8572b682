package com.garvafen.mediasync;

/**
 * Single-method callback that receives an int size value.
 */
public interface ProgressListener {
	public void onProgress(int size);
}
