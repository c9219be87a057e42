/*
 * SAX handler that saves the user profile found in the attributes of each "item" element through
 * DataHandler.saveUserProfile, using the context given at construction. showimage is turned into a
 * boolean with Boolean.valueOf, so only "true" in any letter case gives true, and a missing
 * attribute gives false. Other attributes are passed on as read, null when absent, and each item
 * triggers its own save.
 */
package com.talterel.greekandroidapps.Tools;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserProfileParser extends DefaultHandler {
    
	private Context ctx;
	
	
	public UserProfileParser(Context ctx) {
		this.ctx=ctx;
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
	      if (localName.equals("item")) {
	    	 String email= atts.getValue("email");
	    	 String name= atts.getValue("name");
	    	 String imageUrl= atts.getValue("image");
	    	 String gender= atts.getValue("gender");
	    	 String showImage= atts.getValue("showimage");
	    	 String country = atts.getValue("country");
	    	 DataHandler.saveUserProfile(ctx,email,name,imageUrl,gender,Boolean.valueOf(showImage),country);
	      }

	}
}
