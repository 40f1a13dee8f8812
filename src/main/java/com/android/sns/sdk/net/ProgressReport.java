package com.android.sns.sdk.net;

import android.content.Context;
import android.util.Log;

/** The SDK names no analytics server: events are written to the Android log. */
public class ProgressReport {
	private final static String TAG = "ProgressReport";

	public static void reportCustomEvent(Context context, String event, String value) {
		// Event and value are joined with nothing between them.
		Log.i(TAG, event + value);
	}
}
