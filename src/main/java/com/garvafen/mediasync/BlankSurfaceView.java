package com.garvafen.mediasync;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The empty placeholder child FixAdobeWebView adds to itself.
 */
final class BlankSurfaceView extends SurfaceView {
	final FixAdobeWebView webView;

	BlankSurfaceView(FixAdobeWebView webView, Context context) {
		super(context);
		this.webView = webView;
	}
}
