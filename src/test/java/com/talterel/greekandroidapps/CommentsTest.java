/*
 * Exercises ActComments, reached from an app page through `open`, against the test server. The
 * list's adapter wraps the Comment adapter with a header, which holds the top-rated comment when
 * one exists, and a "more" footer as the last view. Tests that post comments first call `signIn`,
 * which registers a fresh account tied to this device's id and sets the logged-in flag. Each test
 * uses a different app id because the server keeps whatever earlier tests sent, and shared apps
 * would upset counts like "no comments yet" or "exactly ten".
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.Comment;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: an app's comments, opened from its page. Each test uses its own app: the server keeps what is sent. */
public class CommentsTest extends AppTestBase {
	/**
	 * Clears currentApp first so the wait below ends only when this appId has loaded; otherwise a
	 * previous test's app would satisfy it at once and the click would open the wrong comments.
	 */
	static ActComments open(String appId, int button) {
		ActPresentApp.appID = appId;
		ActPresentApp.currentApp = null;
		ActPresentApp page = start(ActPresentApp.class);
		waitUntil("the app", () -> ActPresentApp.currentApp != null);
		page.findViewById(button).performClick();
		return (ActComments) follow(page);
	}

	/**
	 * The adapter is a HeaderViewListAdapter because of the header and footer views, so view
	 * positions are shifted by the header count.
	 */
	static HeaderViewListAdapter list(ActComments act) {
		return (HeaderViewListAdapter) ((ListView) act.findViewById(R.id.act3grid)).getAdapter();
	}

	/**
	 * Goes through getWrappedAdapter so the header and footer are not counted as comments; `list`
	 * is re-read on each pass, so it sees whatever adapter the activity holds at that moment.
	 */
	static List<Comment> rows(ActComments act) {
		List<Comment> c = new ArrayList<>();
		for (int i = 0; i < list(act).getWrappedAdapter().getCount(); i++) {
			c.add((Comment) list(act).getWrappedAdapter().getItem(i));
		}
		return c;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTopRatedOnTopThenThePage() {
		ActComments act = open("104", R.id.showcomments);
		// At least three comments must load; only the last three rows are compared below.
		waitUntil("the comments", () -> rows(act).size() >= 3);
		ListView lv = act.findViewById(R.id.act3grid);
		// Position 0 of the wrapped list is the header, showing the top-rated comment with its
		// like count.
		View header = list(act).getView(0, null, lv);
		assertEquals("Greek Radio Live", text(header, R.id.mainitemName));
		assertEquals("Maria K.", text(header, R.id.comwho));
		assertEquals("6", text(header, R.id.comlikes));
		List<String> who = new ArrayList<>();
		rows(act).forEach(c -> who.add(c.getWho()));
		assertEquals(List.of("kostas@example.gr", "Nikos P.", "Maria K."), who.subList(who.size() - 3, who.size()));
		// With less than a full page of comments, the footer at the last position is hidden.
		assertEquals(View.GONE, list(act).getView(list(act).getCount() - 1, null, lv).getVisibility());
	}

	/** A new user on the server, for this device, and signed in. */
	void signIn() throws Exception {
		// nanoTime keeps the email unique, so registration never collides with an account made by
		// an earlier test on the same server.
		String email = URLEncoder.encode("c" + System.nanoTime() + "@example.gr", "UTF-8");
		// The account is bound to StaticTools.getUniqueID(ctx), the same id the comment requests
		// carry.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "register?email=" + email
				+ "&password=5eb65d433a752f20d1da4eb86c784c8a&userid=" + StaticTools.getUniqueID(ctx)).openConnection();
		assertEquals(200, c.getResponseCode());
		// Sets the local flag directly so ActComments treats the user as signed in without going
		// through a login screen.
		DataHandler.setUserLoggedIn(ctx, true);
	}

	/**
	 * Fills the add-comment dialog's text field and presses its send button.
	 */
	static void send(Dialog d, String text) {
		((EditText) d.findViewById(R.id.commenttext)).setText(text);
		d.findViewById(R.id.sendcomment).performClick();
	}

	@Test
	public void noCommentsYetAndSignedOutCannotAdd() {
		ActComments other = open("104", R.id.showcomments); // the app before has a top-rated comment
		waitUntil("the other app's comments", () -> rows(other).size() >= 3);
		ActComments act = open("109", R.id.showcomments);
		// Because app 104 was opened just before and showed a header, an empty header count here
		// proves the header is dropped for an app with no comments.
		waitUntil("no comments yet", () -> act.getString(R.string.nocommentsyet).equals(latestDialogMessage()));
		assertEquals(0, list(act).getHeadersCount());
		// Signed out, the add button shows a sign-in message instead of the comment dialog.
		act.findViewById(R.id.addcomment).performClick();
		assertEquals(act.getString(R.string.mustbeloggedintocomment), latestDialogMessage());
	}

