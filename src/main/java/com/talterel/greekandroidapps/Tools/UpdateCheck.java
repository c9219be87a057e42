/*
 * Background thread that, when a network is up, stores a device ID on the first run of each app
 * version and, at most once every four hours, starts a second thread that asks a version server
 * for the latest version code. The constructor reads the app name, device, model and installed
 * version code from the activity; run keeps its state in preferences named after the app name.
 * When the server's number is higher than the installed versionCode, the inner thread sets
 * Main.updateAvailable, and callers read that flag later.
 */
package com.talterel.greekandroidapps.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talterel.greekandroidapps.Main;
import com.talterel.greekandroidapps.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class UpdateCheck extends Thread {

	private SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	private long lastUpdateTime;
	private boolean firstTime;

	/**
	 * Reads the whole reply a byte at a time, trims it and parses it as an int; e.g. a reply
	 * "12\n" with versionCode 11 sets the flag. Any failure, such as no connection or a
	 * non-numeric reply, is swallowed and leaves the flag unchanged.
	 */
	private Thread checkUpdate =new Thread() {

		public void run() {
			try {
				Log.i("UpdateCheck","Connecting");
				URL updateURL = new URL("http://www.version-host.example/version.php?app="+mActivity.getPackageName()+"&version="+String.valueOf(versionCode)+"&device="+DEVICE+"&model="+MODEL);
				URLConnection conn = updateURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();
				String text= new String(baf.toByteArray());
				text=text.trim();
				int version=Integer.valueOf(text);
				if (version>versionCode) Main.updateAvailable=true;
			} catch (Exception e) {

			}

		}
	} ;

	private Activity mActivity;
	/**
	 * Set in the constructor to the app name plus the version code, so the first-run block in run
	 * executes again after each version change.
	 */
	private String FIRSTTIMETAG="";
	private String UIDTAG="uidtag";
	public static  String Android_ID="";

	private int versionCode=0;
	private String DEVICE="";
	private String MODEL="";

	/** Constructor **/
	public UpdateCheck(Activity activity) {
		this.mActivity = activity;
		this.ctx = mActivity.getApplicationContext();
		APPNAME=activity.getString(R.string.app_name);

		DEVICE=android.os.Build.DEVICE;
		MODEL=android.os.Build.MODEL;

		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}

		FIRSTTIMETAG=APPNAME+String.valueOf(versionCode);
	}

	private String APPNAME="";
	private Context ctx;

	@Override
	public void run() {
		if (isConnected()) {
			Log.i("UpdateCheck","Started");
			// Instantiate preferences and load last Update Time
			settings = mActivity.getSharedPreferences(APPNAME, Context.MODE_PRIVATE);
			editor=settings.edit();
			// With no stored time, the current time is used, so the four-hour check below does not
			// pass on that run.
			lastUpdateTime = settings.getLong("lastUpdateTime", System.currentTimeMillis());
			firstTime=settings.getBoolean(FIRSTTIMETAG, true);

			// Saves the system ANDROID_ID under UIDTAG and resets the timer, so the first run of a
			// version never checks for updates.
			if(firstTime) {
				Android_ID = android.provider.Settings.System.getString(mActivity.getContentResolver(), android.provider.Settings.System.ANDROID_ID); 
				editor.putString(UIDTAG, Android_ID).commit();
				editor.putBoolean(FIRSTTIMETAG, false).commit();
				lastUpdateTime = System.currentTimeMillis();
				editor.putLong("lastUpdateTime", lastUpdateTime).commit();
				Log.i("UpdateCheck","FirstTime!");
			}
			Android_ID=settings.getString(UIDTAG, "");


			//check if update time has expired
			if ((lastUpdateTime + (3600000*4)) < System.currentTimeMillis()) {
				checkUpdate.start();
				// update time and save it
				lastUpdateTime = System.currentTimeMillis();
				if (editor != null) editor.putLong("lastUpdateTime", lastUpdateTime).commit();
			}
		}
	}

	/** Utility to get between two substrings **/
	public static String returnSubsting(String string, String start,String end,Boolean includeStartString){
		String returnedSubstring = null;
		int offset=0;
		int indexStart = string.indexOf(start);
		if (indexStart >= 0) {
			if (!includeStartString) offset=start.length(); 

			int indexEnd = string.indexOf(end, indexStart+offset);
			if (indexEnd >= 0) {
				returnedSubstring = string.substring(indexStart+offset, indexEnd);
			}
		}
		return returnedSubstring;  
	}

	/** internet connection check **/
	private boolean isConnected() {
		// Counts as connected only when an active network exists and its state is CONNECTED; a
		// NullPointerException while reading it returns false.
		boolean connected=false;
		NetworkInfo netInfo;
		ConnectivityManager connManager=(ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			netInfo = connManager.getActiveNetworkInfo();
		} catch (NullPointerException e) {
			return connected;
		}
		if ((netInfo != null) && (netInfo.getState() == NetworkInfo.State.CONNECTED) ) {
			connected = true;
		}

		return connected;
	}


}
