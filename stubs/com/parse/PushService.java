package com.parse;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service's client, which isn't served with this call. Subscribing only
 * notes the channel; pushes reach the app as broadcasts to its PushReceiver.
 */
public class PushService {
	/**
	 * Registers nothing, whereas Parse registers the channel and opens this activity when a push
	 * is tapped.
	 */
	public static void subscribe(Context context, String channel, Class<?> activity) {
		Log.i("PushService", "subscribed to " + channel + " for " + activity.getSimpleName());
	}
}
