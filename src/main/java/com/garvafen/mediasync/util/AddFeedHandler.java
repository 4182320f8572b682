/*
 * Handler built by AddFeedRunner on its own thread, keeping that runner.
 */
package com.garvafen.mediasync.util;

import android.os.Handler;

final class AddFeedHandler extends Handler {
	final AddFeedRunner runner;
	
	AddFeedHandler(AddFeedRunner runner){
		this.runner = runner;
	}
}

// End of AddFeedHandler.java
