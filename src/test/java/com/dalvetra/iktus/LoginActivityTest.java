/*
 * Tests the entry flow: the splash screen routes by the stored session token, the login pager
 * keeps its pages when the activity is recreated, and Facebook or guest sign-in fills
 * `SessionManager` before opening `HomeActivityContainer`. A refused account leaves the login
 * screen open with an empty token. State passes between steps only through `SessionManager`.
 */
package com.dalvetra.iktus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dalvetra.AppTestBase;
import com.dalvetra.home.HomeActivityContainer;
import com.dalvetra.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void splashRoutesByStoredToken() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		// With no stored token the splash opens login; any stored token, here "abc", sends it to
		// home instead.
		new SessionManager(splash).setLoginSessionToken("abc");
		splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(HomeActivityContainer.class.getName(), nextStarted(splash).getComponent().getClassName());

		// Back during the two-second splash: nothing is opened after it.
		splash = Robolectric.setupActivity(SplashActivity.class);
		splash.onBackPressed();
		// Waits past the splash delay, then idles the main looper so any delayed start that had
		// been queued would run and show up below.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void signUpPageKeepsItsImageWhenRecreated() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.vpLoginPager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The pager adapter tags its fragments "android:switcher:<pager id>:<position>", which
		// finds the restored page for position 3 after recreation.
		TestFragment page = (TestFragment) controller.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vpLoginPager + ":3");
		assertEquals(R.drawable.sign_up_three, shadowOf(page.ivTEst.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void facebookLoginFillsSessionAndOpensHome() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btnFacebookLogin).performClick();
		assertEquals(HomeActivityContainer.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());

		SessionManager session = new SessionManager(login);
		assertTrue(session.getLoginSessionToken().length() > 0);
		assertEquals("100001", session.getFbId());
		assertEquals("Adam", session.getFirstName());
		// The test backend's default Facebook user, "100001" named Adam, signs in as a non-guest
		// ("2") on a first login and prefers women ("2").
		assertEquals("2", session.getIsGuest());
		assertTrue(session.getIsFirstlogin());
		assertTrue(session.getProfilePicUrl0().startsWith(server.getBaseUrl()));
		assertEquals("2", session.getPrefSex());
	}

	@Test
	public void guestLoginSetsGuestMode() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btnGuestLogin).performClick();
		assertEquals(HomeActivityContainer.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("1", new SessionManager(login).getIsGuest());
	}

	@Test
	public void unknownAccountIsRefusedAndScreenStays() throws Exception {
		// The property selects the Facebook token the login flow uses; "fb-token-999" has no
		// account, so the backend refuses it and a toast explains why.
		System.setProperty("iktus.facebook.token", "fb-token-999");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btnFacebookLogin).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
		assertEquals("", new SessionManager(login).getLoginSessionToken());
	}
}
