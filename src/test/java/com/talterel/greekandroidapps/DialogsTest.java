/*
 * Checks that Dialogs.showDialog and showWaitingDialog work when called off the main thread. A
 * worker thread calls both, join waits for it to finish, and idling the main looper runs whatever
 * they posted there. After that, the message dialog and the static waiting dialog must both be
 * showing.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talterel.greekandroidapps.Tools.Dialogs;

import org.junit.Test;

/** The dialog helpers, which may be called from a background thread. */
public class DialogsTest extends AppTestBase {
	@Test
	public void helpersCalledFromABackgroundThreadShowTheirDialogs() throws Exception {
		Activity act = start(ActSettings.class);
		// Reset so the final assertion cannot pass on a waiting dialog left by an earlier test.
		Dialogs.waitindDialog = null;
		Thread t = new Thread(() -> {
			Dialogs.showDialog(act, "Saved.");
			Dialogs.showWaitingDialog(act, "Loading");
		});
		t.start();
		t.join();
		// Without idling, dialogs posted to the main looper would not be shown yet when the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dialogsSaying("Saved."));
		assertTrue(Dialogs.waitindDialog.isShowing());
	}
}
