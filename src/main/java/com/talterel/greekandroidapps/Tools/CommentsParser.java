/*
 * SAX handler that builds Comment objects from a comments document. Each cmt or topr start tag
 * creates a new current Comment from its who, date, likes, dislikes, image and id attributes.
 * Characters inside a text element go to that comment's setText, chunk by chunk. At the closing
 * tag a cmt is added to the list and a topr becomes topRated, so text has to sit inside one of
 * those elements.
 */
package com.talterel.greekandroidapps.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommentsParser extends DefaultHandler
{
	private ArrayList<Comment> comments;
	private Comment com;
	private Comment topRated;
	private boolean inCOMT;
	private boolean inTOPR;
	private boolean inTEXT;

	public CommentsParser()
	{
		comments=new ArrayList<Comment>();
		// Starts as an empty Comment, so getTopRated gives a non-null value when the document has
		// no topr element.
		topRated=new Comment();
		inCOMT=false;
		inTOPR=false;
		inTEXT=false;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public Comment getTopRated() {
		return topRated;
	}

	public void setTopRated(Comment topRated) {
		this.topRated = topRated;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("text"))
		{
			inTEXT=false;
		}
		if (localName.equals("cmt"))
		{
			comments.add(com);
		}
		if (localName.equals("topr"))
		{
			topRated=com;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String s=new String(ch, start, length);
		if (inTEXT)
		{
			com.setText(s);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("cmt")) {
			inCOMT=true;
			com=new Comment();
			com.setWho(atts.getValue("who"));
			com.setDate(atts.getValue("date"));
			com.setLikes(atts.getValue("likes"));
			com.setDislikes(atts.getValue("dislikes"));
			com.setImageUrl(atts.getValue("image"));
			com.setId(atts.getValue("id"));
		}
		if (localName.equals("topr")) {
			inTOPR=true;
			com=new Comment();
			com.setWho(atts.getValue("who"));
			com.setDate(atts.getValue("date"));
			com.setLikes(atts.getValue("likes"));
			com.setDislikes(atts.getValue("dislikes"));
			com.setImageUrl(atts.getValue("image"));
			com.setId(atts.getValue("id"));
		}
		if (localName.equals("text")) {
			inTEXT=true;
		}
	}


}
