/*
 * Handler created on the update thread's looper; each message it receives is only logged, with no
 * other effect.
 */
package com.garvafen.mediasync;

import android.os.Handler;
import android.os.Message;

import com.garvafen.mediasync.util.AppLog;

final class UpdateHandler extends Handler {
final ArticleUpdateManager manager;
	UpdateHandler(ArticleUpdateManager manager) {
		this.manager=manager;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		AppLog.verbose("ArticleUpdateManager", "handleMessage msg" + msg);
    }
}
