// Stand-in for the Chartboost Android SDK's Chartboost class (interstitial ads). Plain own code
// written from the app's calls: it shows nothing and loads nothing, the lifecycle calls do
// nothing, and onBackPressed reports that no ad took the back press.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

/**
 * The app id and signature given to startWithAppId are ignored, as are the location names, where
 * the SDK uses them to identify the app and the ad placement.
 */
public final class Chartboost {

	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate delegate) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/** No ad is ever on screen, so the back press is never consumed here. */
	public static boolean onBackPressed() {
		return false;
	}

	public static void cacheInterstitial(String location) {
	}

	public static void showInterstitial(String location) {
	}
}
