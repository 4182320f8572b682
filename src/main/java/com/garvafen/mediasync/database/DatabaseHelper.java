/*
 * Opens MediaSync.db at schema version 8 through ORMLite's SQLite helper. It creates the articles,
 * feeds, category and manager tables with raw SQL and seeds them on first use, and onUpgrade
 * migrates older versions step by step. Lazy getters cache one ORMLite DAO per entity class, both
 * creation and upgrade insert rows through them, and close clears that cache. Seeding needs the
 * tables to exist first, then imports the default feeds, adds the category rows and adds the
 * manager rows.
 */
package com.garvafen.mediasync.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.R;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.data.Category;
import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.data.Manager;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.DataXmlImporter;
import com.garvafen.mediasync.util.SystemException;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.InputStream;
import java.sql.SQLException;

/**
* Class used to manage data stored internally in regards to feeds and
* articles.
* 
*/
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
  
	private final static String logTag = DatabaseHelper.class.getName();
	
	private Dao 		unusedDao 		= null;  
	private Dao 		unusedDao2 		= null; 
	/**
	 * Filled on the first call to its getter and reset to null by close.
	 */
	private Dao 		feedDao 		= null; 
	private Dao 		managerDao 		= null;  
	private Dao 		categoryDao 	= null;   
	private Dao 		articleDao 		= null; 

	/**
	 * Static, so every helper instance in the process shares it: after one onCreate completes,
	 * later onCreate calls on any instance skip table creation and seeding.
	 */
	private static boolean schemaCreated = false;
	   
	DatabaseHelper(Context context) { 
	    // The framework compares 8 with the stored version, so a new install gets onCreate and an
	    // install stored at version 5 gets onUpgrade with oldVersion 5 and newVersion 8.
	    super(context, "MediaSync.db", null, 8);  
	    
	    // NOTE - increase version constant to upgrade schema 
	    //
		AppLog.verbose(logTag, "DatabaseHelper ctr");
	}

	/**
	 * This callback is called once, the first time the database is accessed. 
	 * 
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {    
		AppLog.verbose(logTag, "onCreate");
	   
	   try {  					   
			// The CREATE TABLE statements are already harmless to repeat because of IF NOT EXISTS,
			// but the seeding is not: titles are not unique, so a second pass would add a second
			// set of categories and manager rows.
			if (!schemaCreated) {
				// Used only in the log line at the end of seeding.
				long updateTime = System.currentTimeMillis();
				
				// Every articles column is not null and has no default, so an insert must supply
				// all of them except _id.
				database.execSQL("CREATE TABLE IF NOT EXISTS articles (" + 
                        "_id integer primary key autoincrement, " +   
                        "feed_id int not null, " + 
                        "title text not null, "+
                        "url text not null, "+
                        "desc text not null, "+ 
                        "published_date date not null, "+ 
                        "type text not null, "+ 
                        "path text not null, "+ 
                        "offline int not null, "+ 
                        "unread int not null, "+ 
                        "status integer not null, "+ 
                        "icon text not null, "+
                        "footer text not null"+
                        ");");				
		   
		    // Built from Feed's column constants so the SQL names line up with Feed's ORMLite
		    // fields; folder_id, which Feed has no field for, is filled by its default of 1.
		    database.execSQL("CREATE TABLE IF NOT EXISTS feeds (" +  
		                        Feed.ID + " integer primary key autoincrement, " +     
		                        Feed.TITLE + " text not null, "+
		                        Feed.URL + " text not null, "+			                
		                        Feed.DESC + " text not null, "+ 
		                        Feed.RANK + " integer not null, "+ 
		                        Feed.STATUS + " integer not null, "+ 
		                        Feed.ICON + " text not null, "+
		                        Feed.FOOTER + " text not null, "+ 
		                        Feed.CATEGORY_ID + " integer not null default " + Feed.CATEGORY_ID_DEFAULT + ", "+ 
		                        Feed.UPDATE_DATE + " date not null default 0, "+
		                        Feed.FOLDER_ID + " integer not null default 1, "+
		                        Feed.TYPE + " integer not null default 0"+
		                        ");");  
		    
		    database.execSQL("CREATE TABLE IF NOT EXISTS category (" +
		                        "_id integer primary key autoincrement, " +  
		                        "title text not null, "+
		                        "parent_id text not null, "+ 
		                        "icon text not null, "+ 
		                        "rank integer not null, "+ 
	                            "status integer not null, "+
		                        "footer text not null"+ 
		                        ");");

		    // status, update_date and process_time have no default; the Manager rows created below
		    // fill them with their zero int and long values.
		    database.execSQL("CREATE TABLE IF NOT EXISTS manager (" +
		            			Manager.ID + " integer primary key autoincrement, " +  
			                    Manager.TITLE + " text not null, "+
			                    Manager.STATUS + " integer not null, "+ 
	                            Manager.UPDATE_DATE + " date not null, "+ 
	                            Manager.PROCESS_TIME + " integer not null, "+
			                    Manager.TOTAL_FEEDS + " integer not null default 0"+
			                    ");");
		    
		    // add our default feeds
		     InputStream is = null;
			 // The default feed list comes from a raw XML resource and is imported through the
			 // feed DAO; an exception from the import is only logged, so creation goes on with
			 // whatever feeds were stored.
			 try {  
				 AppLog.verbose(logTag, "addDefaultFeeds");		
				 is  = ApplicationContext.getInstance().getResources().openRawResource(R.raw.default_feeds);   
				 DataXmlImporter.importStream(is, getFeedDao());  
			 } catch (Exception ex) {
			   AppLog.error(logTag, "createTableCategory with error:" + ex.getMessage());
			 } finally {
				 
				 // make sure we close the input stream
				 is.close();
			 } 
	
			 // add our default category
			 //
			 try { 
				    // Unlike the feed import, any failure while adding these categories aborts
				    // creation with a SystemException.
				    Dao d = getCategoryDao();
				    addCategory(d, Feed.ALL_FEEDS_TITLE); 
				    addCategory(d, Feed.ALL_FEEDS_AUDIO_TITLE); 
				    addCategory(d, Feed.ALL_FEEDS_VIDEO_TITLE);
				    addCategory(d, "Default"); 
				    addCategory(d, "Australia"); 
				    addCategory(d, "Science"); 
				    addCategory(d, "Sport"); 
				    addCategory(d, "Business"); 
				    addCategory(d, "Technology"); 
				    addCategory(d, "United Kingdom"); 
				    addCategory(d, "United States"); 
				    addCategory(d, "Strange"); 
				    addCategory(d, "Comedy"); 
				    addCategory(d, "Android"); 
				    addCategory(d, "Linux"); 
				    addCategory(d, "Health"); 
				    addCategory(d, "Environment"); 
				    addCategory(d, "Entertainment & Arts"); 
				    addCategory(d, "Politics"); 
				    addCategory(d, "Education & Family"); 
			 } catch (Exception ex) { 
				 throw new SystemException(ex);
			 } 
			 
			 // add default values to manager 
			 AppLog.verbose(logTag, "manager drop / create table");
		     // Adds one status row per worker title, each starting at status 0 (STATUS_SUCCESSFUL)
		     // with zero times and totals.
		     Dao d = getManagerDao();  
			 d.create(new Manager("ArticleUpdateManager"));
			 d.create(new Manager("ArticleUpdateWorker")); 
		     d.create(new Manager("ArticleDownloadWorker"));
		     d.create(new Manager("JanitorMissingFileWorker")); 
		     d.create(new Manager("JanitorDuplicateArticleWorker")); 
		     d.create(new Manager("GoogleReaderWorker")); 
		     d.create(new Manager("ArticleCounterWorker"));
			  
			 AppLog.verbose(logTag, "created new entries in onCreate: " + updateTime); 
			 // Set last, so a failure anywhere above leaves the flag false and a later onCreate
			 // runs the whole sequence again.
			 schemaCreated = true;
		 }
		 
	   } catch (Exception ex) {
		   // Rethrowing makes the open fail, so the framework does not commit the schema and the
		   // stored version stays unset.
		   AppLog.errorWithCause(DatabaseHelper.class.getName(), "Can't create database", ex);    
		   throw new SystemException(ex);
	   }
	   
	}    
	
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		 
		// Blocks 2 to 6 each test one exact oldVersion and carry every step up to version 7; the
		// version 7 step runs for every older install. Exceptions are logged and rethrown, so the
		// upgrade is rolled back and the version stays as it was. Existing feeds get update_date
		// 1970 in the date-string form the Feed DAO reads back; it cannot parse a bare 0.
		try {						
			
			AppLog.info(logTag, "************************************************************************");	
			AppLog.info(logTag, "Upgrade database oldVersion:" + oldVersion + " newVersion:" + newVersion);	
			AppLog.info(logTag, "************************************************************************");	
			
		    // Version 2 lacks every later column; after category.footer is added, every existing
		    // category is set to status 1.
		    if (oldVersion == 2) {
				database.execSQL("ALTER TABLE feeds ADD COLUMN " + Feed.CATEGORY_ID + " integer not null default 1"); 
				database.execSQL("ALTER TABLE articles ADD COLUMN type text not null default http"); 
				database.execSQL("ALTER TABLE feeds ADD COLUMN " + Feed.UPDATE_DATE + " date not null default '1970-01-01 00:00:00.000000'");
				database.execSQL("ALTER TABLE feeds ADD COLUMN  " + Feed.FOLDER_ID + " integer not null default 1");
				database.execSQL("ALTER TABLE manager ADD COLUMN " + Manager.TOTAL_FEEDS + " integer not null default 0");
				database.execSQL("ALTER TABLE category ADD COLUMN footer text not null default ''");
				database.execSQL("update category SET status=1");
				AppLog.info(logTag, "Database upgrade from v2 successful"); 
		    }
		    
		    if (oldVersion == 3) {
				database.execSQL("ALTER TABLE articles ADD COLUMN type text not null default http"); 
				database.execSQL("ALTER TABLE feeds ADD COLUMN " + Feed.UPDATE_DATE + " date not null default '1970-01-01 00:00:00.000000'");
				database.execSQL("ALTER TABLE feeds ADD COLUMN  " + Feed.FOLDER_ID + " integer not null default 1");
				database.execSQL("ALTER TABLE manager ADD COLUMN " + Manager.TOTAL_FEEDS + " integer not null default 0");
				database.execSQL("ALTER TABLE category ADD COLUMN footer text not null default ''");
				database.execSQL("update category SET status=1");
				// Versions 3 to 6 also insert the three All categories as new rows; the version 2
				// block does not.
				Dao d = getCategoryDao();
			    addCategory(d, Feed.ALL_FEEDS_TITLE); 	
			    addCategory(d, Feed.ALL_FEEDS_AUDIO_TITLE); 
			    addCategory(d, Feed.ALL_FEEDS_VIDEO_TITLE); 
				AppLog.info(logTag, "Database upgrade from v3 successful"); 
		    }

		    if (oldVersion == 4) {
				database.execSQL("ALTER TABLE feeds ADD COLUMN " + Feed.UPDATE_DATE + " date not null default '1970-01-01 00:00:00.000000'");
				database.execSQL("ALTER TABLE feeds ADD COLUMN  " + Feed.FOLDER_ID + " integer not null default 1");
					database.execSQL("ALTER TABLE manager ADD COLUMN " + Manager.TOTAL_FEEDS + " integer not null default 0");
					database.execSQL("ALTER TABLE category ADD COLUMN footer text not null default ''");
					database.execSQL("update category SET status=1");
					Dao d = getCategoryDao();
					addCategory(d, Feed.ALL_FEEDS_TITLE); 	
					addCategory(d, Feed.ALL_FEEDS_AUDIO_TITLE); 
					addCategory(d, Feed.ALL_FEEDS_VIDEO_TITLE);
					AppLog.info(logTag, "Database upgrade from v4 successful"); 
			}

		    // Worked case: an install at version 5 runs only this block (total_feeds, category
		    // footer, the status reset and the three All categories), then the feeds.type step
		    // below.
		    if (oldVersion == 5) {
			database.execSQL("ALTER TABLE manager ADD COLUMN " + Manager.TOTAL_FEEDS + " integer not null default 0");
			database.execSQL("ALTER TABLE category ADD COLUMN footer text not null default ''");
			database.execSQL("update category SET status=1");
			Dao d = getCategoryDao();
			addCategory(d, Feed.ALL_FEEDS_TITLE); 	
			addCategory(d, Feed.ALL_FEEDS_AUDIO_TITLE); 
			addCategory(d, Feed.ALL_FEEDS_VIDEO_TITLE);
				AppLog.info(logTag, "Database upgrade from v5 successful"); 
		    }
		    
		    if (oldVersion == 6) {
				database.execSQL("ALTER TABLE category ADD COLUMN footer text not null default ''");
				database.execSQL("update category SET status=1");
				Dao d = getCategoryDao();
				addCategory(d, Feed.ALL_FEEDS_TITLE); 	
				addCategory(d, Feed.ALL_FEEDS_AUDIO_TITLE); 
				addCategory(d, Feed.ALL_FEEDS_VIDEO_TITLE);
					AppLog.info(logTag, "Database upgrade from v6 successful"); 
		    }
		    
		    // For oldVersion 3, this runs right after the version 3 block, leaving every existing
		    // feed with type 0 (FEED_TYPE_NEWS).
		    if (oldVersion <= 7) {
				database.execSQL("ALTER TABLE feeds ADD COLUMN " + Feed.TYPE + " integer not null default 0");
				AppLog.info(logTag, "Database upgrade from v7 successful"); 
		    }		    
		    
		} catch (Exception ex) {
			 AppLog.warn(logTag, "createTableArticles with error:" + ex.getMessage());
			 throw new SystemException(ex);
		}
	}
	  
	/**
	 * Fetched from ORMLite on the first call and cached until close; its checked SQLException is
	 * rethrown as the unchecked SystemException, and the other DAO getters follow the same
	 * pattern.
	 */
	public final Dao getManagerDao() {  
	    if (managerDao == null) {
	    	try {
	    		managerDao = getDao(Manager.class);
			} catch (SQLException e) {
				throw new SystemException(e);
			} 
	    }
	    return managerDao;
	} 
	
	/**
	 * Closes the superclass first, then drops every cached DAO so each getter fetches a new one on
	 * its next call.
	 */
	@Override
	public void close() { 
		super.close();
		
		unusedDao 			= null; 
		unusedDao2 			= null; 
		feedDao 			= null;
		managerDao 			= null;
		categoryDao 		= null;  
		articleDao 		= null;  
	}
	  
	/**
	 * onCreate relies on this getter to hand the feed DAO to the XML importer.
	 */
	public final Dao getFeedDao() {
	    if (feedDao == null) {
	    	try {
	    		feedDao = getDao(Feed.class);
			} catch (SQLException e) {
				throw new SystemException(e);
			} 
	    }
	    return feedDao;
	}
	
	public final Dao getArticleDao() {
	    if (articleDao == null) {
	    	try {
	    		articleDao = getDao(Article.class);
			} catch (SQLException e) {
				throw new SystemException(e);
			} 
	    }
	    return articleDao;
	}		
	 
	public final Dao getCategoryDao() {  
	    if (categoryDao == null) {
	    	try {
	    		categoryDao = getDao(Category.class);
			} catch (SQLException e) {
				throw new SystemException(e);
			} 
	    }
	    return categoryDao;
	}				
 
	// ----------------------------------------------------- private methods 
	//
	private static void addCategory(Dao d, String title) throws SQLException { 
	    // Each seeded category is created with CATEGORY_STATUS_ENABLED, and nothing checks for an
	    // existing title, so two calls with the same title add two rows.
	    Category c = new Category(title);   
	    c.setStatus(Category.CATEGORY_STATUS_ENABLED);
	    d.create(c); 
	}
	
}
