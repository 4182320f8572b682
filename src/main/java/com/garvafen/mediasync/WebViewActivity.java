/*
 * Activity that shows a page in a WebView with zoom, a progress bar, a loading dialog and touch
 * and swipe listeners. Its url, local path, title and offline flag come from saved state when
 * recreated, or else from the launching intent, and are written back in onSaveInstanceState. With
 * no network and the offline flag set it loads the local file at path; otherwise it loads the url.
 * Destruction pauses the WebView, then strips the view tree under the root view.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;

public class WebViewActivity extends Activity {

	GestureDetector gestureDetector;
	GestureDetector.SimpleOnGestureListener gestureListener = new WebGestureListener(this);
	private WebView webView;
	private View.OnTouchListener touchListener;
	ProgressBar progressBar;
	ProgressDialog progressDialog;
	private String url;
	private String path;
	private String title;
	/**
	 * Always filled by getBoolean, which yields false for a missing key, so it is never null after
	 * onCreate.
	 */
	private Boolean offline;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence, so a recreated activity keeps the values it saved.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			path = savedInstanceState.getString("path");
			title = savedInstanceState.getString("title");
			offline = savedInstanceState.getBoolean("offline");
		} else {
			Bundle extras = getIntent().getExtras();
			// The launching intent must carry extras; this runs outside the try block and has no
			// null check.
			this.url = extras.getString("url");
			title = extras.getString("title");
			path = extras.getString("path");
			offline = extras.getBoolean("offline");
		}
		// requestWindowFeature must run before setContentView, so it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.web_view);
			// Touch events that reach the activity itself go to this detector through
			// onTouchEvent.
			this.gestureDetector = new GestureDetector(new SwipeGestureListener());
			touchListener = new WebTouchListener(this);

			// load webview with url
			webView = (WebView) findViewById(R.id.web_veiw_main);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.getSettings().setSupportZoom(true);
			this.webView.getSettings().setBuiltInZoomControls(true); 
			this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			// Shown at once; onPause and the first touch on the activity dismiss it.
			progressDialog = ProgressDialog.show(WebViewActivity.this,
					"MediaSync", "Loading " + title);
			TextView textView = (TextView) findViewById(R.id.progress_bar_title);
			textView.setText("Loading " + title);
			boolean internetEnabled = PreferencesUtil.isNetworkAvailable();
			AppLog.verbose("WebViewActivity", "internetEnabled:"+internetEnabled);
			// Both conditions are needed: with the network up and offline true, the url is still
			// loaded.
			if (!internetEnabled && offline){
				AppLog.verbose("WebViewActivity", "path:" + path);
				configureWebView(webView);
				String contentUri = "file://"+path;
				AppLog.verbose("WebViewActivity", "contentUri:" + contentUri);
				webView.loadUrl(contentUri);
			} else {
				AppLog.verbose("WebViewActivity", "url:" + url);
				configureWebView(webView);
				// A null url throws here and is reported by the catch below.
				webView.loadUrl(url.toString());
			}

		} catch (Exception e) {
			// Any setup failure is logged and shown as a toast, and the activity stays open.
			AppLog.error("WebViewActivity", e.getMessage());
			Toast.makeText(WebViewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
	}

	 /**
     * Called when the activity is about to be destroyed.
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.verbose("WebViewActivity","onDestroy");
		// JavaScript was enabled, so pause the WebView, looked up via reflection.
		try {
		    // Any failure, including a null webView when setup stopped early, is caught and only
		    // logged.
		    Class.forName("android.webkit.WebView")
		    .getMethod("onPause", (Class[]) null)
		    .invoke(webView, (Object[]) null);

		} catch(Exception e) {
			AppLog.error("WebViewActivity","Error during cleanup of webview");
		}
		
		  View view = findViewById(R.id.web_root_view);
		  releaseViews(view);
	}
	
	/**
	 * Clears a view's background callback before recursing into its children, then empties the
	 * group. For root, layout and web view, the callbacks are cleared in that order, then the
	 * layout is emptied, then the root.
	 */
	private void releaseViews(View view){
		if (view.getBackground() != null){
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup){
			for (int i=0;i<((ViewGroup)view).getChildCount();i++){
				releaseViews(((ViewGroup)view).getChildAt(i));
			}
			if (view instanceof AdapterView) {
                // AdapterView does not support removeAllViews()
				AppLog.verbose("WebViewActivity","AdapterView does not support removeAllViews() view:"+view);
            } else {
            	((ViewGroup)view).removeAllViews();
            }

		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putString("title", title);
		outState.putString("path", path);
		outState.putBoolean("offline", offline);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // This bundle has also been passed to onCreate.
	}
	
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }	

	/**
	 * Called on both branches before loadUrl, so the clients and touch listener are attached
	 * before loading starts. JavaScript and file access are enabled, but from API 16 on, file URLs
	 * may not read other files or reach other origins.
	 */
	private void configureWebView(WebView webView) {
		AppLog.verbose("WebViewActivity", "configureWebClient");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setOnTouchListener(touchListener);
		this.webView.setWebChromeClient(new WebProgressClient(this, this));
		webView.setWebViewClient(new WebViewEventClient(this));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the activity dismisses the loading dialog before the gesture detector
		// sees the event; the detector's result is returned.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		return this.gestureDetector.onTouchEvent(event);
	}
}
