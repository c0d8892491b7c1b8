// Stand-in for the Tapjoy Android SDK's TapjoyConnectNotifier: told whether the connect request
// succeeded. Plain own code.
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
