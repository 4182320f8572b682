/*
 * Maps a row of the category table through ORMLite, with column-name constants and two content
 * URIs for queries. Besides plain accessors, copy makes a field-by-field duplicate and toString
 * gives a one-line summary.
 */
package com.garvafen.mediasync.data;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "category")
		public class Category {

			public static final Uri	CONTENT_URI									= Uri.parse("content://com.garvafen.mediasync.newsprovider/category");
			public static final Uri	CONTENT_URI_JOIN							= Uri.parse("content://com.garvafen.mediasync.newsprovider/category/join");

			public static final String	ID											= "_id";
			public static final String	PARENT_ID									= "parent_id";
			public static final String	TITLE										= "title";
			public static final String	ICON									= "icon";
			public static final String	STATUS									= "status";
			public static final String	RANK									= "rank";
			public static final String	FOOTER									= "footer";
			/**
			 * Builds the text "max(rank)", the SQL aggregate over the rank column.
			 */
			public static final String	MAX_RANK									= "max(" + RANK + ")";

			@DatabaseField(generatedId = true)
			public int	_id;
			@DatabaseField
			public int	parent_id;
			@DatabaseField
			public String	title	= "";
			@DatabaseField
			public String icon = "";
			/**
			 * Takes the CATEGORY_STATUS_ values. The int default 0 leaves a new category at
			 * CATEGORY_STATUS_DISABLED until status is set.
			 */
			@DatabaseField
			public int status;
			@DatabaseField
			public int rank;
			@DatabaseField
			private String footer ="";

			public static final int	CATEGORY_STATUS_DISABLED	= 0;
			public static final int	CATEGORY_STATUS_ENABLED		= 1;
            public static final String DEFAULT_CATEGORY_ICON = "file://drawable/icon.pmg";
			
			/**
			 * ORMLite needs this no-argument constructor to turn rows into objects.
			 */
			public Category() {
			}

			public Category(String title) {
				this.title = title;
			}

			/**
			 * Copies all seven persisted fields, _id included, so the copy refers to the same row.
			 * Category does not override equals, so the copy is still not equal to the original
			 * under equals.
			 */
			public Category copy() {
				Category category = new Category();
				category._id = this._id;
				category.parent_id = this.parent_id;
				category.title = this.title;
				category.icon = this.icon;
				category.status =this.status;
				category.rank = this.rank;
				category.footer = this.footer;
				return category;
			}
			
			@Override
			public String toString(){
				// Leaves out parent_id and footer.
				return " categoryId:"+_id+" title:"+title+" icon:"+icon+" rank:"+rank+" status:"+status;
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
			
			public void setRank(int rank){
				this.rank =rank;
			}
			
			public int getRank(){
				return rank;
			}

			public String getFooter() {
				return footer;
			}

			public void setFooter(String footer) {
				this.footer = footer;
			}
		}
