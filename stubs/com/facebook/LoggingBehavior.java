// Stand-in for the Facebook Android SDK 3.x LoggingBehavior: the one logging switch the app
// names. Plain own code.
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
