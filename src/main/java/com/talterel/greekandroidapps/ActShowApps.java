/*
 * Lists apps in a grid. The static catId and mode are set by the start helpers before the activity
 * is launched. onCreate shows either the first server page (category mode) or the preloaded
 * init.xml list. The "more" button then fetches further pages of ten, each starting at the number
 * of items already in the list. items is the grid adapter's list and is also handed to the sort
 * menu, so every change goes through refreshGUI to redraw.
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
import com.talterel.greekandroidapps.Tools.Category;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.InitXML;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.util.ArrayList;

/**
 * The apps of one category, page by page from the server, or one of the five lists of init.xml
 * (mode 0 top downloaded, 1 top liked, 2 top rated, 3 suggested, 4 recent), which "more"
 * continues from the server.
 */
public class ActShowApps extends Activity implements SortAct
{
	/**
	 * Sentinel for category mode; getLink and getPreloaded fall to their default branch for it.
	 */
	private static final int CATEGORY = -1;
	/**
	 * Indexed by mode 0 to 4, so mode must stay within that range whenever it isn't CATEGORY.
	 */
	private static final int[] titles = { R.string.topdownloaded, R.string.topliked, R.string.toprated, R.string.topsuggested, R.string.recent };

	/**
	 * Static, so each new instance reads whatever the last start helper set; startShowAppsModePRE
	 * leaves catId unchanged.
	 */
	private static String catId = "";
	private static int mode = CATEGORY;

	private ImageView homeB, refreshB, mainHMenu, mainHSettings;
	private RelativeLayout pleaseWait;
	private GridView gridView;
	private GridViewAdapter adapter;
	private TextView listmore, act3searchtitle;
	private LayoutAnimationController animController;
	/**
	 * The same list object is given to the adapter and the sort menu; it is only added to, never
	 * replaced.
	 */
	private ArrayList<App> items = new ArrayList<App>();

	public static void startShowAppsCategory(Activity act, String catId)
	{
		ActShowApps.catId = catId;
		ActShowApps.mode = CATEGORY;
		act.startActivity(new Intent(act, ActShowApps.class));
	}

	public static void startShowAppsModePRE(Activity act, int mode)
	{
		ActShowApps.mode = mode;
		act.startActivity(new Intent(act, ActShowApps.class));
	}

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
		act3searchtitle.setText(getListTitle());

		listmore = (TextView) findViewById(R.id.listmore);
		listmore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new FetchAndLoadNewTask().execute();
			}
		});

		gridView = (GridView) findViewById(R.id.act3grid);
		adapter = new GridViewAdapter(this);
		adapter.setListItems(items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The grid cell's tag is the App; it is handed over through the static field, not
				// through the intent.
				ActPresentApp.currentApp = (App) arg1.getTag();
				startActivity(new Intent(ActShowApps.this, ActPresentApp.class));
			}
		});

		mainHMenu = (ImageView) findViewById(R.id.mainHMenu);
		mainHMenu.setVisibility(View.VISIBLE);
		mainHMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StaticTools.displaySortMenu(ActShowApps.this, items);
			}
		});

		homeB = (ImageView) findViewById(R.id.mainHHome);
		homeB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StaticTools.goHome(ActShowApps.this);
			}
		});
		mainHSettings = (ImageView) findViewById(R.id.mainHSettings);
		mainHSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActSettings.startSettings(ActShowApps.this);
			}
		});

		// Used for the gridview animations
		AnimationSet set = new AnimationSet(true);
		// The cells fade in over 50 ms while sliding in from one cell width to the left. With a
		// delay of 0.5, each cell starts when the previous one is half way through.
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

		// A category starts empty and loads page one. The preloaded lists are shown at once, so
		// their first "more" asks for offset equal to their length.
		if (mode == CATEGORY) {
			new FetchAndLoadNewTask().execute();
		} else {
			items.addAll(getPreloaded(DataHandler.getInitXML(this)));
			refreshGUI();
		}
	}

	/**
	 * The title names the list: a mode's own string, or the category's name from init.xml.
	 */
	private String getListTitle()
	{
		// A category title is the matching name from init.xml; an unknown catId gives an empty
		// title.
		if (mode != CATEGORY) {
			return getString(titles[mode]);
		}
		for (Category cat : DataHandler.getInitXML(this).getCategories()) {
			if (cat.getId().equals(catId)) {
				return cat.getName();
			}
		}
		return "";
	}

	private ArrayList<App> getPreloaded(InitXML init)
	{
		switch (mode) {
		case 0: return init.getTopDownloaded();
		case 1: return init.getTopLiked();
		case 2: return init.getTopRated();
		case 3: return init.getSuggested();
		// Covers mode 4; CATEGORY never reaches here, since onCreate calls this only outside
		// category mode.
		default: return init.getRecent();
		}
	}

	/**
	 * The next page starts after the apps already shown.
	 */
	private String getLink(int offset)
	{
		SysLinks links = SysLinks.getInst(this);
		switch (mode) {
		// Ten apps per page; the offset is the count already shown, so with 20 apps shown the next
		// request asks for apps 20 to 29.
		case 0: return links.getGettopdownloaded(offset, 10);
		case 1: return links.getGettopliked(offset, 10);
		case 2: return links.getGettoprated(offset, 10);
		case 3: return links.getGetSuggested(offset, 10);
		case 4: return links.getGetrecent(offset, 10);
		default: return links.getGetappsfromcat(catId, offset, 10);
		}
	}

	/**
	 * Posted to the UI thread so that it can also be called from off that thread, such as after a
	 * sort; the layout animation is set again so the cells replay it.
	 */
	public void refreshGUI(){
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
				gridView.setLayoutAnimation(animController);
			}
		});
	}

	private class FetchAndLoadNewTask extends AsyncTask<String, Void, String> {
		private ArrayList<App> page;
		private int offset;

		protected void onPreExecute() {
			// Read on the UI thread before the background work starts, so the offset matches the
			// items at the moment "more" was tapped.
			offset = items.size();
			StaticTools.cycleAnimStart(ActShowApps.this, refreshB);
			pleaseWait.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... x) {
			String xml = new InternetFetcher().getData(getLink(offset), true);
			// A network failure is checked first. Then the end marker is checked before any
			// parsing, so a page that carries the marker adds nothing.
			if (xml.equals("internetexception")) {
				return "nointernet";
			}
			if (xml.contains("APPS___LIMIT___NOMORE")) {
				return "no_more";
			}
			page = DataHandler.getAppsFromCategory(xml);
			// An empty string means success; a page that parses to nothing is an error rather than
			// an empty page.
			return page == null || page.size() < 1 ? "noparse" : "";
		}

		protected void onPostExecute(String result) {
			if (result.equals("nointernet")) {
				Dialogs.simpleNoInternet(ActShowApps.this);
			} else if (result.equals("noparse")) {
				Dialogs.showDialog(ActShowApps.this, getString(R.string.errortryagain));
			} else if (result.equals("no_more")) {
				// At the end of the list the "more" button is hidden for good in this instance.
				listmore.setVisibility(View.GONE);
				Dialogs.showDialog(ActShowApps.this, getString(R.string.nomoreapps));
			} else {
				items.addAll(page);
				refreshGUI();
			}
			// The wait overlay and animation are cleared in every outcome, including errors.
			pleaseWait.setVisibility(View.GONE);
			StaticTools.cycleAnimStop(ActShowApps.this, refreshB);
		}
	}
}
