/*
 * Drives the real launch path one screen at a time until the home container appears, printing each
 * screen's name.
 */
package com.dalvetra;

import android.app.Activity;
import android.content.Intent;

import com.dalvetra.home.HomeActivityContainer;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.iktus.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric, its host, against the backend replacement: SplashActivity,
 * then each screen it opens, signing in with Facebook on the login screen (README: "Start the app").
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.setupActivity(SplashActivity.class);
		// Each pass waits for the current screen to start another, then builds that class from the
		// intent and runs it to resumed. A screen that starts nothing makes waitFor fail after ten
		// seconds.
		while (!(screen instanceof HomeActivityContainer)) {
			final Activity current = screen;
			System.out.println("Screen: " + current.getClass().getSimpleName());
			if (current instanceof LoginActivity) {
				// Only the login screen gets input here; every other screen must start the next
				// one by itself.
				current.findViewById(R.id.btnFacebookLogin).performClick();
			}
			Intent next = nextStarted(current);
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
	}
}
