package com.garvafen.mediasync;

import android.app.ListActivity;

import java.util.List;

public class AddFeedActivityOpml extends ListActivity {
	String tag = "AddFeedActivityOpml";

	List loadOpml(String url) {
		return null;
	}
}
