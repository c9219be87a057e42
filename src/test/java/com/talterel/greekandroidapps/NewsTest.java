/*
 * Tests the news strip on Main and the screens it leads to. The first two strip entries open
 * ActRssList for each feed, while later entries are feed items that open ItemView directly.
 * ItemView shows one article per ViewPager page in a WebView and shares the item's guid through a
 * chooser. A separate test fills ActRssList.items by hand and checks how ItemView rewrites images
 * and embedded videos. The main field holds the Main started by openHome so that strip() can reach
 * it.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.RssModel;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;

public class NewsTest extends AppTestBase {
	private Main main;

	@Test
	public void fixedStripEntriesOpenTheirFeedsAndAnItemOpensItsArticle() {
		openHome();
		ActRssList feed1 = (ActRssList) tap(main, strip(0));
		GridView grid = feed1.findViewById(R.id.act3grid);
		assertEquals("AndroidGreece.gr", text(feed1.findViewById(R.id.actrsslisttitle)));
		assertEquals(4, grid.getCount());
		assertEquals("A new Android beta reaches more phones", text(grid.getChildAt(0).findViewById(R.id.itemDesc)));

		// Clicking row 1 opens that article at page 1 of the feed's four.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ItemView article = (ItemView) follow(feed1);
		assertArticle(article, "Five widgets worth trying this week", 1, 4, "Clocks, weather");
		// Pictures are scaled to the screen width that Splash stored.
		assertTrue(shownHtml(article).contains("<img align='center' width='" + Splash.width + "' src="));
		assertShares(article, "http://news.example/2026/11/widgets");

		GridView grid2 = tap(main, strip(1)).findViewById(R.id.act3grid);
		assertEquals(3, grid2.getCount());
		assertEquals("New: Ferry Timetables for the islands", text(grid2.getChildAt(0).findViewById(R.id.itemDesc)));
	}

	@Test
	public void feedItemInTheStripOpensItsArticleAndPagingFollowsTheShownPage() {
		Locale device = Locale.getDefault();
		try {
			// A non-English default locale is set while home loads, to check that the English feed
			// dates are still read. It is restored in finally so later tests keep the device
			// locale.
			Locale.setDefault(new Locale("el", "GR")); // the feeds' dates stay in English
			openHome();
		} finally {
			Locale.setDefault(device);
		}
		String title = text(strip(3).findViewById(R.id.itemDesc));
		ItemView article = (ItemView) tap(main, strip(3));
		assertEquals("New: Ferry Timetables for the islands", title);
		// Strip child 3 minus the two fixed entries is index 1 of the seven merged items, so the
		// pager opens at page 1 of 7.
		assertArticle(article, title, 3 - 2, 7, "Every ferry of every Greek port");
		assertShares(article, "http://apps-blog.example/2026/11/ferries");

		((ViewPager) article.findViewById(R.id.awesomepager)).setCurrentItem(2, false);
		waitUntil("the next page", () -> shownHtml(article).contains("Clocks, weather"));
		assertEquals("Five widgets worth trying this week", text(article.findViewById(R.id.itemTitle)));
		// Main.blogListView includes the two fixed entries first, so page 2 of the merged items is
		// index 2 + 2 = 4.
		assertEquals(Main.blogListView.get(4).getPubDate(), text(article.findViewById(R.id.itemDate)));
		assertShares(article, "http://news.example/2026/11/widgets");
	}

	@Test
	public void articleFitsPicturesToTheScreenAndShowsVideosAsThumbnails() {
		RssModel m = new RssModel();
		m.setTitle("Video review");
		m.setDescription("<p>50% off: <img src=\"http://h.example/640/a.jpg\" width=\"640\" height=\"480\"/></p>"
				+ "<iframe width=\"560\" height=\"315\" src=\"http://www.youtube.com/embed/abc123?rel=0\"></iframe>");
		// ItemView started with "from"="rss" reads this static list and position.
		ActRssList.items = new ArrayList<RssModel>();
		ActRssList.items.add(m);
		ActRssList.position = 0;
		String html = shownHtml(start(ItemView.class, new Intent(ctx, ItemView.class).putExtra("from", "rss")));
		// The 640 width becomes Splash.width, the height attribute is removed, and the iframe
		// becomes a link to the embed address that wraps a thumbnail for video id abc123.
		assertTrue(html, html.contains("<p>50% off: <img src=\"http://h.example/640/a.jpg\" width=\"" + Splash.width + "\""));
		assertFalse(html, html.contains("height") || html.contains("<iframe"));
		assertTrue(html, html.contains("<a id=\"a\" href=\"http://www.youtube.com/embed/abc123?rel=0\" ><img src=\"http://img.youtube.com/vi/abc123/1.jpg\""));
	}

	private void openHome() {
		main = start(Main.class, startThroughSplash());
		// Main refreshes after it opens; the home button becoming visible marks the refresh done,
		// so the strip is read after it is rebuilt.
		waitUntil("the home screen's refresh", () -> main.findViewById(R.id.mainHHome).getVisibility() == View.VISIBLE);
	}

	private View strip(int child) {
		return ((LinearLayout) main.findViewById(R.id.mainBlogHview)).getChildAt(child);
	}

	/**
	 * Clicks the view and returns the activity that the click started from the given one.
	 */
	private static Activity tap(Activity from, View v) {
		v.performClick();
		return follow(from);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void assertArticle(ItemView a, String title, int page, int pages, String content) {
		ViewPager pager = a.findViewById(R.id.awesomepager);
		assertEquals(title, text(a.findViewById(R.id.itemTitle)));
		// Pages are zero-based.
		assertEquals(page, pager.getCurrentItem());
		assertEquals(pages, pager.getAdapter().getCount());
		assertTrue(shownHtml(a).contains(content));
	}

	/** The html of the page the pager shows: the one laid out where the pager has scrolled to. */
	private static String shownHtml(ItemView a) {
		ViewPager pager = a.findViewById(R.id.awesomepager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset;
			// neighbours the pager keeps laid out off screen are skipped. If none matches, the
			// test fails.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
			}
		}
		fail("no page shown");
		return null;
	}

	private static void assertShares(ItemView a, String guid) {
		// Menu item 1 is the share entry.
		shadowOf(a).clickMenuItem(1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent, whose text must be the item's guid.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(guid, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
