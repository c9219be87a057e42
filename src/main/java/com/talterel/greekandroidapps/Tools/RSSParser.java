/*
 * Receives the SAX events of a feed. startElement opens a new RssModel at each item and records
 * which element is current. characters appends text to the matching field, but only while an item
 * is open. endElement takes the image from the description, adds the item and closes it. Text
 * outside items, such as the channel's own title, is ignored.
 */
package com.talterel.greekandroidapps.Tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an RSS 2.0 feed: one RssModel for each item, in the feed's order. The item's
 * picture is the first img of its description.
 */
public class RSSParser extends DefaultHandler {
	/**
	 * The address inside the first quoted src of an img tag; case-insensitive, so IMG and SRC
	 * match too.
	 */
	private static final Pattern IMG = Pattern.compile("<img[^>]*src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
	private ArrayList<RssModel> rssList = new ArrayList<RssModel>();
	private RssModel item;
	private String field = "";

	public ArrayList<RssModel> getRssList() {
		return rssList;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("item")) {
			item = new RssModel();
		}
		// Set for every element, so text inside unlisted elements of an item goes nowhere.
		field = localName;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The null check ignores an item end with no open item. The image is taken only once the
		// whole description has been appended.
		if (item != null && localName.equals("item")) {
			Matcher m = IMG.matcher(item.getDescription());
			if (m.find()) {
				item.setImageURL(m.group(1));
			}
			rssList.add(item);
			item = null;
		}
		// Cleared at every end tag, so whitespace between elements isn't appended to the previous
		// field.
		field = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Nothing is kept until the first item opens.
		if (item == null) {
			return;
		}
		String s = new String(ch, start, length);
		if (field.equals("title")) {
			item.setTitle(s);
		} else if (field.equals("guid")) {
			item.setGuid(s);
		} else if (field.equals("description")) {
			item.setDescription(s);
		} else if (field.equals("pubDate")) {
			item.setPubDate(s);
		}
	}
}
