/*
 * Searches for apps matching the static searchQuery and shows the results in a grid, ten at a
 * time. Each FetchAndLoadNewTask builds a search link from the static offset and the URL-encoded
 * query, fetches it in the background and sorts the reply into no internet, no more results,
 * unparseable, or a page of apps. A successful page is appended to items, and setupGUI then sets
 * offset to the number of loaded items so the next fetch, started by the "more" button, continues
 * after them. Tapping a cell publishes its App in ActPresentApp.currentApp and opens that screen.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.App;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ActSearch extends Activity implements SortAct
{
	public static String searchQuery = "";
	
	/**
	 * Static, so it outlives one activity instance; onCreate resets it, otherwise a new search
	 * would continue from the previous search's position.
	 */
	private static int offset =0;

	private ImageView homeB,refreshB, mainHMenu;	
	private RelativeLayout pleaseWait;
	private GridView gridView;
	private GridViewAdapter adapter;	
	private TextView listmore,act3searchtitle;
	private LayoutAnimationController animController;	
	private ArrayList<App> items = new ArrayList<App>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act3listapps);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		refreshB = (ImageView) findViewById(R.id.mainHRefresh);
		pleaseWait = (RelativeLayout) findViewById(R.id.pleasewait);
		
		act3searchtitle = (TextView) findViewById(R.id.act3searchtitle);
		act3searchtitle.setVisibility(View.VISIBLE);
		
		listmore = (TextView) findViewById(R.id.listmore);
		listmore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new FetchAndLoadNewTask().execute();	
			}
		});
		
		gridView = (GridView) findViewById(R.id.act3grid);
		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  long arg3) {				
				// Relies on each grid view carrying its App as the tag; the cast fails if the
				// adapter tags views with anything else.
				ActPresentApp.currentApp = (App) arg1.getTag();
				ActSearch.this.startActivity(new Intent(ActSearch.this, ActPresentApp.class));				
			}
		});

		mainHMenu = (ImageView) findViewById(R.id.mainHMenu);
		mainHMenu.setVisibility(View.VISIBLE);
		mainHMenu.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {		
		    	// Passes the same items list the grid shows, so a sort applied to it changes what
		    	// the adapter displays.
		    	StaticTools.displaySortMenu(ActSearch.this, items);
			}
		});
		

		
		homeB = (ImageView) findViewById(R.id.mainHHome);
		homeB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		    	StaticTools.goHome(ActSearch.this);
			}
		});
		
		// Used for the gridview animations
				AnimationSet set = new AnimationSet(true);
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(50);
				set.addAnimation(animation);

				animation = new TranslateAnimation(
				    Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f
				);
				animation.setDuration(Splash.getAnimLength());
				set.addAnimation(animation);

				animController = new LayoutAnimationController(set, 0.5f);

				offset = 0; // a new search starts at its first result, not where the last one stopped
				new FetchAndLoadNewTask().execute();
		
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		act3searchtitle.setText(getString(R.string.searchfor)+" "+ActSearch.searchQuery);
		setupGUI();		
	}	
	
	/**
	 * Recomputes offset from what is loaded: after two full pages offset is 20, so the next
	 * request asks for results 20 to 29.
	 */
	public void setupGUI(){
 		runOnUiThread(new Runnable() {
			public void run() {
				offset = items.size();
				adapter.setListItems(items);
				adapter.notifyDataSetChanged();
				gridView.setLayoutAnimation(animController);	
			}
		});	
	}
	
	/**
	 * Unlike setupGUI it does not replace the adapter's list, only re-reads its size into offset
	 * and redraws.
	 */
	public void refreshGUI(){
 		runOnUiThread(new Runnable() {
			public void run() {
				offset = adapter.getListItems().size();	
				adapter.notifyDataSetChanged();
				gridView.setLayoutAnimation(animController);	
			}
		});	
	}
	
	
	private class FetchAndLoadNewTask extends AsyncTask<String, Void, String> {
		private ArrayList<App> page;
		protected String doInBackground(String... x) {
			String result = "";
			String urli="";
			try {
				// Asks for 10 results starting at offset; UTF-8 is a charset every Java platform
				// must support, so the catch branch is not expected to run and urli would stay
				// empty if it did.
				urli = SysLinks.getInst(ActSearch.this).getSearch(offset , 10, URLEncoder.encode(ActSearch.searchQuery, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StaticTools.Log("Fetching: "+urli);
			String xml = new InternetFetcher().getData(urli, true);	
			StaticTools.Log("Got: "+xml);
			
			// Outcome codes are checked in order: fetch failure, then the end-of-results marker,
			// then parsing; an empty string means a page was parsed with at least one app.
			if (xml.equals("internetexception")){
				result = "nointernet";
			} 
			else{
				if(xml.contains("APPS___LIMIT___NOMORE")){
					result = "no_more";
				} 
				else{
					page = DataHandler.getAppsFromCategory(xml);
					if (page == null || page.size() < 1){
						result = "noparse";
					}
					else {
						result = "";
					}
				} 
			} 
			return result;
		}
		protected void onPreExecute() {
			StaticTools.cycleAnimStart(ActSearch.this,refreshB);
			pleaseWait.setVisibility(View.VISIBLE);
		} 
		protected void onPostExecute(String result) {

			if (result.equals("nointernet")) {
				Dialogs.simpleNoInternet(ActSearch.this);
			}
			else if (result.equals("noparse")) {
				Dialogs.showDialog(ActSearch.this, getString(R.string.errortryagain));	
			}
			else if (result.equals("no_more"))
			{	
				// Hides the "more" button once the server reports no further results, so no more
				// page requests can be started from it.
				listmore.setVisibility(View.GONE);
				Dialogs.showDialog(ActSearch.this, getString(R.string.nomoreapps));
			} 
			else {
				// page is only set on the success path, which is the only branch that reads it.
				items.addAll(page);
				setupGUI();
			}
					
			pleaseWait.setVisibility(View.GONE);
			StaticTools.cycleAnimStop(ActSearch.this,refreshB);
			
		} 
	}




	
}
