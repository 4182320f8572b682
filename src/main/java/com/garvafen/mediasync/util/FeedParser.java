package com.garvafen.mediasync.util;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.garvafen.mediasync.data.Feed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class FeedParser 
{
    /**
     * Parses database/table/row XML in the exporter's layout into one Feed per row; parse failures
     * are rethrown unchecked.
     */
    public final List parseFeeds(InputStream stream) 
    {
    	// One Feed is shared by all rows. The optional desc, icon and footer are emptied after each
    	// row; another field missing from a row keeps the previous row's value.
    	final Feed feed = new Feed();
    	
    	RootElement root = new RootElement("database");
    	Element table = root.getChild("table");  
    	Element rowElement = table.getChild("row");
    	final List feeds = new ArrayList();
    	rowElement.setEndElementListener(new FeedEndListener(this, feeds, feed));
		rowElement.getChild("title").setEndTextElementListener( new TitleListener(this, feed));
		rowElement.getChild("url").setEndTextElementListener( new UrlListener(this, feed));
		rowElement.getChild("desc").setEndTextElementListener( new DescListener(this, feed));
		rowElement.getChild("icon").setEndTextElementListener( new IconListener(this, feed));
		rowElement.getChild("category_id").setEndTextElementListener( new CategoryIdListener(this, feed));
		rowElement.getChild("status").setEndTextElementListener( new StatusListener(this, feed));
		rowElement.getChild("footer").setEndTextElementListener( new FooterListener(this, feed));

		try 
		{
			Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
		} 
		catch (Exception e) 
		{
			throw new RuntimeException(e);
		} 
		return feeds;
    }    
}

// End of FeedParser.java
