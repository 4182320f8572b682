/*
 * Reads an RSS document into a DOM tree and turns each item element into a new FeedItem. The
 * stream comes from BaseFeedParser.openStream, and release runs in finally whether parsing
 * succeeds or fails. The channel title is read first and then copied onto every item. Any failure
 * is wrapped in a RuntimeException, so the caller gets either the whole list or none.
 */
package com.garvafen.mediasync.feed;

import com.garvafen.mediasync.util.AppLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DomFeedParser extends BaseFeedParser {

	private static String tag = "DomFeedParser";

	protected DomFeedParser(URL feedUrl) {
		super(feedUrl);
	}

	@Override
	public final List parse() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from remote feeds
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
			// feature not supported by this parser
		}
		List itemList = new ArrayList();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(this.openStream());
			Element docElement = dom.getDocumentElement();

			// getElementsByTagName searches all descendants, so with several channels the last
			// title found wins and is applied to the items of every channel.
			NodeList channelItemList = docElement.getElementsByTagName("channel");
			String channelTitle = null;
			for (int i = 0; i < channelItemList.getLength(); i++) {
				Node channelItem = channelItemList.item(i);
				AppLog.verbose(tag, "Channel node:" + channelItem.getLocalName());

				NodeList channelItemChildrenList = channelItem.getChildNodes();
				for (int j = 0; j < channelItemChildrenList.getLength(); j++) {
					Node item = channelItemChildrenList.item(j);
					String childNodeName = item.getNodeName();
					AppLog.verbose(tag, "Channel node children:" + childNodeName);
					if (childNodeName.equalsIgnoreCase("title")) {
						// An empty title element has no child node, so it leaves any earlier title
						// in place.
						if (item.getFirstChild() != null) {
							channelTitle = item.getFirstChild().getNodeValue();
						}
					}
				}
			}

			// Matches item elements at any depth, not only the direct children of channel.
			NodeList itemNodeList = docElement.getElementsByTagName("item");
			for (int i = 0; i < itemNodeList.getLength(); i++) {
				FeedItem feedItem = new FeedItem();
				Node itemNode = itemNodeList.item(i);
				AppLog.verbose(tag, "Item node:" + itemNode.getLocalName());
				NodeList itemNodeChildrenList = itemNode.getChildNodes();
				for (int j = 0; j < itemNodeChildrenList.getLength(); j++) {
					Node item = itemNodeChildrenList.item(j);
					String childNodeName = item.getNodeName();
					// Only the first child's value is used, so for text split into several nodes
					// (for example text followed by CDATA) the rest is dropped here.
					Node firstChild = item.getFirstChild();
					String childNodeValue = firstChild != null ? firstChild.getNodeValue() : null;
					AppLog.verbose(tag, "Item node children:" + childNodeName + " value:" + childNodeValue);
					if (childNodeName.equalsIgnoreCase("title")) {
						feedItem.setTitle(childNodeValue);
					} else if (childNodeName.equalsIgnoreCase("link")) {
						// A null or malformed link makes setLink throw SystemException, which the
						// outer catch wraps and which ends the whole parse.
						feedItem.setLink(childNodeValue);
					} else if (childNodeName.equalsIgnoreCase("enclosure")) {
						NamedNodeMap attributes = item.getAttributes();
						// url and type are required: if either attribute is missing, getNamedItem
						// returns null and the resulting exception aborts the parse the same way.
						feedItem.setEnclosure(attributes.getNamedItem("url").getNodeValue());
						feedItem.setEnclosureType(attributes.getNamedItem("type").getNodeValue());
						try {
							// A missing or empty length leaves the size at 0. A non-numeric
							// value, for example "12kb", is logged and skipped.
							Node lengthNode = attributes.getNamedItem("length");
							if (lengthNode != null) {
								String fileSizeValue = lengthNode.getNodeValue();
								if (fileSizeValue != null) {
									try {
										if (!fileSizeValue.equals("")) {
											feedItem.setFileSize(Long.parseLong(fileSizeValue));
										}
									} catch (Exception e) {
										AppLog.error(tag, "Failed to parse file size, fileSizeValue: "
												+ fileSizeValue + " error " + e.getMessage());
									}
								}
							}
						} catch (Exception e) {
							AppLog.error(tag, "Failed to parse file size, fileSizeValue: null error " + e.getMessage());
						}

					} else if (childNodeName.equalsIgnoreCase("description")) {
						// Joins the values of all child nodes, so a description split across text
						// and CDATA nodes is kept whole.
						StringBuilder descBuilder = new StringBuilder();
						NodeList nlg = item.getChildNodes();
						for (int g = 0; g < nlg.getLength(); g++) {
							Node s = nlg.item(g);
							descBuilder.append(s.getNodeValue());
						}
						feedItem.setDescription(descBuilder.toString());
					} else if (childNodeName.equalsIgnoreCase("pubDate") && childNodeValue != null) {
						// An empty pubDate leaves the creation-time default.
						feedItem.parsePubDate(childNodeValue);
					}
				}
				if (channelTitle != null) {
					feedItem.setChannelTitle(channelTitle);
				}
				itemList.add(feedItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Runs on both the return and the exception path, so the connection is always
			// released.
			this.release();
		}
		return itemList;
	}
}
