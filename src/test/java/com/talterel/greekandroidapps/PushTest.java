/*
 * Checks how a received push reaches the user. receive hands PushReceiver an intent shaped like a
 * push-service delivery, and the push is expected to appear as ActPushView only when Main is
 * paused and resumed, and only on the first such return. The pushOPEN value picks the layout: "in"
 * loads the URL in the page's WebView, and any other word becomes the label of a button that fires
 * an ACTION_VIEW intent for the URL. A push without pushOPEN starts no activity at all.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTestBase {
	private ActivityController<Main> home;

	@Before
	public void openHome() {
		// setup runs Main through create, start and resume, so each later pause().resume() acts as
		// a return to the home screen.
		home = Robolectric.buildActivity(Main.class, startThroughSplash()).setup();
	}

	@Test
	public void pushOpensItsPageInsideOnTheNextHomeScreenOnce() throws Exception {
		push("Ferry strike", "http://news.example/strike", "No ferries on Monday", "in");
		ActPushView shown = pushShownOnReturnHome();
		assertEquals("Ferry strike", text(shown, R.id.pushTitle));
		assertEquals("No ferries on Monday", text(shown, R.id.pushMessage));
		assertEquals("http://news.example/strike", shadowOf((WebView) shown.findViewById(R.id.pushWebView)).getLastLoadedUrl());
		assertEquals(View.GONE, shown.findViewById(R.id.pushButton).getVisibility());

		// A second return starts nothing, so the push is shown once only.
		home.pause().resume();
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	@Test
	public void pushWithAButtonWordOpensTheUrlFromTheButton() throws Exception {
		push("New ferry app", "http://apps-blog.example/ferries", "Timetables for every island", "Open");
		ActPushView shown = pushShownOnReturnHome();
		assertEquals(View.GONE, shown.findViewById(R.id.pushWebView).getVisibility());
		assertEquals("Open", text(shown, R.id.pushButton));

		shown.findViewById(R.id.pushButton).performClick();
		Intent opened = shadowOf(shown).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://apps-blog.example/ferries"), opened.getData());
	}

	@Test
	public void pushMissingAKeyIsNotStored() throws Exception {
		JSONObject data = new JSONObject().put("title", "t1").put("pushURL", "http://news.example/x").put("pushMESSAGE", "m1");
		receive(data);
		home.pause().resume();
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	private void push(String title, String url, String message, String open) throws Exception {
		receive(new JSONObject().put("title", title).put("pushURL", url).put("pushMESSAGE", message).put("pushOPEN", open));
	}

	/** As the push service delivers it. */
	private void receive(JSONObject data) {
		new PushReceiver().onReceive(ctx, new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Channel", "Greece")
				.putExtra("com.parse.Data", data.toString()));
	}

	private ActPushView pushShownOnReturnHome() {
		// Receiving alone must start no activity; the push appears only on the next resume.
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		home.pause().resume();
		return (ActPushView) follow(home.get());
	}

	private static String text(ActPushView a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
