/*
 * Reads and writes the feeds, articles, manager and category tables of the app's SQLite database.
 * It uses two static fields: a raw SQLiteDatabase connection and a DatabaseHelper that hands out
 * ORMLite DAOs. open() creates the helper once and reopens the connection when needed. Most
 * instance methods call open() first, but many static ones use the connection or helper directly,
 * so something must have called open() earlier. On failure, methods either return false, null or
 * -1, or rethrow the exception as SystemException. Feeds with _id below 4 are left alone by the
 * bulk delete and status reset.
 */
package com.garvafen.mediasync.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.data.Manager;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.SystemException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Every field is static, so all instances and static callers share one helper and one connection;
 * the instance methods exist only as an access style.
 */
public final class DatabaseUtil {
	/**
	 * The shared raw connection: null before the first open(), and still set but closed after
	 * close().
	 */
	private static SQLiteDatabase database;
	/**
	 * Created only inside open(); each ORMLite method below uses it without a null check, so
	 * open() must have run at least once first.
	 */
	private static DatabaseHelper dbHelper;
	private static String TAG = "DatabaseUtil";
	
	/**
	 * Returns the connection as it is, which may be null before the first open() or already closed
	 * after close().
	 */
	public static SQLiteDatabase getDatabase(){
		return database;
	}
	
	/**
	 * Lazily builds the shared helper and reopens the connection if it was never opened or has
	 * been closed by close. Every other static field access in this class depends on this having
	 * run at least once.
	 */
	public static void open(){
		if(dbHelper == null) {
			Context context = ApplicationContext.getContext();
			// The context comes from ApplicationContext rather than the caller, which is why
			// open() takes no arguments.
			dbHelper = new DatabaseHelper(context);
		}
		if(database == null || !database.isOpen())
			database = dbHelper.getReadableDatabase();
		AppLog.verbose(TAG, "open() thread id:" + Thread.currentThread().getId());
	}
	/**
	 * Both objects are closed but the fields stay set, so a later open reuses the helper and
	 * reopens the connection because isOpen() is then false.
	 */
	public static void close(){
		AppLog.verbose(TAG, "close() thread id:" + Thread.currentThread().getId());
		if(database != null)
			database.close();
		if(dbHelper != null)
			dbHelper.close();
	}
	
