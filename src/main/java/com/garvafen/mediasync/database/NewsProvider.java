/*
 * Exposes the MediaSync database as a ContentProvider. A static UriMatcher turns each request URI
 * into a case code, and query, insert, update, delete and getType switch on that code. Reads go
 * through SQLiteQueryBuilder with a projection map per case, which limits and rewrites the columns
 * a caller may request. Writes accept only the articles URI and notify observers after they run.
 * onCreate must build the DatabaseHelper before any other method runs, because each of them takes
 * its database from it.
 */
package com.garvafen.mediasync.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.garvafen.mediasync.data.BaseData;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.util.AppLog;

import java.util.HashMap;

public class NewsProvider extends ContentProvider {

    /**
     * Created once in onCreate; each request asks it for a readable or writable database.
     */
    private DatabaseHelper databaseHelper; 
    
    /**
     * With a projection map, SQLiteQueryBuilder accepts only requested columns that are keys in
     * the map and writes the mapped value into the SQL. A null projection selects every value in
     * the map, but query leaves max(rank) out of it for feeds and category.
     */
    private static HashMap feedsProjectionMap;
    private static HashMap articlesProjectionMap;    
    private static HashMap categoryProjectionMap;    
    private static HashMap joinProjectionMap;  
    private static HashMap feedsJoinProjectionMap; 
    
    /**
     * feeds and feeds/# both map to FEEDS, and query does not read the id segment, so the
     * selection decides which feed rows come back.
     */
    private static final int ARTICLES = 1;
    private static final int FEEDS = 2;
    private static final int CATEGORY = 3;   
    private static final int CATEGORY_JOIN = 4;    
    private static final int FEED_JOIN = 5;      
    
    private static final UriMatcher uriMatcher;

