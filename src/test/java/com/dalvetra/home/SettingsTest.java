/*
 * Drives the settings, preferences and share screens in Robolectric against the test backend that
 * `AppTestBase` supplies, which is reached through `login`, `post` and `server`. Most tests sign
 * in first, open the screen, click a view and confirm the dialog, then check three places: the
 * next started activity, the values `SessionManager` holds, and the backend's own answer to a
 * follow-up `post`. Requests finish off the main thread, so tests that need their result poll with
 * `waitFor` before asserting. `volleyThreads()` staying at 4 after several requests shows the
 * screens share one request queue.
 */
package com.dalvetra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvetra.AppTestBase;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.utility.PrivacyPolicyActivity;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.TermsofUseActivity;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

public class SettingsTest extends AppTestBase {

	/**
	 * Presses OK on the most recently shown alert, so it must run right after the click that
	 * opened the confirmation and before any other dialog appears.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void logoutEndsBackendSessionAndOpensEmptyLogin() throws Exception {
		// The returned session token is kept so the backend can be asked about it once the device
		// has forgotten it.
		String token = login("100001");
		AppSettingsActivity settings = Robolectric.setupActivity(AppSettingsActivity.class);
		settings.findViewById(R.id.tvLogout).performClick();
		confirm();

		assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertEquals("", new SessionManager(settings).getLoginSessionToken());
		assertEquals("", new SessionManager(settings).getFbId());
		assertNull(Session.getActiveSession().getAccessToken());
		// Reuses the token issued at login after logging out, and expects errNum 9 in the reply,
		// so the server side is checked as well as the device.
		assertEquals(9, post("getChatMsgCount", "ent_sess_token=" + token).getInt("errNum"));
	}

	@Test
	public void logoutRefusedByBackendKeepsUserSignedIn() throws Exception {
		// A token the backend does not recognise, so both the logout and the delete request are
		// answered with a refusal.
		new SessionManager(RuntimeEnvironment.getApplication()).setLoginSessionToken("unknown");
		AppSettingsActivity settings = Robolectric.setupActivity(AppSettingsActivity.class);
		for (int id : new int[] {R.id.tvLogout, R.id.tvDeltAccount}) { // a delete refused the same way
			settings.findViewById(id).performClick();
			confirm();
			// Captured right after confirming, so this is the progress dialog of the request just
			// sent; once it hides, the reply has been handled and the next click starts from a
			// settled screen.
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());
		}
		assertEquals(4, volleyThreads()); // both went through the app's one queue

		// A refusal must neither open another screen nor close settings, and the stored token must
		// still be the one that was refused.
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
		assertEquals("unknown", new SessionManager(settings).getLoginSessionToken());
	}

	@Test
	public void deleteAccountAlsoEmptiesDatabase() throws Exception {
		login("100001");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		LikeMatcheddataForListview match = new LikeMatcheddataForListview();
		match.setFacebookid("100002");
		match.setUserName("Bella");
		match.setImageUrl(server.getBaseUrl() + "files/bella.png");
		match.setUserType("1");
		match.setFlag("3");
		match.setladt("2024-01-01 10:00:00");
		// Stores one match under owner "100001" and checks it is readable, so an empty list later
		// can only come from the delete.
		db.insertMatchList(new ArrayList<LikeMatcheddataForListview>(Collections.singletonList(match)), "100001");
		assertEquals(1, db.getUserFindMatch().size());

		AppSettingsActivity settings = Robolectric.setupActivity(AppSettingsActivity.class);
		settings.findViewById(R.id.tvDeltAccount).performClick();
		confirm();

		assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		assertEquals(4, volleyThreads());
		// Both null and an empty list count as an emptied table.
		assertTrue(db.getUserFindMatch() == null || db.getUserFindMatch().isEmpty());
		assertEquals("", new SessionManager(settings).getLoginSessionToken());
		assertNull(Session.getActiveSession().getAccessToken());
		// Signing in again with the deleted user's Facebook token must now give errNum 10 instead
		// of a session.
		assertEquals(10, post("login", "ent_access_token=fb-token-100001&ent_dev_id=x").getInt("errNum"));
	}

	@Test
	public void preferencesChangedElsewhereReplaceSessionOnesAndAreSavedBack() throws Exception {
		String token = login("100001"); // at the backend: a man who wants women
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		session.setPrefSex("1"); // men only, from before; no gender stored
		session.setPrefRadius("40");
		// The radius is changed only at the backend, so the screen can show the stored 40 only if
		// it ignores the server.
		post("updatePreferences", "ent_sess_token=" + token + "&ent_pref_radius=0");

		ProfilePrefActivity pref = Robolectric.setupActivity(ProfilePrefActivity.class);
		CheckBox man = (CheckBox) pref.findViewById(R.id.cbMale);
		CheckBox woman = (CheckBox) pref.findViewById(R.id.cbFemale);
		TextView radius = (TextView) pref.findViewById(R.id.tvSrchLimitSeekBarValue);
		// Waits for the backend's preferences to reach the screen; they overwrite the session's
		// men-only choice, so the women box gets checked.
		waitFor(() -> woman.isChecked());
		assertFalse(man.isChecked());
		assertTrue(pref.findViewById(R.id.BtnMale).isSelected());
		// A radius of 0 is shown as this label rather than as a distance, and switching to km must
		// keep it.
		assertEquals("Person next to you", radius.getText().toString());
		assertTrue(pref.findViewById(R.id.BtnKm).isSelected()); // no unit stored; the backend's is km
		pref.findViewById(R.id.BtnKm).performClick();
		assertEquals("Person next to you", radius.getText().toString());

		pref.findViewById(R.id.btnUpdatePref).performClick();
		waitFor(() -> "Preferences updated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, volleyThreads());
		JSONObject stored = post("getPreferences", "ent_sess_token=" + token);
		// After saving, the backend holds women ("2"), and the session has the same preference
		// plus the user's own sex ("1"), which was missing before.
		assertEquals("2", stored.getString("prSex"));
		assertEquals("1", session.getUserSex());
		assertEquals("2", session.getPrefSex());
	}

	@Test
	public void guestGetsGuestAlertForLogoutAndDelete() throws Exception {
		new SessionManager(RuntimeEnvironment.getApplication()).setIsGuest("1");
		AppSettingsActivity settings = Robolectric.setupActivity(AppSettingsActivity.class);
		for (int id : new int[] {R.id.tvLogout, R.id.tvDeltAccount}) {
			settings.findViewById(id).performClick();
			AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// Guests get this alert for both actions; pressing the negative button closes it, so
			// the next loop pass finds the new alert as the latest dialog.
			assertEquals("This feature is not available in guest Login", shadowOf(alert).getMessage().toString());
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void privacyAndTermsPagesLoadFromBackend() throws Exception {
		login("100001");
		AppSettingsActivity settings = Robolectric.setupActivity(AppSettingsActivity.class);
		settings.findViewById(R.id.tvPrivacy).performClick();
		// Builds the page from the intent settings started, so whatever URL that intent carries is
		// what the WebView loads.
		Activity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, nextStarted(settings)).setup().get();
		assertEquals(server.getBaseUrl() + "privacy_policy.php",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		settings.findViewById(R.id.tvTerms).performClick();
		page = Robolectric.buildActivity(TermsofUseActivity.class, nextStarted(settings)).setup().get();
		assertEquals(server.getBaseUrl() + "terms_of_use.php",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void needHelpOffersEmailChooser() throws Exception {
		login("100001");
		AppSettingsActivity settings = Robolectric.setupActivity(AppSettingsActivity.class);
		settings.findViewById(R.id.tvNeedHelp).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		// Choosing a contact option must dismiss the contact dialog and start a chooser that wraps
		// an email intent with a matching subject.
		contact.findViewById(R.id.tvMakeSuggestion).performClick();

		Intent chooser = nextStarted(settings);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals("Make a suggestion", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(contact.isShowing());
	}

	@Test
	public void shareOpensChartBooster() throws Exception {
		login("100001");
		HomeActivityContainer host = Robolectric.setupActivity(HomeActivityContainer.class);
		host.findViewById(R.id.tvShare).performClick();

		Intent share = nextStarted(host);
		assertEquals(ChartBooster.class.getName(), share.getComponent().getClassName());
		// Back on the ad screen must finish it.
		ChartBooster ads = Robolectric.buildActivity(ChartBooster.class, share).setup().get();
		ads.onBackPressed();
		assertTrue(ads.isFinishing());
	}
}
