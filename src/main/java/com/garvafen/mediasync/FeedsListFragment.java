/*
 * Shows the enabled feeds, or the enabled categories when view-by-category is on, as a
 * single-choice list filled by a CursorLoader and a SimpleCursorAdapter whose rows are bound by
 * FeedRowViewBinder. The host activity is captured in onAttach and told of each chosen feed id
 * through OnFeedSelectedListener. The chosen position, row id and feed id survive recreation
 * through the saved-state bundle. The options menu opens other screens, exports or imports data as
 * XML, sends an update broadcast and restarts the loader. The row context menu opens edit or
 * delete screens or starts background threads, and any returned activity result reloads the list.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvafen.mediasync.adapter.FeedViewHolder;
import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.DataXmlExporter;
import com.garvafen.mediasync.util.DataXmlImporter;
import com.garvafen.mediasync.util.PreferencesUtil;
import com.garvafen.mediasync.util.SystemException;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A {@link android.support.v4.app.ListFragment} that contains a list of feeds for which to display articles.
 */
public class FeedsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {      //NO_UCD

    private static final String TAG = "FeedsListFragment";

    /**
     * Loader id shared by initLoader in onActivityCreated and restartLoader in reloadFeeds, so a
     * reload replaces this same loader instead of adding a second one.
     */
    private static final int FEEDS_LOADER = 0x01;

    /**
     * Cursor columns are mapped by index onto itemViewIds: title to the title view, footer to the
     * footer view, icon to the image view. The column array and the view array must keep the same
     * length and order.
     */
    private static final String[] legacyFeedColumns =
            new String[] { "title", "footer", "icon" };
    private static final String[] feedColumns =
            new String[] { "title", "footer", "icon" };

    private static final int[] itemViewIds =
            new int[] { R.id.feed_list_item_title, R.id.feed_list_item_footer, R.id.feed_list_item_image };


    private SimpleCursorAdapter listAdapter;
    /**
     * Row id of the last clicked row; -1 until a row is clicked or restored from saved state.
     */
    private long lastItemId = -1;
    /**
     * Feed id last reported to the listener; it starts as Feed.ALL_FEEDS_ID before any selection.
     */
    private int currentFeedId = Feed.ALL_FEEDS_ID;
    /**
     * List position of the selected row, where -1 means none. Because real positions are never -1,
     * the first click on any row passes the repeat-click check in onListItemClick.
     */
    private int lastPosition = -1;
    /**
     * Set in onAttach, which runs before onActivityCreated; onActivityCreated calls it when
     * restoring state.
     */
    private OnFeedSelectedListener listener;

    public FeedsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//must be called 1st

