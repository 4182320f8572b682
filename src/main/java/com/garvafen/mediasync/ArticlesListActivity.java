/*
 * Shows one feed's articles, or one of the combined lists, in a ListActivity that queries the
 * content resolver directly and binds an ArticleAdapter instead of using a loader. onCreate takes
 * feedId from the saved state or the launching intent, looks up the feed, starts FeedLoaderThread
 * and calls loadArticles; loadFeeds fills the feeds list used by showNextFeed and
 * showPreviousFeed. Menu items and, when sensor scrolling is enabled, orientation readings change
 * unreadOnly or currentFeed, then rerun loadArticles and refreshArticles. A tap saves the article
 * with its unread flag changed and opens a video, audio or web activity based on its stored type.
 * The sensor listener is registered in onResume and removed in onPause and onStop.
 */
package com.garvafen.mediasync;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvafen.mediasync.adapter.ArticleAdapter;
import com.garvafen.mediasync.adapter.ArticleViewHolder;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.BaseData;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ArticlesListActivity extends ListActivity implements SensorEventListener, android.view.View.OnClickListener {

  static String TAG ="ArticlesListActivity";

  private ListView listView;
  private ArticleAdapter articleAdapter;
  private FirebaseAnalytics analytics;
  /**
   * Kept equal to currentFeed's id after a feed switch, and saved in onSaveInstanceState.
   */
  private int feedId;// which feed shown

  /**
   * Managed through startManagingCursor. loadArticles closes the previous cursor before replacing
   * it, and refreshArticles requeries it.
   */
  private Cursor cursor;

  private Feed currentFeed;
  /**
   * Active feeds, in the order DatabaseUtil returns them. The feed switch methods find currentFeed
   * in it with indexOf, so they depend on Feed equality, and they do nothing while it is null.
   */
  List feeds;

  GestureDetector gestureDetector; // controls swipe support
  private View.OnTouchListener touchListener;

  /**
   * Time in milliseconds of the last sensor-driven scroll or feed switch. All four sensor gestures
   * share it, so any one of them holds off the others for its cooldown.
   */
  long lastSwipeTime;
  SensorManager sensorManager = null;
  /**
   * Counts orientation events so the full x, y and z values are logged only on every tenth event.
   */
  private int sensorEventCount;
  GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);

  /**
   * Toggled from the menu and appended to the where clause in loadArticles.
   */
  private boolean unreadOnly;

  /**
   * Loads the list of feeds used to switch between feeds.
   */
  static void loadFeeds(ArticlesListActivity activity) {
    AppLog.info(TAG, "loadFeeds");
    // Replaces the whole list on the activity passed in.
    activity.feeds = DatabaseUtil.getActiveFeeds();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLog.debug(TAG, "onCreate");

    // The flag is cleared again in onDestroy.
    if (PreferencesUtil.isSensorScrollEnabled()) {
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    //region notify any analytics visitors
    analytics = FirebaseAnalytics.getInstance(this);
    // Logs a select_content event with fixed values that do not depend on the feed shown.
    Bundle bundle = new Bundle();
    bundle.putString("item_id","id");
    bundle.putString("item_name","name");
    bundle.putString("content_type","image");
    analytics.logEvent("select_content", bundle);
    //endregion

    if (savedInstanceState != null) {
      //1. restore savedInstanceState
      feedId = savedInstanceState.getInt("feedId");
    } else {
      // Without saved state the launching intent must carry extras; getExtras() returns null
      // otherwise, and this line then throws.
      feedId = this.getIntent().getExtras().getInt("feedId");
    }

    gestureDetector = new GestureDetector(new GestureHandler(this));
    touchListener = new TouchListener(this);

    setContentView(R.layout.articles_list);

    AdView mAdView = (AdView) findViewById(R.id.adView);
    mAdView.loadAd(new AdRequest.Builder().addTestDevice("android_studio:ad_template").build());

    listView = getListView();
    listView.setOnTouchListener(touchListener);
    listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    // Multiple-choice mode lets several rows be checked at once.
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    AppLog.verbose(TAG, "feedId:" + feedId);
    currentFeed = new DatabaseUtil().getFeedById(feedId);
    if (currentFeed == null) {
      //feed not found
      AppLog.info(TAG, "Feed not found, return to feeds list");
      // This activity is not finished here and keeps its list without an adapter.
      this.startActivity(new Intent(this, ActivityFragmentMain.class));
    } else {
      setTitle(currentFeed.getTitle());
      final Thread feedLoaderThread = new FeedLoaderThread(this);
      feedLoaderThread.start();

      // loadArticles builds the adapter but does not attach it, so it is set on the list here.
      loadArticles(feedId);
      setListAdapter(articleAdapter);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_article_activity, menu);
    return true;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    // Returns true for every item, including unknown ones, so the selection is always treated as
    // consumed.
    super.onMenuItemSelected(featureId, item);
    int itemId = item.getItemId();
    AppLog.verbose(TAG,"onMenuItemSelected itemId:" + itemId);
    switch (itemId) {
      case R.id.articleMenuSettings:
        AppLog.verbose(TAG,"onMenuItemSelected main menu");
        startActivity(new Intent(this, SettingsActivity.class));
        break;
      case R.id.articleRefresh:
        AppLog.verbose(TAG,"onMenuItemSelected articleRefresh");
        refreshArticles();
        break;
      case R.id.articleMenuHelp:
        AppLog.verbose(TAG,"onMenuItemSelected help");
        startActivity(new Intent(this, HelpActivity.class));
        break;
      case R.id.articleRead:
        //change unread status
        AppLog.verbose(TAG,"onMenuItemSelected article_ctx_read");
        //flag all as read
        DatabaseUtil dbU = new DatabaseUtil();

        // Ids 1 to 3 are the fixed lists (all, audio, video), split the same way as in
        // loadArticles. currentFeed is null if onCreate found no feed, and then nothing is marked.
        if (currentFeed == null) {
          break;
        } else if (currentFeed.getId() == Feed.ALL_FEEDS_ID) {
          // The combined lists use their own bulk updates; any other id marks only the articles of
          // currentFeed.
          DatabaseUtil.markAllArticlesRead();
        } else if (currentFeed.getId() == Feed.ALL_FEEDS_AUDIO_ID) {
          dbU.markAudioArticlesRead();
        } else if (currentFeed.getId() == Feed.ALL_FEEDS_VIDEO_ID) {
          dbU.markVideoArticlesRead();
        } else {
          dbU.markFeedArticlesRead(currentFeed);
        }

        //refresh//
        refreshArticles();
        break;
      case R.id.articleViewUnread:
        AppLog.verbose(TAG,"onMenuItemSelected articleViewUnread");
        unreadOnly = true;
        // loadArticles rebuilds the query with the new unreadOnly value, then refreshArticles
        // attaches the new adapter and requeries.
        loadArticles(feedId);
        refreshArticles();
        break;
      case R.id.articleViewAll:
        AppLog.verbose(TAG,"onMenuItemSelected articleViewUnread");
        unreadOnly = false;
        loadArticles(feedId);
        refreshArticles();
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate, not in onRestoreInstanceState.
    outState.putInt("feedId", feedId);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      AppLog.verbose(TAG,"onDestroy");
      // If the root view id is missing from the layout, unbindDrawables gets null and throws; the
      // catch below logs it.
      unbindDrawables(findViewById(R.id.articles_list_root_view));
      if (articleAdapter != null) {
        // The cursor is closed and then detached, so the adapter no longer holds a closed cursor.
        articleAdapter.getCursor().close();
        articleAdapter.changeCursor(null);
        articleAdapter = null;
      }
      // Removes the keep-screen-on flag that onCreate adds when sensor scrolling is enabled.
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Exception e) {
      AppLog.errorWithCause(TAG,"Failed to cleanup activity ", e );
    }
  }

  @Override
  protected void onPause() {
    // sensorManager is assigned only in onResume, under the same preference that unregisterSensor
    // checks.
    unregisterSensor();
    super.onPause();
  }

  @Override
  protected void onResume() {
    if (PreferencesUtil.isSensorScrollEnabled()) {
      // An orientation sensor delivers azimuth, pitch and roll in degrees in values[0] to
      // values[2]; onSensorChanged reacts to pitch and roll.
      sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    super.onResume();
  }

  @Override
  protected void onStop() {
    unregisterSensor();
    super.onStop();
  }

  // cleanup resources
  private void unbindDrawables(View view) {
    // Unlike the fragment's version, this one has no null check, so its callers must pass an
    // existing view.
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

  @Override
  protected void onListItemClick(final ListView l, final View v, final int position,
                                 final long id) {
    super.onListItemClick(l, v, position, id);

    // The row's tag holds an ArticleViewHolder whose fields become the intent extras. The article
    // is fetched by url only to save its unread flag and to read its type.
    ArticleViewHolder viewHolder = (ArticleViewHolder) v.getTag();

    if (viewHolder != null) {
      Article article = new DatabaseUtil().getArticleByUrl(viewHolder.url);
      article.setUnread(1);
      DatabaseUtil.updateArticle(article);
      // Video is checked first, then audio; anything else opens WebViewActivity. Only the audio
      // intent carries icon.
      if (article.isVideo()) {
        if (AppLog.isVerboseEnabled()) {
          AppLog.verbose(TAG,"about to start MediaPlayerVideoActivity");
        }
        Intent intent = new Intent(this, MediaPlayerVideoActivity.class);
        intent.putExtra("path", viewHolder.path);
        intent.putExtra("offline",viewHolder.offline);
        intent.putExtra("url", viewHolder.url);
        intent.putExtra("title", viewHolder.title);
        intent.putExtra("feedId", viewHolder.feedId);
        this.startActivity(intent);
      } else if (article.isAudio()) {
        if (AppLog.isVerboseEnabled()) {
          AppLog.verbose(TAG,"about to start MediaPlayerAudioActivity");
        }
        Intent intent = new Intent(this, MediaPlayerAudioActivity.class);
        intent.putExtra("path", viewHolder.path);
        intent.putExtra("offline",viewHolder.offline);
        intent.putExtra("url", viewHolder.url);
        intent.putExtra("title", viewHolder.title);
        intent.putExtra("feedId", viewHolder.feedId);
        intent.putExtra("icon", viewHolder.icon);
        this.startActivity(intent);
      } else {
        // load webpage and mp3, images
        if (AppLog.isVerboseEnabled()) {
          AppLog.verbose(TAG, "about to start WebViewActivity");
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("path", viewHolder.path);
        intent.putExtra("offline",viewHolder.offline);
        intent.putExtra("url", viewHolder.url);
        intent.putExtra("title", viewHolder.title);
        intent.putExtra("feedId", viewHolder.feedId);
        this.startActivity(intent);
      }
    } else {
      // something wrong
      AppLog.info(TAG,"viewHolder null");
    }
  }

  /**
   * Each call closes the previous cursor, queries a new one, hands it to startManagingCursor and
   * replaces articleAdapter. It does not attach the adapter to the list; callers do that.
   */
  private void loadArticles(long argFeedId) {
    AppLog.verbose(TAG,"createAdapter");
    // Ids for the combined lists select by status or by type; any other id matches feed_id.
    // Example: argFeedId 42 with unreadOnly gives "feed_id='42' and unread ='0'". Values are
    // written into the string, so selectionArgs stays null.
    String selection;
    String[] selectionArgs = null;

    // list of all
    if (argFeedId == Feed.ALL_FEEDS_ID) {
      selection = "status !='5'";
    } else if (argFeedId == Feed.ALL_FEEDS_AUDIO_ID) {
      selection = "type='audio/mpeg' or type='audio/mp3'";
    } else if (argFeedId == Feed.ALL_FEEDS_VIDEO_ID) {
      selection = "type='video/mp4' or type='application/x-shockwave-flash' or type='video/m4v'";
    } else {
      selection = "feed_id='" + argFeedId + "'";
    }

    if (unreadOnly) {
      selection += " and unread ='0'";
    }

    AppLog.verbose(TAG,"where: " + selection);

    // The _id column is required by CursorAdapter, which ArticleAdapter is expected to build on.
    String[] PROJECTION = new String[] {
        "_id", // 0
        "title", // 1
        "desc", // 2
        "published_date",
        "url",
        "path",
        "offline", "footer",
        "unread", "icon",
        "feed_id", "type"
    };

    // The old cursor is unmanaged before closing, so the activity won't requery or close it again
    // on later lifecycle calls.
    if (cursor != null) {
      stopManagingCursor(cursor);
      cursor.close();
    }
    cursor = getContentResolver().query(BaseData.CONTENT_URI_ARTICLE, PROJECTION, selection,
        selectionArgs, "published_date DESC");

    startManagingCursor(cursor);

    String[] displayFields = new String[] { "title",
        "desc",
        "footer", "icon", "feed_id" };
    int[] displayViews = new int[] { R.id.article_title, R.id.article_desc,
        R.id.article_footer, R.id.icon, R.id.article_feed };

    // The last constructor argument is true for the three combined lists and false for a single
    // feed.
    if (argFeedId == Feed.ALL_FEEDS_ID) {
      articleAdapter = new ArticleAdapter(this, R.layout.article_row, cursor, true);
    } else if (argFeedId == Feed.ALL_FEEDS_AUDIO_ID) {
      articleAdapter = new ArticleAdapter(this, R.layout.article_row, cursor, true);
    } else if (argFeedId == Feed.ALL_FEEDS_VIDEO_ID) {
      articleAdapter = new ArticleAdapter(this, R.layout.article_row, cursor, true);
    } else {
      articleAdapter = new ArticleAdapter(this, R.layout.article_row, cursor, false);
    }

    articleAdapter.notifyDataSetChanged();
  }


  /**
   * Switch article cursor to force to reload again
   */
  private void refreshArticles() {
    try {
      // Re-attaches whichever adapter loadArticles last built, then requeries its cursor. Any
      // exception, such as a null cursor after onCreate found no feed, is printed and ignored.
      setListAdapter(articleAdapter);
      this.cursor.requery();
      articleAdapter.notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent me) {
    // Touch events that no view consumes are passed to the gesture detector.
    return gestureDetector.onTouchEvent(me);
  }

  @Override
  public void onClick(View v) {
    AppLog.verbose(TAG,"onClick");
  }

  /**
   * Moves to the feed just before currentFeed in feeds. At index 0 it shows a toast, and a feed
   * not found gives -1, which also lands in the toast branch. It returns true in all cases.
   */
  final boolean showPreviousFeed() {
    AppLog.verbose(TAG, "onFling right");

    if (currentFeed != null && feeds != null) {
      final int currentIndex = feeds.indexOf(currentFeed);
      if (currentIndex > 0) {
        final Feed feed = (Feed) feeds.get(currentIndex - 1);

        // 2. ensure feed not null
        if (feed != null) {
          currentFeed = feed;
          feedId = feed.getId();
          this.setTitle(currentFeed.getTitle());
          loadArticles(currentFeed.getId());
          refreshArticles();
        }
      } else {
        AppLog.verbose("onFling", "first article");
        Toast.makeText(this, "First Feed", Toast.LENGTH_SHORT).show();
      }
    }
    return true;
  }

  final boolean showNextFeed() {
    AppLog.verbose(TAG, "onFling left");

    if (currentFeed != null && feeds != null) {
      final int currentIndex = feeds.indexOf(currentFeed);
      // Moves to the feed after currentFeed. Example: with five feeds, index 4 shows the toast,
      // while an index of -1 (feed not in the list) moves to feeds[0].
      if (currentIndex < feeds.size() - 1) {
        final Feed feed = (Feed) feeds.get(currentIndex + 1);

        // 2. ensure feed not null
        if (feed != null) {
          // 3. pass control to next feed article
          currentFeed = feed;
          feedId = feed.getId();

          this.setTitle(currentFeed.getTitle());
          loadArticles(currentFeed.getId());
          refreshArticles();
        }
      } else {
        AppLog.verbose(TAG, "last article");
        Toast.makeText(this, "Last Feed", Toast.LENGTH_SHORT).show();
      }
    }
    return true;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    int sensorType = event.sensor.getType();
    float[] values = event.values;
    if (sensorType == Sensor.TYPE_ORIENTATION) {
      sensorEventCount++;
      if (sensorEventCount % 10 == 0) {
        AppLog.verbose(TAG,"onSensorChanged x: " + values[0] + ", y: "
            + values[1] + ", z: " + values[2] );
      }

      AppLog.verbose(TAG,"onSensorChanged y: "
          + values[1]);

      // Pitch between -30 and 55 degrees, more than 2000 ms after the last gesture, scrolls up one
      // row. Example: pitch 10 with the first visible row at 7 scrolls to row 6; row 0 stays put.
      if (values[1] > -30 && values[1] < 55 && (System.currentTimeMillis() - lastSwipeTime) > 2000)
      {
        lastSwipeTime = System.currentTimeMillis();
        final int adapterPos = getListView().getFirstVisiblePosition();
        AppLog.verbose(TAG,"scrollToLast position:" + adapterPos);

        if (adapterPos != 0) {
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            // Scrolls smoothly to the row above. Older versions select it instead.
            this.getListView().smoothScrollToPosition(adapterPos - 1);
          } else {
            getListView().setSelection(adapterPos-1);
          }
        }
      }
      // scroll up
      if (values[1] > -120 && values[1] < -50 && System.currentTimeMillis() - lastSwipeTime > 2000)
      {
        // Pitch between -120 and -50 moves the selection one row down, stopping at the last row.
        // The two pitch ranges do not overlap, so at most one of these scrolls runs per event.
        lastSwipeTime = System.currentTimeMillis();
        final int adapterPos = getListView().getFirstVisiblePosition();
        AppLog.verbose(TAG,"scrollToNext position:" + adapterPos);

        if (adapterPos != this.getListView().getCount() - 1) {
          getListView().setSelection(adapterPos+1);
        }
      }
      // validate if this is a fling left-right or top-down
      // down to up
      if (values[2] > -50 && values[2] < -15 && System.currentTimeMillis() - lastSwipeTime > 1200) {
        // Roll between -50 and -15 switches to the next feed, and 15 to 50 to the previous one,
        // each with a 1200 ms cooldown. A scroll earlier in the same event has just reset
        // lastSwipeTime, so it blocks a feed switch on that event.
        lastSwipeTime = System.currentTimeMillis();
        showNextFeed();
      }

      // up to down
      if (values[2] > 15 && values[2] < 50 && System.currentTimeMillis() - lastSwipeTime > 1200) {
        lastSwipeTime = System.currentTimeMillis();
        showPreviousFeed();
      }
    } else if (sensorType != Sensor.TYPE_ACCELEROMETER && sensorType != Sensor.TYPE_MAGNETIC_FIELD) {
      // Accelerometer and magnetic field readings are ignored without logging.
      AppLog.verbose(TAG, "sensor type not recognized:" + sensorType);
    }

  }

  private void unregisterSensor() {
    // Checks the preference, not whether a listener was actually registered.
    if (PreferencesUtil.isSensorScrollEnabled()) {
      sensorManager.unregisterListener(this);
    }
  }
}
