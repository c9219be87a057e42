/*
 * SAX handler that turns a category listing into a list of App objects. startElement creates an
 * App from an item element's attributes. The item's child elements n, desc, version, size, price
 * and contentr each raise a flag, so characters sends their text to the matching setter, and
 * endElement appends the App when the item closes. The apps element's starturl is kept in a static
 * field shared by every instance, and getAppsList returns the live list being filled.
 */
package com.talterel.greekandroidapps.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetAppsFromCatParser extends DefaultHandler {

	private ArrayList<App> appsList = new ArrayList<App>();

	private App app = null;

	public ArrayList<App> getAppsList() {
		return this.appsList;
	}

	private boolean inItem = false;

	private boolean inName = false;

	private boolean inDescr = false;

	private boolean inVersion = false;

	private boolean inSize = false;

	private boolean inPrice = false;

	private boolean inContent = false;

	/**
	 * Static, so each parse that meets an apps element overwrites it for all instances. It is null
	 * when that element has no starturl.
	 */
	public static String apkfilesUrl = "";

	@Override
	public void startElement(@SuppressWarnings("unused") final String namespaceURI,
			final String localName,
			@SuppressWarnings("unused") final String qName, final Attributes atts)
			throws SAXException {
		if (localName.equals("apps")) {
			apkfilesUrl = atts.getValue("starturl");
		} else if (localName.equals("item")) {
			this.inItem = true;
			this.app = new App();
			this.app.setCd(atts.getValue("cd"));
			this.app.setScid(atts.getValue("scid"));
			this.app.setId(atts.getValue("appid"));
			this.app.setLink(atts.getValue("link"));
			this.app.setImg(atts.getValue("img"));
			this.app.setRating(atts.getValue("rating"));
			this.app.setDownloads(atts.getValue("downloads"));
			this.app.setImgBig(atts.getValue("imgb"));
			this.app.setImg1(atts.getValue("img1"));
			this.app.setImg2(atts.getValue("img2"));
			this.app.setImg3(atts.getValue("img3"));
			this.app.setImg4(atts.getValue("img4"));
			this.app.setUpdated(atts.getValue("updated"));

			this.app.setLikes(atts.getValue("likes"));
			this.app.setComments(atts.getValue("comments"));
			this.app.setPlusLikes(atts.getValue("pluslikes"));
			this.app.setAdded(atts.getValue("added"));
			this.app.setVotes(atts.getValue("votes"));
			this.app.setLikeratio(atts.getValue("likeratio"));

			// Only the exact text true sets the flag. A missing attribute gives false, and calling
			// equals on the literal avoids a null dereference.
			this.app.setSuggested("true".equals(atts.getValue("suggested")));

		}
		// Child flags are only set inside an item, so same-named elements elsewhere in the
		// document leave all flags false and their text is dropped.
		if (this.inItem) {
			if (localName.equals("n")) {
				this.inName = true;
			} else if (localName.equals("desc")) {
				this.inDescr = true;
			} else if (localName.equals("version")) {
				this.inVersion = true;
			} else if (localName.equals("size")) {
				this.inSize = true;
			} else if (localName.equals("price")) {
				this.inPrice = true;
			} else if (localName.equals("contentr")) {
				this.inContent = true;
			}
		}

	}

	// Gets be called on closing tags like:
	// </tag>
	@Override
	public void endElement(@SuppressWarnings("unused") final String namespaceURI,
			final String localName, @SuppressWarnings("unused") final String qName)
			throws SAXException {
		if (localName.equals("item")) {
			this.inItem = false;
			// Appended on the end tag, after all of its child text has been stored.
			this.appsList.add(this.app);
		}
		if (this.inItem) {
			if (localName.equals("n")) {
				this.inName = false;
			} else if (localName.equals("desc")) {
				this.inDescr = false;
			} else if (localName.equals("version")) {
				this.inVersion = false;
			} else if (localName.equals("size")) {
				this.inSize = false;
			} else if (localName.equals("price")) {
				this.inPrice = false;
			} else if (localName.equals("contentr")) {
				this.inContent = false;
			}
		}

	}

	// Gets be called on the following structure:
	// <tag>characters</tag>
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		final String s = new String(ch, start, length);
		// Whitespace and text outside the six child elements arrive here with every flag false and
		// are ignored.
		if (this.inContent) {
			this.app.setContentr(s);
		} else if (this.inDescr) {
			this.app.setDesc(s);
		} else if (this.inName) {
			this.app.setN(s);
		} else if (this.inPrice) {
			this.app.setPrice(s);
		} else if (this.inSize) {
			this.app.setSize(s);
		} else if (this.inVersion) {
			this.app.setVersion(s);
		}
	}

}
