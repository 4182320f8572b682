/*
 * Abstract unit of work; subclasses implement execute and share one static Marker.
 */
package com.garvafen.mediasync.util;

public abstract class Task {
	private static Marker executor = new MarkerImpl();
	public abstract void execute();
}
