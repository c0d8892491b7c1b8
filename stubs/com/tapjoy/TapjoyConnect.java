// Stand-in for the Tapjoy Android SDK's TapjoyConnect (offer wall and virtual currency). Plain own
// code written from the app's calls. The connect request always succeeds (the notifier is called
// on the main Looper); there are no offers, videos or Tapjoy screens; the user's point total is
// always 0, reported as the SDK does, on a background thread (a new thread for each request).
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect {

	private static final String CURRENCY_NAME = "Points";

	private static TapjoyConnect instance;

	private TapjoyConnect() {
	}

	/** Creates the shared instance and reports success. The app id, key and flags are not used. */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, final TapjoyConnectNotifier notifier) {
		synchronized (TapjoyConnect.class) {
			if (instance == null) {
				instance = new TapjoyConnect();
			}
		}
		if (notifier != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifier.connectSuccess();
				}
			});
		}
	}

	/** The instance made by requestTapjoyConnect, or null before it. */
	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void appResume() {
	}

	public void appPause() {
	}

	/** Kept by the SDK; this stand-in opens no screens, so it never calls the notifier. */
	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
	}

	/** Kept by the SDK; this stand-in plays no videos, so it never calls the notifier. */
	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
	}

	/** There are no offers: the notifier hears at once that none could be shown. */
	public void showOffers(TapjoyOffersNotifier notifier) {
		if (notifier != null) {
			notifier.getOffersResponseFailed("No offers available");
		}
	}

	/** Reports a total of 0 points to the notifier, on a new background thread. */
	public void getTapPoints(final TapjoyNotifier notifier) {
		if (notifier == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifier.getUpdatePoints(CURRENCY_NAME, 0);
			}
		}, "TapjoyPoints").start();
	}
}
