/*
 * Maps one row of the manager table, which holds a title, a status code, an update time kept as a
 * long, a process time and a feed total. DatabaseHelper creates the table from these column names
 * and seeds one row per worker title when the database is first created.
 */
package com.garvafen.mediasync.data;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * Processing manager - status of various processes
 */
@DatabaseTable(tableName = "manager")
public class Manager {
	
	public static final String TOTAL_FEEDS = "total_feeds";
	public static final String UPDATE_DATE = "update_date";
	public static final String PROCESS_TIME = "process_time";			

	public static final String TITLE = "title";    
	public static final String STATUS = "status";    	
	public static final String ID = "_id";    

	/**
	 * STATUS_SUCCESSFUL is 0, which is also the int default, so a new Manager reads as successful
	 * until its status is set.
	 */
	public static final int STATUS_SUCCESSFUL 	= 0; 
	public static final int STATUS_FAILED 		= 1;     

	public final static Uri CONTENT_URI = Uri.parse("content://com.garvafen.mediasync.newsprovider/manager"); 
	
	@DatabaseField(generatedId = true)
    private int _id;
	
	@DatabaseField(index = true)  
	private String title = "";
	
	@DatabaseField  
	private int status;  	
	
	@DatabaseField  
	private long update_date; 
	
	@DatabaseField  
	private int process_time;
	
	@DatabaseField
	private int total_feeds;
	
	public Manager(String title) {
		this.title = title;
	}
	
	public Manager() {
	}

	public int getTotal_feeds() {
		return total_feeds;
	}

	public void setTotal_feeds(int total_feeds) {
		this.total_feeds = total_feeds;
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public long getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(long update_date) {
		this.update_date = update_date;
	}

	public int getProcess_time() {
		return process_time;
	}

	public void setProcess_time(int process_time) {
		this.process_time = process_time;
	}

	/**
	 * Only title, status, update date and process time are carried over, so the copy keeps _id and
	 * total_feeds at 0.
	 */
	public Manager copy() {
		Manager m = new Manager();
		m.title = this.title;
		m.status = this.status;
		m.update_date = this.update_date;
		m.process_time = this.process_time;
		return m;
	}	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}   
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}	
}
