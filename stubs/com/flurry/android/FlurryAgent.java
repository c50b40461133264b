/*
 * Stand-in for the Flurry analytics SDK, whose served versions lack the onStartSession(Context,
 * String) that the app calls. It sends nothing anywhere: it only logs each session's start and end.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session ended: " + context.getClass().getSimpleName());
	}
}
