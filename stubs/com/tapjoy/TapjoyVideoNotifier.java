// Stand-in for the Tapjoy Android SDK's TapjoyVideoNotifier: told about video ads. The stand-in
// plays no videos, so it never calls it. Plain own code.
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoStart();

	void videoError(int errCode);

	void videoComplete();
}