	/**
	 * Writes only the status column of the row whose _id matches the feed id. Returns true when at
	 * least one row was matched; any failure is printed and gives false.
	 */
	public final boolean updateFeedStatus(Feed feed){
		boolean flag = false;
		try {
			open();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("status", feed.getStatus());
			if(database.update("feeds",
					contentvalues,
					"_id='" + feed.getId() +"'", null) > 0)
				flag = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;		
	}
	
	/**
	 * Same pattern as updateFeedStatus, but writes only the desc column, so other stored columns
	 * keep their values.
	 */
	public final boolean updateFeedDesc(Feed feed){
		boolean flag = false;
		try {
			open();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("desc", feed.getDesc());
			if(database.update("feeds",
					contentvalues,
					"_id='" + feed.getId() +"'", null) > 0)
				flag = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;		
	}
	
	/**
	 * Same pattern again, writing only the title column.
	 */
	public final boolean updateFeedTitle(Feed feed){
		boolean flag = false;
		try {
			open();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("title", feed.getTitle());
			if(database.update("feeds",
					contentvalues,
					"_id='" + feed.getId() +"'", null) > 0)
				flag = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;		
	}
	
	/**
	 * Used by setFeedFavorite; writes only the rank column, which getActiveFeeds sorts on in
	 * descending order.
	 */
	private boolean updateFeedRank(Feed feed){
		boolean flag = false;
		try {
			open();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("rank", feed.getRank());
			if(database.update("feeds",
					contentvalues,
					"_id='" + feed.getId() +"'", null) > 0)
				flag = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;		
	}
	
	/**
	 * Enables every feed row, including the ids below 4 that resetFeedStatus skips. Returns false
	 * only when the feeds table has no rows.
	 */
	public final boolean markAllFeedsActive(){
		boolean flag = false;
		try {
			open();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("status", Feed.FEED_STATUS_ENABLED);
			if(database.update("feeds", contentvalues, null, null) > 0)
				flag = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;		
	}
	
	/**
	 * Deleting an id that does not exist removes nothing and is not reported; only database errors
	 * surface, as SystemException.
	 */
	public final void deleteFeed(int id){
    	try{
    		AppLog.verbose(TAG, "deleteFeed feedId:" + id);
			open();
			database.delete("feeds", "_id=" + String.valueOf(id), null);
    	}catch(Exception e){
    		throw new SystemException(e);
    	}
	}
	
	/**
	 * Unlike the other deletes, a failure here is only logged. SystemException is thrown only if
	 * building or writing that log message itself throws.
	 */
	public final void deleteArticle(Article article){    	
    	try{
    		open();
			database.delete("articles", "_id=" + String.valueOf(article._id), null);
    	}catch(Exception e){
    		try{
    			AppLog.error(TAG, "Failed to delete " + article.path +
    					" due to " + e.getMessage());
    		}catch(Exception logError){
    			throw new SystemException(logError);
    		}
    	}
	}
	
	/**
	 * Removes every article row across all feeds; the feeds table is not touched.
	 */
	public final void deleteAllArticles(){
    	try{
    		AppLog.verbose(TAG, "Delete all articles");
    		open();
			database.delete("articles", null, null);
    	}catch(Exception e){
    		throw new SystemException(e);
    	}
	}
	
	/**
	 * Does not call open, so the database must already be open from an earlier call. Otherwise
	 * the resulting exception is rethrown as SystemException.
	 */
	public static boolean markAllArticlesRead(){
    	try{
			ContentValues contentvalues = new ContentValues();
			// 1 means read: the count and list queries treat unread=0 as unread.
			contentvalues.put("unread", 1);
			return (database.update("articles", contentvalues, null, null) > 0);
    	}catch(Exception e){
    		throw new SystemException(e);
    	}
	}
	
	/**
	 * Matches only the exact types audio/mpeg and audio/mp3, which is fewer audio types than
	 * countUnreadArticles counts. The types are bound as arguments, and the result is true when
	 * any row matched.
	 */
	public final boolean markAudioArticlesRead(){    	
    	try{
    		open();
			ContentValues cv = new ContentValues();
			cv.put("unread", 1);
			return (database.update("articles", cv,
					"type=? or type=?", new String[] {"audio/mpeg", "audio/mp3"}) > 0);
    	}catch(Exception e){
    		throw new SystemException(e);
    	}
	}
	
	/**
	 * Matches three exact types: video/mp4, application/x-shockwave-flash and video/m4v.
	 */
	public final boolean markVideoArticlesRead(){    	
    	try{
    		open();
			ContentValues cv = new ContentValues();
			cv.put("unread", 1);
			return (database.update("articles", cv,
					"type=? or type=? or type=?",
					new String[] {"video/mp4", "application/x-shockwave-flash", "video/m4v"}) > 0);
    	}catch(Exception e){
    		throw new SystemException(e);
    	}
	}
	
	/**
	 * Marks every article of the feed read by feed_id. The result is false only when the feed has
	 * no articles, because rows already read still count as matched.
	 */
	public final boolean markFeedArticlesRead(Feed feed){    	
    	try{
    		open();
			ContentValues cv = new ContentValues();
			cv.put("unread", 1);
			return (database.update("articles", cv,
					"feed_id='" + feed.getId() + "'", null) > 0);
    	}catch(Exception e){
    		throw new SystemException(e);
    	}
	}
	
	/**
	 * Returns null when no row matches or the query fails, and the cursor is closed in every case.
	 * Only five columns are loaded, so rank and icon stay unset on the returned Feed.
	 */
	public final Feed getFeedById(long id){
		Cursor cursor = null;
		Feed feed = null;
		try{ 
			open();
			cursor = database.query("feeds", new String[]{
					"_id", "title", "url",
					"desc", "status"	
				}, "_id='" + id + "'", null, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				feed = new Feed();
				// Indexes 0 to 4 follow the projection order _id, title, url, desc, status;
				// changing the projection means changing these reads too.
				feed.setId(cursor.getInt(0));
				feed.setTitle(cursor.getString(1));
				feed.setUrl(cursor.getString(2));
				feed.setDesc(cursor.getString(3));
				feed.setStatus(cursor.getInt(4));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AppLog.error(TAG, "getFeeds failed with error:" + ex.toString());
		}finally{
			if(cursor != null) {
				cursor.close();
			}
		}
		return feed;
	}
	
	/**
	 * Does not call open and relies on an already open database. Any failure, including a closed
	 * connection, is logged and turns into a null result.
	 */
	public static Feed getFeedByTitle(final String feedTitle){
		Cursor cursor = null;
		Feed feed = null;
		try{ 
			// The title is bound as a parameter, so quotes in it need no escaping. If several
			// feeds share a title, only the first row returned is used.
			cursor = database.rawQuery("select * from feeds where title = ?", 
					new String[]{feedTitle});
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				feed = new Feed();
				// Columns are looked up by name because select * gives no fixed column order.
				feed.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				feed.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				feed.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				feed.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				feed.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				feed.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AppLog.error(TAG, "getFeeds failed with error:" + ex.toString());
		}finally{
			if(cursor != null) {
				cursor.close();
			}
		}
		return feed;
	}
	
	/**
	 * Passes the id as a string to getArticleByField. Returns null when no article has it and
	 * throws SystemException on failure.
	 */
	public final Article getArticleById(int id){
		return getArticleByField("_id", String.valueOf(id));
	}
	
	/**
	 * Counts articles with unread=0, scoped by feedId, and returns -1 if the query fails. It does
	 * not call open(), so the connection must already be open.
	 */
	public static long countUnreadArticles(long feedId){
		// 1 = all unread, 2 = unread audio, 3 = unread video, otherwise a real feed id
		String whereClause = "feed_id=" + feedId + " and unread=0";
		// The three sentinel ids are checked before feedId is treated as a real feed id. The audio
		// filter matches six types and the video filter five, each wrapped in parentheses so the
		// AND applies to the whole OR group.
		if(feedId == Feed.ALL_FEEDS_ID)
			whereClause = "unread=0";
		else if(feedId == Feed.ALL_FEEDS_AUDIO_ID)
			whereClause = "unread=0 AND ( type = 'audio/mp3' OR type = 'audio/mpeg' OR type = 'audio/m4a' OR type = 'audio/wav' OR type = 'audio/flac' OR type = 'audio/ogg' )";
		else if(feedId == Feed.ALL_FEEDS_VIDEO_ID)
			whereClause = "unread=0 AND (type = 'video/mp4' OR type = 'video/3gp' OR type = 'application/x-shockwave-flash' OR type = 'video/m4v' OR type = 'video/webm' )";
		
		Cursor cursor = null;
		long count = -1;
		try{
			// count(*) always yields exactly one row, so moveToFirst succeeds even with no
			// matches. Example: a feed with no unread articles returns 0, not -1.
			String select = "count(*)";
			cursor = database.query("articles", new String[] {
					select
				}, whereClause, null, null, null, null);
			cursor.moveToFirst();
			count = cursor.getLong(0);
			
		} catch(Exception ex){
			ex.printStackTrace();
			AppLog.error(TAG, "getArticles failed with error:" + ex.toString());
		} finally{
			if(cursor != null)	{
				cursor.deactivate();
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Same scoping as countUnreadArticles without the unread filter. ALL_FEEDS_ID gives a null
	 * where clause, which counts the whole table. Returns -1 on failure.
	 */
	public static int countArticles(long feedId){
		Cursor cursor = null;
		// 1 = all, 2 = audio, 3 = video, otherwise a real feed id
		String whereClause = "feed_id=" + feedId;
		if(feedId == Feed.ALL_FEEDS_ID)
			whereClause = null;
		else if(feedId == Feed.ALL_FEEDS_AUDIO_ID)
			whereClause = "type = 'audio/mp3' OR type = 'audio/wav' OR type = 'audio/ogg' OR type = 'audio/m4a' OR type = 'audio/flac' OR type = 'audio/mpeg'";
		else if(feedId == Feed.ALL_FEEDS_VIDEO_ID)
			whereClause = "type = 'video/mp4' OR type = 'application/x-shockwave-flash' OR type = 'video/3gp' OR type = 'video/webm' OR type = 'video/m4v'";
		
		int count = -1;
		try{
			String select = "count(*)";
			cursor = database.query("articles", new String[] {
					select
				}, whereClause, null, null, null, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch(Exception ex){
			ex.printStackTrace();
			AppLog.error(TAG, "getArticles failed with error:" + ex.toString());
		} finally{
			if(cursor != null){
				cursor.deactivate();
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * rowId must name an existing feed, because the Feed from getFeedById is used without a null
	 * check. The status value is stored as rank, so with getActiveFeeds sorting rank in descending
	 * order, a higher value lists the feed earlier.
	 */
	public final void setFeedFavorite(long rowId, int status){    	
    	AppLog.verbose(TAG, "updateFeedSetFavorite");
		Feed feed = getFeedById(rowId);
		feed.setRank(status);
		updateFeedRank(feed);
	}
	
	/**
	 * Returns the first Manager with this exact title, or null. The title goes through a
	 * SelectArg, so it is bound as a query argument. Only SQLException is wrapped; any other
	 * exception reaches the caller unchanged.
	 */
	public static Manager getManagerByTitle(final String title){
		try {			
        	Dao<Manager, Integer> dao = dbHelper.getManagerDao();
            QueryBuilder<Manager, Integer> query = dao.queryBuilder();
            query.where().eq("title", new SelectArg(title));
            return dao.queryForFirst(query.prepare());
        } catch(SQLException e){
            throw new SystemException("getFeedByUrl for [" + title + "] failed with ", e);
        }
	}
	
	/**
	 * Works through the ORMLite DAO, so it needs the helper but not the raw connection field.
	 * Errors of any kind become SystemException.
	 */
	public static void deleteAllFeeds(){
        try {
        	AppLog.verbose(TAG, "deleteAllFeed");
        	Dao<Feed, Integer> dao = dbHelper.getFeedDao();
        	DeleteBuilder<Feed, Integer> builder = dao.deleteBuilder();							 
        	// Delete every feed whose _id is 4 or greater
        	builder.where().ge("_id", 4);
          	dao.delete(builder.prepare());
        } catch(Exception e){
            throw new SystemException(e);
        }
	}
	
	/**
	 * Returns the first feed with exactly this url, or null when there is none; SQLException
	 * becomes SystemException.
	 */
	public static Feed getFeedByUrl(final String url){
		try {
        	Dao<Feed, Integer> dao = dbHelper.getFeedDao();
            QueryBuilder<Feed, Integer> query = dao.queryBuilder();
            query.where().eq("url", url);
            return dao.queryForFirst(query.prepare());
        } catch(SQLException e){
            throw new SystemException("getFeedByUrl for [" + url + "] failed with ", e);
        }
	}
	
	/**
	 * Exposes the untyped feed DAO so callers can build their own ORMLite queries; open() must
	 * have run first.
	 */
	public static Dao getFeedDao(){    	
		return dbHelper.getFeedDao();
	}
	
	/**
	 * Uses the open database without calling open. Like deleteAllFeeds, it leaves the built-in
	 * feeds 1 to 3 untouched.
	 */
	public static boolean resetFeedStatus(){
		boolean flag = false;
		try {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("status", Feed.FEED_STATUS_DISABLED);
			if(database.update("feeds",
					contentvalues, "_id>=4", null) > 0)
				flag = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}	
	
	/**
	 * Overwrites all mapped columns of the stored row with this object's values, but only when a
	 * row with its id exists. A missing row or any failure returns false, and nothing is inserted.
	 */
	public static boolean updateFeed(Feed feed){
		try {
        	Dao<Feed, Integer> dao = dbHelper.getFeedDao();
            Feed tmp = dao.queryForId(feed.getId());
            if(tmp != null)
            	return dao.update(feed) > 0;
        }
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Any status other than 0 counts as active; results are sorted by rank, highest first.
	 */
	public static List getActiveFeeds(){
        try {
        	Dao<Feed, Integer> dao = dbHelper.getFeedDao();
            QueryBuilder<Feed, Integer> builder = dao.queryBuilder();
            builder.orderBy("rank", false);
            builder.where().not().eq("status", 0);
            return dao.query(builder.prepare());
        } catch(SQLException e){
            throw new SystemException(e);
        }
	}
	
	/**
	 * Copies only updateDate and footer onto the freshly loaded row and saves that, so unlike
	 * updateFeed the other fields of the passed feed are ignored.
	 */
	public static boolean updateFeedFooter(Feed feed){
        try {
        	Dao<Feed, Integer> dao = dbHelper.getFeedDao();
            Feed tmp = dao.queryForId(feed.getId());
            if(tmp != null){
            	tmp.setUpdateDate(feed.getUpdateDate());
            	tmp.setFooter(feed.getFooter());            	
            	return dao.update(tmp) > 0;
            }
        }
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	    	
	/**
	 * Fills defaults on the passed article in place before creating the row. The type counts as
	 * empty when it is blank after trimming: "  " becomes txt/html. Failures are logged, not
	 * rethrown.
	 */
	public static boolean insertArticle(Article article){
        try {
        	if(article.getType() == null || article.getType().trim().equals(""))
        		article.setType("txt/html");
        	if(article.desc == null)
        		article.setDesc("");
        	if(article.icon == null)
        		article.setIcon("file://drawable/icon.pmg");
        	dbHelper.getArticleDao().create(article);
        }
		catch (Exception ex) {
			AppLog.error(TAG, "Insert article failed with error:" + ex);
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Articles of one feed, newest published_date first; an unknown feed id gives an empty list.
	 */
	public static List getArticlesByFeedId(final int rowId){
        try {
        	Dao<Article, Integer> dao = dbHelper.getArticleDao();
            QueryBuilder<Article, Integer> builder = dao.queryBuilder();
            builder.orderBy("published_date", false);
            builder.where().eq("feed_id", rowId);
            return dao.query(builder.prepare());
        } catch(SQLException e){
            throw new SystemException(e);
        }
	}
	
	/**
	 * Saves the whole article only when its id already exists. A missing row is skipped silently,
	 * while database errors become SystemException.
	 */
	public static void updateArticle(Article article){
        try {
        	Dao<Article, Integer> dao = dbHelper.getArticleDao();
            Article tmp = dao.queryForId(article.getId());
            if(tmp != null)
            	dao.update(article);
        }catch (Exception ex) {
			throw new SystemException(ex);
		}
	}
	
	/**
	 * getArticleByField already logs and wraps its errors, so a failure here is logged twice and
	 * wrapped in a second SystemException.
	 */
	public final Article getArticleByUrl(final String url){
		try{
			return getArticleByField("url", url);
		} catch(Exception e){			
			AppLog.error(TAG, "getArticles failed with error:" + e.toString());
			throw new SystemException(e);
		}
	}	
	
	/**
	 * fieldName is placed into the SQL as a column name, while the value is bound through a
	 * SelectArg. The value is set after the where clause is built; this works because it is read
	 * only when the prepared query runs. Returns the first match or null.
	 */
	public static Article getArticleByField(final String fieldName, final String fieldValue){
		try{
			Dao<Article, Integer> dao = dbHelper.getArticleDao();
        	QueryBuilder<Article, Integer> builder = dao.queryBuilder();
        	Where<Article, Integer> where = builder.where();
    		SelectArg cpt = new SelectArg();
    		where.eq(fieldName, cpt);
    		cpt.setValue(fieldValue);
    		return dao.queryForFirst(builder.prepare());
		} catch(Exception e){
			e.printStackTrace();
			AppLog.error(TAG, "getArticles failed with error:" + e.toString());
			throw new SystemException(e);
		}
	}
	/**
	 * Returns every article whose field equals the value, in whatever order the database returns
	 * them.
	 */
	public static List getArticlesByField(final String fieldName, final String
    		fieldValue, final String type){
		try{
        	Dao<Article, Integer> dao = dbHelper.getArticleDao();
        	QueryBuilder<Article, Integer> builder = dao.queryBuilder();
        	Where<Article, Integer> where = builder.where();
    		where.eq(fieldName, fieldValue);
        	return dao.query(builder.prepare());    		
		} catch(Exception e){			
			AppLog.error(TAG, "getArticles failed with error:" + e.toString());
			throw new SystemException(e);
		}
	}
	
	/**
	 * Returns unread audio articles across all feeds, newest first. It matches five types:
	 * audio/mp3, audio/mpeg, audio/m4a, audio/flac and audio/ogg.
	 */
	public static List getUnreadAudioArticles(){
		AppLog.verbose(TAG, "getUnreadAudioArticles");
		try{
	    	Dao<Article, Integer> dao = dbHelper.getArticleDao();
	    	QueryBuilder<Article, Integer> builder = dao.queryBuilder();
	    	Where<Article, Integer> where = builder.where();
	    	where.and(where.eq("unread", 0),
	    			where.eq("type", "audio/mp3").or()
	    			.eq("type", "audio/mpeg").or()
	    			.eq("type", "audio/m4a").or()
	    			.eq("type", "audio/flac").or()
	    			.eq("type", "audio/ogg")
			);
        	builder.orderBy("published_date", false);
        	return dao.query(builder.prepare());
		} catch(Exception e){			
			AppLog.error(TAG, "getArticles failed with error:" + e.toString());
			throw new SystemException(e);
		}
	}
	
	public static List getUnreadVideoArticles(long feedId){
		// Unread (0) mp4 articles of the given feed, newest first
		AppLog.verbose(TAG, "getUnreadArticles for feedId " + feedId);
		try{
			Dao<Article, Integer> dao = dbHelper.getArticleDao();
			QueryBuilder<Article, Integer> builder = dao.queryBuilder();
			// Each and() between two eq calls joins the clause before it with the one after,
			// giving feed_id AND unread AND type.
			builder.orderBy("published_date", false);
			Where<Article, Integer> where = builder.where();
			where.eq("feed_id", feedId);
			where.and();
			where.eq("unread", 0);
			where.and();
			where.eq("type", "video/mp4");
			return dao.query(builder.prepare());
		} catch(Exception e){			
			AppLog.error(TAG, "getArticles failed with error:" + e.toString());
			throw new SystemException(e);
		}
	}
	
	/**
	 * Returns all articles of the feed published at or before d, newest first; le makes the bound
	 * inclusive.
	 */
	public static List getArticlesBefore(Feed feed, Date d) {
		try{
			Dao<Article, Integer> dao = dbHelper.getArticleDao();
			QueryBuilder<Article, Integer> builder = dao.queryBuilder();
			builder.orderBy("published_date", false);
			Where<Article, Integer> where = builder.where();
			where.eq("feed_id", feed.getId());
			where.and();
			where.le("published_date", d);			
			return dao.query(builder.prepare());
		} catch(Exception e){			
			AppLog.error(TAG, "getArticles failed with error:" + e.toString());
			throw new SystemException(e);
		}
	}
	
	/**
	 * Runs the same query as getArticlesBefore but keeps only the first row. Because of the
	 * descending order, that is the latest article at or before d, or null.
	 */
	public static Article getArticleBefore(Feed feed, Date d) {
		try{
			Dao<Article, Integer> dao = dbHelper.getArticleDao();
			QueryBuilder<Article, Integer> builder = dao.queryBuilder();
			builder.orderBy("published_date", false);
			Where<Article, Integer> where = builder.where();
			where.eq("feed_id", feed.getId());
			where.and();
			where.le("published_date", d);			
			return dao.queryForFirst(builder.prepare());
		} catch(Exception e){			
			AppLog.error(TAG, "getArticles failed with error:" + e.toString());
			throw new SystemException(e);
		}
	}
	
	/**
	 * Fills defaults, forces the status to enabled and stamps the current time before creating the
	 * row, so any status the caller set is replaced. Failures are logged as warnings and not
	 * rethrown, so the caller cannot tell whether the insert happened.
	 */
	public static void insertFeed(Feed feed){
        try {
        	if(feed.getDesc() == null) //desc won't be null.
        		feed.setDesc("");
			if(feed.getCategoryId() == 0) // category id won't be 0
				feed.setCategoryId(Feed.CATEGORY_ID_DEFAULT);
			if(feed.getIcon() == null || feed.getIcon().equals(""))
        		feed.setIcon("file://drawable/icon.pmg");
        	feed.setStatus(Feed.FEED_STATUS_ENABLED);
        	feed.setUpdateDate(new Date());
        	dbHelper.getFeedDao().create(feed);       	
        }
        catch(Exception e) {
        	e.printStackTrace();
        	AppLog.warn(TAG, "insertFeed failed with error:" + e.getMessage());
        }
	}	
	
	/**
	 * Follows the same exists-then-update pattern as updateFeed, for Manager rows.
	 */
	public static boolean updateManager(final Manager manager){
		try {
        	Dao<Manager, Integer> dao = dbHelper.getManagerDao();
            Manager tmp = dao.queryForId(manager.getId());
            if(tmp != null)
            	return dao.update(manager) > 0;
        }
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Uses an untyped DAO and builder, so it returns a plain List of categories with nonzero
	 * status, highest rank first.
	 */
	public static List getActiveCategories(){
        try {
        	Dao dao = dbHelper.getCategoryDao();
            QueryBuilder builder = dao.queryBuilder();
            builder.orderBy("rank", false);
            builder.where().not().eq("status", 0);
            return dao.query(builder.prepare());
        } catch(SQLException e){
            throw new SystemException(e);
        }
	}


}
