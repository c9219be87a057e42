/*
 * Receives a push broadcast, parses the JSON text in its extras and stores four of its fields in
 * the app's default shared preferences for other code to read later.
 */
package com.talterel.greekandroidapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	private SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		  try {
		        intent.getAction();
		        intent.getExtras().getString("com.parse.Channel");
		        
		        JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
		        
		        // Each getString throws JSONException if its key is missing, so a payload lacking
		        // any of the four fields saves nothing.
		        String title = json.getString("title");
		        String pushURL = json.getString("pushURL");
		        String pushMESSAGE = json.getString("pushMESSAGE");
		        String pushOPEN = json.getString("pushOPEN");
		        
		        //-- save data to preferences
		        settings = PreferenceManager.getDefaultSharedPreferences(context);
				editor = settings.edit(); 
				
		        editor.putString("title", title);  
				editor.putString("pushURL", pushURL);
				editor.putString("pushMESSAGE", pushMESSAGE);
				editor.putString("pushOPEN", pushOPEN);
				// commit writes all four values together and synchronously, before onReceive
				// returns.
				editor.commit();
	 
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
	}

	
}
