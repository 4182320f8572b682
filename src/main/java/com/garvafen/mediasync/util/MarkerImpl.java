package com.garvafen.mediasync.util;

/**
 * Package-private empty implementation of Marker; it holds no state or behaviour.
 */
final class MarkerImpl implements Marker {
	
}

// End of MarkerImpl.java
