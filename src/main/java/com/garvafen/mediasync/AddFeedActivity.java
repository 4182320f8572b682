package com.garvafen.mediasync;

import android.app.Activity;

public class AddFeedActivity extends Activity {

	void handleFirstAction() {
	}

	void handleSecondAction() {
	}
}
