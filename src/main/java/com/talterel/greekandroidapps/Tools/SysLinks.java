/*
 * Builds the request URLs for the app's web API from endpoint paths kept in the "GAA" shared
 * preferences, falling back to built-in defaults when a key is absent. getInst creates one shared
 * instance, loads the stored links into its fields and starts a background check. That check
 * compares a server timestamp with the stored one and, on any difference, downloads a links XML,
 * parses it with SystemLinksParser, writes every link back to the preferences and clears the
 * instance so the next getInst rebuilds from the new values. Each getter then appends query
 * parameters such as country, paging, the device's unique ID and location text from StaticTools to
 * a loaded endpoint.
 */
package com.talterel.greekandroidapps.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SysLinks {
	/**
	 * Read by every getInst call and set to null from the update thread; volatile makes that
	 * clearing visible to callers on other threads.
	 */
	private static volatile SysLinks instance = null;
	private Context ctx;
	/**
	 * Static so the static fetchAndParseNew can write to the same preferences; getInst sets both
	 * this and the editor before anything reads them.
	 */
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	private final static String systemLinksUrl="http://www.links-host.example/getLinks.php";
	private final static String lastTimestampUrl="http://www.links-host.example/getLinks.php?gettimestamp=true";

	/**
	 * Shared by all instances and overwritten by each loadDefaults; getUserProfile,
	 * getUploadUserPic, getSubmitApp and setUserProfile join fixed paths straight onto it.
	 */
	private static String baseurl="";

	/**
	 * getInst always sets this back to "1" on a fresh instance, so a value set by a caller lasts
	 * only until the instance is rebuilt.
	 */
	public String countryID="1";
	public String countryName = "Greece";

	private  String timestamp;

	private String initxml="";

	private String pushupdates="";

	private String featured="";

	private String getappsfromcat = "";

	private String getappbyid = "";

	private String addlike = "";

	private String adddownload = "";

	private String getrecent = "";

	private String gettopdownloaded = "";

	private String gettopliked = "";

	private String gettoprated = "";
	private String getsuggested = "";

	private String getapprelatives = "";

	private String search = "";

	private String register="";

	private String login="";

	private String addcom="";

	private String listcom="";

	private String ratecom="";

	public String rssandroid = "";

	public String rssgreekapps = "";

	protected SysLinks() {
	}

	/**
	 * Returns the current instance, building it when none exists. A new instance loads its links
	 * from preferences and starts one update check, so the check repeats whenever the instance has
	 * been cleared. Example: stored timestamp "A", server reports "B"; the check fetches and
	 * stores the new links, then clears the instance; the next call loads those links, and its own
	 * check now finds the stored and server timestamps equal and leaves things alone.
	 */
	public static SysLinks getInst(Context ctx) {
		if (settings == null) {
			settings = ctx.getSharedPreferences("GAA", Context.MODE_PRIVATE);
			
		}
		if (editor == null) {
			editor = settings.edit();
		}
		// checkForUpdate's thread may clear instance at any time, so the caller gets the one read here.
		SysLinks current = instance;
		if (current == null) {
			current = new SysLinks();
			current.ctx=ctx;
			current.loadDefaults();
			current.countryID="1";
			instance = current;
			checkForUpdate();
		}
		return current;
	}


	public String getInitxml() {
		// initxml already carries baseurl, so only the query string is added here.
		return initxml+"?country="+countryID;
	}

	public String getFeatured() {

		// featured is a full URL and is not prefixed with baseurl. The getLatLong text is appended
		// with no separator, so any parameters it returns need their own leading "&".
		// String.valueOf wraps the whole concatenated tail, giving e.g.
		// "&timestamp=1700000000000&hasMarket=true".
		return featured+"?country="+countryID+StaticTools.getLatLong(ctx)+"&timestamp="+ String.valueOf(System.currentTimeMillis()+"&hasMarket="+StaticTools.hasMarket(ctx));
	}

	public String getAndroidGreece() {
		return rssandroid;
	}

	public String getGreekAndroidApps() {
		return rssgreekapps;
	}

	public String getGetappsfromcat(String catid,int offset, int results) {

		// offset is the index of the first result and results the page size; e.g. offset 20,
		// results 10 asks for the third page of ten.
		return getappsfromcat+"?country="+countryID+"&catid="+catid+"&offset="+ String.valueOf(offset)+"&results="+ String.valueOf(results);
	}

	public String getGetappbyid(String appid) {
		return getappbyid+"?appid="+appid;
	}

	public String getAddlike(String appid,int like) {
		// like is sent as the number passed; the user ID and location tie the action to this
		// device.
		return addlike+"?appid="+appid+"&like="+ String.valueOf(like) + "&userid="+ StaticTools.getUniqueID(ctx)+StaticTools.getLatLong(ctx);
	}


	public String getRegister(String email, String from, String name, String password,
			String imageUrl, String gender) {
		// Only email, image URL and password go through URLEncoder; from, name and gender are
		// inserted as given.
		return register+"?email="+URLEncoder.encode(email)+"&from="+from+"&image="+ URLEncoder.encode(imageUrl)+"&name="+name+"&gender="+gender+"&password="+URLEncoder.encode(password)+"&userid="+StaticTools.getUniqueID(ctx)+"&country="+countryID;
	}

	public String getUserProfile() {
		// The path is fixed here and not read from preferences, so only baseurl can redirect it.
		return baseurl + "getuserprofile?userid="+StaticTools.getUniqueID(ctx);
	}

	public String getUploadUserPic() {
		return baseurl + "uploaduserpic?userid="+StaticTools.getUniqueID(ctx);
	}

	public String getSubmitApp(String market_link) {
		// The market link is encoded because it is itself a URL with its own separators.
		return baseurl + "submitApp?market_link="+ URLEncoder.encode(market_link)
		+ "&country="+countryID
		+ "&userid="+StaticTools.getUniqueID(ctx)
		+ StaticTools.getLatLong(ctx)
		+ "&platform=android";
	}

	/**
	 * Only builds the URL for saving the profile; the request itself is made by the caller.
	 */
	public String setUserProfile(String email, String name, String imageUrl, String gender, boolean showImage) {
		return baseurl + "setuserprofile"+
		"?email="+email+
		"&showimage="+String.valueOf(showImage)+
		"&image="+ URLEncoder.encode(imageUrl)+
		"&name="+name+
		"&gender="+gender+
		"&userid="+ StaticTools.getUniqueID(ctx)+
		"&country=" +countryID;
	}

	public String getLogin(String email, String password) {
		// Both values are URL-encoded, so characters such as "&" or "+" in a password are not read
		// as separators.
		return login+"?email="+URLEncoder.encode(email)+"&password="+URLEncoder.encode(password);
	}

	public String getAdddownload(String appid, int value) {
		return adddownload+"?appid="+appid+"&download="+ String.valueOf(value)+"&userid="+StaticTools.getUniqueID(ctx)+StaticTools.getLatLong(ctx);
	}

	public String getGetrecent(int offset, int results) {
		return getrecent+"?country="+countryID+"&offset="+ String.valueOf(offset)+"&results="+ String.valueOf(results);
	}

	public String getGettopdownloaded(int offset, int results) {
		return gettopdownloaded+"?country="+countryID+"&offset="+ String.valueOf(offset)+"&results="+ String.valueOf(results);
	}

	public String getGetSuggested(int offset, int results) {
		return getsuggested+"?country="+countryID+"&offset="+ String.valueOf(offset)+"&results="+ String.valueOf(results);
	}

	public String getGettopliked(int offset, int results) {
		return gettopliked+"?country="+countryID+"&offset="+ String.valueOf(offset)+"&results="+ String.valueOf(results);
	}

	public String getGettoprated(int offset, int results) {
		return gettoprated+"?country="+countryID+"&offset="+ String.valueOf(offset)+"&results="+ String.valueOf(results);
	}

	public String getSearch(int offset, int result, String s) {
		// The search text s is inserted as given, without encoding.
		return search+"?country="+countryID+"&offset="+ String.valueOf(offset)+"&results="+ String.valueOf(result)+"&s="+s+"&userid="+StaticTools.getUniqueID(ctx)+StaticTools.getLatLong(ctx);
	}

	public String getRelatives(String appid) {
		// Always asks for the first four related apps: offset 0, results 4.
		return getapprelatives+"?country="+countryID+"&offset="+ String.valueOf(0)+"&results="+ String.valueOf(4)+"&appid="+appid+"&userid="+StaticTools.getUniqueID(ctx)+StaticTools.getLatLong(ctx);
	}

	public String getaddComment(String appid, String comment) {
		return addcom+"?appid="+appid+"&comment="+URLEncoder.encode(comment)+"&userid="+StaticTools.getUniqueID(ctx)+StaticTools.getLatLong(ctx);
	}

	public String getRateComment(String comment_id, String rate) {
		return ratecom+"?rate="+rate+"&comment_id="+comment_id+"&userid="+StaticTools.getUniqueID(ctx);
	}

	public String getlistComments(String appid,String offset) {
		// offset is passed as a string and no page size is sent.
		return listcom+"?appid="+appid+"&offset="+offset;
	}




	/**
	 * Runs the network work on a new thread so getInst returns at once; the thread reads settings
	 * and instance, which getInst has already set.
	 */
	private static void checkForUpdate() {

		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {

				String storedTimestamp=settings.getString("timestamp", "");
				// Any reply not equal to the stored value, including null or an empty stored value
				// on first run, leads to a full refetch below.
				String currentTimestamp = new InternetFetcher().getData(lastTimestampUrl,false);
				if (!storedTimestamp.equals(currentTimestamp)) {
					fetchAndParseNew();
					// Cleared even when the fetch or parse failed, because fetchAndParseNew
					// catches its own exceptions; the next getInst then reloads from whatever the
					// preferences now hold.
					instance=null;
				}


			}
		});
		t.start();


	}


	private static void fetchAndParseNew() {
		String now=String.valueOf(System.currentTimeMillis());
		// The request carries the current time in milliseconds and a StaticTools.md5 hash of that
		// time joined to a fixed suffix, so each request has a different value.
		String url=systemLinksUrl+"?"+"timestamp="+now+"&secret="+StaticTools.md5(now+"SECRET_SALT");
		String xml=new InternetFetcher().getData(url,false);


		try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities of the downloaded xml. */
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (Exception ex) {
			}
			try {
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
			}
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			SystemLinksParser pListParser = new SystemLinksParser();
			xr.setContentHandler(pListParser);

			/* Parse the downloaded xml-data. */
			InputSource inStream=new InputSource();
			// A null download makes StringReader throw, which the catch below absorbs, leaving the
			// stored links unchanged.
			inStream.setCharacterStream(new StringReader(xml));
			xr.parse(inStream);
			/* Parsing has finished. */
			/* Store the parsed links. */
			editor.putString("adddownload", pListParser.adddownload);
			editor.putString("addlike", pListParser.addlike);
			editor.putString("baseurl", pListParser.baseurl);
			editor.putString("getappbyid", pListParser.getappbyid);
			editor.putString("getappsfromcat", pListParser.getappsfromcat);
			editor.putString("getrecent", pListParser.getrecent);
			editor.putString("gettopdownloaded", pListParser.gettopdownloaded);
			editor.putString("gettopliked", pListParser.gettopliked);
			editor.putString("gettoprated", pListParser.gettoprated);
			editor.putString("getsuggested", pListParser.getsuggested);
			editor.putString("initxml", pListParser.initxml);
			editor.putString("pushupdates", pListParser.pushupdates);
			editor.putString("rssandroid", pListParser.rssandroid);
			editor.putString("rssgreekapps", pListParser.rssgreekapps);
			editor.putString("search", pListParser.search);
			// The timestamp from the XML is what the next check compares against the server's
			// value.
			editor.putString("timestamp", pListParser.timestamp);
			editor.putString("featured", pListParser.featured);
			editor.putString("getapprelatives", pListParser.getapprelatives);
			editor.putString("register", pListParser.register);
			editor.putString("login", pListParser.login);
			editor.putString("addcom", pListParser.addcom);
			editor.putString("listcom", pListParser.listcom);
			editor.putString("ratecom", pListParser.ratecom);
			// commit writes all the links at once and synchronously on this background thread.
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the instance fields from the preferences. Most endpoints are stored as paths and
	 * joined to baseurl, e.g. with nothing stored, initxml becomes the default base plus
	 * "initXML", so a stored baseurl needs its trailing "/".
	 */
	private void loadDefaults() {

		baseurl=settings.getString("baseurl","http://api-server.example:9000/");
		initxml=baseurl+settings.getString("initxml", "initXML");
		getappsfromcat = baseurl + settings.getString("getappsfromcat", "getAppsFromCat");
		getappbyid = baseurl + settings.getString("getappbyid", "getApplication");
		addlike = baseurl + settings.getString("addlike", "addLike");
		adddownload = baseurl + settings.getString("adddownload", "addDownload");
		getrecent = baseurl + settings.getString("getrecent", "getRecent");
		gettopdownloaded = baseurl + settings.getString("gettopdownloaded", "getTopDownloaded");
		gettopliked = baseurl + settings.getString("gettopliked", "getTopLiked");
		gettoprated = baseurl + settings.getString("gettoprated", "getTopRated");
		getsuggested = baseurl + settings.getString("getsuggested", "getSuggested");
		search=baseurl+settings.getString("search", "search");
		getapprelatives=baseurl+settings.getString("getapprelatives", "getRelative");
		register=baseurl+settings.getString("register", "register");
		login=baseurl+settings.getString("login", "login");
		addcom=baseurl+settings.getString("addcom", "addcomment");
		listcom=baseurl+settings.getString("listcom", "listcomments");
		ratecom=baseurl+settings.getString("ratecom", "ratecomment");



		// featured, pushupdates and the two feed links are stored as full URLs and not joined to
		// baseurl.
		featured=settings.getString("featured","http://content-host.example/featured/featured.php");
		pushupdates=settings.getString("pushupdates","http://www.content-host.example/pushupdates/push.php");




		rssandroid=settings.getString("rssandroid","http://feeds.feedburner.com/ExampleNewsFeed");
		rssgreekapps=settings.getString("rssgreekapps","http://feeds.feedburner.com/ExampleAppsFeed");

		// Read with an empty default, the same default checkForUpdate uses for the comparison.
		timestamp=settings.getString("timestamp","");



	}
}
