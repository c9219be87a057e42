/*
 * SAX handler that copies the packageName and url attributes of each featured element into one
 * FeaturedModel, read back through getFeatured after parsing. Text and other elements are ignored,
 * a later featured element overwrites an earlier one, and a missing attribute is stored as null.
 */
package com.talterel.greekandroidapps.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeaturedModelParser extends DefaultHandler {

	private FeaturedModel xmlData = new FeaturedModel();

	public FeaturedModelParser() {
	}

	@Override
	public void startDocument() {
	}

	public FeaturedModel getFeatured() {
		return xmlData;
	}

	@Override
	public void startElement(@SuppressWarnings("unused") final String namespaceURI,
			final String localName,
			@SuppressWarnings("unused") final String qName, final Attributes atts)
			throws SAXException {

		if (localName.equals("featured")) {
			xmlData.setPackageName(atts.getValue("packageName"));

			xmlData.setUrl(atts.getValue("url"));

		}

	}

}
