package com.garvafen.mediasync.util;

/**
 * Empty interface with no methods; implementers only declare the type.
 */
public interface Marker {

}

// End of Marker.java
