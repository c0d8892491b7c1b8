/*
 * Hosts a Chartboost interstitial without a layout of its own. onCreate starts the SDK, assigns
 * the delegate shared with HomeActivityContainer and requests the ad, and each lifecycle callback
 * is forwarded after the call to super.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.dalvetra.utility.CommonConstants;

/**
 * Opened by Settings' Share entry. Starts Chartboost with the app's ids, shows the "Default"
 * interstitial and relays this activity's lifecycle and back key to Chartboost, the same way
 * HomeActivityContainer does. It sets no layout.
 */
public class ChartBooster extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Chartboost.startWithAppId(this, CommonConstants.chartBoosterAppId,
				CommonConstants.chartBoosterAppSignature);
		// The delegate is a static field of HomeActivityContainer, so both screens share the same
		// instance.
		Chartboost.setDelegate(HomeActivityContainer.chartBoostDelegate);
		Chartboost.onCreate(this);
		// The ad is requested last, after the SDK is started, the delegate is set and onCreate is
		// relayed.
		Chartboost.showInterstitial("Default");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Chartboost.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Chartboost.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Chartboost.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Chartboost.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// Chartboost consumes the back key while an ad is showing.
		if (!Chartboost.onBackPressed()) {
			// Back reaches the activity only when no ad consumed it, so a press with no ad closes
			// this empty screen.
			super.onBackPressed();
		}
	}
}
