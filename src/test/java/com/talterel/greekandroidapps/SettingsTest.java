/*
 * Follows ActSettings through both sign-in states. Opened from ActAddApp's header, the hub must
 * show only the sign-in row and link to ActRegisterLogin and ActAddApp. After the signed-in flag
 * and a profile are stored and the activity is paused and resumed, it must show the stored address
 * and link to ActUserProfile. Signing out must then clear the flag and show the sign-in row again.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.DataHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {
	static String next(ActSettings hub) {
		// Fails with a NullPointerException if the last click started no activity.
		return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hubOffersSignInWhenSignedOutAndProfileAndSignOutWhenSignedIn() {
		// from a screen's header; Main would also read the server's profile of this device
		ActAddApp screen = start(ActAddApp.class);
		screen.findViewById(R.id.mainHSettings).performClick();
		// A controller is used instead of a plain start so the same hub can be paused and resumed
		// later.
		ActivityController<ActSettings> controller = Robolectric.buildActivity(ActSettings.class, shadowOf(screen).getNextStartedActivity()).setup();
		ActSettings hub = controller.get();
		assertEquals(View.GONE, hub.findViewById(R.id.mainHSettings).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.settingsLoginLL).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.userProfile).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.signOut).getVisibility());
		hub.findViewById(R.id.signEmail).performClick();
		assertEquals(ActRegisterLogin.class.getName(), next(hub));
		hub.findViewById(R.id.settingsSubmit).performClick();
		assertEquals(ActAddApp.class.getName(), next(hub));

		DataHandler.setUserLoggedIn(hub, true);
		DataHandler.saveUserProfile(hub, "maria@example.org", "", "", "", true, "1");
		controller.pause().resume(); // back from signing in
		assertEquals(View.GONE, hub.findViewById(R.id.settingsLoginLL).getVisibility());
		assertEquals("maria@example.org", ((TextView) hub.findViewById(R.id.userProfileText)).getText().toString());
		hub.findViewById(R.id.userProfile).performClick();
		assertEquals(ActUserProfile.class.getName(), next(hub));
		// Sign-out needs no resume: the flag and the sign-in row change on the click itself.
		hub.findViewById(R.id.signOut).performClick();
		assertFalse(DataHandler.getUserLoggedIn(hub));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.settingsLoginLL).getVisibility());
	}
}
