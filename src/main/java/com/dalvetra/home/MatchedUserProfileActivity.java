/*
 * Fills the text views and the image pager from one POST for the id held in the session and, when
 * opened from the deck, sends a like or dislike in a second POST. Both buttons are disabled while
 * the action request runs and are enabled again on any failure, so only one action is in flight at
 * a time. On success the result is handed back through the session and a static flag before the
 * activity finishes; when errNum is 55, MatchFound is started first.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.InviteActionData;
import com.dalvetra.pojos.MatchedUserProfileData;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The profile of the person whose id SessionManager holds (MatchedUserFacebookId): pictures, name,
 * age and description from get_profile_url. Opened from the deck (isFromChatScreen false) it also
 * offers like and dislike; a done action is reported to the deck through
 * SessionManager.setIsInviteActionSucess and CommonConstants.isFromMatchedUSerProfile, so the deck drops
 * that card, and a mutual like opens MatchFound. Opened from the matches list it shows the profile
 * only.
 */
public class MatchedUserProfileActivity extends Activity implements View.OnClickListener {
	private SessionManager sessionMgrObj;
	/**
	 * Read once in onCreate from the session, not from the intent; both requests use it.
	 */
	private String matchedUserFacebookId;
	private TextView tvName, tvAge, tvDesc;
	private Button btnLike, btnDislike;
	/**
	 * Backing list of the pager adapter, filled from getProfile's reply.
	 */
	private ArrayList<Uri> imageUris = new ArrayList<Uri>();
	private MyProfileVPAdapter imagesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matched_user_profile_screen);
		// Checked because a theme without an action bar returns null here.
		if (getActionBar() != null)
			getActionBar().hide();

		sessionMgrObj = new SessionManager(this);
		matchedUserFacebookId = sessionMgrObj.getMatchedUserFacebookId();

		ViewPager vpImages = (ViewPager) findViewById(R.id.vpMatchedUserImages);
		imagesAdapter = new MyProfileVPAdapter(this, imageUris);
		vpImages.setAdapter(imagesAdapter);

		tvName = (TextView) findViewById(R.id.tvMatchedUserName);
		tvAge = (TextView) findViewById(R.id.tvMatchedUserAge);
		tvDesc = (TextView) findViewById(R.id.tvMatchedUserDesc);
		// The intent's name shows at once; a successful profile reply replaces it with the
		// server's first name.
		tvName.setText(getIntent().getStringExtra("matchedUserName"));

		btnLike = (Button) findViewById(R.id.btnMatchedUserLike);
		btnDislike = (Button) findViewById(R.id.btnMatchedUserDislike);
		btnLike.setOnClickListener(this);
		btnDislike.setOnClickListener(this);
		// From the matches list the person is already matched: the profile only.
		if (getIntent().getBooleanExtra(CommonConstants.isFromChatScreen, false))
			findViewById(R.id.llMatchedUserLikeDislike).setVisibility(View.GONE);

		// When offline, only the dialog shows, and nothing else on this screen fetches the profile
		// later.
		if (Utility.isConnectingToInternet(this))
			getProfile();
		else
			Utility.internetConnectivityAlertDialog(this);
	}

	@Override
	public void onClick(View v) {
		// Checked before the buttons are disabled, so a tap while offline leaves both usable.
		if (!Utility.isConnectingToInternet(this)) {
			Utility.internetConnectivityAlertDialog(this);
			return;
		}
		// Both are disabled together so a second tap can't send another action; every failure path
		// enables them again.
		btnLike.setEnabled(false);
		btnDislike.setEnabled(false);
		// Any view other than the like button counts as dislike, since only these two buttons have
		// this listener.
		if (v.getId() == R.id.btnMatchedUserLike)
			inviteAction(CommonConstants.isLiked);
		else
			inviteAction(CommonConstants.isDisliked);
	}

	private void getProfile() {
		StringRequest myReq = new StringRequest(Request.Method.POST, ServiceURL.get_profile_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Gson returns null for an empty body, which the next check handles.
						MatchedUserProfileData profile = new Gson().fromJson(response,
								MatchedUserProfileData.class);
						// Only errNum 40 fills the screen. Otherwise the server's message is
						// shown, or "Server error" when nothing parsed, and the views keep what
						// they had.
						if (profile == null || profile.getErrNum() != 40) {
							Toast.makeText(MatchedUserProfileActivity.this,
									profile == null ? "Server error" : profile.getErrMsg(),
									Toast.LENGTH_LONG).show();
							return;
						}
						tvName.setText(profile.getFirstName());
						tvAge.setText(profile.getAge());
						tvDesc.setText(profile.getPersDesc());
						// Images are appended, not replaced; getProfile runs only once per screen,
						// so the list starts empty.
						if (profile.getImages() != null)
							for (String image : profile.getImages())
								imageUris.add(Uri.parse(image));
						// The pager adapter shares imageUris, so notifying is enough to show the
						// new pictures.
						imagesAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged; the screen keeps the intent's name and
						// no pictures.
						Utility.printLog("Volley Error in MatchedUserProfileActivity getProfile");
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionMgrObj.getLoginSessionToken());
				kvPair.put("ent_dev_id", Utility.getDeviceId(MatchedUserProfileActivity.this));
				kvPair.put("ent_user_fbid", matchedUserFacebookId);
				return kvPair;
			}
		};
		Utility.getRequestQueue(this).add(myReq);
	}

	private void inviteAction(final String userAction) {
		StringRequest myReq = new StringRequest(Request.Method.POST, ServiceURL.inviteaction_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						InviteActionData actionData = new Gson().fromJson(response, InviteActionData.class);
						// Here errFlag 0 means success, unlike getProfile's errNum test; a failure
						// enables the buttons again so the user can retry.
						if (actionData == null || actionData.getErrFlag() != 0) {
							btnLike.setEnabled(true);
							btnDislike.setEnabled(true);
							Toast.makeText(MatchedUserProfileActivity.this,
									actionData == null ? "Server error" : actionData.getErrMsg(),
									Toast.LENGTH_LONG).show();
							return;
						}
						// The deck's onResume drops the card at ImageIndexForLikeDislike.
						sessionMgrObj.setIsInviteActionSucess(true);
						// A static flag, so it stays set for the life of the process until other
						// code resets it.
						CommonConstants.isFromMatchedUSerProfile = true;
						// errNum 55 starts MatchFound with the other user's id, name and picture
						// from the reply.
						if (actionData.getErrNum() == 55) {
							Intent matchIntent = new Intent(MatchedUserProfileActivity.this, MatchFound.class);
							matchIntent.putExtra("SENDER_FB_ID", actionData.getuFbId());
							matchIntent.putExtra("SENDER_USERNAME", actionData.getuName());
							matchIntent.putExtra("SENDER_PIC", actionData.getpPic());
							startActivity(matchIntent);
						}
						// Finishes in both cases, so a started MatchFound opens above the screen
						// that this one returns to.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btnLike.setEnabled(true);
						btnDislike.setEnabled(true);
						// Every Volley error is reported with the connectivity dialog.
						Utility.internetConnectivityAlertDialog(MatchedUserProfileActivity.this);
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionMgrObj.getLoginSessionToken());
				kvPair.put("ent_dev_id", Utility.getDeviceId(MatchedUserProfileActivity.this));
				// The invitee is the same session id that the profile was loaded for.
				kvPair.put("ent_invitee_fbid", matchedUserFacebookId);
				// Either CommonConstants.isLiked or CommonConstants.isDisliked, as chosen in
				// onClick.
				kvPair.put("ent_user_action", userAction);
				return kvPair;
			}
		};
		Utility.getRequestQueue(this).add(myReq);
	}
}
