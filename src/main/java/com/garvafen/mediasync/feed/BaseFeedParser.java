/*
 * Supplies subclasses with the feed as an input stream, either from bytes handed to the
 * constructor or from an HTTP GET on the URL, and frees what was opened. A subclass calls
 * openStream inside parse and then release, usually in a finally block. openStream keeps the
 * connection and stream in instance fields so that release can later disconnect and close them.
 * Opening a second stream before release overwrites the first pair, so only the latest one is
 * freed.
 */
package com.garvafen.mediasync.feed;

import com.garvafen.mediasync.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Base class for abstracting out feed parsing
 * 
 * 
 */
public abstract class BaseFeedParser implements FeedParser {

	private InputStream stream;
	private HttpURLConnection connection;
	private URL url = null;
	private byte[] content;
	/**
	 * Set only by the byte-array constructor; it decides in openStream whether bytes or the
	 * network are read.
	 */
	private boolean fromBytes = false;

	public final URL getUrl() {
		return this.url;
	}

	public BaseFeedParser() {
		super();
	}

	protected BaseFeedParser(URL feedUrl) {
		super();
		this.url = feedUrl;
	}

	protected BaseFeedParser(URL feedUrl, byte[] content) {
		super();
		this.fromBytes = true;
		this.content = content;
		this.url = feedUrl;
	}

	public final boolean isFromBytes() {
		return this.fromBytes;
	}

	public final byte[] getContent() {
		return this.content;
	}

	protected final InputStream openStream() throws IOException {
		InputStream in;
		if (this.fromBytes) {
			// Trimming strips leading whitespace, which must not come before an XML declaration.
			// ISO-8859-1 maps each byte to one char and back, so the parser gets the bytes unchanged.
			String strContent = new String(content, "ISO-8859-1").trim();
			ByteArrayInputStream wstream = new ByteArrayInputStream(strContent.getBytes("ISO-8859-1"));
			in = wstream;
		} else {
			// A SocketException or SocketTimeoutException on the first attempt gets exactly one
			// retry. A failure of that retry, or any other IOException, goes to the caller.
			try {
				connection = openConnection();
				stream = connection.getInputStream();
			} catch (SocketException fne) {
				AppLog.error("BaseFeedParser", "Retry open connection since connect failed with error "
						+ fne.getMessage());
				connection = openConnection();
				stream = connection.getInputStream();
			} catch (SocketTimeoutException ste) {
				AppLog.error("BaseFeedParser",
						"Retry open due to socket timeout failed with error " + ste.getMessage());
				connection = openConnection();
				stream = connection.getInputStream();
			}
			in = stream;
		}
		return in;
	}

	private HttpURLConnection openConnection() throws IOException {
		// Stored in the field as well as returned, so release disconnects the most recent
		// connection.
		this.connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setDoOutput(false);
		connection.connect();
		return connection;
	}

	@Override
	public final void release() {
		// Disconnect runs before close. If close throws, the nulling below is skipped and the
		// fields keep their references. After a normal release, getContent returns null.
		try {
			if (connection != null) {
				connection.disconnect();
			}
			if (stream != null) {
				stream.close();
			}
			this.connection = null;
			this.content = null;
			this.stream = null;
		} catch (IOException e) {
			AppLog.error("BaseFeedParser", "Error cleaning up resources:" + e.getMessage());
		}
	}
}
