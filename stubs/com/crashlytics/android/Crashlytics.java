// Stand-in for the Crashlytics Android SDK (crash reports). Plain own code: it records and sends
// nothing.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

	private Crashlytics() {
	}

	public static void start(Context context) {
	}
}
