package com.garvafen.mediasync.download;

/**
 * Told the colour picked in a colour picker.
 */
public interface ColorCallback {
	void colorPicked(int color);
}
