/*
 * Maps one feed article to a row of the articles table through ORMLite annotations, with
 * column-name constants for queries and a content URI taken from BaseData. Plain getters and
 * setters carry most fields. setUrl is the one setter with rules: it strips a prefix and validates
 * the address before storing it. isAudio and isVideo classify the article as media from its URL
 * extension or its MIME type, and isPodcast combines them. Equality rests on the generated _id
 * alone.
 */
package com.garvafen.mediasync.data;

import android.net.Uri;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.SystemException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

@DatabaseTable(tableName = Article.TABLE)
public class Article {

		public static final Uri	CONTENT_URI							= BaseData.CONTENT_URI_ARTICLE;

		private static final String	TAG							= "Article";

		/**
		 * Column names for queries. Each equals the name of the field it labels, because the
		 * fields set no columnName and ORMLite then names each column after its field.
		 */
		public  static final String	TABLE						= "articles";
		public static final String	ID							= "_id";
		public static final String	FEED_ID						= "feed_id";
		public static final String	TITLE						= "title";
		public static final String	URL							= "url";
		public static final String	DESC						= "desc";
		public static final String	OFFLINE						= "offline";
		public static final String	PATH						= "path";
		public static final String	UNREAD						= "unread";
		public static final String	TYPE						= "type";
		public static final String	PUBLISHED_DATE				= "published_date";
		public static final String	STATUS						= "status";
		public static final String	ICON						= "icon";

		public static final String	FOOTER						= "footer";

		/**
		 * The database assigns this on insert, so it stays 0 on an article that has not been
		 * stored. equals and hashCode read only this value.
		 */
		@DatabaseField(generatedId = true)
		public int					_id;
		@DatabaseField
		public int					feed_id;
		@DatabaseField
		public String				title						= "";
		/**
		 * Unlike the text fields around it, this has no default, so it is null until setUrl
		 * succeeds. isAudio and isVideo test for that null.
		 */
		@DatabaseField
		public String				url;
		@DatabaseField
		public String				desc						= "";
		@DatabaseField
		public boolean				offline;
		@DatabaseField
		private int					unread;
		@DatabaseField
		public String				path						= "";	
		/**
		 * Starts as DEFAULT_MIME_TYPE, which matches no audio or video type, so a new article
		 * counts as media only through its URL extension.
		 */
		@DatabaseField
		public String				type						= DEFAULT_MIME_TYPE;						                                            
		@DatabaseField
		private Date				published_date;
		/**
		 * Holds one of the STATUS_ codes below. A new article starts at the int default 0, which
		 * is STATUS_UNREAD.
		 */
		@DatabaseField
		private int					status;
		@DatabaseField 
		public String				icon						= "";
		@DatabaseField
		public String				footer = "";

		public static final int	STATUS_UNREAD				= 0;
		public static final int	STATUS_READ					= 1;
		public static final int	STATUS_OFFLINE_FAILED_HTTP_ERROR	= 2;
		public static final int	STATUS_OFFLINE_FAILED_EXCEPTION		= 3;
		public static final int	STATUS_NOT_OFFLINE			= 4;
		public static final int	STATUS_DUPLICATE			= 5;


		public static final String	DEFAULT_ICON				= "file://drawable/icon.pmg";

		public static final String	DEFAULT_MIME_TYPE			= "txt/html";
		public static final String	MIME_TYPE_VIDEO_WEBM		= "video/webm";
		public static final String	MIME_TYPE_VIDEO_WEBM_EXTENSION		= ".webm";
		public static final String	MIME_TYPE_VIDEO_MP4			= "video/mp4";
		public static final String	MIME_TYPE_VIDEO_MP4_EXTENSION			= ".mp4";
		public static final String	MIME_TYPE_VIDEO_M4V			= "video/m4v";
		public static final String	MIME_TYPE_VIDEO_M4V_EXTENSION			= ".m4v";
		public static final String	MIME_TYPE_VIDEO_3GP			= "video/3gp";
		
		
		public static final String	MIME_TYPE_VIDEO_3GP_EXTENSION			= ".3gp";
		public static final String	MIME_TYPE_AUDIO_FLAC		= "audio/flac";
		public static final String	MIME_TYPE_AUDIO_FLAC_EXTENSION		= ".flac";
		public static final String	MIME_TYPE_AUDIO_MP3			= "audio/mp3";
		
		public static final String	MIME_TYPE_AUDIO_MP3_EXTENSION			= ".mp3";
		
		public static final String	MIME_TYPE_AUDIO_OGG			= "audio/ogg";
		public static final String	MIME_TYPE_AUDIO_OGG_EXTENSION			= ".ogg";
		public static final String	MIME_TYPE_AUDIO_WAV			= "audio/wav";
		public static final String	MIME_TYPE_AUDIO_WAV_EXTENSION			= ".wav";
		
