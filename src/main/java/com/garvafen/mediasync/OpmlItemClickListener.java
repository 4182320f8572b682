/*
 * Handles taps in the OPML list by logging the position and id, and then the article held in the
 * list's view-holder tag.
 */
package com.garvafen.mediasync;

import android.view.View;
import android.widget.AdapterView;

import com.garvafen.mediasync.adapter.ArticleViewHolder;
import com.garvafen.mediasync.util.AppLog;

final class OpmlItemClickListener implements AdapterView.OnItemClickListener 
{
final AddFeedActivityOpml opmlActivity;
	
	OpmlItemClickListener(AddFeedActivityOpml opmlActivity) {
	this.opmlActivity=opmlActivity;
}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		AppLog.debug(this.opmlActivity.tag, "onItemClick position:" + pos + " id:" + id);
		// The holder comes from the parent AdapterView's tag, not from the tapped row; when that
		// tag is null, only a note is logged.
		ArticleViewHolder viewHolder = (ArticleViewHolder) parent.getTag();
		if(viewHolder!=null)
			AppLog.debug(this.opmlActivity.tag, "article:" + viewHolder.article);
		else
			AppLog.debug(this.opmlActivity.tag, "viewHolder null");
	}

}
