/*
 * Shows help text, read as HTML from the raw help resource, in a WebView on a dark gray background
 * beneath a custom title layout.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.garvafen.android.util.ResourceUtil;

public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("MediaSync Help");
		setContentView(R.layout.help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.help_activity);

		final String html = ResourceUtil.readRawResource(R.raw.help, this);

		final WebView view = (WebView)this.findViewById(R.id.webviewHelp);
		view.setBackgroundColor(0xFF565656);

		// loadData takes the HTML as a string with utf-8 encoding, and the view is then made
		// visible.
		view.loadData(html, "text/html", "utf-8");
		view.setVisibility(View.VISIBLE);

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {

		super.onResume();

	}
}
