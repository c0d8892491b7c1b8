/*
 * Shows the app settings screen, with links to contact email, the privacy policy and the terms,
 * plus logout and account deletion. onCreate restores or creates the Facebook session, and the
 * lifecycle methods add and remove one shared status callback on it. Logout and deletion each ask
 * for confirmation, then POST the device id and login session token through Volley. The response
 * body is passed through the field strServerResponse to a handler that reads "errNum". On the
 * success code, the handler clears stored preferences and the Facebook token, then starts
 * LoginActivity in a fresh task.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.PrivacyPolicyActivity;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.TermsofUseActivity;
import com.dalvetra.utility.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsActivity extends Activity implements View.OnClickListener {

	private LinearLayout llAppSettingTitle;
	private SessionManager sessionMgrObj;
	private TextView tvNeedHelp, tvPrivacy, tvTerms, tvLogout, tvDeltAccount;
	/**
	 * Progress dialog shared between a request's start and its response or error callback; each
	 * request replaces it before showing it.
	 */
	private ProgressDialog mdialoge;
	/**
	 * strServerResponse carries the last response body from a Volley listener to its handler;
	 * jsonErrorResponse holds the parsed "errNum"; DeviceId is read once and sent with every
	 * request.
	 */
	private String strServerResponse, jsonErrorResponse, DeviceId;
	/**
	 * One callback instance is used for restoring and opening sessions and for the add/remove pair
	 * in onStart and onStop, so removeCallback finds the same object that was added.
	 */
	private Session.StatusCallback facebook_StatusCallback = new SessionStatusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings_screen);

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// start Facebook Login
		Session session = Session.getActiveSession();
		// A new session is built only when none is active: first from the bundle written by
		// onSaveInstanceState, otherwise as a fresh session, which then becomes the active one.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null,
						facebook_StatusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			}
		}
		// end Facebook Login

		// Check for network connectivity
		if (Utility.isConnectingToInternet(this)) {
			intialization();
			
			// A guest flag of "1" skips opening the Facebook session; any other value, including
			// null, goes on to updateView.
			if (!"1".equals(sessionMgrObj.getIsGuest())) {
				updateView();
			}
		} else {
			Utility.internetConnectivityAlertDialog(this);
		}
	}

	private void intialization() {
		llAppSettingTitle = (LinearLayout) findViewById(R.id.llAppSettingTitle);
		llAppSettingTitle.setOnClickListener(this);
		sessionMgrObj = new SessionManager(this);
		tvNeedHelp = (TextView) findViewById(R.id.tvNeedHelp);
		tvNeedHelp.setOnClickListener(this);
		tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
		tvPrivacy.setOnClickListener(this);
		tvTerms = (TextView) findViewById(R.id.tvTerms);
		tvTerms.setOnClickListener(this);
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		tvLogout.setOnClickListener(this);

		DeviceId = Utility.getDeviceId(this);
		tvDeltAccount = (TextView) findViewById(R.id.tvDeltAccount);
		tvDeltAccount.setOnClickListener(this);
	}

	/**
	 * An open session is only logged; in any other state openActiveSession is called with the
	 * login UI allowed, and the outcome comes back through onActivityResult and the status
	 * callback.
	 */
	private void updateView() {
		Session session = Session.getActiveSession();
		Log.d("Before", "-----------GotSession");
		if (session.isOpened()) {
			Utility.printLog("FaceBook", "GotSession");
		}else if (!session.isOpened() && !session.isClosed()) {
			Utility.printLog("FaceBook","openActiveSession ");
			Session.openActiveSession(this, true, facebook_StatusCallback);
		}else{
			Session.openActiveSession(this, true, facebook_StatusCallback);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the activity result to the Facebook session so a login started by
		// openActiveSession can complete.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered in onStart and removed in onStop, so session changes reach updateView only
		// while the screen is visible.
		Session.getActiveSession().addCallback(facebook_StatusCallback);

	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);
		FlurryAgent.logEvent("AppSetting Paused");
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(facebook_StatusCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saves the session into the bundle that onCreate later passes to restoreSession after the
		// activity is recreated.
		Session.saveSession(session, outState);
	}

	@Override
	public void onClick(View v) {
		Utility.printLog("Click Coming");
		switch (v.getId()) {
		// Tapping the title bar acts as back, with the same transition as onBackPressed.
		case R.id.llAppSettingTitle:
			finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
			break;

		case R.id.tvNeedHelp:
			contactUsAlert();
			break;

		case R.id.tvPrivacy:
			Intent privacyPolicyIntent = new Intent(this,
					PrivacyPolicyActivity.class);
			startActivity(privacyPolicyIntent);
			overridePendingTransition(R.anim.activity_open_translate,
					R.anim.activity_close_scale);
			break;

		case R.id.tvTerms:
			Intent TermsofUseActivityIntent = new Intent(this,
					TermsofUseActivity.class);
			startActivity(TermsofUseActivityIntent);
			overridePendingTransition(R.anim.activity_open_translate,
					R.anim.activity_close_scale);
			break;

		case R.id.tvLogout:
			// For guests (flag "1"), Utility.logOutGuest is called with a not-available message
			// instead of the confirmation dialog.
			if("1".equals(sessionMgrObj.getIsGuest())){
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login",
	    				this);
			}else{
				LogoutAlertDialogCaller("Logout", "Are you sure want to logout?");
			}
			break;

		case R.id.tvDeltAccount:
			if("1".equals(sessionMgrObj.getIsGuest())){
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login",
	    				this);
			}else{
			DeltAccountAlertDialogCaller("Delete Account",
					"Are you sure want to delete your account?");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a title-less dialog with three entries; each opens an email chooser addressed to the
	 * same recipient with its own subject, then dismisses the dialog.
	 */
	private void contactUsAlert() {
		final Dialog contactUsDialog = new Dialog(AppSettingsActivity.this);
		contactUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactUsDialog.setContentView(R.layout.contact_us_popup_screen);

		TextView tvReportAnIssue = (TextView) contactUsDialog.findViewById(R.id.tvReportAnIssue);
		tvReportAnIssue.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	String emailarray[] = {"info@contact.example"};
		    	Intent email = new Intent(Intent.ACTION_SEND);
		    	// The message/rfc822 type narrows the chooser toward email clients rather than
		    	// every app that accepts text.
		    	email.setType("message/rfc822");
		    	email.putExtra(Intent.EXTRA_EMAIL, emailarray);
		    	email.putExtra(Intent.EXTRA_SUBJECT, "Report an issue");
		    	email.putExtra(Intent.EXTRA_TEXT, "Iktus!");
		    	startActivity(Intent.createChooser(email, "Choose an Email client :"));
		    	contactUsDialog.dismiss();
		    }
		  });	
		
		TextView tvMakeSuggestion = (TextView) contactUsDialog.findViewById(R.id.tvMakeSuggestion);
		tvMakeSuggestion.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	String emailarray[] = {"info@contact.example"}; 
		    	Intent email = new Intent(Intent.ACTION_SEND); 
		    	email.setType("message/rfc822");
		    	email.putExtra(Intent.EXTRA_EMAIL, emailarray);
		    	email.putExtra(Intent.EXTRA_SUBJECT, "Make a suggestion");
		    	email.putExtra(Intent.EXTRA_TEXT, "Iktus!");
		    	startActivity(Intent.createChooser(email, "Choose an Email client :"));
		    	contactUsDialog.dismiss();
		    }
		  });
		
		TextView tvPartnerWithUs = (TextView) contactUsDialog.findViewById(R.id.tvPartnerWithUs);
		tvPartnerWithUs.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {	
		    	String emailarray[] = {"info@contact.example"};
		    	Intent email = new Intent(Intent.ACTION_SEND);
		    	email.setType("message/rfc822");
		    	email.putExtra(Intent.EXTRA_EMAIL, emailarray);
		    	email.putExtra(Intent.EXTRA_SUBJECT, "partner with us");
		    	email.putExtra(Intent.EXTRA_TEXT, "Iktus!");
		    	startActivity(Intent.createChooser(email, "Choose an Email client :"));
		    	contactUsDialog.dismiss();
		    }
		  });

		contactUsDialog.show();

	}

	/**
	 * Not cancelable, so only Ok or Cancel closes it; only Ok goes on to LogoutUser.
	 */
	public void LogoutAlertDialogCaller(String title, String myMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(myMessage)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogoutUser();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * The connectivity check comes before the dialog, so offline users see the alert and no
	 * progress dialog is left open.
	 */
	private void LogoutUser() {
		if (Utility.isConnectingToInternet(this)) {
			mdialoge = Utility.getCustomProgressDialog(this,
					"Logging out...");
			mdialoge.setCancelable(false);
			mdialoge.show();
			RequestQueue volleyRequest = Utility.getRequestQueue(this);
			StringRequest myReq = new StringRequest(Request.Method.POST,
					ServiceURL.logout_url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The body is stored in the field before LogoutResponseHandler runs,
							// because the handler reads it from there.
							strServerResponse = response;

							Utility.printLog("<<<<Logout>>>" + response);
							LogoutResponseHandler();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Utility.printLog(" on logout failure volley error"+error.getLocalizedMessage());
							Utility.printLog(" on logout failure volley error"+error.fillInStackTrace());
							Utility.printLog(" on logout failure volley error"+error.getStackTrace());
							error.printStackTrace();
							// On a network error only the progress dialog is closed; the user
							// stays logged in and sees no message.
							mdialoge.dismiss();
							mdialoge.cancel();
						}
					}) {
				// Volley calls getParams when it builds the POST body, so the token is read at
				// send time, not when the request is created.
				@Override
				protected HashMap<String, String> getParams()
						throws AuthFailureError {
					HashMap<String, String> kvPair = new HashMap<String, String>();
					Utility.printLog(DeviceId);
					kvPair.put("ent_dev_id", DeviceId);
					kvPair.put("ent_sess_token",
							sessionMgrObj.getLoginSessionToken());
					return kvPair;
				}
			};
			// add it to the RequestQueue
			int socketTimeout = 15000;// 15 seconds
			// With a 15000 ms timeout, one retry and multiplier 1.0, Volley grows the timeout by
			// 15000 × 1.0 for the retry, so it waits 30000 ms.
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					1,
					1.0f);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);
		} else {
			Utility.internetConnectivityAlertDialog(this);
		}

	}

	/**
	 * The dialog is dismissed first so it closes on every path, including a parse failure. Only
	 * errNum "41" logs the user out; any other value leaves the screen as it is.
	 */
	private void LogoutResponseHandler() {
		mdialoge.dismiss();
		try {
			// A body that is not JSON or lacks "errNum" throws JSONException, which is only
			// printed.
			jsonErrorResponse = new JSONObject(strServerResponse)
					.getString("errNum");
			Utility.printLog("Json Error" + jsonErrorResponse);
			if ("41".equals(jsonErrorResponse)) {
				// The token is blanked and then the shared preferences are cleared, so no token
				// survives the logout.
				sessionMgrObj.setLoginSessionToken("");
				Intent LoginIntent = new Intent(this, LoginActivity.class);
				// CLEAR_TASK with NEW_TASK makes LoginActivity the only activity in a new task, so
				// back cannot return to this screen.
				LoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				sessionMgrObj.clearSharedPrefs();
				Session fbSession = Session.getActiveSession();
				if (fbSession != null) {
					Utility.printLog("Facebook Session found and cleared");
					// Clearing the cached Facebook token means the next login cannot reuse the old
					// Facebook session.
					fbSession.closeAndClearTokenInformation();
				} else {
					Utility.printLog("Facebook Session not found");
				}
				startActivity(LoginIntent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same confirmation pattern as logout; Ok leads to DeltUserAccount.
	 */
	public void DeltAccountAlertDialogCaller(String title, String myMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(myMessage)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DeltUserAccount();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * Same flow as LogoutUser but posts to the delete-account URL; its error listener closes the
	 * dialog without logging.
	 */
	private void DeltUserAccount() {
		if (Utility.isConnectingToInternet(this)) {
			mdialoge = Utility.getCustomProgressDialog(this,
					"Deleting account...");
			mdialoge.setCancelable(false);
			mdialoge.show();
			RequestQueue volleyRequest = Utility.getRequestQueue(this);
			StringRequest myReq = new StringRequest(Request.Method.POST,
					ServiceURL.deleteAccount_url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							strServerResponse = response;

							Utility.printLog("<<<<<<<<<<delete>>>>>>>>"
									+ response);

							DeltUserAccountHandler();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mdialoge.dismiss();
							mdialoge.cancel();
						}
					}) {
				@Override
				protected HashMap<String, String> getParams()
						throws AuthFailureError {
					HashMap<String, String> kvPair = new HashMap<String, String>();
					Utility.printLog(DeviceId);
					kvPair.put("ent_dev_id", DeviceId);
					kvPair.put("ent_sess_token",
							sessionMgrObj.getLoginSessionToken());
					return kvPair;
				}
			};
			// add it to the RequestQueue
			int socketTimeout = 15000;// 15 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					1,
					1.0f);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);
		} else {
			Utility.internetConnectivityAlertDialog(this);
		}
	}

	/**
	 * Only errNum "61" is treated as a deleted account, and any other value changes nothing.
	 * Besides the logout steps, it also wipes the local database.
	 */
	private void DeltUserAccountHandler() {
		mdialoge.dismiss();
		try {
			Utility.printLog("Delt A/c Response... " + strServerResponse);
			jsonErrorResponse = new JSONObject(strServerResponse)
					.getString("errNum");
			if ("61".equals(jsonErrorResponse)) {
				Utility.printLog("Delt A/c jsonErrorResponse... "
						+ jsonErrorResponse);
				sessionMgrObj.setLoginSessionToken("");
				Intent LoginIntent = new Intent(this, LoginActivity.class);
				LoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				sessionMgrObj.clearSharedPrefs();
				DatabaseHandler db = new DatabaseHandler(this);
				db.clearDataBase();

				Session fbSession = Session.getActiveSession();
				if (fbSession != null) {
					Utility.printLog("Facebook Session found and cleared");
					fbSession.closeAndClearTokenInformation();
				} else {
					Utility.printLog("Facebook Session not found");
				}

				// There is no finish call here; the CLEAR_TASK flag on the intent removes this
				// activity from the task.
				startActivity(LoginIntent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Uses the same exit transition as the title-bar tap, so both ways out look alike.
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);
	}

	// Facebook session status callback. Handle if Session open/err
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			try {
				if (session.isOpened()) {
					updateView();
				}
			} catch (Exception e) {
			}
		}
	}
}
