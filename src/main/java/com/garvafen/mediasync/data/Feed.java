/*
 * Maps one row of the feeds table to fields through ORMLite annotations, and holds the column
 * names, status and type codes, special category ids and content URIs that the rest of the data
 * layer shares. DatabaseHelper builds the feeds table from these column names and seeds categories
 * in the order of the ids here. NewsProvider uses the same names as its projection keys for the
 * feed URIs. Instances are plain mutable holders: equality and hashing look only at _id, and copy
 * duplicates every mapped field.
 */
package com.garvafen.mediasync.data;

import android.net.Uri;

import com.garvafen.mediasync.util.SystemException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Describes feed information - Title, address, icon
 *
 */
@DatabaseTable(tableName = "feeds")
public class Feed {    
	
    /**
     * Each column constant equals the name of the mapped field below, which ORMLite uses as the
     * column name by default, so the raw SQL and the ORMLite mapping address the same columns.
     */
    public final static String TITLE = "title";        
    public final static String DESC = "desc";    
    public final static String URL = "url"; 
    public final static String CATEGORY_ID = "category_id";    
    /**
     * DatabaseHelper creates a folder_id column from this name, but no field here maps it, so
     * ORMLite neither reads nor writes it and the column default of 1 applies.
     */
    public final static String FOLDER_ID = "folder_id";  
    public final static String TYPE = "type";  
    public final static String STATUS = "status";    
    public final static String ICON = "icon";    
    public final static String FOOTER = "footer";    
    public final static String RANK = "rank";    
    /**
     * An aggregate expression rather than a column: asked for as a projection in NewsProvider, it
     * collapses the query to one row holding the highest rank.
     */
    public final static String MAX_RANK = "max(rank)";    
    public static final String UPDATE_DATE = "update_date";     
    public static final String ID = "_id";    
    
    public static final int FEED_STATUS_DISABLED 	= 0; 
    public static final int FEED_STATUS_ENABLED		= 1; 
    public static final int FEED_STATUS_UPDATING 	= 2; 
    public static final int FEED_STATUS_NEW 		= 3; 
    
	public static final int FEED_TYPE_NEWS 			= 0; 
	public static final int FEED_TYPE_AUDIO 		= 1; 
	public static final int FEED_TYPE_VIDEO 		= 2; 
    
    /**
     * NewsProvider's FEEDS case serves this path, and also the path with a numeric id appended;
     * CONTENT_URI_JOIN reaches its FEED_JOIN case instead.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://com.garvafen.mediasync.newsprovider/feeds");
    
    public final static Uri CONTENT_URI_JOIN = Uri.parse("content://com.garvafen.mediasync.newsprovider/feeds/join");
    
    @DatabaseField(generatedId = true)
    private int _id;
    
	@DatabaseField
    private int status;
	
	/**
	 * An empty default keeps the not-null text column filled when no title is set; icon and footer
	 * start empty for the same reason.
	 */
	@DatabaseField  
	private String title = "";
	
	@DatabaseField  
	private String url;
	
	@DatabaseField  
	private String desc;   

	@DatabaseField  
	private String icon = "";   
	
	@DatabaseField  
	private int rank;    
	
	/**
	 * Starts at CATEGORY_ID_DEFAULT (1), the same value the feeds table declares as its column
	 * default.
	 */
	@DatabaseField  
	private int category_id = 1;	
	
	@DatabaseField  
	private int type;    
	
	@DatabaseField  
	private String footer = "";   	

	@DatabaseField  
	private Date update_date; 		
	
    /**
     * DatabaseHelper inserts the categories titled ALL_FEEDS_TITLE, ALL_FEEDS_AUDIO_TITLE and
     * ALL_FEEDS_VIDEO_TITLE first, in the same order as the ids 1, 2 and 3 given here.
     */
    public static final int ALL_FEEDS_ID = 1;
    public static final String ALL_FEEDS_TITLE = "All News Feeds"; 
    public static final String GEOCODE_TITLE = "Geocode Feed"; 
    
    public static final int GEOCODE_ID = 2;
    
    public static final int ALL_FEEDS_AUDIO_ID = 2;
    public static final String ALL_FEEDS_AUDIO_TITLE = "All Audio Feeds";     
    
    public static final int ALL_FEEDS_VIDEO_ID = 3;
    public static final String ALL_FEEDS_VIDEO_TITLE = "All Video Feeds";   
    
    public static final int CATEGORY_ID_DEFAULT = 1; 
    
	/**
	 * The copy carries _id as well, so it compares equal to the original under equals.
	 */
	public Feed copy() {
		Feed f = new Feed();
		f._id = this._id;
		f.title = this.title;	
		f.url = this.url;			
		f.desc = this.desc;			
		f.icon = this.icon;					
		f.status = this.status;	
		f.footer = this.footer;					
		f.update_date = this.update_date;		
		f.rank = this.rank;					
		f.category_id = this.category_id;						
		f.type = this.type;						
		return f;
	}
	
    @Override
    public String toString() {
      return " feedId:" + _id + " title:" + title + " url:" + url + " icon:" + icon + " type:" + type + " rank:" + rank + " category_id:" + category_id + " status:" + status;
    }

    public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * Parses url on each call, and rethrows MalformedURLException as the unchecked SystemException
	 * so callers need no checked handling.
	 */
	public URL getUri() { 
		try {
			return new URL(this.url);
		} catch (MalformedURLException e) {
			throw new SystemException(e);
		}		 
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	} 	

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public int getRank() {
		return rank;
	}   
	
	public int getCategoryId() {
		return this.category_id;
	}
	
	public void setCategoryId(int category_id) {
		this.category_id = category_id;
	}
	
	/**
	 * Only status 1 counts, so a feed in FEED_STATUS_UPDATING (2) or FEED_STATUS_NEW (3) returns
	 * false here, just as a disabled one does.
	 */
	public boolean isEnabled() {
		return status == Feed.FEED_STATUS_ENABLED;
	}
		
    @Override
    public int hashCode() {
       final int prime = 31;
       int result = 1;
       result = prime * result + (int) (_id ^ (_id >>> 32));
       return result;
    }
    
    /**
     * Identity rests on _id alone, so feeds not yet stored, which all keep _id 0, compare equal to
     * one another.
     */
    @Override
    public boolean equals(Object obj) {
       if (this == obj)
          return true;
       if (obj == null)
          return false;
       if (!(obj instanceof Feed))
          return false;
       Feed other = (Feed) obj;
       if (_id != other._id)
          return false;
       return true;
    }

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getUpdateDate() {
		return update_date;
	}

	public void setUpdateDate(Date update_date) {
		this.update_date = update_date;
	}
}
