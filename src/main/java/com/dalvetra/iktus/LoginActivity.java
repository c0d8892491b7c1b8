/*
 * Signs the user in with Facebook or as a guest against the app server and, on success, copies the
 * reply into SessionManager before opening HomeActivityContainer. onCreate wires up the pager and
 * buttons, and starts push registration when no id is stored. When a Facebook session opens,
 * statusCallback calls loginOnServer; the guest button calls it directly. loginOnServer posts the
 * request with the stored push id, and its listener hands the reply to loginResponseHandler.
 * onActivityResult has to forward results to the active Facebook session, or the outcome of the
 * Facebook login screen never reaches statusCallback.
 */
package com.dalvetra.iktus;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalvetra.chat.GcmBroadcastReceiver;
import com.dalvetra.home.HomeActivityContainer;
import com.dalvetra.pojos.UserPrefPojo;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sign-in screen: four sign-up pages, "Login with Facebook" and "Guest". A successful login fills
 * SessionManager and opens HomeActivityContainer.
 */
public class LoginActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Created in onCreate; every login field of the reply is written through it.
	 */
	private SessionManager sessionMgrObj;
	/**
	 * Shown when a request starts and dismissed in both the success and error listeners, so it is
	 * never left up after a reply.
	 */
	private ProgressDialog mdialog;

	/**
	 * The Facebook SDK calls this on every session state change; only an opened session starts the
	 * server login, passing its access token.
	 */
	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				loginOnServer(ServiceURL.login_url, session.getAccessToken(), "2");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		sessionMgrObj = new SessionManager(this);
		mdialog = Utility.getProgressDialog(this);

		ViewPager pager = (ViewPager) findViewById(R.id.vpLoginPager);
		// Pages are built from their position only: page 2 gets TestFragment.newInstance("2").
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return TestFragment.newInstance(String.valueOf(position));
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
		((CirclePageIndicator) findViewById(R.id.circleIndicatorLogin)).setViewPager(pager);

		// Both buttons go to this activity's onClick, which tells them apart by view id.
		findViewById(R.id.btnFacebookLogin).setOnClickListener(this);
		findViewById(R.id.btnGuestLogin).setOnClickListener(this);

		// Registration is requested only while no id is stored, so a stored id skips this step on
		// later launches.
		if ("".equals(getRegistrationId())) {
			// GcmBroadcastReceiver stores the REGISTRATION answer where getRegistrationId reads it.
			Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
			register.setPackage("com.google.android.gms");
			// The empty PendingIntent identifies this package to the registration service.
			register.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			register.putExtra("sender", CommonConstants.gcmSenderId);
			startService(register);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnFacebookLogin) {
			// Passing true lets the SDK show its login UI; the result comes back through
			// onActivityResult.
			Session.openActiveSession(this, true, statusCallback);
		} else if (v.getId() == R.id.btnGuestLogin) {
			loginOnServer(ServiceURL.guestLogin_url, "", "1");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/** The push registration id that GcmBroadcastReceiver stored, "" while there is none. */
	private String getRegistrationId() {
		// The preferences file name and key must match what GcmBroadcastReceiver writes; with no
		// stored id the default "" comes back, which onCreate tests to decide whether to register.
		return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE)
				.getString(GcmBroadcastReceiver.PROPERTY_REG_ID, "");
	}

	/** isGuest is "2" for a Facebook login, "1" for a guest. */
	private void loginOnServer(String url, final String accessToken, final String isGuest) {
		// When offline, only the alert is shown: no progress dialog and no request.
		if (!Utility.isConnectingToInternet(this)) {
			Utility.internetConnectivityAlertDialog(this);
			return;
		}
		mdialog.show();
		StringRequest myReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.printLog("<<<<Login>>>" + response);
						mdialog.dismiss();
						// The dialog is dismissed first, so it is gone before the handler can
						// finish this activity.
						loginResponseHandler(response, isGuest);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mdialog.dismiss();
						Utility.internetConnectivityAlertDialog(LoginActivity.this);
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_access_token", accessToken);
				kvPair.put("ent_dev_id", Utility.getDeviceId(LoginActivity.this));
				kvPair.put("ent_push_token", getRegistrationId());
				kvPair.put("ent_device_type", "2");
				return kvPair;
			}
		};
		Utility.getRequestQueue(this).add(myReq);
	}

	private void loginResponseHandler(String response, String isGuest) {
		try {
			JSONObject jo = new JSONObject(response);
			// Any non-zero errFlag shows errMsg and keeps the login screen; nothing is stored.
			if (jo.getInt("errFlag") != 0) {
				Toast.makeText(this, jo.getString("errMsg"), Toast.LENGTH_LONG).show();
				return;
			}
			// getString throws JSONException when token, fbId, firstName, age or images is
			// missing, which jumps to the catch before HomeActivityContainer opens; the optString
			// fields default to "".
			sessionMgrObj.setLoginSessionToken(jo.getString("token"));
			sessionMgrObj.setFbId(jo.getString("fbId"));
			sessionMgrObj.setFirstName(jo.getString("firstName"));
			sessionMgrObj.setAge(jo.getString("age"));
			sessionMgrObj.setPersonalDesc(jo.optString("persDesc"));
			JSONArray images = jo.getJSONArray("images");
			// There are always six slots, padded with "": with three images the URLs are a, b, c,
			// "", "", "" and the album size is 3; with eight, only the first six are kept and the
			// size is 6.
			String[] picUrls = new String[6];
			for (int i = 0; i < picUrls.length; i++) {
				picUrls[i] = i < images.length() ? images.getString(i) : "";
			}
			sessionMgrObj.setProfilePicUrl0(picUrls[0]);
			sessionMgrObj.setProfilePicUrl1(picUrls[1]);
			sessionMgrObj.setProfilePicUrl2(picUrls[2]);
			sessionMgrObj.setProfilePicUrl3(picUrls[3]);
			sessionMgrObj.setProfilePicUrl4(picUrls[4]);
			sessionMgrObj.setProfilePicUrl5(picUrls[5]);
			sessionMgrObj.setUserProfileAlbumSize(Math.min(images.length(), picUrls.length));
			sessionMgrObj.setProfileVideoURL(jo.optString("profileVideo"));
			sessionMgrObj.setRemainingMessages(jo.optString("remMsgs"));
			sessionMgrObj.setIsGuest(isGuest);
			sessionMgrObj.setIsFirstLogin(true);

			// Gson parses the same reply again for the preference keys at its top level; a missing
			// key gives null, which is passed on unchanged.
			UserPrefPojo pref = new Gson().fromJson(response, UserPrefPojo.class);
			sessionMgrObj.setUserSex(pref.getSex());
			sessionMgrObj.setPrefSex(pref.getPrSex());
			sessionMgrObj.setPrefLowerAge(pref.getPrLAge());
			sessionMgrObj.setPrefUpperAge(pref.getPrUAge());
			sessionMgrObj.setPrefRadius(pref.getPrRad());
			sessionMgrObj.setDistanceUnit(pref.getDistanceType());
			sessionMgrObj.setIceBreaker_Noti(pref.getIcebreakerReminder());
			sessionMgrObj.setMatch_Noti(pref.getMatchNotif());
			sessionMgrObj.setMatchMessage_Noti(pref.getMatchMsgNotif());
			sessionMgrObj.setIceBreakerMSG_Noti(pref.getIcebreakerMsgNotif());

			startActivity(new Intent(this, HomeActivityContainer.class));
			// Finishing removes the login screen from the back stack, so pressing Back from home
			// does not return here.
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
