// Stand-in for the Tapjoy Android SDK's TapjoyOffersNotifier: told whether the offer wall could
// be shown. Plain own code.
package com.tapjoy;

public interface TapjoyOffersNotifier {
	void getOffersResponse();

	void getOffersResponseFailed(String error);
}
