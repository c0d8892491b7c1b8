/*
 * Shows and edits the signed-in user's matching preferences: their own gender, which genders to be
 * shown, an age range, a search radius with its unit, and four notification flags. onCreate first
 * fills the widgets from SessionManager values. GetUserPref then posts to the server, and a reply
 * whose errNum is "53" is parsed with Gson; updateValues copies it over both the widgets and the
 * session. Widget listeners keep the field strings userSex, strDistanceUnit and the four flags in
 * step with the screen. For non-guests, the update button sends the current widget state through
 * updateUserPref, and a reply whose errNum is "13" writes the same values into the session. Both
 * requests share the progress dialog and the strServerResponse field, and their Volley callbacks
 * run on the main thread.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.UserPrefPojo;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the gender buttons, the unit buttons, the update button and the title bar;
 * updateValues also calls it directly to reuse those cases.
 */
public class ProfilePrefActivity extends Activity implements View.OnClickListener
{
	/**
	 * strServerResponse holds the body of whichever request answered last; each response handler
	 * reads it from here, so it is meaningful only right after a listener has set it.
	 */
	private String											DeviceId, strServerResponse, jsonErrorResponse;
	/**
	 * Static, so every instance shares it; intialization assigns a new one on each create.
	 */
	private static SessionManager							sessionMgrObj;
	/**
	 * Made non-cancelable in intialization, so the user waits until a request's reply or error
	 * dismisses it.
	 */
	private Dialog											mdialoge;
	private SeekBar											sbSrchDist;
	private Button											btnMi, btnKm, updatePref, btnIamFemale, btnIamMale;
	private CheckBox										cbIcebreaker, cbMatchNoti, cbIcebrkMSG, cbMatchMSGNoti, cbMan, cbWoman;
	private TextView										tvIceBreakerNoti, tvMatchNoti, tvShowMeValue, tvMatchMSGNoti, tvIceBrMSGNoti, tvAgeSeekBarMax, tvSrchDistSeekBarValue, tvDistUnit, tvMyGender;
	private LinearLayout									llProfilePrefTitle, llRangeSeekBarContainer;
	/**
	 * Built in code rather than in the layout, and placed into llRangeSeekBarContainer.
	 */
	private RangeSeekBar<Integer>							rsbShowAges;
	/**
	 * Set only by the show-me checkbox listeners, so they reflect checks made after those
	 * listeners were attached.
	 */
	boolean													manFlag				= false;
	boolean													womanFlag			= false;
	private boolean											callforService		= false;
	/**
	 * Each flag is "1" for on and "2" for off once its box is toggled; until then it holds the raw
	 * session value.
	 */
	private String											strIceBrkNoti, strMatchNoti, strIceBrkMSGNoti, strMatchMSGNoti;;

