/*
 * Keeps process-wide static state for the app: the default SharedPreferences and one shared
 * editor, both created lazily by init, plus the cached init XML, featured app, RSS feed lists and
 * top-rated comment. The user profile, the first-run flag and the init XML hash are read and
 * written through the preferences. Parsing helpers run an XML string through a SAX handler and
 * return what it collected. The logging methods send visit data to a stats URL whose secret is an
 * MD5 over the request values and a fixed salt.
 */
package com.talterel.greekandroidapps.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Class used to persist data within the application to the storage of the device
 * @category text
 * @category files
 */

public class DataHandler 
{
	/**
	 * One editor is shared by every caller, so values that one method puts and does not commit are
	 * written by whichever commit comes next.
	 */
	private static SharedPreferences preferences=null;
	private static SharedPreferences.Editor editor=null;

	private static final String INITXMLHASHKEY="initXMLHash";
	private static InitXML initXML=null;
	/**
	 * Volatile because the thread started by loadFeatured writes it while getFeatured reads it on
	 * other threads.
	 */
	private static volatile FeaturedModel featured=null;
	
	public static ArrayList<RssModel> feeds1=null;
	public static ArrayList<RssModel> feeds2=null;
	public static ArrayList<RssModel> feedsALL=null;
	/**
	 * Holds the top-rated comment from the most recent parseComments call.
	 */
	public static Comment topRated=new Comment();
	public static InitXML getInitXML(Context ctx) 
	{
		// Loads only while nothing is cached, then returns whatever initXML holds, which may still
		// be null.
		if (initXML==null)
		{
			StaticTools.loadMainXML(ctx);
		}
		return initXML;
	}

	public static void setInitXML(InitXML initXML) {
		DataHandler.initXML = initXML;
	}

	/**
	 * @return the preferences
	 */
	public static SharedPreferences getPreferences(Context ctx)
	{
		if (preferences==null)
		{
			DataHandler.init(ctx);
		}
		return preferences;
	}

	/**
	 * @return the editor
	 */
	public static SharedPreferences.Editor getEditor(Context ctx)
	{
		if (editor==null)
		{
			DataHandler.init(ctx);
		}
		return editor;
	}

	/**
	 * Fetches the featured app
	 * 
	 */
	public static void loadFeatured(final Context ctx)
	{
		// Returns at once; until the thread finishes, getFeatured keeps returning the empty
		// placeholder or the previous result.
		new Thread (new Runnable() {public void run() {featured= StaticTools.getFeatured(ctx); }}).start();
	}

	/**
	 * Returns the featured application if the loadFeatured method has been called before.
	 * 
	 * @return a FeaturedModel instance complete with data
	 */
	public static FeaturedModel getFeatured()
	{
		if (featured!=null)
		{
			return featured;
		}

		// A new placeholder with two empty strings on each call; it is not cached, so a later load
		// still takes effect.
		return new FeaturedModel("","");
	}
	
	
	public static void init (Context ctx)
	{
		if (preferences==null)
		{
			preferences=PreferenceManager.getDefaultSharedPreferences(ctx);
		}
		if (editor==null)
		{
			editor= preferences.edit(); //Set value and then save it	
		}
	}

	public final static void setUserLoggedIn(Context ctx, boolean loggedin)
	{
		DataHandler.init(ctx);
		editor.putBoolean("loggedin", loggedin).commit();
	}

	public final static boolean getUserLoggedIn(Context ctx)
	{
		DataHandler.init(ctx);
		return preferences.getBoolean("loggedin", false);
	}

	public final static void saveUserProfile(Context ctx, String email, String name, String imageUrl, String gender, boolean showImage, String country)
	{
		DataHandler.init(ctx);
		// Email, name, image URL and gender are saved only when longer than two characters, and
		// country only when non-empty, so shorter or null input keeps the stored value; showImage
		// is always written.
		if (email!=null && email.length()>2)
			editor.putString("email", email);
		if (name!=null && name.length()>2)
			editor.putString("name", name);
		if (imageUrl!=null && imageUrl.length()>2)
			editor.putString("imageUrl", imageUrl);
		if (gender!=null && gender.length()>2)
			editor.putString("gender", gender);
		if (country!=null && country.length()>0)
			editor.putString("country", country);
		editor.putBoolean("showImage", showImage);
		editor.commit();
	}


