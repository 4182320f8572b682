/*
 * Parses feed bytes with a SAX parser and an AtomSaxHandler, decoding the input with the charset
 * named in the document's XML declaration. The constructor scans the content for that declaration
 * once and keeps the result in encoding, which parse later hands to the InputSource. parse turns
 * off external entities and returns the handler's item list. On failure it logs the URL and, for
 * byte input, the whole content, and it releases the base parser's resources on success and
 * failure alike.
 */
package com.garvafen.mediasync.feed;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.SystemException;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;


 public final class ContentFeedParser extends BaseFeedParser {
    
    private static String tag = "SaxFeedParserAtom";
    /**
     * Fallback charset, kept by the no-argument constructor and whenever no declaration is found.
     */
    private String encoding = "ISO-8859-1";
    
    public ContentFeedParser() {

    }

    public ContentFeedParser(URL feedUrl, byte[] content) {
        super(feedUrl, content);
        // The bytes become a String in the platform default charset only to search for the
        // declaration; the real decoding uses the charset found.
        String encoding = extractEncoding(new String(content));
        if(encoding!=null) {
        	this.encoding = encoding;
        }
        else {
        	this.encoding = "ISO-8859-1";
        }       
    }
    
    /**
     * For example, with <?xml version="1.0" encoding="UTF-8"?> the first pattern finds
     * encoding="UTF-8", the second finds the quoted "UTF-8", and stripping the quotes leaves
     * UTF-8. When nothing matches, m.group() throws IllegalStateException before result is
     * assigned; the catch logs it and null is returned.
     */
    private static String extractEncoding(String str) {
    	String result = null;
    	try {
            Pattern p = Pattern.compile("encoding=(\".[^\"]*\"|'.[^']*')", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(str);
            boolean tf = m.find();
            result = m.group();
            
            if (tf) {
                p = Pattern.compile("(\".[^\"]*\"|'.[^']*')", Pattern.CASE_INSENSITIVE);
                m = p.matcher(result);
                tf = m.find();
                result = m.group();
                if (tf) {
                    result = result.replaceAll("\"", "");
                    result = result.replaceAll("'", "");
                }
            }
        } catch (Exception e) {
            AppLog.debug(tag,  "extractXmlDeclEncoding failed using default, caused by " + e.getMessage());
        }

        return result;
    }

    @Override
    public final List parse() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            factory.setValidating(false);
            AtomSaxHandler handler = new AtomSaxHandler();
            
            InputSource source = new InputSource(openStream());
            AppLog.debug(tag, "Using encoding:" + encoding);
            source.setEncoding(encoding);
            parser.parse(source, handler);   
            return handler.getItems();
        } catch(SystemException se) {
         	String message = failureMessage();
        	AppLog.error(tag, message +" "+ se.getMessage());
            throw se; 
        } catch (Exception e) {
        	String message = failureMessage();
        	AppLog.info(tag, message +" "+ e.getMessage());
            throw new SystemException(e);
        } finally {
        	// Runs after a return or a throw alike.
        	release();
        }
    }
    
    private String failureMessage() {
    	String message = "SaxFeedParserAtom failed  url:"+ getUrl();
    	if(isFromBytes()) {
    		message = message + " input message:"+new String(getContent());
    	}
    	return message;
    }
}
