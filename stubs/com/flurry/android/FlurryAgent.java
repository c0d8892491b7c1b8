// Stand-in for the Flurry Analytics Android SDK's FlurryAgent. Plain own code: it records and
// sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void setLocation(float latitude, float longitude) {
	}
}
