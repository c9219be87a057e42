/*
 * The settings screen. Each onResume calls showState, which reads the login flag, shows either the
 * sign-in block or the profile and sign-out entries, and fills in the profile. This keeps the
 * screen current after returning from sign-in or the profile.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.StaticTools;

/**
 * The settings hub: sign in by e-mail while signed out; the profile and sign out while signed in;
 * submitting an app always.
 */
public class ActSettings extends Activity implements OnClickListener {
	private View loginLL, signEmail, userProfile, signOut, submit;
	private ImageView homeB, userProfilePhoto;
	private TextView userProfileText;

	public static void startSettings(Activity act) {
		act.startActivity(new Intent(act, ActSettings.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		homeB = (ImageView) findViewById(R.id.mainHHome);
		// This screen is settings itself, so the header's settings button is hidden.
		findViewById(R.id.mainHSettings).setVisibility(View.GONE);
		loginLL = findViewById(R.id.settingsLoginLL);
		signEmail = findViewById(R.id.signEmail);
		userProfile = findViewById(R.id.userProfile);
		userProfilePhoto = (ImageView) findViewById(R.id.userProfilePhoto);
		userProfileText = (TextView) findViewById(R.id.userProfileText);
		signOut = findViewById(R.id.signOut);
		submit = findViewById(R.id.settingsSubmit);
		for (View v : new View[] { homeB, signEmail, userProfile, signOut, submit }) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showState();
	}

	/**
	 * Visibility is set both ways on every call, so signing out redraws correctly without
	 * restarting the activity.
	 */
	private void showState() {
		boolean loggedIn = DataHandler.getUserLoggedIn(this);
		loginLL.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		userProfile.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		signOut.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		if (loggedIn) {
			String name = DataHandler.getUserProfile(this, "name");
			// Falls back to the e-mail when no name is stored, for example after an e-mail-only
			// sign-in.
			userProfileText.setText(name.length() > 0 ? name : DataHandler.getUserProfile(this, "email"));
			StaticTools.downloadImage(this, DataHandler.getUserProfile(this, "imageUrl"), userProfilePhoto);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == homeB) {
			StaticTools.goHome(this);
		} else if (v == signEmail) {
			startActivity(new Intent(this, ActRegisterLogin.class));
		} else if (v == userProfile) {
			startActivity(new Intent(this, ActUserProfile.class));
		} else if (v == signOut) {
			// Signing out only clears the flag; the stored profile fields are left as they are.
			DataHandler.setUserLoggedIn(this, false);
			showState();
		} else if (v == submit) {
			startActivity(new Intent(this, ActAddApp.class));
		}
	}
}
