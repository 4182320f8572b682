/*
 * Background task that loads entries from the OPML URLs passed to execute and then, on the UI
 * thread, shows them through an ArticleListAdapter set on the OPML activity.
 */
package com.garvafen.mediasync;

import android.os.AsyncTask;

import com.garvafen.mediasync.adapter.ArticleListAdapter;

import java.util.List;

final class OpmlLoadTask extends AsyncTask {
	final AddFeedActivityOpml opmlActivity;
	OpmlLoadTask(AddFeedActivityOpml opmlActivity) {
		this.opmlActivity=opmlActivity;
	}
    
	@Override
	protected final Object doInBackground(Object[] params) {
		String[] opmlurls = (String[]) params;
		List articleList = null;
		// Each URL replaces the previous result, so only the list from the last URL is returned;
		// with no URLs the result is null.
		for (String opmlurl: opmlurls) {
			articleList = opmlActivity.loadOpml(opmlurl);
		}
		return articleList;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		List articleList = (List)result;
	    ArticleListAdapter adapter = new ArticleListAdapter(opmlActivity, articleList);
	    opmlActivity.setListAdapter(adapter);
	}

}
