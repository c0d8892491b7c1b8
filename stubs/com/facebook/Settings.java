// Stand-in for the Facebook Android SDK 3.x Settings: the app only turns on a logging
// behaviour. This stand-in logs nothing, so the call has no effect. Plain own code.
package com.facebook;

public final class Settings {

	private Settings() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		// Nothing is logged by this stand-in.
	}
}
