/*
 * Covers start-up through Splash into Main. First run downloads data and fills the home screen,
 * and a later run uses the cached init data. An offline first run stays on Splash, the home button
 * reloads from a changed server, and an update flag replaces the home sections with a dialog.
 * Other tests cover the weekly clean-up of cached files and the location prompt and position.
 * Tests that simulate a later run call clearStatics and then pointAt to send the app to the test
 * server again before starting Main.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import appserver.AppServer;

public class LaunchTest extends AppTestBase {
	static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunDownloadsEverythingAndOpensHome() {
		Main main = start(Main.class, startThroughSplash());
		assertTrue(Main.firstTime);
		LinearLayout strip = main.findViewById(R.id.mainBlogHview);
		// 2 fixed entries plus 7 items merged from the two feeds gives 9 children.
		assertEquals(2 + 7, strip.getChildCount());
		// the two fixed entries, then both feeds merged newest first
		String[] titles = { "AndroidGreece", "GreekAndroidApps", "A new Android beta reaches more phones", "New: Ferry Timetables for the islands" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) strip.getChildAt(i).findViewById(R.id.itemDesc)).getText().toString());
		}
		assertEquals("Ferry Timetables", text(main, R.id.mainitemName1));
		// A priced app shows its price with the euro sign, and a free app shows the localized free
		// label.
		assertEquals("1.99 €", text(main, R.id.mainitemPrice1));
		assertEquals(main.getString(R.string.free), text(main, R.id.mainitemPrice2));
	}

	@Test
	public void laterRunOpensHomeFromTheCachedInitXml() throws Exception {
		// The first pass stores the init data. Clearing statics and starting again must then take
		// the cached path, which leaves Main.firstTime false.
		startThroughSplash();
		clearStatics();
		pointAt(ctx, server.baseUrl());
		Main main = start(Main.class, startThroughSplash());
		assertFalse("the first-time download ran again", Main.firstTime);
		assertEquals("Ferry Timetables", text(main, R.id.mainitemName1));
	}

	@Test
	public void offlineStartOffersRetryAndSaysFirstTimeNeedsInternet() {
		// With no active network, Splash shows the no-internet dialog as soon as it is set up.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.nointernet_string), latestDialogMessage());
		// Retrying while still offline with nothing cached shows the first-time-needs-internet
		// status and starts no activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView status = splash.findViewById(R.id.splashstatus);
		waitUntil("the first-time text", () -> status.getText().toString().equals(splash.getString(R.string.firsttimenointernet)));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void homeButtonPicksUpAChangeOnTheServer() throws Exception {
		Main main = start(Main.class, startThroughSplash());
		// A copy of the stub catalogue with one name changed is served by a second AppServer on a
		// free port (start(0)); the system property tells it which data file to read.
		Path data = Files.createTempFile("catalogue", ".xml");
		Files.writeString(data, Files.readString(Path.of("stubs/appserver/catalogue.xml")).replace("Ferry Timetables", "Ferry Timetables 2027"));
		System.setProperty("appserver.data", data.toString());
		AppServer changed = AppServer.start(0);
		try {
			clearStatics();
			pointAt(ctx, changed.baseUrl());
			main.findViewById(R.id.mainHHome).performClick();
			waitUntil("the refreshed recent apps", () -> text(main, R.id.mainitemName1).equals("Ferry Timetables 2027"));
		} finally {
			// Cleared and stopped in finally so later tests see the normal catalogue even if the
			// wait fails.
			System.clearProperty("appserver.data");
			changed.stop();
		}
	}

	@Test
	public void newerVersionShowsTheUpdateDialogInsteadOfTheHomeSections() {
		Intent intent = startThroughSplash();
		// Set between Splash and Main so Main finds the flag when it is created.
		Main.updateAvailable = true; // what UpdateCheck sets when the version server names a newer version
		Main main = start(Main.class, intent);
		assertEquals(main.getString(R.string.newversion), latestDialogMessage());
		// An empty strip shows that the home sections were not built.
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.mainBlogHview)).getChildCount());
	}

	@Test
	public void weeklyCleanUpDeletesTheAppsCachedFilesOnly() throws Exception {
		Robolectric.buildActivity(Splash.class).setup(); // a fresh install starts the weekly count
		waitUntil("the first clean-up", () -> DataHandler.getPreferences(ctx).contains("lastUpdateTime"));
		// 8 × 24 × 3600 × 1000 = 691,200,000 ms, more than a week back, so the next Splash start
		// must run the clean-up.
		long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
		DataHandler.getEditor(ctx).putLong("lastUpdateTime", eightDaysAgo).commit();
		File dir = new File(StaticTools.getPath(ctx));
		dir.mkdirs();
		// The first file is named like the app's cached files and must be deleted; the second is
		// not and must survive.
		File cached = new File(dir, "talterel_old.png"), other = new File(dir, "notes.txt");
		cached.createNewFile();
		other.createNewFile();
		Robolectric.buildActivity(Splash.class).setup();
		waitUntil("the clean-up", () -> !cached.exists());
		assertTrue(other.exists());
		// The clean-up also renews the stored timestamp.
		assertTrue(DataHandler.getPreferences(ctx).getLong("lastUpdateTime", 0) > eightDaysAgo);
	}

	@Test
	public void locationOffIsPointedOutOnceInFourHoursAndOnTheLinksCarryThePosition() throws Exception {
		Intent intent = startThroughSplash();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider off, the first Main start shows the location dialog. A second
		// start right after adds none, since the prompt is limited to once in four hours.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start(Main.class, intent);
		String asked = ctx.getString(R.string.gpsdialogmessage);
		assertEquals(1, dialogsSaying(asked));
		start(Main.class, intent);
		assertEquals(1, dialogsSaying(asked));

		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(37.975432);
		fix.setLongitude(23.7348);
		fix.setAccuracy(900);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		clearStatics(); // a later run of the app, opened at home
		pointAt(ctx, server.baseUrl());
		start(Main.class, intent);
		String link = SysLinks.getInst(ctx).getaddComment("104", "Nice");
		// Latitude and longitude are sent as degrees times 10^6 as whole numbers: 37.975432 →
		// 37975432 and 23.7348 → 23734800. Accuracy is appended as a float, so 900 → 900.0.
		assertTrue(link, link.endsWith("&lat=37975432&lng=23734800&acc=900.0"));
		// With the provider on, Main registers exactly one location update listener.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
