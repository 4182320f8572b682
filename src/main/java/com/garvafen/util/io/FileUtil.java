package com.garvafen.util.io;

import java.io.File;

public final class FileUtil {

	/**
	 * Creates the directory and any missing parents.
	 */
	public static void ensureDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}
}
