/*
 * Gives every Robolectric test the same starting point: one server for the whole run, then, before
 * each test, cleared statics, preferences pointing at that server and a market package installed.
 * The helpers start activities, follow the activities a click asked for and wait on the main
 * looper until background work has shown its result.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.talterel.greekandroidapps.Tools.Comment;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/**
 * Runs the app under Robolectric against the server stand-in, started once for the whole run. The
 * app keeps its state in statics, which outlive one test here, so each test starts from a fresh
 * install: statics cleared, the "GAA" settings pointing at the stand-in, a market on the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so it is started only by the first test and then reused; port 0 lets it take any
	 * free port.
	 */
	protected static AppServer server;
	protected Context ctx;

	@Before
	public void freshInstall() throws Exception {
		if (server == null) {
			server = AppServer.start(0);
		}
		ctx = RuntimeEnvironment.getApplication();
		// Statics are cleared before the preferences are rewritten, so nothing built from the
		// previous test's settings survives.
		clearStatics();
		pointAt(ctx, server.baseUrl());
		// Installs a market package so that the app's market check finds one; clearStatics has
		// already reset hasMarketBolean.
		install("com.android.vending", "Google Play Store");
	}

	/**
	 * Registers a minimal package with the shadow package manager, with a name and a label only.
	 */
	void install(String packageName, String label) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(ctx.getPackageManager()).installPackage(p);
	}

	/** The only change the server stand-in needs on the app's side: its settings. */
	static void pointAt(Context ctx, String base) {
		ctx.getSharedPreferences("GAA", Context.MODE_PRIVATE).edit().putString("baseurl", base)
				.putString("featured", base + "featured").putString("rssandroid", base + "rss/android.xml")
				.putString("rssgreekapps", base + "rss/greekapps.xml").commit();
	}

	/** The links pointed where nothing answers, as when the server can't be reached. */
	static void serverUnreachable(Context ctx) throws Exception {
		// Changing the preferences alone isn't enough, so SysLinks' instance field is cleared too.
		pointAt(ctx, "http://localhost:1/");
		set(SysLinks.class, "instance", null);
	}

	static void clearStatics() throws Exception {
		for (String f : new String[] { "preferences", "editor", "initXML", "featured", "feeds1", "feeds2", "feedsALL" }) {
			set(DataHandler.class, f, null);
		}
		// Reset to an empty Comment rather than null, so its date is unset again.
		DataHandler.topRated = new Comment();
		for (String f : new String[] { "instance", "settings", "editor" }) {
			set(SysLinks.class, f, null);
		}
		set(StaticTools.class, "hasMarketBolean", null);
		set(StaticTools.class, "locationManager", null);
		set(StaticTools.class, "imageLoader", null);
		set(StaticTools.class, "installedApplications", new ArrayList<String>());
		Main.firstTime = false;
		Main.updateAvailable = false;
		Splash.localyticsSession = null;
		ActShowCategories.catId = "";
		ActPresentApp.currentApp = null;
		ActPresentApp.appID = "";
		set(ActSearch.class, "offset", 0);
	}

	/**
	 * Writes a static field through reflection, private ones included; passing null as the target
	 * works only for static fields.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the app's background work has shown what is awaited. */
	static void waitUntil(String what, BooleanSupplier done) {
		// Fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the tasks queued on the main looper, which is where AsyncTask's onPostExecute
			// runs.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Gives the background threads time to get on between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The app loads init.xml through Splash, as it does at start. */
	static Intent startThroughSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Peeks, leaving the intent in place for getNextStartedActivity below.
		waitUntil("Splash to open Main", () -> shadowOf(splash).peekNextStartedActivity() != null);
		if (Main.firstTime) {
			// the first run loads the feeds on a thread of their own
			waitUntil("the feeds", () -> DataHandler.feedsALL != null);
		}
		// Consumes the intent that Splash started, so the caller can start Main with it.
		return shadowOf(splash).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent);
		// setup drives the activity through create, start and resume, so onResume work has already
		// been started when it returns.
		return controller.setup().get();
	}

	/** The activity that a click asked for, started as the system would. */
	static Activity follow(Activity from) {
		// Takes the intent off the queue, so a second follow from the same activity sees the next
		// one.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail("nothing was started from " + from.getClass().getSimpleName());
		}
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** How many of the dialogs shown so far said the message. */
	static long dialogsSaying(String message) {
		// String.valueOf turns a null message into "null", so a dialog without a message never
		// matches a real text.
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
	}

	static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown in this test.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
