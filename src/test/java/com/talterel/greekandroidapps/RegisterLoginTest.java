/*
 * Exercises ActRegisterLogin as a user reaches it from the settings hub. open taps the e-mail
 * sign-in entry, and register or login first tap the button that picks the form, then fill its
 * fields and tap its enter button. Results are checked in three places: DataHandler's signed-in
 * flag and stored profile, the dialogs the activity shows, and the server itself. The server is
 * reached by registerOnServer and by direct login requests over HTTP, without going through the
 * app.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterLoginTest extends AppTestBase {
	/** The server keeps its users for the whole run, so each test takes new addresses. */
	static String newEmail() {
		return "u" + System.nanoTime() + "@example.gr";
	}

	String registerOnServer(String email, String password) {
		// The address is URL-encoded because some tests put a plus sign in it, which a query
		// string would otherwise decode as a space. The password goes as its md5, the same form
		// the login check in registerSignsInAndOpensTheProfile sends.
		return new InternetFetcher().getData(server.baseUrl() + "register?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&from=email&image=&name=&gender=&password="
				+ StaticTools.md5(password) + "&userid=" + StaticTools.getUniqueID(ctx) + "&country=1", false);
	}

	/** Settings hub -> "sign in by e-mail", as a user gets there. */
	static ActRegisterLogin open() {
		ActSettings settings = start(ActSettings.class);
		settings.findViewById(R.id.signEmail).performClick();
		return (ActRegisterLogin) follow(settings);
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void register(ActRegisterLogin a, String email, String p1, String p2) {
		a.findViewById(R.id.registerb).performClick();
		fill(a, R.id.registeremail, email);
		fill(a, R.id.registerpassword1, p1);
		fill(a, R.id.registerpassword2, p2);
		a.findViewById(R.id.registerenter).performClick();
	}

	static void login(ActRegisterLogin a, String email, String password) {
		a.findViewById(R.id.loginb).performClick();
		fill(a, R.id.loginemail, email);
		fill(a, R.id.loginpassword, password);
		a.findViewById(R.id.loginenter).performClick();
	}

	@Test
	public void registerSignsInAndOpensTheProfile() {
		String email = "a+" + newEmail();
		ActRegisterLogin a = open();
		register(a, email, "secret", "secret");
		waitUntil("registration", a::isFinishing);
		assertTrue(DataHandler.getUserLoggedIn(ctx));
		assertEquals(email, DataHandler.getUserProfile(ctx, "email"));
		ActUserProfile profile = (ActUserProfile) follow(a);
		assertEquals(email, ((EditText) profile.findViewById(R.id.upemail)).getText().toString());
		// A login with the md5 of the typed password succeeding shows that the app sent that
		// password at registration.
		assertEquals("loginok", new InternetFetcher().getData(server.baseUrl() + "login?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password=" + StaticTools.md5("secret"), false));
	}

	@Test
	public void registerFormChecksShowADialogAndSendNothing() {
		ActRegisterLogin a = open();
		String email = newEmail();
		// Each case breaks one rule and names the dialog text expected: an address without an at
		// sign, passwords that differ only in case, and a two-character password.
		Object[][] cases = { { "no-at-sign.gr", "secret", "secret", R.string.errormsgcheckemail },
				{ email, "secret", "secreT", R.string.errormsgcheckpassword }, { email, "ab", "ab", R.string.errormsgcheckpasswordlength } };
		for (Object[] c : cases) {
			register(a, (String) c[0], (String) c[1], (String) c[2]);
			assertEquals(a.getString((Integer) c[3]), latestDialogMessage());
			assertEquals(View.GONE, a.findViewById(R.id.pleasewait).getVisibility());
		}
		assertFalse(a.isFinishing());
		assertFalse(DataHandler.getUserLoggedIn(ctx));
		// The address can still be registered directly, so none of the refused forms reached the
		// server.
		assertEquals("registered", registerOnServer(email, "secret"));
	}

	@Test
	public void anEmailAlreadyRegisteredOrAFailedRequestIsRefused() throws Exception {
		String email = newEmail();
		registerOnServer(email, "first");
		ActRegisterLogin a = open();
		register(a, email, "secret", "secret");
		waitUntil("the refusal", () -> a.getString(R.string.emailalreadyexists).equals(latestDialogMessage()));
		assertFalse(DataHandler.getUserLoggedIn(ctx));
		assertFalse(a.isFinishing());

		// From here on the test expects the app's requests to fail, so registering even a new
		// address ends in the no-internet dialog.
		serverUnreachable(ctx);
		register(a, newEmail(), "secret", "secret");
		waitUntil("the no-internet dialog", () -> a.getString(R.string.nointernet_string).equals(latestDialogMessage()));
		assertFalse(DataHandler.getUserLoggedIn(ctx));
		assertFalse(a.isFinishing());
	}

	@Test
	public void signInChecksThePasswordOnTheServer() {
		String email = "b+" + newEmail();
		registerOnServer(email, "secret");
		// Marking the device signed in first lets the wrong password show that a refused sign-in
		// clears the flag.
		DataHandler.setUserLoggedIn(ctx, true);
		ActRegisterLogin a = open();
		login(a, email, "wrong");
		waitUntil("the wrong-password dialog", () -> a.getString(R.string.loginwrong).equals(latestDialogMessage()));
		assertFalse(DataHandler.getUserLoggedIn(ctx));
		login(a, email, "secret");
		waitUntil("sign-in", a::isFinishing);
		assertTrue(DataHandler.getUserLoggedIn(ctx));
		assertEquals(a.getString(R.string.loginok), ShadowToast.getTextOfLatestToast());
	}
}
