/*
 * Mirrors the page load progress, from 0 to 100, in the web activity's progress bar and in the
 * window progress. It hides the loading UI as the load nears its end.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvafen.mediasync.util.AppLog;

final class WebProgressClient extends WebChromeClient {
final WebViewActivity webActivity;
final Activity activity;
WebProgressClient(WebViewActivity webActivity, Activity activity) {
	this.webActivity=webActivity;
	this.activity=activity;
}

@Override
public final void onProgressChanged(WebView view, int progress) {
	AppLog.verbose("WebViewActivity", "progress:" + progress);
	this.webActivity.progressBar.setProgress(progress);
	// Window progress runs from 0 to 10000, so the 0 to 100 value is scaled by 100; for example,
	// 45 becomes 4500.
	this.activity.setProgress(progress * 100);
	// The dialog is dismissed early, as soon as progress passes 60.
	if ((progress > 60) && (this.webActivity.progressDialog.isShowing())) {
		this.webActivity.progressDialog.dismiss();
	}

	if (progress == 100) {
		this.webActivity.progressBar.setVisibility(View.GONE);
		TextView progressBarTitle = (TextView) this.webActivity.findViewById(R.id.progress_bar_title);
		// When the title view is missing, the bar is still hidden but the dialog is not dismissed
		// here.
		if (progressBarTitle != null) {
			progressBarTitle.setVisibility(View.GONE);
			this.webActivity.progressDialog.dismiss();
		} else {
			AppLog.error("WebViewActivity", "progress_bar_title not found");
		}
	}
}
}