		public static final String	MIME_TYPE_AUDIO_MP4a		= "audio/m4a";
		public static final String	MIME_TYPE_AUDIO_MP4a_EXTENSION		= ".m4a";
		public static final String	MIME_TYPE_AUDIO_MPEG		= "audio/mpeg";
		public static final String	MIME_TYPE_AUDIO_MPEG_EXTENSION		= ".mpeg";
		
		public static final String	MIME_TYPE_VIDEO_FLASH		= "application/x-shockwave-flash";
		public static final String	MIME_TYPE_VIDEO_FLASH_EXTENSION		= ".swf";

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getId() {
			return _id;
		}

		public void setId(int id) {
			this._id = id;
		}

		public int getFeedId() {
			return feed_id;
		}

		public void setFeedId(int feedId) {
			this.feed_id = feedId;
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

		public void setUrl(String url) throws MalformedURLException {

			if (url.startsWith("url=")) {
				url = url.substring(4, url.length());
			}
			if (url.startsWith("url:")) {
				url = url.substring(4, url.length());
			}

			// Built only for validation. The object is discarded, and the cleaned string, not a
			// normalized form, is what gets stored.
			new URL(url);
			this.url = url;
		}

		/**
		 * Re-parses the stored string on each call. It turns MalformedURLException into
		 * SystemException, which the method throws without declaring it.
		 */
		public URL getUri() {
			try {
				return new URL(url);
			} catch (MalformedURLException e) {
				throw new SystemException(e);
			}
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public boolean isOffline() {
			return offline;
		}

		public void setOffline(boolean offline) {
			this.offline = offline;
		}

		public int getUnread() {
			return unread;
		}

		public void setUnread(int unread) {
			this.unread = unread;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public Date getPublishedTime() {
			return published_date;
		}

		public void setPublishedTime(Date published_date) {
			this.published_date = published_date;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getFooter() {
			return footer;
		}

		public void setFooter(String footer) {
			this.footer = footer;
		}
		
		

		/**
		 * True when isAudio or isVideo is true. The verbose log is skipped for articles that still
		 * hold the default type.
		 */
		public boolean isPodcast() {
			boolean response = isAudio() || isVideo();
			if (!getType().equals(Article.DEFAULT_MIME_TYPE)) {
				AppLog.verbose(TAG, "article:" + this + " \nisPodcast response:" + response);
			}
			return response;
		}
		
		/**
		 * Both url and type must be non-null before anything else is checked, so a null type hides
		 * even an .mp3 address. For example, a url ending ".mp3" with the default type gives true,
		 * and type "audio/ogg" gives true through the type list.
		 */
		public boolean isAudio() {
			return getUrl()!=null && getType()!=null && (getUrl().endsWith(".mp3") || getType().equals(MIME_TYPE_AUDIO_MP3) 
					|| getType().equals(MIME_TYPE_AUDIO_FLAC) 
					|| getType().equals(MIME_TYPE_AUDIO_OGG) 
					|| getType().equals(MIME_TYPE_AUDIO_WAV)
					|| getType().equals(MIME_TYPE_AUDIO_MP4a)
					|| getType().equals(MIME_TYPE_AUDIO_MPEG));
		}	

		public boolean isVideo() {
			boolean ret = false;
			if(getUrl() == null && getType() == null) {
				AppLog.debug(TAG, "isVideo response getUrl() and getType() null");
			}
			else if (getUrl() != null && (getUrl().endsWith(".avi")
					|| getUrl().endsWith(".mp4")
					|| getUrl().endsWith(".m4v")
					|| getUrl().endsWith(".avi")
					|| getUrl().endsWith(".wmv")
					|| getUrl().endsWith(".flv")
					|| getUrl().endsWith(".3gp")
			)) {
				ret = true;
			} else if (getType() != null && (getType().equals(MIME_TYPE_VIDEO_MP4)  
					|| getType().equals(MIME_TYPE_VIDEO_M4V) 
					|| getType().equals(MIME_TYPE_VIDEO_FLASH) 
					|| getType().equals(MIME_TYPE_VIDEO_3GP) 
					|| getType().equals(MIME_TYPE_VIDEO_WEBM))) {
				ret = true;
			}
			return ret;
		}
		

        @Override
        public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + (int) (_id ^ (_id >>> 32));
                return result;
        }

        /**
         * Two articles are equal exactly when their _id values match, so two unstored articles,
         * both with _id 0, compare equal.
         */
        @Override
        public boolean equals(Object obj) {
                if (this == obj)
                        return true;
                if (obj == null)
                        return false;
                if (!(obj instanceof Article))
                        return false;
                Article other = (Article) obj;
                if (_id != other._id)
                        return false;
                return true;
        }
}
