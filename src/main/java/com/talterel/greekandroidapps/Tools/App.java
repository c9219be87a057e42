/*
 * Holds the data of one app listing as mutable fields with getters and setters. The constructor
 * gives every text field an empty value and gives the counters likes, plusLikes, downloads, votes
 * and comments the text "0", so a fresh instance never returns null. Six fields are StringBuilders
 * whose setters append instead of replacing. Several getters turn missing values into "0" or trim
 * them when read.
 */
package com.talterel.greekandroidapps.Tools;

public class App
{
	//attributes
	private String cd;
	private String scid;
	/**
	 * Like desc, version, size, price and contentr, this is a builder: setN appends, so
	 * setN("Foo") then setN("Bar") makes getN return "FooBar", and nothing clears it.
	 */
	private StringBuilder n;
	private String id;
	private StringBuilder desc;

	private String link;
	private String img;

	private String rating;

	//screencaps
	private String imgBig;
	private String img1;
	private String img2;
	private String img3;
	private String img4;

	private String updated;
	private StringBuilder version;
	private StringBuilder size;
	private StringBuilder price;
	private StringBuilder contentr;

	private String likes;
	private String plusLikes;
	private String downloads;
	private String added;
	private String votes;
	private String likeratio;
	private String comments;
	private boolean suggested;

	public App()
	{
		cd="";
		scid="";
		n = new StringBuilder();
		id="";
		desc = new StringBuilder();

		link="";
		img="";

		rating="";

		//screencaps
		imgBig="";
		img1="";
		img2="";
		img3="";
		img4="";

		updated="";
		version= new StringBuilder();
		size= new StringBuilder();
		price= new StringBuilder();
		contentr= new StringBuilder();

		// Counters start as "0" rather than "", so getMinusLikes can parse them on a fresh
		// instance and returns 0 - 0 = 0.
		likes="0";
		plusLikes="0";
		downloads="0";
		added="";
		votes="0";
		likeratio="";
		comments="0";
		suggested=false;
	}
	public boolean isSuggested() {
		return suggested;
	}
	public void setSuggested(boolean suggested) {
		this.suggested = suggested;
	}
	public String getComments() {
		// Writes the "0" back into the field, so a null or empty value set earlier is replaced for
		// good on the first read.
		if (comments==null || comments.length()==0)
			comments="0";
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getLikeratio() {
		return likeratio;
	}
	public void setLikeratio(String likeratio) {
		this.likeratio = likeratio;
	}
	public String getAdded() {
		return added;
	}
	public void setAdded(String added) {
		this.added = added;
	}
	public String getPlusLikes() {
		return plusLikes;
	}
	public void setPlusLikes(String plusLikes) {
		this.plusLikes = plusLikes;
	}
	public int getMinusLikes() {
		// Any parse failure, such as a null, empty or non-numeric likes or plusLikes, leaves ret
		// at 0; with likes "10" and plusLikes "3" the result is 7.
		int ret=0;
		try{
		ret=Integer.valueOf(this.likes)-Integer.valueOf(this.plusLikes); //total-plus
		}catch(Exception ex) {};
		return ret;
	}
	public String getVotes() {
		return votes;
	}
	public void setVotes(String votes) {
		this.votes = votes;
	}
	public String getDownloads() {
		if (downloads==null || downloads.length()==0)
			downloads="0";
		return downloads;
	}
	public void setDownloads(String downloads) {
		this.downloads = downloads;
	}
	public String getImgBig() {
		return imgBig;
	}
	public void setImgBig(String imgBig) {
		this.imgBig = imgBig;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg1() {
		return img1;
	}
	public void setImg1(String img1) {
		this.img1 = img1;
	}
	public String getImg2() {
		return img2;
	}
	public void setImg2(String img2) {
		this.img2 = img2;
	}
	public String getImg3() {
		return img3;
	}
	public void setImg3(String img3) {
		this.img3 = img3;
	}
	public String getImg4() {
		return img4;
	}
	public void setImg4(String img4) {
		this.img4 = img4;
	}
	public String getUpdated() {
		return updated;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public String getVersion() {
		return this.version.toString();
	}
	public void setVersion(String version) {
		this.version.append(version);
	}
	public String getSize() {
		return this.size.toString();
	}
	public void setSize(String size) {
		this.size.append(size);
	}
	public String getPrice() {
		return this.price.toString();
	}
	public void setPrice(String price) {
		this.price.append(price);
	}
	public String getContentr() {
		return this.contentr.toString();
	}
	public void setContentr(String contentr) {
		this.contentr.append(contentr);
	}
	public String getLikes() {
		// Only null is replaced here; an empty string is returned as it is, unlike in getComments
		// and getDownloads.
		if (likes==null)
			likes="0";
		return likes;
	}
	public void setLikes(String likes) {
		this.likes = likes;
	}
	public String getCd() {
		return cd;
	}
	public void setCd(String cd) {
		this.cd = cd;
	}
	public String getScid() {
		return scid;
	}
	public void setScid(String scid) {
		this.scid = scid;
	}
	public String getN() {
		return this.n.toString();
	}
	public void setN(String n) {
		this.n.append(n);
	}
	public String getDesc() {
		return this.desc.toString();
	}
	public void setDesc(String desc) {
		this.desc.append(desc);
	}
	public String getLink() {
		// The trimmed link is stored back, so later reads see the trimmed value too; null stays
		// null.
		if (link!=null)
			link=link.trim();
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getRating() {
		// Unlike getComments, the "0" fallback is not stored, so the field keeps its null or empty
		// value.
		return (rating!=null)&&(rating.length()!=0)?rating:"0";
	}
	public void setRating(String rating) {
		this.rating = rating;
	}


}
