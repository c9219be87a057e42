/*
 * Shows one app's details and reacts to taps on them. onResume either draws currentApp at once or
 * first loads it by appID through FetchApp. showApp fills every view and then starts
 * FetchRelatives, which adds related-app rows. Tapping one of those rows replaces currentApp and
 * redraws this same screen. Install, like and dislike run as AsyncTasks that cover the screen with
 * pleaseWait and uncover it in onPostExecute, so only one of them is expected at a time.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.App;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.util.ArrayList;

import org.jsoup.Jsoup;

/**
 * Details of one app: currentApp when a list handed it over, otherwise the app fetched by appID
 * (the featured path). Related apps open in this same screen.
 */
public class ActPresentApp extends Activity implements OnClickListener {
	/**
	 * Static, so it is shared across instances. A list screen sets it before starting this
	 * activity, and a related-app tap overwrites it. Every button except home and settings is
	 * ignored while it is null.
	 */
	public static App currentApp;
	/**
	 * Read only when onResume finds currentApp null; after a successful fetch, currentApp takes
	 * over.
	 */
	public static String appID = "";

	private ImageView homeB, refreshB, mainHSettings, appicon;
	/**
	 * Filled in order from getImg1 to getImg4 by showApp; the loop there assumes exactly four
	 * slots.
	 */
	private ImageView[] screenshots = new ImageView[4];
	private TextView name, desc, price, installs, likesRatio, secondRow, install, like, dislike, showComments, addComment;
	private RatingBar rateBar;
	private LinearLayout relativeApps;
	private RelativeLayout pleaseWait;
	private ScrollView scroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act4presentapp);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		refreshB = (ImageView) findViewById(R.id.mainHRefresh);
		pleaseWait = (RelativeLayout) findViewById(R.id.pleasewait);
		homeB = (ImageView) findViewById(R.id.mainHHome);
		mainHSettings = (ImageView) findViewById(R.id.mainHSettings);
		scroll = (ScrollView) findViewById(R.id.presappscroll);
		appicon = (ImageView) findViewById(R.id.mainitemphoto);
		name = (TextView) findViewById(R.id.mainitemName);
		rateBar = (RatingBar) findViewById(R.id.pressappratingBar1);
		price = (TextView) findViewById(R.id.mainitemPrice);
		installs = (TextView) findViewById(R.id.mainitemInstalls);
		likesRatio = (TextView) findViewById(R.id.mainitemLikesRatio);
		secondRow = (TextView) findViewById(R.id.mainitemSecondRow);
		desc = (TextView) findViewById(R.id.mainitemDesc);
		screenshots[0] = (ImageView) findViewById(R.id.presentimg1);
		screenshots[1] = (ImageView) findViewById(R.id.presentimg2);
		screenshots[2] = (ImageView) findViewById(R.id.presentimg3);
		screenshots[3] = (ImageView) findViewById(R.id.presentimg4);
		relativeApps = (LinearLayout) findViewById(R.id.relativeapps);
		install = (TextView) findViewById(R.id.presentAppInstall);
		like = (TextView) findViewById(R.id.presapplike);
		dislike = (TextView) findViewById(R.id.presappdislike);
		showComments = (TextView) findViewById(R.id.showcomments);
		addComment = (TextView) findViewById(R.id.addcomment);
		// Related-app rows also get this listener, later in FetchRelatives, so onClick must tell
		// them apart by their tag rather than by identity.
		for (View v : new View[] { homeB, mainHSettings, install, like, dislike, showComments, addComment }) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from comments redraws the app and loads its related
		// apps again.
		if (currentApp == null) {
			new FetchApp().execute(appID);
		} else {
			showApp();
		}
	}

	/**
	 * Redraws everything from currentApp, so it serves the first display, a resume and a
	 * related-app tap alike.
	 */
	private void showApp() {
		App app = currentApp;
		name.setText(app.getN());
		StaticTools.downloadImage(this, app.getImg(), appicon);
		// The description may hold HTML; Jsoup's text() keeps only the visible text.
		desc.setText(Jsoup.parse(app.getDesc()).text());
		float rating = 0;
		// A missing or unparsable rating leaves 0 stars instead of failing the whole screen.
		try {
			rating = Float.parseFloat(app.getRating());
		} catch (Exception e) {
		}
		rateBar.setRating(rating);
		// Matches "free" in any case and with surrounding spaces, and shows the localized word;
		// any other price is shown as it came.
		if (app.getPrice().trim().toLowerCase().equals("free")) {
			price.setText(getString(R.string.free));
		} else {
			price.setText(app.getPrice());
		}
		installs.setText(getString(R.string.installs) + " " + app.getDownloads());
		likesRatio.setText(getString(R.string.pluslikes) + " " + app.getPlusLikes() + "  " + getString(R.string.minuslikes) + " " + app.getMinusLikes());
		secondRow.setText(getString(R.string.version) + " " + app.getVersion() + "  " + getString(R.string.size) + " " + app.getSize()
				+ "  " + getString(R.string.lastupdate) + " " + app.getUpdated());
		// The button doubles as uninstall when the package named by the link is already on the
		// device.
		install.setText(StaticTools.isInstalledApp(this, app.getLink()) ? R.string.uninstall : R.string.install);
		String[] images = { app.getImg1(), app.getImg2(), app.getImg3(), app.getImg4() };
		for (int i = 0; i < 4; i++) {
			StaticTools.downloadImage(this, images[i], screenshots[i]);
		}
		// Clears the rows of the previously shown app, so a related-app tap doesn't append to the
		// old list; the scroll goes back to the top for the new app.
		relativeApps.removeAllViews();
		scroll.scrollTo(0, 0);
		new FetchRelatives().execute(app.getId());
	}

	@Override
	public void onClick(View v) {
		// Home and settings are checked before the null test so they work while the app is still
		// loading.
		if (v == homeB) {
			StaticTools.goHome(this);
		} else if (v == mainHSettings) {
			ActSettings.startSettings(this);
		} else if (currentApp == null) {
			return;
		} else if (v == install && StaticTools.isInstalledApp(this, currentApp.getLink())) {
			String link = currentApp.getLink();
			// The package name is whatever follows "?id=" in the link; a link ending
			// "?id=gr.example.notes" asks to delete "package:gr.example.notes".
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + link.substring(link.indexOf("?id=") + 4))));
		} else if (v == install) {
			new Install().execute(currentApp);
		} else if (v == like) {
			// The second argument is parsed as an int by AddLike: "1" for a like, "0" for a
			// dislike.
			new AddLike().execute(currentApp.getId(), "1");
		} else if (v == dislike) {
			new AddLike().execute(currentApp.getId(), "0");
		} else if (v == showComments) {
			ActComments.startComments(this, currentApp, false);
		} else if (v == addComment) {
			ActComments.startComments(this, currentApp, true);
		} else if (v.getTag() instanceof App) {
			currentApp = (App) v.getTag();
			showApp();
		}
	}

	/**
	 * The featured path: the app is fetched by its id.
	 */
	private class FetchApp extends AsyncTask<String, Void, ArrayList<App>> {
		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
		}

		protected ArrayList<App> doInBackground(String... id) {
			return DataHandler.getAppsFromCategory(new InternetFetcher().getData(SysLinks.getInst(ActPresentApp.this).getGetappbyid(id[0]), true));
		}

		protected void onPostExecute(ArrayList<App> result) {
			pleaseWait.setVisibility(View.GONE);
			// A failed request (null) or an id the server doesn't know (empty list) both end in
			// the same error dialog; otherwise only the first app returned is used.
			if (result == null || result.size() == 0) {
				Dialogs.showDialog(ActPresentApp.this, getString(R.string.nointernetorerrorapp));
			} else {
				currentApp = result.get(0);
				showApp();
			}
		}
	}

	/**
	 * Related apps are shown with the rows of the app lists; a tap opens one here.
	 */
	private class FetchRelatives extends AsyncTask<String, Void, ArrayList<App>> {
		protected void onPreExecute() {
			StaticTools.cycleAnimStart(ActPresentApp.this, refreshB);
		}

		protected ArrayList<App> doInBackground(String... id) {
			return DataHandler.getAppsFromCategory(new InternetFetcher().getData(SysLinks.getInst(ActPresentApp.this).getRelatives(id[0]), true));
		}

		protected void onPostExecute(ArrayList<App> result) {
			StaticTools.cycleAnimStop(ActPresentApp.this, refreshB);
			// On a null result no rows are added, but the refresh animation has already been
			// stopped above.
			if (result == null) {
				return;
			}
			GridViewAdapter rows = new GridViewAdapter(ActPresentApp.this);
			rows.setListItems(result);
			// The grid adapter is used only to build row views, passing null so no view is
			// recycled; each row gets this activity as its click listener.
			for (int i = 0; i < result.size(); i++) {
				View row = rows.getView(i, null, relativeApps);
				row.setOnClickListener(ActPresentApp.this);
				relativeApps.addView(row);
			}
		}
	}

	/**
	 * With a market the app's market page opens, otherwise its APK link; the download is counted.
	 */
	private class Install extends AsyncTask<App, Void, String> {
		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(App... app) {
			// The choice of link and the download count are both done in the background, and the
			// UI thread only opens the link that results.
			String link = StaticTools.hasMarket(ActPresentApp.this) ? app[0].getLink() : StaticTools.getAPKLinkFromMarketUrl(ActPresentApp.this, app[0].getLink());
			// The count request's answer is ignored, so a failed count still opens the link.
			new InternetFetcher().getData(SysLinks.getInst(ActPresentApp.this).getAdddownload(app[0].getId(), 1), true);
			return link;
		}

		protected void onPostExecute(String link) {
			pleaseWait.setVisibility(View.GONE);
			StaticTools.openURL(ActPresentApp.this, link);
		}
	}

	private class AddLike extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {
			return new InternetFetcher().getData(SysLinks.getInst(ActPresentApp.this).getAddlike(params[0], Integer.parseInt(params[1])), true);
		}

		protected void onPostExecute(String result) {
			pleaseWait.setVisibility(View.GONE);
			// Any answer other than the failure word counts as success, whatever the server
			// returned.
			if (result.equals("internetexception")) {
				Dialogs.simpleNoInternet(ActPresentApp.this);
			} else {
				Dialogs.showDialog(ActPresentApp.this, getString(R.string.likesent));
			}
		}
	}
}
