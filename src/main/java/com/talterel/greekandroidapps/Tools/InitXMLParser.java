/*
 * SAX handler that fills one InitXML, read back with getData. The market element supplies the
 * start URL and hash code, and catgr and subcatgr elements each add a Category to the shared
 * category list. The section elements topr, recent, topl, topd and tops set which App list
 * receives later items. Each item is built from its attributes, its child text arrives through
 * characters guarded by the in flags, and endElement files the finished App under the current
 * section.
 */
package com.talterel.greekandroidapps.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InitXMLParser extends DefaultHandler {

	private InitXML xmlData = new InitXML();

	private App app = null;

	private boolean inItem = false;

	private boolean inName = false;

	private boolean inDescr = false;

	private boolean inVersion = false;

	private boolean inSize = false;

	private boolean inPrice = false;

	private boolean inContent = false;

	/**
	 * One value per App list in InitXML. suggested matches the tops section and toprated matches
	 * the topr section.
	 */
	private enum AppType {
		recent, liked, downloaded, suggested, toprated
	}

	/**
	 * Null until the first section element, so items before any section are built but kept in no
	 * list. It is not reset at a section's end tag, so an item after a closed topd still goes to
	 * topDownloaded.
	 */
	AppType current;

	public InitXMLParser() {
	}

	@Override
	public void startDocument() {
	}

	public InitXML getData() {
		return this.xmlData;
	}

	@Override
	public void startElement(@SuppressWarnings("unused") final String namespaceURI,
			final String localName,
			@SuppressWarnings("unused") final String qName, final Attributes atts)
			throws SAXException {

		if (localName.equals("market")) {
			this.xmlData.setStartUrl(atts.getValue("starturl"));
			this.xmlData.setHashCode(atts.getValue("hs"));
		} else if (localName.equals("catgr")) {
			final Category cat = new Category();
			cat.setId(atts.getValue("id"));
			cat.setName(atts.getValue("n"));
			cat.setImage(atts.getValue("image"));
			cat.setAppcount(atts.getValue("appcount"));
			this.xmlData.getCategories().add(cat);
		} else if (localName.equals("subcatgr")) {
			// Goes into the same list as catgr, told apart only by the cd attribute set here.
			final Category cat = new Category();
			cat.setId(atts.getValue("id"));
			cat.setName(atts.getValue("n"));
			cat.setImage(atts.getValue("image"));
			cat.setAppcount(atts.getValue("appcount"));
			cat.setCd(atts.getValue("cd"));
			this.xmlData.getCategories().add(cat);
		} else if (localName.equals("topr")) {
			this.current = AppType.toprated;
		} else if (localName.equals("recent")) {
			this.current = AppType.recent;
		} else if (localName.equals("topl")) {
			this.current = AppType.liked;
		} else if (localName.equals("topd")) {
			this.current = AppType.downloaded;
		} else if (localName.equals("tops")) {
			this.current = AppType.suggested;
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

			// Only the exact text true marks the App suggested. This flag is separate from the
			// tops section, so an App can be flagged without being in that list.
			this.app.setSuggested("true".equals(atts.getValue("suggested")));

		}
		// Evaluated after the element switch, so an item start tag never matches a child name and
		// only child tags inside an item raise a flag.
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

	@Override
	public void endElement(@SuppressWarnings("unused") final String namespaceURI,
			final String localName, @SuppressWarnings("unused") final String qName)
			throws SAXException {
		// The App goes to at most one list, chosen by current, which is the section most recently
		// started.
		if (localName.equals("item")) {
			this.inItem = false;
			if (this.current == AppType.downloaded) {
				this.xmlData.getTopDownloaded().add(this.app);
			} else if (this.current == AppType.liked) {
				this.xmlData.getTopLiked().add(this.app);
			} else if (this.current == AppType.toprated) {
				this.xmlData.getTopRated().add(this.app);
			} else if (this.current == AppType.recent) {
				this.xmlData.getRecent().add(this.app);
			} else if (this.current == AppType.suggested) {
				this.xmlData.getSuggested().add(this.app);
			}
		}
		// Runs after the item branch, so the item's own end tag has already cleared inItem and
		// only child end tags inside an item reset their flags.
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

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		final String s = new String(ch, start, length);
		// The first raised flag in the order contentr, desc, n, price, size, version picks the
		// setter. Text with no flag raised, such as whitespace between tags, is dropped.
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
