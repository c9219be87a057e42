package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
	@Test
	public void firstRunDownloadsEverythingAndOpensHome() {
		Main main = start(Main.class, startThroughSplash());
		LinearLayout strip = main.findViewById(R.id.mainBlogHview);
		assertEquals(2 + 7, strip.getChildCount());
		assertEquals("A new Android beta reaches more phones", ((TextView) strip.getChildAt(2).findViewById(R.id.itemDesc)).getText().toString());
		assertEquals("Ferry Timetables", ((TextView) main.findViewById(R.id.mainitemName1)).getText().toString());
	}
}
