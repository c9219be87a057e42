/*
 * Holds one featured entry as two strings, settable through either constructor or the setters.
 */
package com.talterel.greekandroidapps.Tools;

/**
 * The featured entry: packageName is an app id or a web address, url the banner image.
 */
public class FeaturedModel {
	private String packageName;
	private String url;

	public FeaturedModel() {
	}

	public FeaturedModel(String packageName, String url) {
		this.packageName = packageName;
		this.url = url;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
