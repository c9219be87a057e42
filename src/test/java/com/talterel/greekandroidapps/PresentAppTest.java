/*
 * Tests ActPresentApp, usually opened from Main's featured slot. Its fields are compared with what
 * the server returns for the same id through `onServer`. It also covers the related-apps row,
 * likes and installs counted on the server, and the install button turning into uninstall once the
 * package is on the device. The last test checks that the comment buttons lead to ActComments or
 * to the sign-in message. `onServer` fetches anew on every call, so counts read after an action
 * reflect the server's current value.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.App;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.SysLinks;

import org.junit.Test;

public class PresentAppTest extends AppTestBase {
	static String text(ActPresentApp screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The app as the server has it now. */
	App onServer(String id) {
		// Fetches the app-by-id link, parses the reply with the same category parser, and takes
		// the first app.
		return DataHandler.getAppsFromCategory(new InternetFetcher().getData(SysLinks.getInst(ctx).getGetappbyid(id), true)).get(0);
	}

	ActPresentApp openFeatured() {
		Main main = start(Main.class, startThroughSplash());
		// The featured app loads asynchronously; clicking before it has a package name would open
		// nothing useful.
		waitUntil("the featured app", () -> DataHandler.getFeatured().getPackageName() != null);
		main.findViewById(R.id.mainFeatured).performClick();
		ActPresentApp screen = (ActPresentApp) follow(main);
		// The name field is filled only once the app has loaded.
		waitUntil("the app", () -> text(screen, R.id.mainitemName).length() > 0);
		return screen;
	}

	@Test
	public void featuredOpensTheAppByIdWithItsFieldsAndRelatedApps() {
		ActPresentApp screen = openFeatured();
		assertEquals("Greek Radio Live", text(screen, R.id.mainitemName));
		assertEquals(screen.getString(R.string.free), text(screen, R.id.mainitemPrice));
		App app = onServer("104");
		assertTrue(text(screen, R.id.mainitemInstalls).endsWith(app.getDownloads()));
		assertTrue(text(screen, R.id.mainitemSecondRow).contains(screen.getString(R.string.version) + " " + app.getVersion()));
		assertTrue(app.getVersion().length() > 0);
		LinearLayout related = screen.findViewById(R.id.relativeapps);
		waitUntil("the related apps", () -> related.getChildCount() > 0);
		for (int i = 0; i < related.getChildCount(); i++) {
			// Every related app shares the shown app's getCd value.
			assertEquals(app.getCd(), ((App) related.getChildAt(i).getTag()).getCd());
		}
		String other = ((App) related.getChildAt(0).getTag()).getN();
		// Tapping a related app shows it on the same screen rather than starting a new activity.
		related.getChildAt(0).performClick();
		assertEquals(other, text(screen, R.id.mainitemName));
	}

	@Test
	public void likeAndInstallAreCountedOnTheServerAndAnInstalledAppIsRemoved() {
		ActPresentApp screen = openFeatured();
		App before = onServer("104");
		screen.findViewById(R.id.presapplike).performClick();
		waitUntil("the like", () -> screen.getString(R.string.likesent).equals(latestDialogMessage()));
		// A like raises the server's like count by exactly one.
		assertEquals(Integer.parseInt(before.getPlusLikes()) + 1, Integer.parseInt(onServer("104").getPlusLikes()));
		screen.findViewById(R.id.presentAppInstall).performClick();
		// The market intent is started after the click, so poll for it.
		waitUntil("the market page", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Install opens the app's link with ACTION_VIEW and raises the server's download count by
		// one.
		assertEquals(before.getLink(), market.getDataString());
		assertEquals(Integer.parseInt(before.getDownloads()) + 1, Integer.parseInt(onServer("104").getDownloads()));
		// once the app is on the device, the same button removes it and counts nothing
		install("gr.example.radio", "Greek Radio Live");
		ActPresentApp.currentApp = onServer("104");
		ActPresentApp installed = start(ActPresentApp.class);
		assertEquals(installed.getString(R.string.uninstall), text(installed, R.id.presentAppInstall));
		installed.findViewById(R.id.presentAppInstall).performClick();
		Intent remove = shadowOf(installed).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:gr.example.radio", remove.getDataString());
		// Uninstall starts a delete intent for the package and leaves the download count at before
		// + 1.
		assertEquals(Integer.parseInt(before.getDownloads()) + 1, Integer.parseInt(onServer("104").getDownloads()));
	}

	@Test
	public void commentButtonsOpenTheComments() {
		// Sets currentApp directly from the server, bypassing Main.
		ActPresentApp.currentApp = DataHandler.getAppsFromCategory(new InternetFetcher().getData(SysLinks.getInst(ctx).getGetappbyid("106"), true)).get(0);
		ActPresentApp screen = start(ActPresentApp.class);
		screen.findViewById(R.id.showcomments).performClick();
		ActComments comments = (ActComments) follow(screen);
		assertEquals("Tavli Classic", ((TextView) comments.findViewById(R.id.mainitemName)).getText().toString());
		screen.findViewById(R.id.addcomment).performClick();
		// follow consumes the activity the add button started; the sign-in message is checked
		// afterwards.
		follow(screen);
		// signed out, the add-comment path tells the user to sign in
		assertEquals(screen.getString(R.string.mustbeloggedintocomment), latestDialogMessage());
	}
}
