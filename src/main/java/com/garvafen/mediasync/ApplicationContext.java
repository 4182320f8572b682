package com.garvafen.mediasync;

import android.app.Application;
import android.content.Context;

import com.garvafen.mediasync.database.DatabaseUtil;

/**
 * The application object; it hands the app context to code that has no activity at hand.
 */
public class ApplicationContext extends Application {

	private static ApplicationContext instance;

	public static ApplicationContext getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Several DatabaseUtil statics use its helper without opening it first.
		DatabaseUtil.open();
	}
}
