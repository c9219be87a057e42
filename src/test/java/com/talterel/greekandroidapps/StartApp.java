/*
 * Launches the app through Splash into Main against the test server and waits for the featured
 * entry. It then prints the server address and a text view of the home screen: the featured
 * package and URL, each news-strip item's description and, when the recent-apps block is visible,
 * the name, price and star rating of its three rows.
 */
package com.talterel.greekandroidapps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.DataHandler;

import org.junit.Test;

/**
 * The app's start here: `mvn -q test -Dtest=StartApp` starts the server stand-in, points the app's
 * settings at it, launches Splash under Robolectric, lets it run on to Main and prints what the
 * home screen shows. It is left out of the test run.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		System.out.println("server stand-in at " + server.baseUrl());
		Main main = start(Main.class, startThroughSplash());
		waitUntil("the featured entry", () -> DataHandler.getFeatured().getUrl().length() > 2);
		// Called after the wait, so the views read below are drawn after the featured entry
		// arrived.
		main.onResume();
		StringBuilder out = new StringBuilder("\n== Home screen ==\n");
		out.append("featured: ").append(DataHandler.getFeatured().getPackageName()).append(" ")
				.append(DataHandler.getFeatured().getUrl()).append('\n');
		out.append("news strip:\n");
		LinearLayout strip = main.findViewById(R.id.mainBlogHview);
		for (int i = 0; i < strip.getChildCount(); i++) {
			out.append("  ").append(((TextView) strip.getChildAt(i).findViewById(R.id.itemDesc)).getText()).append('\n');
		}
		out.append("recent apps:\n");
		int[][] rows = { { R.id.mainitemName1, R.id.mainitemPrice1, R.id.mainitemratingBar1 },
				{ R.id.mainitemName2, R.id.mainitemPrice2, R.id.mainitemratingBar2 },
				{ R.id.mainitemName3, R.id.mainitemPrice3, R.id.mainitemratingBar3 } };
		// When the block is hidden, only the heading is printed.
		if (main.findViewById(R.id.mainrecentapps).getVisibility() == View.VISIBLE) {
			for (int[] row : rows) {
				out.append("  ").append(((TextView) main.findViewById(row[0])).getText()).append(" | ")
						.append(((TextView) main.findViewById(row[1])).getText()).append(" | ")
						.append(((RatingBar) main.findViewById(row[2])).getRating()).append(" stars\n");
			}
		}
		System.out.println(out);
	}
}
