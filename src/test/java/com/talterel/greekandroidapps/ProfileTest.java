/*
 * Drives the user-profile screen against the test server. Before each test, registered signs up a
 * fresh address over HTTP, marks the device signed in and waits until DataHandler holds the
 * server's copy of the profile. Each test then starts ActUserProfile and checks three places after
 * an action: the views, the local copy in DataHandler and the server's answer to getuserprofile.
 * Photo picking goes through Gallery, a content provider whose only answer is Gallery.path, so
 * pick must set that path before the result reaches the activity.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {
	/** The gallery: every picture it is asked about is the file at path. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	String email;

	String get(String path) {
		return new InternetFetcher().getData(server.baseUrl() + path, false);
	}

	/** Registered on the server, signed in, and the server's copy read as Main does at start. */
	@Before
	public void registered() {
		// nanoTime gives each test an address no earlier test registered, so the registration
		// below is never refused as a duplicate.
		email = "p" + System.nanoTime() + "@example.gr";
		get("register?email=" + email + "&from=email&image=&name=Maria%20K&gender=female&password=" + StaticTools.md5("secret") + "&userid="
				+ StaticTools.getUniqueID(ctx) + "&country=1");
		DataHandler.setUserLoggedIn(ctx, true);
		DataHandler.initUserProfile(ctx);
		// The profile read may finish after initUserProfile returns, so no test starts until the
		// stored email matches the registered one.
		waitUntil("the server's profile", () -> email.equals(DataHandler.getUserProfile(ctx, "email")));
	}

	static EditText field(Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void storedProfileIsShownEditedAndSaved() {
		ActUserProfile p = start(ActUserProfile.class);
		assertEquals(email, field(p, R.id.upemail).getText().toString());
		assertEquals("Maria K", field(p, R.id.upname).getText().toString());
		assertTrue(((RadioButton) p.findViewById(R.id.radioBfemale)).isChecked());
		assertFalse(((RadioButton) p.findViewById(R.id.radioBmale)).isChecked());
		field(p, R.id.upname).setText("Μαρία Κώστα");
		p.findViewById(R.id.upsave).performClick();
		waitUntil("the save", p::isFinishing);
		assertEquals(p.getString(R.string.datasavedsuccessfully), ShadowToast.getTextOfLatestToast());
		assertEquals("Μαρία Κώστα", DataHandler.getUserProfile(ctx, "name"));
		assertTrue(get("getuserprofile?userid=" + StaticTools.getUniqueID(ctx)).contains("name=\"Μαρία Κώστα\""));
	}

	@Test
	public void tooShortFieldsAreNotSent() {
		ActUserProfile p = start(ActUserProfile.class);
		AlertDialog before = null;
		for (String[] c : new String[][] { { email, "Ann" }, { "a@b.", "Anna" } }) {
			field(p, R.id.upemail).setText(c[0]);
			field(p, R.id.upname).setText(c[1]);
			p.findViewById(R.id.upsave).performClick();
			// Java evaluates the first argument before the assignment in the second, so this
			// compares the previous dialog with the new one and leaves the new one in before for
			// the next round. A click that showed no new dialog fails here.
			assertNotSame(before, before = ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(p.getString(R.string.errormsgcheckall), latestDialogMessage());
			assertEquals(View.GONE, p.findViewById(R.id.pleasewait).getVisibility());
		}
		assertFalse(p.isFinishing());
	}

	/** Taps the photo and answers the chooser with a gallery picture that is the given file. */
	void pick(ActUserProfile p, String path) {
		Gallery.path = path;
		p.findViewById(R.id.upphoto).performClick();
		IntentForResult chooser = shadowOf(p).getNextStartedActivityForResult();
		// The returned URI uses the authority that photoIsUploadedAndSentWithTheNextSave registers
		// for Gallery, so the activity's lookup of the picture lands in Gallery.query and gets
		// Gallery.path.
		shadowOf(p).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gaa.test.gallery/images/1")));
	}

	@Test
	public void photoIsUploadedAndSentWithTheNextSave() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gaa.test.gallery");
		ActUserProfile p = start(ActUserProfile.class);

		pick(p, ""); // the gallery gave no file
		assertEquals(p.getString(R.string.userpicerror), latestDialogMessage());

		File png = new File(ctx.getCacheDir(), "face.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(p, png.getAbsolutePath());
		// The imageisnotsavedyet toast marks the end of the upload: the picture is on the server,
		// but its URL is not yet in the saved profile until the save below.
		waitUntil("the upload", () -> p.getString(R.string.imageisnotsavedyet).equals(ShadowToast.getTextOfLatestToast()));
		p.findViewById(R.id.upsave).performClick();
		waitUntil("the save", p::isFinishing);
		String url = DataHandler.getUserProfile(ctx, "imageUrl");
		// Passing url as the message shows the actual value when the prefix check fails.
		assertTrue(url, url.startsWith(server.baseUrl() + "img/u_"));
		assertTrue(get("getuserprofile?userid=" + StaticTools.getUniqueID(ctx)).contains("image=\"" + url + "\""));
	}
}