	/**
	 * strDistanceUnit is the display suffix "Km" or "Mi" that the radius label uses; the session
	 * and the server use the codes "1" and "2" instead.
	 */
	private String											strDistanceUnit, userSex;
	private TextView										tvAgeSeekBarMin;
	private UserPrefPojo									UserPrefPojoObj;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_preferences_screen);
		userSex = "";
		// getActionBar returns null when the theme has no action bar, so the check avoids a
		// NullPointerException.
		if (getActionBar() != null)
		{
			getActionBar().hide();
		}
		intialization();
		GetUserPref();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onEndSession in onPause, so each visible period is one analytics session.
		FlurryAgent.onStartSession(ProfilePrefActivity.this);
	}

	@Override
	protected void onPause()
	{

		super.onPause();
		FlurryAgent.onEndSession(ProfilePrefActivity.this);
	}

	/**
	 * Binds views, loads session values into them and attaches listeners. The notification
	 * listeners are attached after their boxes are set, so loading does not rewrite the flag
	 * strings. The show-me listeners are attached before the session value is applied, so applying
	 * it runs them and sets the flags and label.
	 */
	private void intialization()
	{
		mdialoge = Utility.getProgressDialog(this);
		mdialoge.setCancelable(false);
		sessionMgrObj = new SessionManager(this);
		DeviceId = Utility.getDeviceId(this);
		tvIceBreakerNoti = (TextView) findViewById(R.id.tvIceNoti);
		tvIceBrMSGNoti = (TextView) findViewById(R.id.tvIceMsg);
		tvMatchNoti = (TextView) findViewById(R.id.tvMatchNoti);
		tvMatchMSGNoti = (TextView) findViewById(R.id.tvMatchMsg);
		cbIcebreaker = (CheckBox) findViewById(R.id.cbIceNoti);
		cbIcebrkMSG = (CheckBox) findViewById(R.id.cbIceMsg);
		cbMatchNoti = (CheckBox) findViewById(R.id.cbMatchNoti);
		cbMatchMSGNoti = (CheckBox) findViewById(R.id.cbMatchMsg);
		btnIamMale = (Button) findViewById(R.id.BtnMale);
		btnIamFemale = (Button) findViewById(R.id.BtnFemale);
		tvMyGender = (TextView) findViewById(R.id.ganderNameTextview);
		btnIamMale.setOnClickListener(this);
		btnIamFemale.setOnClickListener(this);

		llProfilePrefTitle = (LinearLayout) findViewById(R.id.llProfilePrefTitle);
		sbSrchDist = (SeekBar) findViewById(R.id.sbSrchDist);
		tvSrchDistSeekBarValue = (TextView) findViewById(R.id.tvSrchLimitSeekBarValue);
		llRangeSeekBarContainer = (LinearLayout) findViewById(R.id.llShowAgesSeekBar);
		tvAgeSeekBarMin = (TextView) findViewById(R.id.tvAgeSeekBarMin);
		tvAgeSeekBarMax = (TextView) findViewById(R.id.tvAgeSeekBarMax);
		tvShowMeValue = (TextView) findViewById(R.id.tvShowMeValue);
		cbMan = (CheckBox) findViewById(R.id.cbMale);
		cbWoman = (CheckBox) findViewById(R.id.cbFemale);
		tvDistUnit = (TextView) findViewById(R.id.tvDistUnit);
		btnMi = (Button) findViewById(R.id.BtnMi);
		btnKm = (Button) findViewById(R.id.BtnKm);
		updatePref = (Button) findViewById(R.id.btnUpdatePref);

		btnMi.setOnClickListener(this);
		btnKm.setOnClickListener(this);
		llProfilePrefTitle.setOnClickListener(this);
		updatePref.setOnClickListener(this);

		userSex = sessionMgrObj.getUserSex();
		
		// "1" selects male and "2" selects female. An empty value leaves both buttons unselected
		// and is sent as an empty ent_sex, unless the server's reply gives a gender.
		if ("1".equals(userSex))
		{
			btnIamMale.setSelected(true);
			btnIamFemale.setSelected(false);
			tvMyGender.setText("Male");
		}
		if ("2".equals(userSex))
		{
			btnIamMale.setSelected(false);
			btnIamFemale.setSelected(true);
			tvMyGender.setText("Female");

		}
		
		if ("".equals(userSex))
		{
			callforService = true;
		}
		
		// These flags are read as strings; only "1" checks a box, and any other value, including
		// null, leaves it unchecked.
		strIceBrkNoti = sessionMgrObj.getIceBreaker_Noti();
		strIceBrkMSGNoti = sessionMgrObj.getIceBreakerMSG_Noti();
		strMatchNoti = sessionMgrObj.getMatch_Noti();
		strMatchMSGNoti = sessionMgrObj.getMatchMessage_Noti();
		
		Utility.printLog("FFF All Flags" + strIceBrkNoti + " " + strIceBrkMSGNoti + " " + strMatchNoti + " " + strMatchMSGNoti + " " + userSex);
		
		if ("1".equals(strIceBrkNoti))
		{
			cbIcebreaker.setChecked(true);
		}
		else
		{
			cbIcebreaker.setChecked(false);
		}
		
		if ("1".equals(strIceBrkMSGNoti))
		{
			cbIcebrkMSG.setChecked(true);
			
		}
		else
		{
			cbIcebrkMSG.setChecked(false);

		}
		
		if ("1".equals(strMatchNoti))
		{
			cbMatchNoti.setChecked(true);

		}
		else
		{
			cbMatchNoti.setChecked(false);
		}
		
		if ("1".equals(strMatchMSGNoti))
		{
			cbMatchMSGNoti.setChecked(true);
			
		}
		else
		{
			cbMatchMSGNoti.setChecked(false);

		}
		
		// Toggling the box writes "1" or "2", and that string is what updateUserPref sends and the
		// save handler stores.
		cbIcebreaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					strIceBrkNoti="1";
				else
					strIceBrkNoti="2";
			}
		});
		
		cbIcebrkMSG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					strIceBrkMSGNoti="1";
				else
					strIceBrkMSGNoti="2";
				
			}
		});
		
		cbMatchNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					strMatchNoti="1";
				else
					strMatchNoti="2";
				
			}
		});
		
		cbMatchMSGNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					strMatchMSGNoti="1";
				else
					strMatchMSGNoti="2";
				
			}
		});

		// The label starts as the raw session code, for example "3". It is replaced by words only
		// when a setChecked call below changes a box and its listener runs.
		tvShowMeValue.setText(sessionMgrObj.getPrefSex());

		strDistanceUnit = sessionMgrObj.getDistanceUnit();
		// A stored "1" means kilometres and any other non-null code means miles; null leaves the
		// unit buttons and label as the layout set them.
		if (strDistanceUnit != null)
		{

			if ("1".equals(strDistanceUnit))
			{
				strDistanceUnit = "Km";
			}
			else
			{
				strDistanceUnit = "Mi";
			}

			if (strDistanceUnit.equals("Km"))
			{
				btnKm.setSelected(true);
				btnMi.setSelected(false);
			}
			else
			{
				btnMi.setSelected(true);
				btnKm.setSelected(false);
			}
			tvDistUnit.setText(strDistanceUnit);
		}
		else
		{
			callforService = true;
		}

		// Unchecking either show-me box checks the other, so the user cannot clear both from the
		// screen.
		cbMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				if (isChecked)
				{
					manFlag = true;
					if (womanFlag)
					{
						tvShowMeValue.setText("Man,Woman");
					}
					else
					{
						tvShowMeValue.setText("Man");
					}
					Utility.printLog("Man Flag is" + manFlag, "Woman Flag is:" + womanFlag);
				}
				else
				{
					manFlag = false;
					// If the woman box is already checked, setChecked(true) changes nothing and
					// its listener does not run, so the label is set right here instead.
					cbWoman.setChecked(true);
					tvShowMeValue.setText("Woman");
					Utility.printLog("Man Flag is" + manFlag, "Woman Flag is:" + womanFlag);

				}

			}
		});

		cbWoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Utility.printLog("Man Flag is" + manFlag, "Woman Flag is:" + womanFlag);
				if (isChecked)
				{

					womanFlag = true;
					if (manFlag)
					{
						tvShowMeValue.setText("Man,Woman");
					}
					else
					{
						tvShowMeValue.setText("Woman");
					}

					Utility.printLog("Man Flag is" + manFlag, "Woman Flag is:" + womanFlag);
				}
				else
				{
					// This mirrors the man box: for example, with both boxes checked, unchecking
					// woman leaves "Man".
					womanFlag = false;
					cbMan.setChecked(true);
					tvShowMeValue.setText("Man");
					Utility.printLog("Man Flag is" + manFlag, "Woman Flag is:" + womanFlag);

				}

			}
		});

		sbSrchDist.setThumbOffset(15);
		sbSrchDist.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			public void onStopTrackingTouch(SeekBar srchDistSeekBar)
			{

			}

			public void onStartTrackingTouch(SeekBar srchDistSeekBar)
			{
			}

			// This also runs for setProgress calls from code whenever the value changes, so
			// session and server loads refresh the label. For example, 0 shows "Person next to
			// you" and 25 with Km shows "25Km".
			public void onProgressChanged(SeekBar srchDistSeekBar, int progress, boolean fromUser)
			{
				if (progress == 0)
				{
					tvSrchDistSeekBarValue.setText("Person next to you");
				}
				else
				{
					tvSrchDistSeekBarValue.setText(String.valueOf(progress) + strDistanceUnit);
				}

			}
		});

		// Show Ages RangeSeekBar setup
		rsbShowAges = new RangeSeekBar<Integer>(18, 55, this);
		// The 20 to 35 selection within the 18 to 55 bounds stays only when the session has no
		// stored ages.
		rsbShowAges.setSelectedMinValue(20);
		rsbShowAges.setSelectedMaxValue(35);

		// The two text views, not the bar itself, are what updateUserPref sends and what the save
		// handler stores, so this listener is what carries a drag into a save.
		rsbShowAges.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
			{
				tvAgeSeekBarMin.setText("" + minValue);
				tvAgeSeekBarMax.setText("" + maxValue);
			}
		});

		llRangeSeekBarContainer.addView(rsbShowAges);

		// "3" checks both boxes, "2" only woman, "1" only man; any other non-empty code leaves the
		// boxes as the layout set them.
		if (!"".equals(sessionMgrObj.getPrefSex()))
		{

			if ("3".equals(sessionMgrObj.getPrefSex()))
			{
				cbMan.setChecked(true);
				cbWoman.setChecked(true);
			}
			else if ("2".equals(sessionMgrObj.getPrefSex()))
			{
				cbWoman.setChecked(true);
			}
			else if ("1".equals(sessionMgrObj.getPrefSex()))
			{
				cbMan.setChecked(true);
			}
		}
		else
		{
			callforService = true;
		}

		// The stored radius goes through Integer.parseInt, which throws NumberFormatException on
		// non-numeric text; nothing here catches it.
		if (!"".equals(sessionMgrObj.getPrefRadius()))
		{
			sbSrchDist.setThumbOffset(15);
			sbSrchDist.setProgress(Integer.parseInt(sessionMgrObj.getPrefRadius()));
		}
		else
		{
			callforService = true;
		}

		// Ages are applied only when both bounds are stored; the labels take the session strings
		// as they are.
		if (!"".equals(sessionMgrObj.getPrefLowerAge()))
		{
			if (!"".equals(sessionMgrObj.getPrefUpperAge()))
			{
				tvAgeSeekBarMax.setText(sessionMgrObj.getPrefUpperAge());
				rsbShowAges.setSelectedMaxValue(Integer.parseInt(sessionMgrObj.getPrefUpperAge()));

				tvAgeSeekBarMin.setText(sessionMgrObj.getPrefLowerAge());
				rsbShowAges.setSelectedMinValue(Integer.parseInt(sessionMgrObj.getPrefLowerAge()));
			}
			else
			{
				callforService = true;
			}
		}
		else
		{
			callforService = true;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		// The title bar works as a back control, with the same transition as onBackPressed.
		case R.id.llProfilePrefTitle:
			finish();
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
			break;

		case R.id.BtnMale:
			tvMyGender.setText("Male");
			btnIamMale.setSelected(true);
			btnIamFemale.setSelected(false);
			// userSex is sent as ent_sex on update and saved to the session after a successful
			// reply.
			userSex = "1";
			break;

		case R.id.BtnFemale:
			tvMyGender.setText("Female");
			btnIamFemale.setSelected(true);
			btnIamMale.setSelected(false);
			userSex = "2";
			break;

		case R.id.BtnMi:
			btnKm.setSelected(false);
			btnMi.setSelected(true);
			// Later progress changes append this suffix to the radius label.
			strDistanceUnit = "Mi";
			tvDistUnit.setText("Mi.");
			// Changing the unit leaves progress unchanged, so onProgressChanged does not run and
			// the label is rebuilt here the same way: progress 0 keeps its text, 40 becomes "40Mi".
			tvSrchDistSeekBarValue.setText(sbSrchDist.getProgress() == 0 ? "Person next to you" : String.valueOf(sbSrchDist.getProgress()) + "Mi");
			break;

		case R.id.BtnKm:
			btnMi.setSelected(false);
			btnKm.setSelected(true);
			strDistanceUnit = "Km";
			tvDistUnit.setText("Km.");
			tvSrchDistSeekBarValue.setText(sbSrchDist.getProgress() == 0 ? "Person next to you" : String.valueOf(sbSrchDist.getProgress()) + "Km");
			break;

		case R.id.btnUpdatePref:
			
			// When the session marks a guest with "1", an alert is shown instead of any request
			// being sent.
			if("1".equals(sessionMgrObj.getIsGuest()))
			{
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", ProfilePrefActivity.this);
				
			}
			else
			{
				updateUserPref();
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the device id and session token. With no connection, it shows an alert, and the
	 * widgets keep their session values.
	 */
	private void GetUserPref()
	{
		if (Utility.isConnectingToInternet(this))
		{
			mdialoge.show();
			RequestQueue volleyRequest = Utility.getRequestQueue(this);

			StringRequest myReq = new StringRequest(Method.POST, ServiceURL.get_preferences_url, new Response.Listener<String>()
			{

				public void onResponse(String response)
				{
					strServerResponse = response;
					Utility.printLog("<<<<<<< GetPref >>>" + strServerResponse);
					GetUserPrefResponseHandler();
				}
			}, new com.android.volley.Response.ErrorListener()
			{

				public void onErrorResponse(VolleyError error)
				{
					// On a network or server error, the dialog closes and the widgets keep what
					// was loaded from the session.
					mdialoge.dismiss();
					mdialoge.cancel();
				}
			})
			{
				@Override
				protected HashMap<String, String> getParams() throws AuthFailureError
				{
					HashMap<String, String> kvPair = new HashMap<String, String>();
					Utility.printLog(DeviceId);
					kvPair.put("ent_dev_id", DeviceId);
					kvPair.put("ent_sess_token", sessionMgrObj.getLoginSessionToken());
					return kvPair;
				}
			};

			int socketTimeout = 15000;

			// The timeout is 15 seconds with one retry; Volley grows the timeout by the
			// multiplier, so the retry waits up to 30 seconds.
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);
		}
		else
		{
			Utility.internetConnectivityAlertDialog(this);
		}
	}

	/**
	 * The dialog is dismissed first, so it closes even if parsing fails. Any errNum other than
	 * "53" is only logged and leaves the widgets unchanged; a body without errNum, or one that is
	 * not JSON, ends in the caught JSONException.
	 */
	private void GetUserPrefResponseHandler()
	{
		mdialoge.dismiss();
		JSONObject jo;
		try
		{
			if (strServerResponse != null)
			{
				jo = new JSONObject(strServerResponse);
				jsonErrorResponse = jo.getString("errNum");
				if ("53".equals(jsonErrorResponse))
				{
					Gson gson = new Gson();
					// Gson maps the same reply body onto UserPrefPojo, whose getters updateValues
					// reads.
					UserPrefPojoObj = gson.fromJson(strServerResponse, UserPrefPojo.class);

					Utility.printLog("<<<<<<<***UserPrefValue*****>>>>>>>>>");
					Utility.printLog(UserPrefPojoObj.getPrSex());
					Utility.printLog(UserPrefPojoObj.getPrLAge());
					Utility.printLog(UserPrefPojoObj.getPrUAge());
					Utility.printLog(UserPrefPojoObj.getPrRad());
					Utility.printLog(UserPrefPojoObj.getSex());
					updateValues();
				}
				Utility.printLog("<<<<<<<Pref Response Error>>>>>>>" + jsonErrorResponse);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs UserPrefPojoObj set by the handler. It updates the widgets first and then the session.
	 */
	private void updateValues()
	{
		Utility.printLog("SexPre:  " + UserPrefPojoObj.getPrSex());

		// The box of the other gender is unchecked, so a value changed on another device replaces
		// the session's. The checkbox listeners update the "show me" label.
		if ("3".equals(UserPrefPojoObj.getPrSex()))
		{
			cbMan.setChecked(true);
			cbWoman.setChecked(true);
		}
		else if ("2".equals(UserPrefPojoObj.getPrSex()))
		{
			cbWoman.setChecked(true);
			cbMan.setChecked(false);
		}
		else if ("1".equals(UserPrefPojoObj.getPrSex()))
		{
			cbMan.setChecked(true);
			cbWoman.setChecked(false);
		}

		// The gender buttons, label and userSex follow the reply as they follow the session at
		// start-up, so a save without a tap sends this gender.
		if ("1".equals(UserPrefPojoObj.getSex()))
		{
			// onClick switches on the view id, so passing the button runs its case exactly as a
			// tap would.
			onClick(btnIamMale);
		}
		else if ("2".equals(UserPrefPojoObj.getSex()))
		{
			onClick(btnIamFemale);
		}

		// The unit buttons and label follow the reply too, so a save without a tap sends this unit.
		if ("1".equals(UserPrefPojoObj.getDistanceType()))
		{
			onClick(btnKm);
		}
		else if ("2".equals(UserPrefPojoObj.getDistanceType()))
		{
			onClick(btnMi);
		}

		sbSrchDist.setThumbOffset(15);
		// The unit is applied above before this, so when setProgress changes the value, its
		// listener builds the label with the new suffix; if the value is unchanged, the unit case
		// has already rebuilt the label.
		sbSrchDist.setProgress((Integer.parseInt(UserPrefPojoObj.getPrRad())));

		tvAgeSeekBarMin.setText(UserPrefPojoObj.getPrLAge());
		tvAgeSeekBarMax.setText(UserPrefPojoObj.getPrUAge());

		// The bar gets parsed integers while the labels get the raw strings, for example "22" and
		// "40".
		rsbShowAges.setSelectedMinValue(Integer.parseInt(UserPrefPojoObj.getPrLAge()));
		rsbShowAges.setSelectedMaxValue(Integer.parseInt(UserPrefPojoObj.getPrUAge()));

		// The notification flags are written to the session only. The notification boxes and
		// flag strings keep what was loaded at start-up.
		sessionMgrObj.setUserSex(UserPrefPojoObj.getSex());
		sessionMgrObj.setPrefSex(UserPrefPojoObj.getPrSex());
		sessionMgrObj.setPrefLowerAge(UserPrefPojoObj.getPrLAge());
		sessionMgrObj.setPrefUpperAge(UserPrefPojoObj.getPrUAge());
		sessionMgrObj.setPrefRadius(UserPrefPojoObj.getPrRad());
		sessionMgrObj.setIceBreaker_Noti(UserPrefPojoObj.getIcebreakerReminder());
		sessionMgrObj.setMatch_Noti(UserPrefPojoObj.getMatchNotif());
		sessionMgrObj.setMatchMessage_Noti(UserPrefPojoObj.getMatchMsgNotif());
		sessionMgrObj.setIceBreakerMSG_Noti(UserPrefPojoObj.getIcebreakerMsgNotif());
		sessionMgrObj.setUserSex(UserPrefPojoObj.getSex());
		// The session keeps the code "1" or "2", which intialization turns back into "Km" or "Mi"
		// on the next create.
		sessionMgrObj.setDistanceUnit(UserPrefPojoObj.getDistanceType());
	}

	/**
	 * Posts the whole current screen state. The request is sent only when a connection is
	 * reported, and the reply goes to updateUserPrefResponseHandler.
	 */
	private void updateUserPref()
	{
		if (Utility.isConnectingToInternet(this))
		{
			mdialoge.show();
			RequestQueue volleyRequest = Utility.getRequestQueue(this);

			StringRequest myReq = new StringRequest(Method.POST, ServiceURL.updatePreferences_url, new Response.Listener<String>()
			{

				public void onResponse(String response)
				{
					strServerResponse = response;
					Utility.printLog("<<<<UpdatePref>>>" + strServerResponse);
					updateUserPrefResponseHandler();
				}
			}, new com.android.volley.Response.ErrorListener()
			{

				public void onErrorResponse(VolleyError error)
				{
					mdialoge.dismiss();
					mdialoge.cancel();
				}
			})
			{
				@Override
				protected HashMap<String, String> getParams() throws AuthFailureError
				{
					HashMap<String, String> kvPair = new HashMap<String, String>();

					kvPair.put("ent_sess_token", sessionMgrObj.getLoginSessionToken());
					kvPair.put("ent_dev_id", DeviceId);
					// When neither the session nor the server gave a gender and no button was
					// tapped, this is the empty string set in intialization.
					kvPair.put("ent_sex", userSex);

					// Both boxes give "3" and woman alone gives "2"; every other case gives "1",
					// including neither box checked.
					if (cbMan.isChecked() && cbWoman.isChecked())
					{
						kvPair.put("ent_pref_sex", "3");
					}
					else if (cbWoman.isChecked())
					{
						kvPair.put("ent_pref_sex", "2");
					}
					else
					{
						kvPair.put("ent_pref_sex", "1");
					}

					kvPair.put("ent_pref_lower_age", tvAgeSeekBarMin.getText().toString());
					kvPair.put("ent_pref_upper_age", tvAgeSeekBarMax.getText().toString());
					kvPair.put("ent_pref_radius", String.valueOf(sbSrchDist.getProgress()));

					// The unit code comes from the button selection, "1" for Km and "2" for Mi,
					// matching the codes kept in the session.
					if (btnKm.isSelected())
					{
						kvPair.put("ent_distance_type", "1");
					}
					else
					{
						kvPair.put("ent_distance_type", "2");
					}

					kvPair.put("ent_icebreaker_flag", strIceBrkNoti);
					kvPair.put("ent_match_notif_flag", strMatchNoti);
					kvPair.put("ent_match_msg_flag", strMatchMSGNoti);
					kvPair.put("ent_icebreaker_msg_flag", strIceBrkMSGNoti);

					Utility.printLog("HHHHHHHH" + strIceBrkNoti + " " + strMatchNoti + " " + strMatchMSGNoti + " " + strIceBrkMSGNoti + " " + userSex);
					return kvPair;
				}
			};

			int socketTimeout = 15000;// 15 seconds

			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);
		}
		else
		{
			Utility.internetConnectivityAlertDialog(this);
		}
	}

	/**
	 * When errNum is "13", the session is made to match exactly what was sent. The errMsg text is
	 * shown for every errNum; if errMsg is missing, the JSONException is caught after any session
	 * writes have already happened.
	 */
	private void updateUserPrefResponseHandler()
	{
		mdialoge.dismiss();
		JSONObject jsnResponse;
		try
		{
			if (strServerResponse != null)
			{
				jsnResponse = new JSONObject(strServerResponse);
				jsonErrorResponse = jsnResponse.getString("errNum");
				if ("13".equals(jsonErrorResponse))
				{

					// Uses the same mapping as the request, so the stored code matches the one the
					// server accepted.
					if (cbMan.isChecked() && cbWoman.isChecked())
					{
						sessionMgrObj.setPrefSex("3");
					}
					else if (cbWoman.isChecked())
					{
						sessionMgrObj.setPrefSex("2");
					}
					else
					{
						sessionMgrObj.setPrefSex("1");
					}

					sessionMgrObj.setPrefLowerAge(tvAgeSeekBarMin.getText().toString());

					sessionMgrObj.setPrefUpperAge(tvAgeSeekBarMax.getText().toString());

					sessionMgrObj.setPrefRadius(String.valueOf(sbSrchDist.getProgress()));

					if (btnKm.isSelected())
					{
						sessionMgrObj.setDistanceUnit("1");
					}
					else
					{
						sessionMgrObj.setDistanceUnit("2");
					}

					sessionMgrObj.setIceBreaker_Noti(strIceBrkNoti);

					sessionMgrObj.setIceBreakerMSG_Noti(strIceBrkMSGNoti);

					sessionMgrObj.setMatch_Noti(strMatchNoti);

					sessionMgrObj.setMatchMessage_Noti(strMatchMSGNoti);
					
					sessionMgrObj.setUserSex(userSex);
					
					Utility.printLog("FFF All Flags update" + strIceBrkNoti + " " + strIceBrkMSGNoti + " " + strMatchNoti + " " + strMatchMSGNoti + " " + userSex);
					
					
				}
				// This runs for success and failure codes alike, so the server's message is the
				// only feedback the user gets.
				Toast.makeText(this, jsnResponse.getString("errMsg"), Toast.LENGTH_LONG).show();
				Utility.printLog("<<<<<<<Pref Update Response Error>>>>>>>" + jsonErrorResponse);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed already finishes the activity; the override adds the same transition
		// used by the title bar.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

}
