// Stand-in for the Facebook Android SDK 3.x SessionState: the states a stand-in Session passes
// through. Plain own code; only the states the stand-in and the app use.
package com.facebook;

public enum SessionState {
	/** A new session that has not been opened. */
	CREATED,
	/** Named by the app's code; this stand-in keeps no token cache, so it never sets it. */
	CREATED_TOKEN_LOADED,
	/** Opened with the access token from the system property Session.TOKEN_PROPERTY. */
	OPENED,
	/** Opening failed: no access token was set. */
	CLOSED_LOGIN_FAILED,
	/** Closed by closeAndClearTokenInformation. */
	CLOSED
}
