/*
 * Reads a raw resource fully into memory through StreamUtils.copy, then decodes the bytes as
 * UTF-8. A failure while closing the stream is ignored, because the bytes are already copied by
 * then.
 */
package com.garvafen.android.util;

import android.content.Context;

import com.garvafen.mediasync.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResourceUtil {

	/**
	 * Reads a raw resource as UTF-8 text.
	 */
	public static String readRawResource(int resId, Context context) {
		InputStream in = context.getResources().openRawResource(resId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtils.copy(in, out);
		try {
			in.close();
		} catch (Exception e) {
			// the text is already read
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
