package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.fedorvlasov.lazylist.ImageLoader;
import com.localytics.android.LocalyticsSession;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;
import com.talterel.greekandroidapps.Tools.UpdateCheck;

import java.io.File;
import java.io.IOException;

/**
 * Entry screen: starts the crash-report and analytics sessions in onCreate, then fetchData either
 * opens Main from the cached init.xml or falls back to a first-time download.
 */
public class Splash extends Activity{

	private static SharedPreferences.Editor editor;
	private SharedPreferences settings;
	private ImageView im1;
	private TextView status;
	private FetchData fetchDataTask;
	private FirstTimeFetcher firstTimeFetcher;
	public static double width=300;
	/**
	 * Fixed at 130. It is public and static so every caller reads the same value.
	 */
	public static final int getAnimLength()
	{
		return 130;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.act0splash);
		status = (TextView) findViewById(R.id.splashstatus);
		im1 = (ImageView) findViewById(R.id.image1);
		settings = DataHandler.getPreferences(this);
		editor = DataHandler.getEditor(this);
		new UpdateCheck(this).start();
		// Asks for a 32-bit RGBA surface for this window.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		localyticsSession = new LocalyticsSession(this.getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");  // Context used to access device resources
		localyticsSession.open(); // open the session
		localyticsSession.upload();
	}
	public static LocalyticsSession localyticsSession;

	
	public void pinappsclick(View v)
	{
		StaticTools.openURL(this, "https://play.google.com/store/apps/details?id=com.example.developer");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (StaticTools.isConnected(this))
		{
			fetchData();
		}else
		{
			Dialogs.simpleNoInternet(this);
		}
	}
	
	/**
	 * Only one FetchData runs at a time. A cancelled AsyncTask skips onPostExecute, so only the
	 * newest task can open Main.
	 */
	public void fetchData()
	{		
		if (fetchDataTask!=null)
		{
			fetchDataTask.cancel(true);
		}
		fetchDataTask=new FetchData();
		fetchDataTask.execute("");
	}
	
	/**
	 * Cancelling both tasks keeps either one from opening Main once this screen is stopped. The
	 * plain threads they started keep running.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if (firstTimeFetcher!=null)
		{
			firstTimeFetcher.cancel(true);
		}
		if (fetchDataTask!=null)
		{
			fetchDataTask.cancel(true);
		}
	}
	
	
	/**
	 * Asynchronous class used to fetch the data required
	 */
	private class FetchData extends AsyncTask<String, Void, String>
	{
		/**
		 * The three side jobs run fire-and-forget. Only the loadMainXML result decides the
		 * outcome: "ok" opens Main, and "parse" sends onPostExecute down the fallback path.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			//check if user has android market
			new Thread (new Runnable() {public void run() {StaticTools.hasMarket(Splash.this); }}).start();
				
			//feautre of the day
			new Thread (new Runnable() {public void run() {DataHandler.loadFeatured(Splash.this); }}).start();
				
			//delete old cached files once a week
			new Thread (new Runnable() {
				public void run() {
					deleteOldFiles();
				}
			}).start();	
				
			//load the init.xml file
			boolean fileGet=StaticTools.loadMainXML(Splash.this);
			if (fileGet)
			return "ok";
			return "parse";
	}
		
		/**
		 * Clears the cache at most once every 7 days: 7*24*60*60*1000 = 604,800,000 ms, which
		 * still fits in an int. When no timestamp is stored yet, the first call clears and stores
		 * one.
		 */
		private void deleteOldFiles() {
			try{
				long lastUpdateTime=settings.getLong("lastUpdateTime", 0);
			if (lastUpdateTime+(7*24*60*60*1000)<System.currentTimeMillis())
			{
				//one week has passed
				lastUpdateTime=System.currentTimeMillis();
				if (editor!=null)
				{
					// The timestamp is saved before deleting, so a deletion that fails still waits
					// another week.
					editor.putLong("lastUpdateTime", lastUpdateTime).commit();
				}
	    		
				File base=new File(StaticTools.getPath(Splash.this));
	            ImageLoader loader=new ImageLoader(Splash.this);
				loader.clearCache();
	            
				// Only names starting with "talterel_" are deleted, so .nomedia and other files
				// stay. The loop relies on list() and listFiles() returning entries in the same
				// order. A missing directory gives null, and the outer catch absorbs that.
				String[] children = base.list();
	            File[] childrenFiles = base.listFiles();
	            for (int i=0; i<children.length; i++) {
	        		if ((children[i]).startsWith("talterel_"))
	            	{
	        			childrenFiles[i].delete();
	            	}
	            }
	        }
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			status.setText(getString(R.string.waiting_message));
			StaticTools.cycleAnimStart(Splash.this, im1);
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result.equals("ok"))
			{
				Intent intent = new Intent(Splash.this,Main.class);                
				startActivity(intent);
				finish();
			}else
			{
				// With a connection, a full first-time download follows. Without one, the message
				// is shown, the animation stops and the user stays on this screen.
				if (StaticTools.isConnected(Splash.this))
				{
					firstTimeFetcher=new FirstTimeFetcher();
					firstTimeFetcher.execute("");
				}else
				{
					status.setText(getString(R.string.firsttimenointernet));
					im1.clearAnimation();
				}
			}
		}
	}
	
	
	/**
	 * Asynchronous class used to fetch the data required
	 */
	private class FirstTimeFetcher extends AsyncTask<String, Void, String>
	{
		/**
		 * Only logVisit, loadFeatured and the init.xml download and load block here. Feeds and
		 * .nomedia run in their own threads. The result is always "", and onPostExecute opens Main
		 * even if init.xml failed.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			//log the visit
			DataHandler.logVisit(Splash.this);
				
			//feautre of the day
			DataHandler.loadFeatured(Splash.this);
				
			//this directory does nothing just creates a .nomedia file to hide cached images from the user
			new Thread (new Runnable() {public void run() {File f = new File(StaticTools.getPath(Splash.this) + ".nomedia"); if (!f.exists()){try {f.createNewFile();} catch (IOException e) {e.printStackTrace();}}}}).start();
			
			//next fetch the rss files
			new Thread (new Runnable() {public void run() 
			{
			StaticTools.downloadFile(Splash.this, SysLinks.getInst(Splash.this).rssandroid, "rss1.xml", false);
			StaticTools.downloadFile(Splash.this, SysLinks.getInst(Splash.this).rssgreekapps, "rss2.xml", false);
			StaticTools.loadFeeds(Splash.this);
			}}).start();
				
			//start fetching the init.xml file
			StaticTools.downloadFile(Splash.this, SysLinks.getInst(Splash.this).getInitxml(), "init.xml", true);
			//now load the init.xml file
			StaticTools.loadMainXML(Splash.this);
			return "";
		}

		
		@Override
		protected void onPreExecute()
		{
			status.setText(getString(R.string.firsttimewait));
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The stored first-time flag is cleared before leaving, so the next launch goes
			// through FetchData.
			DataHandler.setFirstTime(Splash.this, false);
			Main.firstTime=true;
			status.setText("");
			System.gc();
			Intent intent = new Intent(Splash.this,Main.class);                
			startActivity(intent);
			finish();
		}
	}
}
