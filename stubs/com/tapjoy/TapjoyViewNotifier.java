// Stand-in for the Tapjoy Android SDK's TapjoyViewNotifier: told when a Tapjoy screen opens or
// closes. The stand-in opens no screens, so it never calls it. Plain own code.
package com.tapjoy;

public interface TapjoyViewNotifier {
	void viewWillOpen(int viewType);

	void viewWillClose(int viewType);

	void viewDidOpen(int viewType);

	void viewDidClose(int viewType);
}
