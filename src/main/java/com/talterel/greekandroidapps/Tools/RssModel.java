/*
 * Holds one feed item. The text fields are built by appending, and the getters trim them, except
 * the description, which is returned as is for the image search.
 */
package com.talterel.greekandroidapps.Tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One feed item. SAX text may arrive in pieces, so the text setters append. The image is the
 * first picture of the description; pubDate keeps the feed's own form, getPubDate shows it short.
 */
public class RssModel {
	private StringBuilder title = new StringBuilder();
	private StringBuilder guid = new StringBuilder();
	private StringBuilder description = new StringBuilder();
	private StringBuilder pubDate = new StringBuilder();
	private String imageURL = "";

	public String getTitle() {
		// Trimmed because the appended pieces usually include the whitespace around the element's
		// text.
		return title.toString().trim();
	}
	public void setTitle(String title) {
		this.title.append(title);
	}
	public String getGuid() {
		return guid.toString().trim();
	}
	public void setGuid(String guid) {
		this.guid.append(guid);
	}
	public String getDescription() {
		return description.toString();
	}
	public void setDescription(String description) {
		this.description.append(description);
	}
	public String getPubDateORIGINAL() {
		return pubDate.toString().trim();
	}
	public void setPubDate(String pubDate) {
		this.pubDate.append(pubDate);
	}
	/**
	 * Parses the feed's English day and month names and reformats the date as dd/MM/yyyy HH:mm in
	 * the device's default zone. Any date that doesn't parse is returned as given, trimmed.
	 */
	public String getPubDate() {
		try {
			return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(
					new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(getPubDateORIGINAL()));
		} catch (Exception e) {
			return getPubDateORIGINAL();
		}
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
