/*
 * Tests ActShowApps screens opened from Main's buttons. A category list loads from the server
 * until "more" reports the end. The top-downloaded list starts with ten apps from the init data
 * and pages on from the server. The sort menu reorders the list, after which tapping an item opens
 * ActPresentApp for that app. The static helpers all read the grid's adapter.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListsTest extends AppTestBase {
	static GridView grid(ActShowApps list) {
		return list.findViewById(R.id.act3grid);
	}

	static String title(ActShowApps list) {
		return ((TextView) list.findViewById(R.id.act3searchtitle)).getText().toString();
	}

	@Test
	public void categoryListComesFromTheServerAndMoreEndsIt() {
		Main main = start(Main.class, startThroughSplash());
		main.findViewById(R.id.mainCatGames).performClick();
		ActShowApps list = (ActShowApps) follow(main);
		assertEquals("Games", title(list));
		// The Games list loads asynchronously; the server has three.
		waitUntil("the games", () -> grid(list).getAdapter().getCount() == 3);
		assertEquals("2", ((App) grid(list).getAdapter().getItem(0)).getCd());
		// Asking for more when no page follows shows the no-more-apps dialog, hides the button and
		// keeps the count at three.
		list.findViewById(R.id.listmore).performClick();
		waitUntil("the end of the list", () -> list.getString(R.string.nomoreapps).equals(latestDialogMessage()));
		assertEquals(View.GONE, list.findViewById(R.id.listmore).getVisibility());
		assertEquals(3, grid(list).getAdapter().getCount());
	}

	@Test
	public void topListStartsFromInitXmlAndMoreContinuesFromTheServer() {
		Main main = start(Main.class, startThroughSplash());
		main.findViewById(R.id.maintopdownloaded).performClick();
		ActShowApps list = (ActShowApps) follow(main);
		assertEquals(list.getString(R.string.topdownloaded), title(list));
		// No wait is needed: the first ten come from the init data already on the device.
		assertEquals(10, grid(list).getAdapter().getCount());
		list.findViewById(R.id.listmore).performClick();
		// The second page adds two more apps, for 12 in total.
		waitUntil("the second page", () -> grid(list).getAdapter().getCount() == 12);
		for (int i = 1; i < 12; i++) {
			// Downloads are compared as parsed integers, so "9" and "10" compare by number, not as
			// text.
			assertTrue("downloads descending at " + i, downloads(list, i - 1) >= downloads(list, i));
		}
	}

	@Test
	public void sortMenuOrdersTheListByName() {
		Main main = start(Main.class, startThroughSplash());
		main.findViewById(R.id.maintopliked).performClick();
		ActShowApps list = (ActShowApps) follow(main);
		list.findViewById(R.id.mainHMenu).performClick();
		waitUntil("the sort menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 0 of the sort menu orders by name; the comparison below ignores case.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		for (int i = 1; i < grid(list).getAdapter().getCount(); i++) {
			assertTrue(name(list, i - 1).compareToIgnoreCase(name(list, i)) <= 0);
		}
		// Tapping the first item sets ActPresentApp.currentApp to it and starts that screen.
		grid(list).performItemClick(grid(list).getAdapter().getView(0, null, grid(list)), 0, 0);
		assertEquals(name(list, 0), ActPresentApp.currentApp.getN());
		assertEquals(ActPresentApp.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	static int downloads(ActShowApps list, int i) {
		return Integer.parseInt(((App) grid(list).getAdapter().getItem(i)).getDownloads());
	}

	static String name(ActShowApps list, int i) {
		return ((App) grid(list).getAdapter().getItem(i)).getN();
	}
}