    static { 
    	AppLog.verbose("NewsProvider", "static init"); 

        // NO_MATCH makes unknown paths match -1, which every switch sends to its default branch
        // and an IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
        uriMatcher.addURI("com.garvafen.mediasync.newsprovider", "articles", ARTICLES);
        uriMatcher.addURI("com.garvafen.mediasync.newsprovider", "feeds", FEEDS); 
        uriMatcher.addURI("com.garvafen.mediasync.newsprovider", "category", CATEGORY);   
        uriMatcher.addURI("com.garvafen.mediasync.newsprovider", "category/join", CATEGORY_JOIN); 
        uriMatcher.addURI("com.garvafen.mediasync.newsprovider", "feeds/#", FEEDS);        
        // # matches only digits, so feeds/join is not caught by the feeds/# pattern and reaches
        // FEED_JOIN.
        uriMatcher.addURI("com.garvafen.mediasync.newsprovider", "feeds/join", FEED_JOIN);         
        
        articlesProjectionMap = new HashMap();
        articlesProjectionMap.put("_id", "_id");
        articlesProjectionMap.put("title", "title");
        articlesProjectionMap.put("desc", "desc");
        articlesProjectionMap.put("url", "url");  
        articlesProjectionMap.put("feed_id", "feed_id");   
        articlesProjectionMap.put("path", "path");   
        articlesProjectionMap.put("offline", "offline");   
        articlesProjectionMap.put("unread", "unread");         
        articlesProjectionMap.put("published_date", "published_date");     
        articlesProjectionMap.put("status", "status");  
        articlesProjectionMap.put("footer", "footer");  
        articlesProjectionMap.put("icon", "icon");    
        articlesProjectionMap.put("type", "type");   
         
        feedsProjectionMap = new HashMap(); 
        feedsProjectionMap.put(Feed.ID, Feed.ID); 
        feedsProjectionMap.put(Feed.TITLE, Feed.TITLE);
        feedsProjectionMap.put(Feed.DESC, Feed.DESC);
        feedsProjectionMap.put(Feed.URL, Feed.URL); 
        feedsProjectionMap.put(Feed.STATUS, Feed.STATUS);  
        feedsProjectionMap.put(Feed.FOOTER, Feed.FOOTER);
        feedsProjectionMap.put(Feed.ICON, Feed.ICON);   
        feedsProjectionMap.put(Feed.RANK, Feed.RANK);        
        // Asking for max(rank) turns the query into an aggregate that returns a single row, so
        // query leaves it out of a null projection.
        feedsProjectionMap.put(Feed.MAX_RANK, Feed.MAX_RANK); 
        feedsProjectionMap.put(Feed.UPDATE_DATE, Feed.UPDATE_DATE); 
        
        categoryProjectionMap = new HashMap();
        categoryProjectionMap.put("_id", "_id");
        categoryProjectionMap.put("parent_id", "parent_id");
        categoryProjectionMap.put("title", "title");
        categoryProjectionMap.put("status", "status"); 
        categoryProjectionMap.put("icon", "icon");
        categoryProjectionMap.put("rank", "rank");   
        // As with feeds, max(rank) is served when asked for by name but is left out of a null
        // projection.
        categoryProjectionMap.put("max(rank)", "max(rank)");        
        categoryProjectionMap.put("footer", "footer");
        
        joinProjectionMap = new HashMap();
        // The category join holds three tables that each have _id and title, so keys carry the
        // articles. prefix, and a bare _id is rewritten with an alias so the cursor still has an
        // _id column.
        joinProjectionMap.put("_id", "articles._id AS _id");
        joinProjectionMap.put("articles._id", "articles._id");
        joinProjectionMap.put("articles.title", "articles.title");
        joinProjectionMap.put("articles.desc", "articles.desc");
        joinProjectionMap.put("articles.url", "articles.url");  
        joinProjectionMap.put("articles.feed_id", "articles.feed_id");       
        joinProjectionMap.put("articles.path", "articles.path");    
        joinProjectionMap.put("articles.offline", "articles.offline");    
        joinProjectionMap.put("articles.unread", "articles.unread");    
        joinProjectionMap.put("articles.published_date", "articles.published_date");     
        joinProjectionMap.put("articles.status", "articles.status");         
        joinProjectionMap.put("articles.footer", "articles.footer");         
        joinProjectionMap.put("articles.icon", "articles.icon");              
        joinProjectionMap.put("articles.type", "articles.type");              
        
        feedsJoinProjectionMap = new HashMap();
        // COUNT(*) is a key so callers can request the count for each group; the bare feed names
        // map to feeds.* to stay unambiguous next to articles columns.
        feedsJoinProjectionMap.put("COUNT(*)", "COUNT(*)");
        feedsJoinProjectionMap.put(Feed.ID , "feeds._id"); 
        feedsJoinProjectionMap.put(Feed.TITLE , "feeds.title"); 
        feedsJoinProjectionMap.put(Feed.DESC , "feeds.desc"); 
        feedsJoinProjectionMap.put(Feed.URL , "feeds.url"); 
        feedsJoinProjectionMap.put(Feed.STATUS , "feeds.status"); 
        feedsJoinProjectionMap.put(Feed.FOOTER , "feeds.footer"); 
        feedsJoinProjectionMap.put(Feed.ICON , "feeds.icon"); 
        feedsJoinProjectionMap.put(Feed.UPDATE_DATE , "feeds.update_date"); 
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
	   	AppLog.verbose("NewsProvider", "delete");

        // Only ARTICLES is accepted, and the where clause goes to SQLite unchanged, so a null
        // where deletes every article; observers are notified even when count is 0.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) { 
           case ARTICLES:
                count = db.delete("articles", where, whereArgs);
                break;   
           default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {		
    	AppLog.verbose("NewsProvider", "getType uri:" + uri);

    	// Only the articles URI has a MIME type here; feeds, category and both join URIs throw,
    	// even though query serves them.
    	switch (uriMatcher.match(uri)) {
            case ARTICLES:
                    return "vnd.android.cursor.dir/vnd.news.articles"; 
                                 
            default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) { 
    	AppLog.verbose("NewsProvider", "insert");

        if (uriMatcher.match(uri) != ARTICLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
 
        ContentValues values;
        // Working on a copy leaves the caller's values untouched, and a null argument becomes an
        // empty set.
        if (initialValues != null) {
                values = new ContentValues(initialValues);
        } else {
                values = new ContentValues();
        } 
         
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // desc is the null-column hack: with empty values the insert names desc as NULL, which the
        // not-null column refuses, so insert returns -1 and the SQLException below is thrown.
        long rowId = db.insert("articles", "desc", values);
        if (rowId > 0) {
            // The result URI joins BaseData.CONTENT_URI_ARTICLE and the new row id, and the
            // notification goes to that URI rather than to the request URI.
            Uri uri1 = ContentUris.withAppendedId(BaseData.CONTENT_URI_ARTICLE, rowId);
            getContext().getContentResolver().notifyChange(uri1, null);
            return uri1;
        }
         
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
    	AppLog.verbose("NewsProvider", "onCreate");
        databaseHelper = new DatabaseHelper(getContext());  
        // A constructor call never yields null, so this returns true; a failure to open the
        // database appears only later, at the first getReadableDatabase or getWritableDatabase
        // call.
        return (databaseHelper == null)?false:true;
    }
    
    /**
     * Used only for logging: a null array prints as null, and each element is followed by one
     * space, so {"_id","title"} gives "_id title ".
     */
    private static String joinWithSpaces(String[] s) { 
    	if (s == null) {
    		return "null";
    	}
    	String ret = "";
    	for (int i=0;i<s.length;i++) {
    		ret += s[i] + " ";
    	}
    	return ret;
    }
 
    /**
     * Every key of the projection map but the max(rank) aggregate, for a null projection.
     */
    private static String[] columnsWithoutMaxRank(HashMap map) {
    	// Works on a copy so the shared static map keeps max(rank) for callers that ask for it by
    	// name; columns come out in HashMap key order, which is not fixed.
    	HashMap columns = new HashMap(map);
    	columns.remove(Feed.MAX_RANK);
    	return (String[]) columns.keySet().toArray(new String[0]);
    }
 
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) { 
    	AppLog.debug("NewsProvider", "query  uri:" + uri + " projection:" + NewsProvider.joinWithSpaces(projection) +
    			                     " selection:" + selection + " selectionArgs:" + selectionArgs + " sortOrder:" + sortOrder);
         
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();  
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        
        switch (uriMatcher.match(uri)) {
            case ARTICLES:
                    qb.setTables("articles");
                    qb.setProjectionMap(articlesProjectionMap);
                    break;
            case FEEDS: 
                    qb.setTables("feeds");
                    qb.setProjectionMap(feedsProjectionMap);  
                    // Only a null projection is replaced, so an explicit projection that names
                    // max(rank) still gets the single aggregate row.
                    if (projection == null) projection = columnsWithoutMaxRank(feedsProjectionMap);
                    break; 
            case CATEGORY:
                    qb.setTables("category");
                    qb.setProjectionMap(categoryProjectionMap);  
                    if (projection == null) projection = columnsWithoutMaxRank(categoryProjectionMap);
                    break;      
            case CATEGORY_JOIN:
                    // LEFT JOIN keeps articles whose feed or category row is missing, with those
                    // columns null; the projection exposes only article columns, while the
                    // selection can still filter on feeds or category columns.
                    qb.setTables("articles LEFT JOIN feeds ON articles.feed_id=feeds._id LEFT JOIN category ON feeds.category_id=category._id");
                    qb.setProjectionMap(joinProjectionMap);  
                    break; 
            case FEED_JOIN: 
                    // A comma join with no join condition: unless the selection ties
                    // articles.feed_id to feeds._id, every feed pairs with every article.
                    qb.setTables("feeds" + "," + "articles");
                    qb.setProjectionMap(feedsJoinProjectionMap);   
                    // Groups by feeds.title and keeps only groups with more than one row, so a
                    // feed with 3 matching articles yields one row with COUNT(*) 3 and a feed with
                    // one yields none; this branch returns before any notification URI is set.
                    Cursor c = qb.query(db, projection, selection, selectionArgs,  "feeds.title" ,  "COUNT(*)>1", sortOrder, null);
                    return c;  
            default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The other cases share this ungrouped query, and the cursor is registered on the request
        // URI so a notifyChange for that URI reaches its observers.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        AppLog.debug("NewsProvider", "update");
        
        // As with delete, only articles can be updated, a null where updates every row, and the
        // notification goes out even when no row changed.
        SQLiteDatabase   db = databaseHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case ARTICLES:
                count = db.update("articles", values, where, whereArgs);
                break;  
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
