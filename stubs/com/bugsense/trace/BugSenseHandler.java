package com.bugsense.trace;

import android.content.Context;

/**
 * Stand-in for the crash-report service, which can't be had here: crashes go to the usual log.
 */
public class BugSenseHandler {
	/**
	 * The empty body starts no session and installs no crash handler, unlike the BugSense library.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
