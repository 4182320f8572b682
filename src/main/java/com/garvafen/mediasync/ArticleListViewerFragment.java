/*
 * Shows the articles of one feed, of a combined list (all, audio, video) or of a category in a
 * list fragment, filled by a loader that queries the content provider. createAdapter restarts the
 * loader under the id feedId and builds a SimpleCursorAdapter with no cursor. onCreateLoader
 * builds the where clause from feedId, unreadOnly and the view-by-category preference, and
 * onLoadFinished swaps the new cursor into the adapter. A tap loads the article by row id, saves
 * it with its unread flag changed, then opens a video, audio or web activity. The host must
 * implement OnArticleSelectedListener; the feed id and last position survive through the saved
 * bundle.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;
import com.garvafen.mediasync.util.SystemException;

public class ArticleListViewerFragment extends ListFragment implements LoaderCallbacks { 
  /**
   * Projection for the category join URI. Each column is qualified with the articles table and
   * aliased back to its bare name, so the adapter, which always binds articleProjection names,
   * finds the same columns whichever query ran.
   */
  private final static String[] joinProjection = {
      "articles.title AS title", 
      "articles.desc AS desc", 
      "articles.footer AS footer",
      "articles.icon AS icon", 
      "articles.type AS type",
      "articles._id AS _id", 
      "articles.published_date AS published_date", 
      "articles.unread AS unread",
      "articles.feed_id AS feed_id"};
  
  /**
   * Bare column names, used as the projection on the plain article URI and as the adapter's
   * from-columns. The first four pair by position with rowViewIds.
   */
  private final static String[] articleProjection = {
      "title",
      "desc", 
      "footer",
      "icon", 
      "type",
      "_id", 
      "published_date", 
      "unread",
      "feed_id"};
  /**
   * Views in article_row that receive title, desc, footer and icon, in that order.
   */
  private final static int rowViewIds[] = { R.id.article_title,
                                 R.id.article_desc,
                                 R.id.article_footer, R.id.article_image };


  private SimpleCursorAdapter adapter;
  private View rootView;
  private OnArticleSelectedListener listener;
  /**
   * Also serves as the loader id in createAdapter and is saved under "articleUrl".
   */
  private int feedId = Feed.ALL_FEEDS_ID;// default all articles
  private long lastClickedId = -1;
  private boolean unreadOnly;
  /**
   * Restored position, re-selected and checked in onActivityCreated; -1 means there is nothing to
   * restore.
   */
  private int lastPosition = -1;

  @Override
  public void onLoadFinished(Loader loader, Object object) {
    Cursor c = (Cursor) object;
    AppLog.debug("ArticleListViewerFragment", "onLoadFinished");
    // The loader owns the cursor; swapCursor hands the old one back instead of closing it.
    adapter.swapCursor(c);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLog.verbose("ArticleListViewerFragment", "onCreate");
  }

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    AppLog.debug("ArticleListViewerFragment", "onActivityCreated");
    if (savedState != null) {
      // Key "articleUrl" holds the feed id written in onSaveInstanceState; it is read before the
      // loader and the filter are built for it. A bundle without it yields 0.
      feedId = savedState.getInt("articleUrl");
    }
    // Must come after the feed id is restored, because createAdapter keys the loader and the
    // filter provider on feedId, and before setListAdapter, which needs the adapter it creates.
    createAdapter();
    setListAdapter(adapter);
    setHasOptionsMenu(true);
    this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    this.getListView().setBackgroundColor(Color.WHITE);


    if (savedState != null) {
      lastClickedId = savedState.getLong("articleLastItemClicked", -1);
      lastPosition = savedState.getInt("articleLastPosition", -1);
      if (lastPosition != -1) {
        // The selection is set both on the fragment and on its list, and the row is checked so
        // that single-choice mode shows it highlighted.
        this.setSelection(lastPosition);
        this.getListView().setSelection(lastPosition);
        this.getListView().setItemChecked(lastPosition, true);
      }
      // listener was set in onAttach, which runs before this callback, so it is not null here.
      listener.onProgress(feedId);
    }
  }

  private void createAdapter() {
    AppLog.debug("ArticleListViewerFragment", "createAdapter feedId:" + feedId);
    // Each feed gets its own loader id. restartLoader drops earlier data for that id and calls
    // onCreateLoader again; the adapter below starts with a null cursor until onLoadFinished
    // delivers one.
    getLoaderManager().restartLoader(feedId, null, this);
    if (PreferencesUtil.isViewByCategoryEnabled()) {
      adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.article_row, null, articleProjection, rowViewIds,
          SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    } else {
      adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.article_row, null, articleProjection, rowViewIds,
          SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    // The filter provider is bound to the current feed id and is rebuilt whenever createAdapter
    // runs for a new feed.
    adapter.setFilterQueryProvider(new ArticleFilterProvider(feedId));
  }


  /**
   * Walks the view tree depth first, detaching each background's callback and emptying each
   * ViewGroup. AdapterViews keep their children because their adapter manages them and
   * removeAllViews throws on them.
   */
  private void unbindDrawables(View view) {
    if (view == null) {
        AppLog.error("ArticleListViewerFragment", "unbindDrawables > null view");
    } else {
      if (view.getBackground() != null) {
        view.getBackground().setCallback(null);
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          unbindDrawables(((ViewGroup) view).getChildAt(i));
        }
        if (!(view instanceof AdapterView<?>))
          ((ViewGroup) view).removeAllViews();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppLog.debug("ArticleListViewerFragment", "onDestroy");
    // rootView is only set in onCreateView; if that never ran, only an error is logged.
    unbindDrawables(rootView);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    AppLog.debug("ArticleListViewerFragment", "Item clicked: " + id);
    
    DatabaseUtil dbUtil = new DatabaseUtil();
    
    // The row id comes from the cursor's _id column and is narrowed to int for the lookup.
    Article article = dbUtil.getArticleById((int)id);
    if (article == null) {
      AppLog.error("ArticleListViewerFragment","onListItemClick() article id " + id + " not found");
    } else {
    // flag as read
    article.setUnread(1);
    // Saved before any player or web activity starts.
    DatabaseUtil.updateArticle(article);
    
    Context mContext = ApplicationContext.getContext();
    // Video is checked first, then audio; anything else opens WebViewActivity. Every branch passes
    // path, offline, url, title and feedId, and only the audio branch adds icon.
    if (article.isVideo()) {
      AppLog.verbose("ArticleListViewerFragment", "about to start MediaPlayerVideoActivity");
     
      Intent intent = new Intent(mContext, MediaPlayerVideoActivity.class);
      intent.putExtra("path", article.path);
      intent.putExtra("offline", article.offline);
      intent.putExtra("url", article.url);
      intent.putExtra("title", article.getTitle());
      intent.putExtra("feedId", article.getFeedId());
      this.startActivity(intent);
    } else if (article.isAudio()) {
      if (AppLog.isVerboseEnabled()) {
        AppLog.verbose("ArticleListViewerFragment", "about to start MediaPlayerAudioActivity");
      }
      
      Intent intent = new Intent(mContext, MediaPlayerAudioActivity.class);
      intent.putExtra("path", article.path);
      intent.putExtra("offline", article.offline);
      intent.putExtra("url", article.url);
      intent.putExtra("title", article.getTitle());
      intent.putExtra("feedId", article.getFeedId());
      intent.putExtra("icon", article.icon);
      this.startActivity(intent);
    } else {
      if (AppLog.isVerboseEnabled()) {
        AppLog.verbose("ArticleListViewerFragment", "about to start WebViewActivity");
      }
      Intent intent = new Intent(mContext, WebViewActivity.class);
      intent.putExtra("path", article.path);
      intent.putExtra("offline", article.offline);
      intent.putExtra("url", article.url);
      intent.putExtra("title", article.getTitle());
      intent.putExtra("feedId", article.getFeedId());
      this.startActivity(intent);
    }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = inflater.inflate(R.layout.articles_list_view_fragment, container, false);
    return this.rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public final void setFeedId(int feedIdArg) {
    // rootView is only assigned in onCreateView, so calling this before the view exists throws
    // SystemException.
    if (this.rootView == null) {
      throw new SystemException("viewer null");
    }
    // The previous feed's loader would otherwise go on delivering its rows into the new adapter.
    getLoaderManager().destroyLoader(this.feedId);
    this.feedId = feedIdArg;

    try {
      getLoaderManager().restartLoader(0, null, this);
      // Restarts the loader under the new id and builds a new adapter, which then has to be set on
      // the list again.
      createAdapter();
      this.setListAdapter(adapter);
      adapter.notifyDataSetChanged();
    } catch (Exception e) {
      // Any failure while switching is printed and swallowed, leaving feedId already changed.
      e.printStackTrace();
    }
  }


  @Override
  public void onLoaderReset(Loader arg0) {
    AppLog.debug("ArticleListViewerFragment", "onLoaderReset");
    // Drops the cursor reference so the adapter stops reading data the loader is about to release.
    adapter.swapCursor(null);
  }
  
  /**
   * Builds the filter and returns a CursorLoader. The view-by-category preference picks both the
   * URI and the projection, and both queries sort newest first.
   */
  @Override
  public Loader  onCreateLoader(int arg0, Bundle arg1) {
    AppLog.debug("ArticleListViewerFragment", "onCreateLoader id:" + arg0 + " feedId:" + feedId);
    // Returns a new CursorLoader
    
    String selection =null;
    

    // With category view the query joins categories and articles, so columns are qualified and a
    // specific id matches category._id; otherwise it matches feed_id. Example: feedId 12 without
    // category view and with unreadOnly gives "feed_id='12' and unread ='0'".
    if (PreferencesUtil.isViewByCategoryEnabled()) {
      // list of all
      if (feedId == Feed.ALL_FEEDS_ID) {
        selection = 
            "articles.status !='5'";
      } else if (feedId == Feed.ALL_FEEDS_AUDIO_ID) {
        selection = 
            "articles.type='audio/mpeg' or articles.type='audio/mp3'";
      } else if (feedId == Feed.ALL_FEEDS_VIDEO_ID) {
        selection =
            "articles.type='video/mp4' or articles.type='application/x-shockwave-flash' or articles.type='video/m4v'"; 
      } else {
        selection = "category._id='" + feedId + "'";
      }

      if (unreadOnly) {
        selection += " and articles.unread ='0'";
      }

    } else {
      // list of all
      if (feedId == Feed.ALL_FEEDS_ID) {
        selection =
            "status !='5'";
      } else if (feedId == Feed.ALL_FEEDS_AUDIO_ID) {
        selection =
            "type='audio/mpeg' or type='audio/mp3'";
      } else if (feedId == Feed.ALL_FEEDS_VIDEO_ID) {
        selection = 
            "type='video/mp4' or type='application/x-shockwave-flash' or type='video/m4v'"; 
      } else {
        selection = "feed_id='" + feedId + "'";
      }

      if (unreadOnly) {
        selection += " and unread ='0'";
      }

    }
    AppLog.debug("ArticleListViewerFragment", "where:" + selection);

    if (PreferencesUtil.isViewByCategoryEnabled()) {
      return new CursorLoader(getActivity(), Category.CONTENT_URI_JOIN, 
                                joinProjection, 
                                selection, 
                                null,
                                "published_date desc");
    } else {
      return new CursorLoader(getActivity(), Article.CONTENT_URI, 
                                ArticleListViewerFragment.articleProjection, 
                                selection, 
                                null,
                                "published_date desc");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("articleLastItemClicked", lastClickedId);
    // Read back under the same key in onActivityCreated.
    outState.putInt("articleUrl", feedId);
    outState.putInt("articleLastPosition", lastPosition);

  }

  @Override
  public void onAttach(Activity activity) {

    AppLog.debug("ArticleListViewerFragment", "onAttach");
    super.onAttach(activity);
    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the OnArticleSelectedListener so we can send events to the
      // host
      listener = (OnArticleSelectedListener) activity;
    } catch (ClassCastException e) {
      // Rethrown with the activity's name, so attaching fails instead of leaving listener null.
      AppLog.errorWithCause("ArticleListViewerFragment","Bad class", e);
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(activity.toString()
          + " must implement OnArticleSelectedListener");
    }
  }
}
