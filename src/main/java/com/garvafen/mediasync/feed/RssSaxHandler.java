package com.garvafen.mediasync.feed;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

 /**
  * Builds FeedItems from RSS item elements. The list exists only after startDocument, so getItems
  * returns null before a parse. The parser is not namespace aware and gives no local names, so
  * elements are matched by their qualified name.
  */
 public final class RssSaxHandler extends DefaultHandler {

    private List items;
    private FeedItem currentItem;
    private StringBuilder textBuffer;

    public List getItems() {
        return items;
    }

    @Override
    public final void characters(char[] chars, int start, int length) throws SAXException {
        super.characters(chars, start, length);
        // SAX may deliver one element's text in several chunks, so chunks are appended rather than
        // assigned.
        textBuffer .append(chars, start, length); 
    }

    @Override
    public final void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // Fields are read only inside an item. The buffer is also cleared at each start tag, so
        // text read outside an item never reaches one.
        if (currentItem != null) {
        	
            if (name.equalsIgnoreCase("title")) {
                currentItem.setTitle(textBuffer.toString());
            } else if (name.equalsIgnoreCase("link")) {
                currentItem.setLink(textBuffer.toString());
            } else if (name.equalsIgnoreCase("description")) {
            	currentItem.setDescription(textBuffer.toString());
            } else if (name.equalsIgnoreCase("pubDate")) {
            	currentItem.parsePubDate(textBuffer.toString());
            } else if (name.equalsIgnoreCase("item")) {
            	// The item is added at its own end tag, after its child fields were set.
            	items.add(currentItem);  	
            }

            textBuffer.setLength(0);
        }
    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
        items = new ArrayList();
        textBuffer = new StringBuilder();
    }

    @Override
    public final void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        textBuffer.setLength(0);
        if (name.equalsIgnoreCase("item")) {
            currentItem = new FeedItem();
        }
    }
}