	@Test
	public void signedInCommentNeeds4To300CharactersAndIsListed() throws Exception {
		signIn();

		ActComments act = open("106", R.id.addcomment);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		EditText field = d.findViewById(R.id.commenttext);
		// "abc" is 3 characters, one below the minimum of 4, and 301 is one above the maximum of
		// 300. Each gets its own toast and leaves the dialog open.
		field.setText("abc");
		d.findViewById(R.id.sendcomment).performClick();
		assertEquals(act.getString(R.string.biggerlengthcomment), ShadowToast.getTextOfLatestToast());
		field.setText("x".repeat(301));
		d.findViewById(R.id.sendcomment).performClick();
		assertEquals(act.getString(R.string.smallerlengthcomment), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// The surrounding spaces must be trimmed, because the listed text has none.
		field.setText("  Plays well on my tablet too.  ");
		d.findViewById(R.id.sendcomment).performClick();
		assertFalse(d.isShowing());
		// The new comment is listed first, ahead of the app's existing comments.
		waitUntil("the comment listed", () -> !rows(act).isEmpty() && "Plays well on my tablet too.".equals(rows(act).get(0).getText()));
		assertEquals(act.getString(R.string.commentsent), ShadowToast.getTextOfLatestToast());
		assertEquals("Giorgos", rows(act).get(1).getWho());
	}

	@Test
	public void likingACommentIsSentOnce() throws Exception {
		ActComments act = open("110", R.id.showcomments);
		// App 110 has exactly one comment, at wrapped index 0 and view position 1.
		waitUntil("the comment", () -> rows(act).size() == 1);
		ListView lv = act.findViewById(R.id.act3grid);
		// The same like is sent twice: the first reply says it was sent, and the second says it
		// was already liked.
		for (String reply : new String[] { act.getString(R.string.likesent), act.getString(R.string.alreadylike) }) {
			// Position 1 because position 0 is the header. Tapping a row opens a dialog whose
			// message is the comment text and whose positive button sends the like.
			lv.performItemClick(list(act).getView(1, null, lv), 1, 0);
			waitUntil("the like dialog", () -> rows(act).get(0).getText().equals(latestDialogMessage()));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(act.getString(R.string.ilike), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil(reply, () -> reply.equals(latestDialogMessage()));
		}
		// A third like with the server unreachable must end in the no-internet dialog rather than
		// a like reply.
		serverUnreachable(ctx);
		lv.performItemClick(list(act).getView(1, null, lv), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the no-internet dialog", () -> act.getString(R.string.nointernet_string).equals(latestDialogMessage()));
	}

	@Test
	public void aFirstCommentBringsTheHeaderBackAndAFailedOneIsSaid() throws Exception {
		signIn();
		ActComments act = open("107", R.id.addcomment);
		Dialog d = ShadowDialog.getLatestDialog();
		send(d, "Found every ferry.");
		// App 107 has no comments beforehand, so this one is the only row.
		waitUntil("the comment listed", () -> rows(act).size() == 1);
		// After the first comment the header returns, showing the app name and that comment.
		assertEquals(1, list(act).getHeadersCount());
		View header = list(act).getView(0, null, (ListView) act.findViewById(R.id.act3grid));
		assertEquals("Island Hopper", text(header, R.id.mainitemName));
		assertEquals("Found every ferry.", text(header, R.id.comcoment));

		// Starting the screen anew must not open a second add dialog; the latest dialog is still
		// the earlier one.
		ActComments again = start(ActComments.class); // the screen shown anew, as after the settings
		assertSame(d, ShadowDialog.getLatestDialog());

		serverUnreachable(ctx);
		// The toast count is recorded so the failed send can be shown to produce exactly one
		// dialog and no toast.
		int toasts = ShadowToast.shownToastCount();
		again.findViewById(R.id.addcomment).performClick();
		send(ShadowDialog.getLatestDialog(), "Another one.");
		waitUntil("the failure", () -> dialogsSaying(act.getString(R.string.pleasetryagainlater)) == 1);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void moreAfterExactlyTenCommentsKeepsThem() throws Exception {
		signIn();
		// Ten comments are posted straight through InternetFetcher so the first page is exactly
		// full.
		for (int i = 1; i <= 10; i++) {
			new InternetFetcher().getData(server.baseUrl() + "addcomment?appid=108&comment=Comment" + i + "&userid=" + StaticTools.getUniqueID(ctx), false);
		}
		ActComments act = open("108", R.id.showcomments);
		waitUntil("ten comments", () -> rows(act).size() == 10);
		View more = list(act).getView(list(act).getCount() - 1, null, (ListView) act.findViewById(R.id.act3grid));
		// A full page of ten makes the footer visible, since a next page may exist.
		assertEquals(View.VISIBLE, more.getVisibility());
		// The count is noted first, so the check below proves that an empty next page adds no "no
		// comments yet" dialog.
		long noneYet = dialogsSaying(act.getString(R.string.nocommentsyet));
		more.performClick();
		// Loading the empty next page hides the footer and leaves the ten rows untouched.
		waitUntil("the empty next page", () -> more.getVisibility() == View.GONE);
		assertEquals(10, rows(act).size());
		assertEquals(noneYet, dialogsSaying(act.getString(R.string.nocommentsyet)));
	}
}
