/*
 * Holds one comment, filled field by field by a parser. All fields except the text stay null until
 * they are set.
 */
package com.talterel.greekandroidapps.Tools;

/**
 * One comment of an app. The text may arrive in pieces, so setText appends. A new Comment has no
 * date, which is how a list without a top-rated comment is told apart.
 */
public class Comment {
	private String id;
	private String who;
	private String date;
	private String likes;
	private String dislikes;
	private String imageUrl;
	private StringBuilder text = new StringBuilder();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWho() {
		return who;
	}
	public void setWho(String who) {
		this.who = who;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getLikes() {
		return likes;
	}
	public void setLikes(String likes) {
		this.likes = likes;
	}
	public String getDislikes() {
		return dislikes;
	}
	public void setDislikes(String dislikes) {
		this.dislikes = dislikes;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getText() {
		return text.toString();
	}
	/**
	 * Appends rather than replaces, so setting the text twice joins both parts.
	 */
	public void setText(String text) {
		this.text.append(text);
	}
}
