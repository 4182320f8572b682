/*
 * Web view client that keeps link navigation inside the same web view, closes the loading dialog
 * when a page finishes, and logs load errors.
 */
package com.garvafen.mediasync;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvafen.mediasync.util.AppLog;

final class WebViewEventClient extends WebViewClient {
final WebViewActivity webActivity;
WebViewEventClient(WebViewActivity activity) {
	this.webActivity=activity;
}

@Override
public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	AppLog.verbose("WebViewActivity", "Processing webview url click...");
	// Loading the URL here and returning true stops the system from handing the link to another
	// app.
	view.loadUrl(url);
	return true;
}

@Override
public final void onPageFinished(WebView view, String url) {
	AppLog.verbose("WebViewActivity", "Finished loading URL: " + url);
	if (this.webActivity.progressDialog.isShowing()) {
		this.webActivity.progressDialog.dismiss();
	}
}

@Override
public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	AppLog.error("WebViewActivity", "Error: " + description);
}
}
