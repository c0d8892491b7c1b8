// Stand-in for the Tapjoy Android SDK's TapjoyNotifier: receives the user's point total asked
// for with TapjoyConnect.getTapPoints. Plain own code.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
