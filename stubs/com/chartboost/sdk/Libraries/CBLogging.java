// Stand-in for the Chartboost Android SDK's CBLogging: the logging level the app sets. The
// stand-in logs nothing. Plain own code.
package com.chartboost.sdk.Libraries;

public final class CBLogging {

	private CBLogging() {
	}

	public enum Level {
		ALL
	}
}