        AppLog.verbose(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLog.verbose(TAG, "onActivityCreated");

        // Starts the feeds loader, or reconnects to the one kept across recreation; its cursor
        // reaches the list only through onLoadFinished.
        getLoaderManager().initLoader(FEEDS_LOADER, null, this);

        // The adapter starts with a null cursor and shows nothing until onLoadFinished swaps in
        // the loader's result.
        if (!PreferencesUtil.isViewByCategoryEnabled()) {

            listAdapter =
                    new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.feed_list_item, null,
                            legacyFeedColumns, itemViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            listAdapter.setViewBinder(new FeedRowViewBinder(this));
        } else {

            listAdapter =
                    new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.feed_list_item, null,
                            feedColumns, itemViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            listAdapter.setViewBinder(new FeedRowViewBinder(this));
        }

        setListAdapter(listAdapter);

        setHasOptionsMenu(true);

        // Give some text to display if there is no data.
        setEmptyText(getResources().getText(R.string.feeds_empty_list_label));

        // Single-choice mode lets setItemChecked highlight one row at a time.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);       //only single
        registerForContextMenu(getListView());

        // On recreation, the selection is restored from the keys written in onSaveInstanceState,
        // and the current feed is reported to the host again.
        if (savedInstanceState != null) {
            lastItemId = savedInstanceState.getLong("lastItemClicked", -1);

            lastPosition = savedInstanceState.getInt("lastFeedPosition", -1);
            // A saved position of -1 means no row had been chosen, so nothing is scrolled to or
            // checked.
            if (lastPosition != -1) {
                setSelection(lastPosition);
                getListView().setSelection(lastPosition);

                // Highlight it to stand out
                getListView().setItemChecked(lastPosition, true);
            }
            // getInt gives 0 when the key is absent; onSaveInstanceState always writes this key.
            currentFeedId = savedInstanceState.getInt("curFeedId");

            listener.onFeedSelected(currentFeedId);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AppLog.debug(TAG, "onListItemClick position:" + position);

        // A click on the row that is already selected is ignored.
        if (position != lastPosition) {
            final String FEED_JOIN_PROJECTION[] = { "_id", "title", "update_date", "footer" };
            // Looks up the single feed by appending the clicked row id to Feed.CONTENT_URI,
            // limited to rows with status 1 and ordered by rank.
            Uri uri = Uri.withAppendedPath(Feed.CONTENT_URI, String.valueOf(id));
            Cursor cursor =
                    getActivity().getContentResolver().query(uri, FEED_JOIN_PROJECTION,
                            "status = 1", null, "rank");
            // When that row exists, its _id (index 0 of the projection) is reported as the current
            // feed, and its title (index 1) is only logged. The cursor is closed whether or not a
            // row matched.
            if (cursor.moveToFirst()) {

                currentFeedId = cursor.getInt(0);
                listener.onFeedSelected(currentFeedId);
                AppLog.debug(TAG, "onListItemClick id:" + id + " title:" + cursor.getString(1));
            }
            cursor.close();

            // Next, the clicked row id, narrowed to int, is reported whatever the query found. For
            // example, clicking row id 7 reports 7.
            currentFeedId = (int) id;
            listener.onFeedSelected(currentFeedId);

            // Remembered for saved state and for the repeat-click check above.
            lastItemId = id;
            lastPosition = position;

            // Highlight it to stand out
            l.setItemChecked(position, true);

            AppLog.debug(TAG, "addEventListeners");

            getListView().setOnItemLongClickListener(new FeedLongClickListener(this));
            getListView().setOnItemLongClickListener(new FeedRowLongClickListener(this));
        }
    }

    /**
     * Builds the loader for both initLoader and restartLoader. Preferences are read on every call,
     * so a reload picks up changed settings. There are three cases: all enabled feeds, only feeds
     * joined to articles, or enabled categories.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        AppLog.debug(TAG, "onCreateLoader");

        CursorLoader cursorLoader = null;
        if (!PreferencesUtil.isViewByCategoryEnabled()) {
            final Context context = ApplicationContext.getContext();
            // The preference defaults to true, so if it was never set, feeds with no articles are
            // listed.
            boolean showZeroArticleFeeds =
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                            context.getString(R.string.pref_key_show_feeds_zero_items), true);
            if (showZeroArticleFeeds) {
                final String FEED_ONLY_PROJECTION[] = new String[] { "_id", "title",
                        "footer", "update_date", "icon",
                        "status" };

                // Enabled feeds only (feeds.status=1), sorted by rank and then by title.
                cursorLoader = new CursorLoader(getActivity(), Feed.CONTENT_URI, FEED_ONLY_PROJECTION,
                        "feeds.status=1", null,
                        "rank,title");
            } else {

                final String FEED_JOIN_PROJECTION[] = new String[] { "_id", "title",
                    "footer", "update_date", "icon",
                    "status", "COUNT(*)" };

                // The selection requires a matching articles row, so feeds without articles drop
                // out. COUNT(*) becomes the seventh column of each row, and the table-qualified
                // names keep the two tables' columns apart.
                cursorLoader = new CursorLoader(getActivity(), Feed.CONTENT_URI_JOIN, FEED_JOIN_PROJECTION,
                        "feeds._id = articles.feed_id AND feeds.status=1", null, "feeds.rank,feeds.title");
            }
        } else {
            String FEED_STATUS_PROJECTION[] =
                    new String[] { "_id", "title", "footer",
                            "icon", "status" };

            // Category mode reads Category.CONTENT_URI using the same title, footer and icon
            // column names, so the same column-to-view mapping applies.
            cursorLoader = new CursorLoader(getActivity(), Category.CONTENT_URI, FEED_STATUS_PROJECTION,
                    "status=1", null, "rank,title");
        }

        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader arg0) {
        AppLog.debug(TAG, "onLoaderReset");
        // swapCursor drops the adapter's reference without closing the cursor, so the list stops
        // reading a cursor the loader is about to close.
        listAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader arg0, Object arg1) {
        // The raw LoaderCallbacks type passes the result as Object; here it is the Cursor from the
        // CursorLoader built in onCreateLoader.
        Cursor cursor = (Cursor)arg1;

        AppLog.debug(TAG, "onLoadFinished");
        listAdapter.swapCursor(cursor);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppLog.verbose(TAG, "onDestroyView");

        unbindDrawables(getView());
    }

    /**
     * Walks the view tree depth-first. It clears each background drawable's callback so the
     * drawable no longer refers to its view, then empties each ordinary ViewGroup after its
     * children are handled. AdapterViews keep their children because their removeAllViews throws
     * UnsupportedOperationException. A null view is logged and skipped, and any exception stops
     * the walk and is only logged.
     */
    private void unbindDrawables(View view) {
        if (view == null) {
            AppLog.error(TAG, "unbindDrawables > null view");
            return;
        }

        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (!(view instanceof AdapterView<?>)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Unbind failed with " + e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // These keys must match the ones read in onActivityCreated.
        bundle.putLong("lastItemClicked", lastItemId);
        bundle.putInt("curFeedId", currentFeedId);
        bundle.putInt("lastFeedPosition", lastPosition);
    }

    /**
     * A host that does not implement OnFeedSelectedListener fails here with a ClassCastException
     * naming it, before any list callback can use listener.
     */
    @Override
    public void onAttach(Activity activity) {
        AppLog.debug(TAG, "onAttach");

        super.onAttach(activity);
        try {
            listener = (OnFeedSelectedListener)activity;
        } catch (ClassCastException e) {
            AppLog.debug(TAG, "Bad class", e);
            throw new ClassCastException(activity.toString() + " must implement OnFeedSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(TAG, "onCreateOptionsMenu");

        inflater.inflate(R.menu.menu_feeds_activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, including ids that match no case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final Context context = ApplicationContext.getContext();
        switch (item.getItemId()) {
            case R.id.mainMenuSettings: {
                AppLog.verbose(TAG, "onMenuItemSelected main menu");
                Intent intent = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            // Refresh restarts the loader and then broadcasts the com.garvafen.mediasync.UPDATE
            // action from the application context.
            case R.id.main_refresh: {
                AppLog.verbose(TAG, "onMenuItemSelected refresh");
                reloadFeeds();
                AppLog.verbose(TAG, "scheduleUpdate");
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("com.garvafen.mediasync.UPDATE");
                ApplicationContext.getContext().sendBroadcast(serviceIntent);
            }
                break;
            case R.id.main_addUrl: {
                AppLog.verbose(TAG, "onMenuItemSelected add feed");
                AppLog.verbose("FeedsList", "addFeed()");
                Intent intent = new Intent(context, AddFeedActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.mainMenuHelp: {
                AppLog.verbose(TAG, "onMenuItemSelected help");

                Intent intent = new Intent(context, HelpActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_feeds_activity_enable_feeds: {
                AppLog.verbose(TAG, "onMenuItemSelected edit feeds");

                Intent intent = new Intent(context, EditFeedExpandActivity.class);
                startActivity(intent);
                break;
            }
            // Export writes the database through DataXmlExporter and shows the returned path in a
            // long toast. Any failure is printed and shown in a short toast with its message.
            case R.id.main_export: {
                AppLog.verbose(TAG, "onMenuItemSelected export");
                try {
                    SQLiteDatabase db = DatabaseUtil.getDatabase();
                    final String filePath =
                            new DataXmlExporter(db).exportDatabase("MediaSync.db", "MediaSync");
                    Toast.makeText(ApplicationContext.getContext(), "Data exported to " + filePath, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(ApplicationContext.getContext(), "Data export failed with error " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.main_import: {
                AppLog.verbose(TAG, "onMenuItemSelected import");
                // Import expects MediaSync.xml in a folder named data at the root of external
                // storage, and loads it through the feed DAO.
                try {
                    DataXmlImporter dataXmlImporter = new DataXmlImporter();
                    Dao theDAO = DatabaseUtil.getFeedDao();
                    String mFileName = "MediaSync";
                    mFileName = mFileName + ".xml";
                    File file = new File(Environment.getExternalStorageDirectory(), "data");
                    file = new File(file, mFileName);
                    // A missing file, or a directory at that path, becomes a FileNotFoundException
                    // carrying the path, which the catch below shows in a toast.
                    if (!file.isFile()) {
                        throw new FileNotFoundException(file.getAbsolutePath());
                    }
                    dataXmlImporter.importFile(file, theDAO);

                    Toast.makeText(ApplicationContext.getContext(), "Data import successful ",
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ApplicationContext.getContext(), "Data import failed with error " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Calls cancel on the ArticleUpdateManager instance, then ends the process with
            // System.exit, so the break is never reached.
            case R.id.mainMenuExit:
                AppLog.verbose(TAG, "onMenuItemSelected exit");

                ArticleUpdateManager.getInstance().cancel();
                System.exit(0);
                break;
        }
        return true;
    }

    /**
     * Restarts the feeds loader so onCreateLoader runs again with the current preferences, then
     * reattaches the same adapter. Exceptions are printed and otherwise ignored.
     */
    private void reloadFeeds() {
        try {
            getLoaderManager().restartLoader(FEEDS_LOADER, null, this);
            setListAdapter(listAdapter);
        } catch (SystemException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.menu_feed_context, menu);
    }

    /**
     * Every activity result triggers a reload, whatever its request or result code. This includes
     * request code 2, used by the edit and unsubscribe screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadFeeds();
    }

    /**
     * Reads the long-pressed row's FeedViewHolder from its view tag, so every row view must carry
     * one. Edit and unsubscribe pass the holder's id, title, description and URL to their screens
     * under request code 2. Disable, favorite and read each start a new thread. Unhandled ids go
     * to the superclass, and its answer is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AppLog.verbose("onContextItemSelected", "item:" + item);
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        View view = ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
        FeedViewHolder feedViewHolder = (FeedViewHolder)view.getTag();
        AppLog.verbose("onContextItemSelected", "edit title:" + feedViewHolder.titleView);
        boolean ret = true;

        Thread thread = null;

        switch (item.getItemId()) {
        case R.id.edit:
            AppLog.verbose("onContextItemSelected", "edit");
            Intent intent = new Intent(getActivity().getApplicationContext(), EditFeedActivity.class);
            intent.putExtra("feed_id", feedViewHolder.feedId);
            intent.putExtra("title", feedViewHolder.title);
            intent.putExtra("desc", feedViewHolder.description);
            intent.putExtra("url", feedViewHolder.url);
            startActivityForResult(intent, 2);
            break;
        case R.id.unsubscribe:
            AppLog.verbose("onContextItemSelected", "unsubscribe");

            final Intent deleteActivityIntent =
                    new Intent(getActivity().getApplicationContext(), DeleteFeedActivity.class);
            deleteActivityIntent.putExtra("feed_id", feedViewHolder.feedId);
            deleteActivityIntent.putExtra("title", feedViewHolder.title);
            deleteActivityIntent.putExtra("desc", feedViewHolder.description);
            deleteActivityIntent.putExtra("url", feedViewHolder.url);
            startActivityForResult(deleteActivityIntent, 2);
            break;
        case R.id.disable:
            AppLog.verbose("onContextItemSelected", "disable");

            long selectedId = feedViewHolder.feedId;
            AppLog.verbose("onContextItemSelected", "favorite");
            // The list reload is requested right after the thread starts, without waiting for the
            // thread to finish.
            thread = new DisableFeedThread(this, selectedId);
            thread.start();
            reloadFeeds();
            break;
        case R.id.favorite:
            long feedId = feedViewHolder.feedId;
            AppLog.verbose("onContextItemSelected", "favorite");
            thread = new FavoriteFeedThread(this, feedId);
            thread.start();
            break;
        case R.id.read:
            AppLog.verbose("onContextItemSelected", "read");
            // Unlike disable and favorite, this thread is given only the fragment and no feed id.
            thread = new MarkAllReadThread(this);
            thread.start();
            break;
        default:
            ret = super.onContextItemSelected(item);
            break;
        }
        return ret;
    }
}
