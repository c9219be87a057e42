/*
 * SAX handler that collects the app's endpoint links from the attributes of a "links" element in
 * the downloaded XML. SysLinks.fetchAndParseNew sets it as the content handler, runs the parse and
 * then reads the public fields directly, one per preference key. Each field starts as an empty
 * string but becomes null when the element lacks that attribute, since Attributes.getValue returns
 * null for a missing name. If the document holds several "links" elements, each one overwrites
 * every field, so the last one wins.
 */
package com.talterel.greekandroidapps.Tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SystemLinksParser extends DefaultHandler {
	/**
	 * Field names match the XML attribute names and the preference keys SysLinks writes, so adding
	 * a link means adding it in all three places.
	 */
	public String baseurl="";
    public String initxml="";
    public String pushupdates="";
    public String getappsfromcat="";
    public String getappbyid="";
    public String addlike="";
    public String adddownload="";
    public String getrecent="";
    public String gettopdownloaded="";
    public String gettopliked="";
    public String gettoprated="";
    public String getsuggested="";
    public String search="";
    public String register="";
    public String login="";
    public String addcom="";
    public String listcom="";
    public String ratecom="";
    public String rssandroid="";
    public String rssgreekapps="";
    public String featured="";
    public String timestamp="";
    public String getapprelatives="";
	
	
	/**
	 * Matches on localName only; every other element and all text content are ignored. All
	 * attributes are read from the same element at once, so a partial element still overwrites
	 * every field, some of them with null.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
	      if (localName.equals("links")) {
	    	  this.baseurl=atts.getValue("baseurl");
	    	  this.initxml=atts.getValue("initxml");
	    	  this.pushupdates=atts.getValue("pushupdates");
	    	  this.getappsfromcat=atts.getValue("getappsfromcat");
	    	  this.getappbyid=atts.getValue("getappbyid");
	    	  this.addlike=atts.getValue("addlike");
	    	  this.adddownload=atts.getValue("adddownload");
	    	  this.getrecent=atts.getValue("getrecent");
	    	  this.gettopdownloaded=atts.getValue("gettopdownloaded");
	    	  this.gettopliked=atts.getValue("gettopliked");
	    	  this.gettoprated=atts.getValue("gettoprated");
	    	  this.getsuggested=atts.getValue("getsuggested");
	    	  this.search=atts.getValue("search");
	    	  this.register=atts.getValue("register");
	    	  this.login=atts.getValue("login");
	    	  this.addcom=atts.getValue("addcom");
	    	  this.listcom=atts.getValue("listcom");
	    	  this.ratecom=atts.getValue("ratecom");
	    	  this.rssandroid=atts.getValue("rssandroid");
	    	  this.rssgreekapps=atts.getValue("rssgreekapps");
	    	  this.timestamp=atts.getValue("timestamp");
	    	  this.featured=atts.getValue("featured");
	    	  this.getapprelatives=atts.getValue("getapprelatives");
	      
	      }

	}
}
