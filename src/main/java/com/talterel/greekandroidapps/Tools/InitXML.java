/*
 * Holds the parsed start data: a start URL, a hash code string, one flat list of categories and
 * subcategories, and five App lists for recent, top liked, top downloaded, top rated and
 * suggested. The list getters return the live lists, which InitXMLParser fills by adding to them.
 */
package com.talterel.greekandroidapps.Tools;

import java.util.ArrayList;

public class InitXML {

	private String startUrl = "";

	private String hashCode = "";

	private ArrayList<Category> categories = new ArrayList<Category>();

	/**
	 * An initial capacity of 10 is only a sizing hint; the lists grow past it.
	 */
	private ArrayList<App> recent = new ArrayList<App>(10), topLiked = new ArrayList<App>(
			10), topDownloaded = new ArrayList<App>(10), topRated = new ArrayList<App>(
			10), suggested = new ArrayList<App>(10);

	public ArrayList<App> getSuggested() {
		return this.suggested;
	}

	public String getStartUrl() {
		return this.startUrl;
	}

	public void setStartUrl(final String startUrl) {
		this.startUrl = startUrl;
	}

	public String getHashCode() {
		return this.hashCode;
	}

	public void setHashCode(final String hashCode) {
		this.hashCode = hashCode;
	}

	public ArrayList<Category> getCategories() {
		return this.categories;
	}

	public ArrayList<App> getRecent() {
		return this.recent;
	}

	public ArrayList<App> getTopLiked() {
		return this.topLiked;
	}

	public ArrayList<App> getTopDownloaded() {
		return this.topDownloaded;
	}

	public ArrayList<App> getTopRated() {
		return this.topRated;
	}

}
