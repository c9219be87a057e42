/*
 * Drives the submit-app screen end to end. One test shares a link from another app and expects it
 * to be added; the other types a link the server already holds and expects the "already" answer.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class AddAppTest extends AppTestBase {
	/** Taps save and returns the answer the screen shows. */
	static String submit(ActAddApp a) {
		a.findViewById(R.id.save).performClick();
		TextView answer = a.findViewById(R.id.textView2);
		// The answer arrives through a background request, so the main looper is run until the
		// answer view appears.
		waitUntil("the server's answer", () -> answer.getVisibility() == View.VISIBLE);
		// After an answer the save button is hidden, so a second submit can't be made from the
		// same screen.
		assertEquals(View.GONE, a.findViewById(R.id.save).getVisibility());
		return answer.getText().toString();
	}

	@Test
	public void linkSharedFromAnotherAppIsSubmitted() {
		// the server keeps submitted links for the whole run, so the package is new each time
		String link = "https://market.android.com/details?id=gr.example.newone" + System.nanoTime();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
		// Checks that a plain-text share resolves to this screen, and then starts the screen with
		// exactly that intent.
		ResolveInfo target = ctx.getPackageManager().resolveActivity(share, 0);
		assertEquals(ActAddApp.class.getName(), target.activityInfo.name);
		ActAddApp a = start(ActAddApp.class, share.setClassName(ctx, target.activityInfo.name));
		// The shared text must arrive prefilled in the link field.
		assertEquals(link, ((EditText) a.findViewById(R.id.link)).getText().toString());
		assertEquals(a.getString(R.string.submitappadded), submit(a));
	}

	@Test
	public void typedLinkOfAnAppInTheCatalogueIsAlreadyThere() {
		ActAddApp a = start(ActAddApp.class);
		((EditText) a.findViewById(R.id.link)).setText("https://market.android.com/details?id=gr.example.notes");
		// The expected answer is the one for a package the server already holds.
		assertEquals(a.getString(R.string.submitappalready), submit(a));
	}
}
