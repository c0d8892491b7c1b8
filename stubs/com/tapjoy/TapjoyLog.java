// Stand-in for the Tapjoy Android SDK's TapjoyLog: passes messages on to android.util.Log.
// Plain own code.
package com.tapjoy;

import android.util.Log;

public final class TapjoyLog {

	private TapjoyLog() {
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
