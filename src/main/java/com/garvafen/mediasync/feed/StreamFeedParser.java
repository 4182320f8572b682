/*
 * Parses an RSS feed read from a URL with a SAX parser and RssSaxHandler, with external general
 * and parameter entities turned off, and returns the handler's items.
 */
package com.garvafen.mediasync.feed;

import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;


 public final class StreamFeedParser extends BaseFeedParser {

    /**
     * Protected in a final class, so only code in this package can construct it.
     */
    protected StreamFeedParser(URL url) {
        super(url);
    }

    @Override
    public final List parse() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            RssSaxHandler handler = new RssSaxHandler();
            
            parser.parse(openStream(), handler);   
            
            return handler.getItems();
            
        } catch (Exception e) {
            // Any failure, checked or not, leaves as a RuntimeException, and release still runs
            // afterwards.
            throw new RuntimeException(e);
        } finally {
        	release();
        }
    }
}
