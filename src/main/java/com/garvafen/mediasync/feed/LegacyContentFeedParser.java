/*
 * Reads an outline document with a namespace-aware pull parser and turns every outline element
 * into a FeedItem. The type, text and URL attributes become the item's enclosure type, title and
 * link. Nested outlines each yield their own item, in document order. Every exception is wrapped
 * in SystemException, and release runs in every case.
 */
package com.garvafen.mediasync.feed;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.SystemException;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

 public final class LegacyContentFeedParser extends BaseFeedParser {

    private static String tag="XmlPullParserOpml";
    
    public LegacyContentFeedParser(URL feedUrl, byte[] content) {
        super(feedUrl, content);
    }

    @Override
    public final List parse() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // A null encoding lets the pull parser detect the charset itself.
            parser.setInput(openStream(), null);
            // The first event is START_DOCUMENT, so the list exists before any tag is seen, and a
            // document with no outline elements yields an empty list.
            int eventType = parser.getEventType();

            List items = null;
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    AppLog.verbose(tag, "Start document");
                    items = new ArrayList();
                    
                } else if (eventType == XmlPullParser.START_TAG) {
                    AppLog.verbose(tag, "Start tag "+parser.getName());
                    if (parser.getName().equalsIgnoreCase("outline")) {

                        FeedItem item = new FeedItem();
                        
                        AppLog.verbose(tag, "Parsing Attributes for [" + parser.getName() +"]");
                            
                        // Attributes are looked up by exact name, so an attribute written url is
                        // not read as the link. A missing type or text passes null to its setter.
                        Map attrs = readAttributes(parser);
                        item.setEnclosureType((String) attrs.get("type")); 
                        item.setTitle((String) attrs.get("text"));
                        // setLink is skipped when the URL attribute is absent.
                        if (attrs.get("URL") != null) {
                            item.setLink((String) attrs.get("URL"));
                        }
                        items.add(item);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    AppLog.verbose(tag, "End tag "+parser.getName());
                } else if (eventType == XmlPullParser.TEXT) {
                    AppLog.verbose(tag, "Text "+parser.getText());
                }
                eventType = parser.next();
            }
            AppLog.verbose(tag, "End document");
            return items;
      
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new SystemException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SystemException(e);
        } finally {
        	release();
        }
    }
    
    
    /**
     * Copies the current tag's attributes into a map keyed by name. getAttributeCount returns -1
     * when the parser is not on a start tag, which becomes an exception here; parse calls this
     * only on start tags.
     */
    private static Map readAttributes(XmlPullParser parser) throws  Exception {
    
        int attrCount = parser.getAttributeCount();
        if (attrCount == -1) {
            throw new Exception("Required entity attributes missing");
        }
        AppLog.verbose(tag,"Attributes for [" + parser.getName() + "]");
        Map attributes = new HashMap(attrCount);
      
        for (int i = 0; i < attrCount; i++) {
            AppLog.verbose(tag,"\t[" + parser.getAttributeName(i) + "]=[" + parser.getAttributeValue(i) + "]");
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
      
        return attributes;
    }
}
