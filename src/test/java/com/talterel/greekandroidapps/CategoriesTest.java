/*
 * Drives the category browser from the home screen: a Main button opens ActShowCategories, `names`
 * reads the Category names from the list adapter, and `tap` simulates a row click. The first two
 * tests check that tapping a parent category swaps in its children on the same screen, while
 * tapping a leaf starts ActShowApps with that category's apps. The last test passes a hand-written
 * XML string straight to DataHandler.getAppsFromCategory. It checks that an item with no suggested
 * mark is still parsed.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.App;
import com.talterel.greekandroidapps.Tools.Category;
import com.talterel.greekandroidapps.Tools.DataHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 5: browse categories from Main. */
public class CategoriesTest extends AppTestBase {
	/**
	 * Reads from the adapter rather than from laid-out rows, so every item is counted, including
	 * rows that would not be on screen.
	 */
	static List<String> names(ActShowCategories act) {
		ListAdapter a = ((ListView) act.findViewById(R.id.listView)).getAdapter();
		List<String> n = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			n.add(((Category) a.getItem(i)).getName());
		}
		return n;
	}

	/**
	 * Builds the row through the adapter and passes the position as both position and id to
	 * performItemClick, so the activity's item listener runs as for a real tap. The row is
	 * returned so its count label can be checked.
	 */
	static View tap(ActShowCategories act, int position) {
		ListView list = act.findViewById(R.id.listView);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	@Test
	public void topLevelDrillsDownAndALeafOpensItsApps() {
		Main main = start(Main.class, startThroughSplash());
		main.findViewById(R.id.mainCategories).performClick();
		ActShowCategories cats = (ActShowCategories) follow(main);
		assertEquals(List.of("Apps", "Games", "Greek developers", "Translated"), names(cats));

		// Tapping a parent category shows its child count, here "(5)", on the row, starts no
		// activity, and replaces the list in place with its children.
		View apps = tap(cats, 0);
		assertEquals("(5)", ((TextView) apps.findViewById(R.id.itemCount)).getText().toString());
		assertNull(shadowOf(cats).peekNextStartedActivity());
		assertEquals(List.of("Tools", "News & Radio", "Travel"), names(cats));

		// Tools has no subcategories, so this tap starts ActShowApps instead of drilling down.
		tap(cats, 0);
		Intent next = shadowOf(cats).peekNextStartedActivity();
		assertEquals(ActShowApps.class.getName(), next.getComponent().getClassName());
		ActShowApps tools = (ActShowApps) follow(cats);
		assertEquals("Tools", ((TextView) tools.findViewById(R.id.act3searchtitle)).getText().toString());
		ListAdapter list = ((GridView) tools.findViewById(R.id.act3grid)).getAdapter();
		// The app grid fills asynchronously, so poll until both Tools apps have arrived before
		// reading them.
		waitUntil("the Tools apps", () -> list.getCount() == 2);
		assertEquals("Pocket Torch", ((App) list.getItem(0)).getN());
		assertEquals("Simple Notes", ((App) list.getItem(1)).getN());
	}

	@Test
	public void appsButtonOpensAtAppsAndCategoriesButtonAtTopAgain() {
		Main main = start(Main.class, startThroughSplash());
		main.findViewById(R.id.mainCatApps).performClick();
		assertEquals(List.of("Tools", "News & Radio", "Travel"), names((ActShowCategories) follow(main)));

		main.findViewById(R.id.mainCategories).performClick();
		assertEquals(List.of("Apps", "Games", "Greek developers", "Translated"), names((ActShowCategories) follow(main)));
	}

	@Test
	public void anItemWithoutTheSuggestedMarkIsStillListed() {
		// The item has no suggested attribute but still yields exactly one App with its name and
		// version.
		ArrayList<App> apps = DataHandler.getAppsFromCategory("<apps starturl=\"\"><item appid=\"7\"><n>Plain</n><version>1.2</version></item></apps>");
		assertEquals(1, apps.size());
		assertEquals("Plain", apps.get(0).getN());
		assertEquals("1.2", apps.get(0).getVersion());
	}
}
