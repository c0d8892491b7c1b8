/*
 * Handles incoming push messages and routes each one by its numeric "action" extra: 2 is a chat
 * message, 5 is an ICE chat message, 3 is a match update, 6 is a free-message claim and 99 is an
 * admin message. For chat and admin actions, a session flag decides the path. When it is set, the
 * fields are relayed as an in-app broadcast. Otherwise the intent goes to GcmIntentService under a
 * wake lock, and an AsyncTask updates the local database and then posts a MyEvent on EventBus.
 * Action 3 fetches the liked list with Volley and rewrites the local match table in PopulateData.
 * A null action or a registration reply stores the registration id together with the app's
 * versionCode.
 */
package com.dalvetra.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.home.MoreMessage;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.pojos.BlockUserArrayData;
import com.dalvetra.pojos.ChatMessageList;
import com.dalvetra.pojos.DeletedUserData;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.pojos.LikedMatcheData;
import com.dalvetra.pojos.Likes;
import com.dalvetra.pojos.PushChatData;
import com.dalvetra.pojos.UploadProfilePicPojo;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.MyEvent;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.UtilitiesDate;
import com.dalvetra.utility.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * startWakefulService holds a wake lock while GcmIntentService handles the same intent, which this
 * receiver retargets with setComponent before starting it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	/**
	 * userFacebookid is the signed-in user's id, set in onReceive. strServerResponse holds the
	 * last Volley response body and is read back by both response handlers, so each handler sees
	 * whichever response was stored last.
	 */
	private String userFacebookid, strMessageType, strServerResponse,
			strMessageID;

	/**
	 * Assigned by findMatches_handler before PopulateData starts, and read by populate_Data on the
	 * worker thread.
	 */
	private LikedMatcheData matcheData;
	/**
	 * This list and the two below are copied out of matcheData in populate_Data. Each may be null
	 * when the response lacks that part.
	 */
	private ArrayList<Likes> likesList;
	private ArrayList<DeletedUserData> deletedUserList;
	private ArrayList<BlockUserArrayData> blockuserData;
	/**
	 * Preferences
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Key for the versionCode stored next to the registration id, recording which build was
	 * running when the id arrived.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Gates logError only.
	 */
	private static boolean mDebugLog = true;
	private static String mDebugTag = "GcmBroadcastReceiver";

	/**
	 * The body is empty, so calls to logDebug produce no output.
	 */
	void logDebug(String message) {
	}

	void logError(String message) {
		if (mDebugLog) Log.e(mDebugTag, message);
	}

	/**
	 * Context from the latest onReceive. getUserProfile and both save tasks use it after onReceive
	 * has returned.
	 */
	Context con;

	@Override
	public void onReceive(Context context, Intent intent) {

		con = context;
		SessionManager session = new SessionManager(context);
		// Chooses the path for actions 2 and 5: when set, the message goes out as an in-app
		// broadcast; otherwise it is stored and the service is started.
		boolean bFlagForCurrent = session.isFirstScreen();
		userFacebookid = session.getFbId();
		Bundle extras = intent.getExtras();
		String message = extras.getString("payload");
		String action = extras.getString("action");
		strMessageType = extras.getString("mt");
		strMessageID = extras.getString("mid");
		String strSenderName = extras.getString("sname");
		String strDateTime = extras.getString("dt");
		String strFacebookId = extras.getString("sfid");


		String messageType = extras.getString("type");

		// Builds a one-line dump used only for logging. For example, extras {mt=1, mid=7} give
		// "Bundle{ mt => 1; mid => 7; }Bundle", with keys in keySet order.
		String bundleDump = "Bundle{";
		for (String key : extras.keySet()) {
			bundleDump += " " + key + " => " + extras.get(key) + ";";
		}
		bundleDump += " }Bundle";

		Utility.printLog("Push Data" + bundleDump, "Action" + action);

		// A non-null action other than the registration intent action is treated as a push. A null
		// action falls to the registration branch.
		if (action != null && !"com.google.android.c2dm.intent.REGISTRATION".equals(action)) {

			// Names GcmIntentService in this package. setComponent turns the received intent, with
			// all its extras, into the service's start intent.
			ComponentName comp = new ComponentName(context.getPackageName(),
					GcmIntentService.class.getName());
			// The action must be a decimal integer string; a non-numeric value throws
			// NumberFormatException here. Values other than 2, 3, 5, 6 and 99 reach default and do
			// nothing.
			switch (Integer.parseInt(action)) {
			case 2:
				// Action 5 sets this shared static flag true, while 2 and 99 set it false, so the
				// flag reflects the kind of the latest chat push.
				CommonConstants.Send_to_ICE_not_Match = false;
				if (bFlagForCurrent) {
					// Restricted to this app by setPackage. It carries dt exactly as received,
					// with no local-time conversion.
					Intent intentChat = new Intent("com.embed.anddroidpushntificationdemo11.push");
					intentChat.putExtra("MESSAGE_FOR_PUSH", message);
					intentChat.putExtra("MESSAGE_FOR_PUSH_ACTION", action);
					intentChat.putExtra("MESSAGE_FOR_PUSH_MEDIATYPE", strMessageType);
					intentChat.putExtra("MESSAGE_FOR_PUSH_MESSAGEID", strMessageID);
					intentChat.putExtra("MESSAGE_FOR_PUSH_SENDERNAME",strSenderName);
					intentChat.putExtra("MESSAGE_FOR_PUSH_DATETIME",strDateTime);
					intentChat.putExtra("MESSAGE_FOR_PUSH_FACEBOOKID", strFacebookId);
					intentChat.putExtra("MESSAGE_FOR_PUSH_MESSAGE_TYPE",messageType);
					intentChat.setPackage(context.getPackageName());
					context.sendBroadcast(intentChat);

				} else {
					// On this path, dt is converted with UtilitiesDate.getLocalTime before it is
					// stored.
					strDateTime = UtilitiesDate.getLocalTime(strDateTime);
					ChatMessageList chatMessage = new ChatMessageList();
					chatMessage.setStrMessageId(strMessageID);
					chatMessage.setStrMessage(message);
					chatMessage.setStrSenderId(strFacebookId);
					chatMessage.setStrReceiverId(userFacebookid);
					chatMessage.setStrDateTime(strDateTime);
					chatMessage.setStrSendername(strSenderName);
					chatMessage.setStrFlagForMessageSuccess("1");
					chatMessage.setMessageType(messageType);
					intent = intent.setComponent(comp);
					// The service start and the database update below run independently.
					// BackGroundForSaveChat reads con, which was set at the top of onReceive.
					startWakefulService(context, intent);
					setResultCode(Activity.RESULT_OK);
					new BackGroundForSaveChat().execute(chatMessage);
				}
				break;
			case 3:
				// Action 3 always starts the service and also refreshes the match list.
				// strFacebookId is passed along, but findMatches builds its request without it.
				intent = intent.setComponent(comp);
				startWakefulService(context, intent);
				setResultCode(Activity.RESULT_OK);

				findMatches(context, strFacebookId);
				break;
			case 5:
				CommonConstants.Send_to_ICE_not_Match = true;
				if (bFlagForCurrent) {
					Intent intentChat = new Intent(
							"com.embed.anddroidpushntificationdemo11.push");
					intentChat.putExtra("MESSAGE_FOR_PUSH", message);
					intentChat.putExtra("MESSAGE_FOR_PUSH_ACTION", action);
					intentChat
							.putExtra("MESSAGE_FOR_PUSH_MEDIATYPE",
									strMessageType);
					intentChat
							.putExtra("MESSAGE_FOR_PUSH_MESSAGEID", strMessageID);
					intentChat
							.putExtra("MESSAGE_FOR_PUSH_SENDERNAME", strSenderName);
					intentChat
							.putExtra("MESSAGE_FOR_PUSH_DATETIME", strDateTime);
					intentChat
							.putExtra("MESSAGE_FOR_PUSH_FACEBOOKID", strFacebookId);
					intentChat.putExtra("MESSAGE_FOR_PUSH_MESSAGE_TYPE", messageType);
					intentChat.setPackage(context.getPackageName());
					context.sendBroadcast(intentChat);

				} else {
					// Unlike action 2, dt is kept as received here.
					ChatMessageList chatMessage = new ChatMessageList();
					chatMessage.setStrMessageId(strMessageID);
					chatMessage.setStrMessage(message);
					chatMessage.setStrSenderId(strFacebookId);
					chatMessage.setStrReceiverId(userFacebookid);
					chatMessage.setStrDateTime(strDateTime);
					chatMessage.setStrSendername(strSenderName);
					chatMessage.setStrFlagForMessageSuccess("1");
					chatMessage.setMessageType(messageType);
					intent = intent.setComponent(comp);
					startWakefulService(context, intent);
					setResultCode(Activity.RESULT_OK);
					// Writes through the ICE update method and posts MyEvent type 2 instead of
					// type 1.
					new BackGroundForSaveChatIce().execute(chatMessage);

				}
				break;
			case 6:
				// With the more-message screen flag set, the shown MoreMessage's receiver claims the
				// free messages instead of the service.
				if (session.getMoreMessageScreen()) {
					Intent intentChat = new Intent("com.threeembed.home.moremessage");
					intentChat.putExtra("CLAIM_FREE", "1");
					Utility.printLog("Simply wow");
					context.sendBroadcast(intentChat);
				} else {
					intent = intent.setComponent(comp);
					startWakefulService(context, intent);
					setResultCode(Activity.RESULT_OK);
				}
				break;
				case 99:
					// Admin message
					CommonConstants.Send_to_ICE_not_Match=false;
					// Admin pushes use their own screen flag, isAdminFirstScreen, not
					// isFirstScreen.
					if (session.isAdminFirstScreen()) {
						Intent intentChat = new Intent(
								"com.dalvetra.adminpush");
						intentChat.putExtra("MESSAGE_FOR_PUSH", message);
						intentChat.putExtra("MESSAGE_FOR_PUSH_ACTION", action);
						intentChat.putExtra("MESSAGE_FOR_PUSH_MEDIATYPE",
								strMessageType);
						intentChat.putExtra("MESSAGE_FOR_PUSH_MESSAGEID",
								strMessageID);
						intentChat.putExtra("MESSAGE_FOR_PUSH_SENDERNAME",
								strSenderName);
						intentChat.putExtra("MESSAGE_FOR_PUSH_DATETIME",
								strDateTime);
						intentChat.putExtra("MESSAGE_FOR_PUSH_FACEBOOKID",
								strFacebookId);
						intentChat.putExtra("MESSAGE_FOR_PUSH_MESSAGE_TYPE",
								messageType);
						intentChat.setPackage(context.getPackageName());
						context.sendBroadcast(intentChat);
						// Besides the broadcast, posts a PushChatData on EventBus. message is
						// reassigned only after the broadcast has been sent, so the broadcast
						// still carries the full text.
						PushChatData pData = new PushChatData();
						// Drops everything up to the first ':'; for example, "Admin:Hello" becomes
						// "Hello". With no ':', indexOf returns -1, so the start index is 0 and
						// the whole text is kept.
						message = message.substring(message.indexOf(":") + 1);
						pData.setMediaType(strMessageType);
						pData.setMessage(message);
						pData.setMessageId(strMessageID);
						pData.setSenderFbId(strFacebookId);

						EventBus.getDefault().post(pData);
					} else {

						// Same storage path as action 2: local time, BackGroundForSaveChat, and
						// MyEvent type 1.
						strDateTime = UtilitiesDate.getLocalTime(strDateTime);
						ChatMessageList chatMessage = new ChatMessageList();
						chatMessage.setStrMessageId(strMessageID);
						chatMessage.setStrMessage(message);
						chatMessage.setStrSenderId(strFacebookId);
						chatMessage.setStrReceiverId(userFacebookid);
						chatMessage.setStrDateTime(strDateTime);
						chatMessage.setStrSendername(strSenderName);
						chatMessage.setStrFlagForMessageSuccess("1");
						chatMessage.setMessageType(messageType);
						intent = intent.setComponent(comp);
						startWakefulService(context, intent);
						setResultCode(Activity.RESULT_OK);
						new BackGroundForSaveChat().execute(chatMessage);

						
					}
					break;
			default:
				break;
			}

		} else {
			// Registration messages from GCM
			Utility.printLog("C2DM", "Received registration ID");
			// Reached for the registration action and also for any push without an action.
			final String registrationId = intent
					.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			Utility.printLog("C2DM", "dmControl: registrationId = "
					+ registrationId + ", error = " + error);
			// The error extra is only logged. A reply without a registration id (an error, or a
			// push without an action) keeps the stored one.
			if (registrationId != null) {
				storeRegistrationId(context, registrationId);
			}

		}

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, so both keys are on disk before storeRegistrationId
		// returns.
		editor.commit();
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The file is named after LoginActivity's simple name, so code that opens preferences
		// under that name shares these values.
		return context.getSharedPreferences(
				LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// versionCode is the integer build number from the manifest, not the version name.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Posts the session to the liked-list endpoint. The response is handled on Volley's delivery
	 * thread, which is the main thread by default.
	 */
	private void findMatches(final Context context, String strFacebookId) {
		final SessionManager sessionMgrObj = new SessionManager(context);
		if (Utility.isConnectingToInternet(context)) {

			RequestQueue volleyRequest = Utility.getRequestQueue(context);
			StringRequest myReq = new StringRequest(Request.Method.POST,
					ServiceURL.getliked_url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Stores the body in the shared field before calling the handler,
							// which reads the field rather than a parameter.
							strServerResponse = response;
							Utility.printLog("Data for chat"
									+ strServerResponse);
							findMatches_handler(context);
						}
					},
					new Response.ErrorListener() {
						// A failed request, once the retries are used up, leaves the local match
						// table unchanged and logs nothing.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				@Override
				protected HashMap<String, String> getParams()
						throws AuthFailureError {
					HashMap<String, String> kvPair = new HashMap<String, String>();
					kvPair.put("ent_dev_id", Utility.getDeviceId(context));
					kvPair.put("ent_sess_token",
							sessionMgrObj.getLoginSessionToken());
					// ent_datetime is always sent as an empty string.
					kvPair.put("ent_datetime", "");

					return kvPair;
				}
			};
			// 60000 ms is the first attempt's timeout. DefaultRetryPolicy grows it by the backoff
			// multiplier on each of its default retries.
			int socketTimeout = 60000;// 60 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);

		} else {
			// When offline, no request is sent and a dialog is shown using the context passed to
			// onReceive.
			Utility.internetConnectivityAlertDialog(context);
		}
	}

	private void findMatches_handler(Context context) {
		Utility.printLog("In FIND MATCHES_HANDLER: ");
		String jsonErrorResponse = null;
		if (strServerResponse != null) {
			try {
				JSONObject jsonObj = new JSONObject(strServerResponse);
				jsonErrorResponse = jsonObj.getString("errNum");
				// Only errNum "50" or "51" leads to parsing and storing. A missing errNum throws
				// JSONException, which is logged here.
				if ("50".equals(jsonErrorResponse)
						|| "51".equals(jsonErrorResponse)) {
					Utility.printLog("In FIND jsonErrorResponse==50: "
							+ jsonErrorResponse);
					Gson gson = new Gson();
					// matcheData must be assigned before the task below starts, because
					// populate_Data reads the field instead of receiving the data.
					matcheData = gson.fromJson(strServerResponse,
							LikedMatcheData.class);
					// Moves the database deletes and inserts off the thread that delivered the
					// response.
					PopulateData puppulate_Data = new PopulateData();
					puppulate_Data.execute(context);
				}

			} catch (JSONException e) {
				logError("Match list response not read: " + e.getMessage());
			}
		}
	}

	private class PopulateData extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... context) {
			// Only the first context passed to execute is used.
			populate_Data(context[0]);
			return null;
		}
	}

	private void populate_Data(Context context) {
		Utility.printLog("In Populate Data: ");
		if (context != null) {
			// When any of the three lists is null, its block below is skipped; empty lists are
			// skipped too.
			likesList = matcheData.getLikes();
			deletedUserList = matcheData.getDeletedUserdatalist();
			blockuserData = matcheData.getBlocked();
			ArrayList<LikeMatcheddataForListview> tempUsers = new ArrayList<LikeMatcheddataForListview>();
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
			SessionManager mSessionManager = new SessionManager(context);
			String userFacebookid = mSessionManager.getFbId();
			// Deletions run first, removing each listed user's match row and the messages between
			// that user and the signed-in user.
			if (deletedUserList != null && deletedUserList.size() > 0) {
				ArrayList<String> listarray = new ArrayList<String>();
				for (int i = 0; i < deletedUserList.size(); i++) {
					listarray.add(deletedUserList.get(i).getFbId());
				}
				mDatabaseHandler.deleteuserByFaceBookid(listarray);
				mDatabaseHandler.deleteMessageByFaceBookid(listarray,
						userFacebookid);
			}
			// Each blocked user is stored as a blocked row, which the list offers to unblock.
			if (blockuserData != null) {
				for (BlockUserArrayData blocked : blockuserData) {
					tempUsers.add(blocked.toBlockedRow());
				}
			}

			if (likesList != null && likesList.size() > 0) {
				Utility.printLog("likesList!=null && likesList.size()>0): "
						+ likesList.size());

				// Each like becomes an unblocked row. The flag is converted with + "", so for
				// example 3 becomes "3".
				for (int i = 0; i < likesList.size(); i++) {
					LikeMatcheddataForListview matcheddataForListview = new LikeMatcheddataForListview();
					matcheddataForListview
							.setFacebookid(likesList.get(i).getFbId());
					matcheddataForListview.setUserName(likesList.get(i)
							.getfName());
					matcheddataForListview.setImageUrl(likesList.get(i)
							.getpPic());
					matcheddataForListview.setFlag(likesList.get(i).getFlag()
							+ "");
					matcheddataForListview.setladt((likesList.get(i).getLadt()));
					matcheddataForListview.setBlock(false);
					matcheddataForListview.setUserType(likesList.get(i).getUt());
					tempUsers.add(matcheddataForListview);
				}
			}

			// The insert is skipped when no liked or blocked users came back.
			if (tempUsers.size() > 0) {
				Utility.printLog("tempUsers.size()>0): " + tempUsers.size());
				mDatabaseHandler.insertMatchList(tempUsers, userFacebookid);
			}
		}
	}

	/**
	 * Fetches one user's profile with a 15-second first timeout, then adds that user to the match
	 * list and updates the last message through getUserProfile_Handler.
	 */
	private void getUserProfile(String fbid, ChatMessageList message) {
		final String strFriendFbId = fbid;
		final ChatMessageList msg = message;
		final SessionManager sessionMgrObj = new SessionManager(con);
		final String DeviceId = Utility.getDeviceId(con);
		RequestQueue volleyRequest = Utility.getRequestQueue(con);
		StringRequest myReq = new StringRequest(Request.Method.POST,
				ServiceURL.get_profile_url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Overwrites the same shared field that findMatches uses. The handler
						// parses whatever the field holds when it runs.
						strServerResponse = response;
						Utility.printLog("<<<<AAA UserProfileResponse>>>"
								+ response);
						getUserProfile_Handler(strFriendFbId, msg);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected HashMap<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_user_fbid", strFriendFbId);
				kvPair.put("ent_dev_id", DeviceId);
				kvPair.put("ent_sess_token", sessionMgrObj.getLoginSessionToken());

				return kvPair;
			}
		};
		int socketTimeout = 15000;// 15 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		myReq.setRetryPolicy(policy);
		volleyRequest.add(myReq);
	}

	@SuppressLint("SimpleDateFormat")
	private void getUserProfile_Handler(String friendFbId, ChatMessageList msg) {
		// The null check uses this copy, but parsing below reads the field again.
		String strServerResponse2 = strServerResponse;
		try {
			if (strServerResponse2 != null) {
				JSONObject jsnResponse = new JSONObject(strServerResponse);
				String jsonErrorResponse = null;
				jsonErrorResponse = jsnResponse.getString("errNum");
				// Only errNum "40" leads to an insert. A missing errNum throws JSONException,
				// which is caught below.
				if ("40".equals(jsonErrorResponse)) {
					ArrayList<LikeMatcheddataForListview> tempUsers = new ArrayList<LikeMatcheddataForListview>();
					Gson gson = new Gson();
					UploadProfilePicPojo ProfilePicUrlPojoObj = gson
							.fromJson(strServerResponse,
									UploadProfilePicPojo.class);
					if (ProfilePicUrlPojoObj != null) {
						// Uses the first image, with spaces encoded; for example, "my pic.jpg"
						// becomes "my%20pic.jpg".
						String matchedUserImagesUrls = ProfilePicUrlPojoObj
								.getImages().get(0).replace(" ", "%20");
						LikeMatcheddataForListview matcheddataForListview = new LikeMatcheddataForListview();
						matcheddataForListview.setFacebookid(friendFbId);
						matcheddataForListview.setUserName(jsnResponse
								.getString("firstName"));
						matcheddataForListview.setImageUrl(matchedUserImagesUrls);
						// Rows built here always get flag "1" and user type "2", unlike rows from
						// the liked list, which copy the server's values.
						matcheddataForListview.setFlag("1");
						matcheddataForListview.setladt(jsnResponse
								.getString("lastActive"));
						matcheddataForListview.setBlock(false);
						matcheddataForListview.setUserType("2");
						tempUsers.add(matcheddataForListview);

						DatabaseHandler mDatabaseHandler = new DatabaseHandler(
								con);
						mDatabaseHandler.insertMatchList(tempUsers, userFacebookid);

						// ===========For displaying last message on
						// Matchscreen===========
						if ("1".equals(msg.getMessageType())) {
							// Display the lastMessage
							String lastMessage = msg.getStrMessage();
							lastMessage = lastMessage.substring(
									lastMessage.indexOf(":") + 1,
									lastMessage.length());
							mDatabaseHandler.updateMessage_UnreadCount(
									msg.getStrSenderId(), lastMessage);

						} else {
							String lastMessage = "Image";
							mDatabaseHandler.updateMessage_UnreadCount(
									msg.getStrSenderId(), lastMessage);
						}
						// Posted only after the insert and the last-message update, so subscribers
						// read updated rows.
						MyEvent myEvent = new MyEvent();
						myEvent.setEventtype(1);
						EventBus.getDefault().post(myEvent);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Updates the sender's last-message text and unread count in the regular match table, then
	 * posts MyEvent type 1.
	 */
	private class BackGroundForSaveChat extends
			AsyncTask<ChatMessageList, Void, String> {

		@Override
		protected String doInBackground(ChatMessageList... params) {
			DatabaseHandler objDbHandler = new DatabaseHandler(con);
			// Type "1" stores the text after the first ':'; for example, "Ann:hi" stores "hi". Any
			// other type, including null, stores "Image".
			if ("1".equals(params[0].getMessageType())) {
				// Display the lastMessage
				String lastMessage = params[0].getStrMessage();
				lastMessage = lastMessage.substring(
						lastMessage.indexOf(":") + 1, lastMessage.length());
				objDbHandler.updateMessage_UnreadCount(
						params[0].getStrSenderId(), lastMessage);

			} else {
				String lastMessage = "Image";
				objDbHandler.updateMessage_UnreadCount(
						params[0].getStrSenderId(), lastMessage);
			}

			MyEvent myEvent = new MyEvent();
			myEvent.setEventtype(1);
			// Posted from the worker thread once the database update has returned.
			EventBus.getDefault().post(myEvent);
			return null;
		}

		/**
		 * This override and onPostExecute only call super.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Same as BackGroundForSaveChat, but it writes through updateMessage_UnreadCountICE and posts
	 * MyEvent type 2.
	 */
	private class BackGroundForSaveChatIce extends
			AsyncTask<ChatMessageList, Void, String> {

		@Override
		protected String doInBackground(ChatMessageList... params) {
			DatabaseHandler objDbHandler = new DatabaseHandler(con);
			// Same rule as the regular task: "1" stores the text after the first ':', and anything
			// else stores "Image".
			if ("1".equals(params[0].getMessageType())) {
				// Display the lastMessage
				String lastMessage = params[0].getStrMessage();
				lastMessage = lastMessage.substring(
						lastMessage.indexOf(":") + 1, lastMessage.length());
				objDbHandler.updateMessage_UnreadCountICE(
						params[0].getStrSenderId(), lastMessage);

			} else {
				String lastMessage = "Image";
				objDbHandler.updateMessage_UnreadCountICE(
						params[0].getStrSenderId(), lastMessage);
			}

			MyEvent myEvent = new MyEvent();
			// Type 2 distinguishes ICE updates from type 1 regular chat updates for EventBus
			// subscribers.
			myEvent.setEventtype(2);
			EventBus.getDefault().post(myEvent);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Only calls super. The task's result is always null.
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
		}

	}
}