	public final static String getUserProfile(Context ctx, String info)
	{
		DataHandler.init(ctx);
		// Returns "" for a key that was never saved.
		return preferences.getString(info, "");
	}

	public final static Boolean getUserProfileB(Context ctx, String info)
	{
		DataHandler.init(ctx);
		return preferences.getBoolean(info, false);
	}

	public static boolean getFirstTime(Context ctx) {
		init(ctx);
		// Defaults to true, so a fresh install counts as a first run until setFirstTime(ctx,
		// false) is called.
		return preferences.getBoolean("firstTime", true);
	}
	
	public static void setFirstTime(Context ctx, boolean time)
	{
			init(ctx);
			try
			{
				// Uses a fresh editor instead of the shared one, so only this key is committed
				// here.
				preferences.edit().putBoolean("firstTime", time).commit();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

	}
	
	public static void saveLastHash(Context ctx, String hashCode)
	{
		init(ctx);
		try
		{
			preferences.edit().putString(INITXMLHASHKEY, hashCode).commit();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static String getLastHash(Context ctx)
	{
		init(ctx);
		return preferences.getString(INITXMLHASHKEY, "");
	}


	public static void logFeatured(final Context ctx, final String url) 
	{
		new Thread (new Runnable() {public void run()
		{
			if (url!=null && url.length()>0)
			{
				String uid=StaticTools.getUniqueID(ctx);
				String timestamp=String.valueOf(System.currentTimeMillis());

				// Sends nothing for a null or empty url. The secret is an MD5 of timestamp, uid
				// and salt in that order, and the timestamp also travels in the query.
				new InternetFetcher().getData("http://stats.example/featured/addFeaturedVisit.php?link="+URLEncoder.encode(url)+"&uid="+uid+"&secret="+StaticTools.md5(timestamp+uid+"YOUR_FEATURED_SALT")+"&timestamp="+timestamp, false);
			}
		}}).start();
	}


	public static void logVisit(Context ctx)
	{
		// Runs the request on the caller's thread, unlike logFeatured; Splash calls it from a
		// background task.
		String uid=StaticTools.getUniqueID(ctx);
		// Sent as the version when the package lookup fails.
		String version="clienterr";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new InternetFetcher().getData("http://stats.example/featured/addVisit.php?uid="+uid+"&secret="+StaticTools.md5(uid+"YOUR_VISIT_SALT")+"&hasMarket="+String.valueOf(StaticTools.hasMarket(ctx))+"&version="+version, false);
	}

	public static ArrayList<App> getAppsFromCategory(String xml)
	{
		// Returns null, not an empty list, when creating the parser or parsing throws.
		ArrayList<App> apps=null;
		try 
		{
			/* Handling XML */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			GetAppsFromCatParser pListParser = new GetAppsFromCatParser();
			xr.setContentHandler(pListParser);
			/* Create a new Inputsource from our stream */
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(xml));
			/* Parse the xml-data from our stream */
			xr.parse(inStream);
			apps =  pListParser.getAppsList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}

	public static ArrayList<Comment> parseComments(String xml)
	{
		// Null is returned on any failure, as in getAppsFromCategory.
		ArrayList<Comment> comments=null;
		try 
		{
			// Reset before parsing, so after a failed parse topRated is null rather than the
			// previous document's value.
			topRated=null;
			/* Handling XML */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			CommentsParser pListParser = new CommentsParser();
			xr.setContentHandler(pListParser);
			/* Create a new Inputsource from our stream */
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(xml));
			/* Parse the xml-data from our stream */
			xr.parse(inStream);
			
			topRated =  pListParser.getTopRated();
			comments =  pListParser.getComments();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}
	
	

	public static void initUserProfile(final Context ctx)
	{
		new Thread (new Runnable() {public void run()
		{
			// Fetch and parse run on a new thread, so the method returns before either ends; the
			// results are left to UserProfileParser, which receives ctx.
			String xml= new InternetFetcher().getData(SysLinks.getInst(ctx).getUserProfile(), true);
			try 
			{
				/* Handling XML */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				/* Create a new ContentHandler and apply it to the XML-Reader*/
				UserProfileParser pListParser = new UserProfileParser(ctx);
				xr.setContentHandler(pListParser);
				/* Create a new Inputsource from our stream */
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xml));
				/* Parse the xml-data from our stream */
				xr.parse(inStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}}).start();
	}

}
