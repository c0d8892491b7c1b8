package com.dalvetra.iktus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalvetra.AppTestBase;
import com.dalvetra.home.HomeActivityContainer;
import com.dalvetra.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void splashRoutesByStoredToken() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		new SessionManager(splash).setLoginSessionToken("abc");
		splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(HomeActivityContainer.class.getName(), nextStarted(splash).getComponent().getClassName());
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
