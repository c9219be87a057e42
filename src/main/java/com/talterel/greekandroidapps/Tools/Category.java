/*
 * Holds one category of the start document, with text fields that default to empty strings.
 */
package com.talterel.greekandroidapps.Tools;

/**
 * One category of the start document. A top-level category carries no cd, so its cd reads
 * "parent"; a subcategory's cd is its parent's id.
 */
public class Category {
	private String id = "";
	private String name = "";
	private String image = "";
	private String appcount = "";
	/**
	 * Defaults to "parent", so a category read without a cd counts as top level.
	 */
	private String cd = "parent";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getAppcount() {
		return appcount;
	}
	public void setAppcount(String appcount) {
		this.appcount = appcount;
	}
	public String getCd() {
		return cd;
	}
	public void setCd(String cd) {
		this.cd = cd;
	}
}
