package com.localytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's session, which can't be had here: events are logged, and
 * nothing is sent anywhere.
 */
public class LocalyticsSession {
	/**
	 * The app key is ignored here, while the library's session stores events locally until upload.
	 */
	public LocalyticsSession(Context context, String appKey) {
	}

	public void open() {
	}

	public void close() {
	}

	public void upload() {
	}

	public void tagEvent(String event) {
		Log.i("LocalyticsSession", event);
	}
}
