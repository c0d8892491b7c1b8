/*
 * Hosts the three-page home pager and, whenever its third page is selected, syncs match or
 * icebreaker data with the server in the background. That selection starts an UpdateMatchedUser
 * task, which joins stored ids from DatabaseHandler and sends them in a Volley POST. A match reply
 * with errNum 50 or 51 writes deleted, blocked and liked users back to the database and posts
 * MyEvent type 1 on EventBus. Every icebreaker reply, whether or not it parses, posts type 2.
 * CommonConstants.matchOrIcebreaker picks the mode each time the task runs, and the lifecycle
 * callbacks forward to the Chartboost and Flurry libraries.
 */
package com.dalvetra.home;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.customized.com.MyViewPager;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.BlockUserArrayData;
import com.dalvetra.pojos.DeletedUserData;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.pojos.LikedMatcheData;
import com.dalvetra.pojos.Likes;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.MyEvent;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityContainer extends FragmentActivity {
	private MyViewPager homeViewPager;
	private HomeVPAdapter homeVP_Adapter;
	private ActionBar action;
	private UpdateMatchedUser updateUserAsync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This task is created but not executed here; onPageSelected cancels it if it is
		// unfinished and replaces it with a new task that it does run.
		updateUserAsync = new UpdateMatchedUser();

		action = getActionBar();
		action.hide();

		setContentView(R.layout.home_screen_container);

		intialization();

		CommonConstants.show_AppRater = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Chartboost.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onStartSession(this);
		Chartboost.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);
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
		SessionManager sm = new SessionManager(this);
		// This uses the same condition as onBackPressed, and both checks require "0", so once the
		// flag is "1" later back presses skip the rating dialog.
		if ("0".equals(sm.getAppRater()) && "2".equals(sm.getIsGuest()))
			sm.setAppRater("1");
		Chartboost.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// When Chartboost does not consume the press, a rater flag of "0" with guest flag "2" sets
		// the flag to "1" and shows the rating dialog instead of leaving. The first such press
		// therefore stays on screen, and the next one leaves.
		if (!Chartboost.onBackPressed()) {
			SessionManager sm = new SessionManager(this);
			if ("0".equals(sm.getAppRater()) && "2".equals(sm.getIsGuest())) {
				sm.setAppRater("1");
				Utility.showRateDialog(this);
			} else
				super.onBackPressed();
		}
	}

	/**
	 * doInBackground only reads ids and enqueues the request, so the task finishes before the
	 * reply arrives, and the handlers run later from the Volley listener. Cancelling the task does
	 * not remove a request that is already queued.
	 */
	private class UpdateMatchedUser extends AsyncTask<Void, Void, Void> {
		/**
		 * These fields are state for each task. allLikes is filled before findMatches and read
		 * when Volley builds the POST body, and strServerResponse holds the reply for whichever
		 * handler runs.
		 */
		private String strServerResponse, allLikes;
		private SessionManager sessionMgrObj;
		private LikedMatcheData matcheData;

		public UpdateMatchedUser() {
			sessionMgrObj = new SessionManager(HomeActivityContainer.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// There are two separate checks on a shared static value: 1 runs the match sync, 2
			// runs the icebreaker sync, and any other value does nothing.
			if (CommonConstants.matchOrIcebreaker == 1) {
				getAllLikes();
				findMatches("1");
			} // find matches

			if (CommonConstants.matchOrIcebreaker == 2) {
				getAllLikesIce();
				findMatches("2");
			}

			return null;
		}

		// ----------------------------- FIND MATCHES -----------------------//

		// GET ALL IDs FOR MATCHES
		private void getAllLikes() {
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					HomeActivityContainer.this);
			ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
					.getUserFindMatch();

			// It is reset first, so a null or empty stored list sends an empty ent_fbids.
			allLikes = "";

			if ((arrayListItem != null) && (arrayListItem.size() > 0)) {

				// Ids are joined with commas, and no comma follows an item whose id equals the
				// last one's; for ids a, b and c this gives "a,b,c".
				String lastFbId = arrayListItem.get(arrayListItem.size() - 1)
						.getFacebookid();

				for (LikeMatcheddataForListview likeItem : arrayListItem) {
					if (likeItem.getFacebookid().equals(lastFbId))
						allLikes += likeItem.getFacebookid();
					else
						allLikes += likeItem.getFacebookid() + ",";
				}
			}
		}

		private void getAllLikesIce() {
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					HomeActivityContainer.this);
			ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
					.getUserFindMatchICE();

			allLikes = "";

			// The join is the same as in getAllLikes, but over the rows that getUserFindMatchICE
			// returns.
			if ((arrayListItem != null) && (arrayListItem.size() > 0)) {

				String lastFbId = arrayListItem.get(arrayListItem.size() - 1)
						.getFacebookid();

				for (LikeMatcheddataForListview likeItem : arrayListItem) {
					if (likeItem.getFacebookid().equals(lastFbId))
						allLikes += likeItem.getFacebookid();
					else
						allLikes += likeItem.getFacebookid() + ",";
				}
			}
		}

		// PERFORM NETWORK CALL
		private void findMatches(final String entFlag) {
			// Without a connection nothing is sent and neither handler runs, so no event is posted
			// for this sync.
			if (Utility.isConnectingToInternet(HomeActivityContainer.this)) {
				RequestQueue volleyRequest = Utility.getRequestQueue(HomeActivityContainer.this);

				StringRequest myReq = new StringRequest(Request.Method.POST,
						ServiceURL.getliked_url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								strServerResponse = response;

								// entFlag picks the handler, with "1" for matches and any other
								// value for icebreakers; the same value is sent as ent_flag.
								if ("1".equals(entFlag))
									findMatches_handler();
								else
									findIceBreaker_handler();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Utility.printLog("Volley Error in HomeActivity async");
							}
						}) {
					@Override
					protected HashMap<String, String> getParams()
							throws AuthFailureError {
						// Volley calls getParams when it builds the request body, so allLikes is
						// read at that point, not when the request object is created.
						HashMap<String, String> kvPair = new HashMap<String, String>();
						kvPair.put("ent_dev_id",
								Utility.getDeviceId(HomeActivityContainer.this));
						kvPair.put("ent_sess_token",
								sessionMgrObj.getLoginSessionToken());
						kvPair.put("ent_datetime", "");
						kvPair.put("ent_fbids", allLikes);
						kvPair.put("ent_flag", entFlag);

						return kvPair;
					}
				};

				// Each attempt has a 15000 ms timeout, with Volley's default retry count and
				// backoff multiplier.
				int socketTimeout = 15000;
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				myReq.setRetryPolicy(policy);

				volleyRequest.add(myReq);
			}// network call
		}

		// HANDLER////////////////////////////////
		private void findMatches_handler() {

			if (strServerResponse != null) {
				try {
					JSONObject jsnResponse = new JSONObject(strServerResponse);
					// A missing "errNum" throws JSONException, which is logged as the Volley error
					// is, and no data is stored and no type 1 event is posted. Only errNum 50 or 51
					// carries data.
					jsonErrorResponse = jsnResponse.getString("errNum");

					if (("50".equals(jsonErrorResponse))
							|| ("51".equals(jsonErrorResponse))) {
						Utility.printLog("In FIND jsonErrorResponse==50: "
								+ strServerResponse);
						Gson gson = new Gson();
						matcheData = gson.fromJson(strServerResponse,
								LikedMatcheData.class);

						populate_Data(); // populating data

					}
				} catch (JSONException e) {
					Utility.printLog("Unreadable match reply in HomeActivity async", e.toString());
				}
			}
		}

		// ----------------------------- POPULATING DATA ---------------------//
		private void populate_Data() {
			Utility.printLog("In Populate Data: ");

			ArrayList<LikeMatcheddataForListview> tempUsers;

			// The lists are kept in the activity's public fields, so each new reply overwrites the
			// previous one's lists.
			likesList = matcheData.getLikes();
			deletedUserList = matcheData.getDeletedUserdatalist();

			blockuserData = matcheData.getBlocked(); // blocked user
			tempUsers = new ArrayList<LikeMatcheddataForListview>();

			// -------------- DATABASE OPERATION --------------------------//
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					HomeActivityContainer.this);
			SessionManager mSessionManager = new SessionManager(
					HomeActivityContainer.this);
			String userFacebookid = mSessionManager.getFbId();

			// remove deleted user
			if (deletedUserList != null && deletedUserList.size() > 0) {
				// The deleted users' ids are collected so that their stored match rows, and their
				// messages passed along with the signed-in user's id, are removed before new rows
				// are inserted.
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

			// Blocked rows come first in tempUsers and liked users after them, and all of them go
			// into a single insertMatchList call.
			if ((likesList != null) && (likesList.size() > 0)) {
				Utility.printLog("likesList!=null && likesList.size()>0): "
						+ likesList.size());
				for (int i = 0; i < likesList.size(); i++) {
					LikeMatcheddataForListview matcheddataForListview = new LikeMatcheddataForListview();

					matcheddataForListview.setFacebookid(likesList.get(i)
							.getFbId());
					matcheddataForListview.setUserName(likesList.get(i)
							.getfName());
					matcheddataForListview.setImageUrl(likesList.get(i).getpPic());
					// getFlag returns an int that is stored as text, so 3 becomes "3".
					matcheddataForListview.setFlag(""
							+ likesList.get(i).getFlag());
					matcheddataForListview.setladt(likesList.get(i).getLadt());
					matcheddataForListview.setBlock(false);
					matcheddataForListview.setUserType(likesList.get(i).getUt());

					tempUsers.add(matcheddataForListview);
				}
			}

			// An empty list inserts nothing, but the type 1 event below is still posted.
			if (tempUsers.size() > 0) {
				Utility.printLog("tempUsers.size()>0): " + tempUsers.size());
				mDatabaseHandler.insertMatchList(tempUsers, userFacebookid);
			}

			// EVENT POSTING
			MyEvent myEvent = new MyEvent();
			// It is posted after every errNum 50 or 51 reply, whether or not any rows changed.
			myEvent.setEventtype(1);
			EventBus.getDefault().post(myEvent);
		}

		// ICEBREAKER HANDLER
		private void findIceBreaker_handler() {

			// A null reply posts nothing; otherwise the finally block posts type 2, even after a
			// JSONException or another errNum.
			if (strServerResponse != null) {
				try {
						JSONObject jsnResponse = new JSONObject(
								strServerResponse);
						jsonErrorResponse = jsnResponse.getString("errNum");

						if (("50".equals(jsonErrorResponse))
								|| ("51".equals(jsonErrorResponse))) {
							Gson gson = new Gson();
							matcheData = gson.fromJson(strServerResponse,
									LikedMatcheData.class);

							DatabaseHandler mDatabaseHandler = new DatabaseHandler(
									HomeActivityContainer.this);
							SessionManager mSessionManager = new SessionManager(
									HomeActivityContainer.this);
							String userFacebookid = mSessionManager.getFbId();
							String userName = null;
							String facebookid = null;
							String picturl = null, latd = null;
							int flag = 1;

							// The deletion matches populate_Data but goes through
							// deleteuserByFaceBookidICE, and blocked users are not read in this
							// path.
							if (matcheData.getDeletedUserdatalist() != null
									&& matcheData.getDeletedUserdatalist()
											.size() > 0) {
								Utility.printLog("DELETING FROM MAIN SCREEN");
								ArrayList<String> listarray = new ArrayList<String>();
								for (int i = 0; i < matcheData
										.getDeletedUserdatalist().size(); i++) {
									listarray.add(matcheData
											.getDeletedUserdatalist().get(i)
											.getFbId());
								}
								mDatabaseHandler.deleteuserByFaceBookidICE(listarray);

								mDatabaseHandler.deleteMessageByFaceBookid(
										listarray, userFacebookid);
							}

							// insert like user
							if (matcheData.getLikes() != null
									&& matcheData.getLikes().size() > 0) {
								ArrayList<LikeMatcheddataForListview> tempUsers = new ArrayList<LikeMatcheddataForListview>();
								for (int i = 0; i < matcheData.getLikes()
										.size(); i++) {
									// Rows are built like match rows, except that no user type is
									// set.
									LikeMatcheddataForListview matcheddataForListview = new LikeMatcheddataForListview();
									userName = matcheData.getLikes().get(i)
											.getfName();
									facebookid = matcheData.getLikes().get(i)
											.getFbId();
									picturl = matcheData.getLikes().get(i)
											.getpPic();
									flag = matcheData.getLikes().get(i)
											.getFlag();
									latd = matcheData.getLikes().get(i)
											.getLadt();

									matcheddataForListview
											.setFacebookid(facebookid);
									matcheddataForListview
											.setUserName(userName);
									matcheddataForListview.setImageUrl(picturl);
									matcheddataForListview.setFlag(""+flag);
									matcheddataForListview.setladt(latd);
									matcheddataForListview.setBlock(false);

									tempUsers.add(matcheddataForListview);
								}
								if (tempUsers.size() > 0) {
									mDatabaseHandler.insertIcebreakerUser(tempUsers, userFacebookid);
								}
							} else {
								Utility.printLog("In else.....");
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This runs for any non-null reply, including a failed parse or an exception
					// thrown by Gson, so subscribers hear about every icebreaker reply.
					MyEvent myEvent = new MyEvent();
					myEvent.setEventtype(2);
					EventBus.getDefault().post(myEvent);
				}
			}

		}// ICEBREAKER HANDLER
	}

	/*** CHART BOOSTER ****/
	public static Chartboost cb;

	// Delegate for Chartboost callbacks
	public static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
	};

	// Chartboost setup and view pager initialization
	private void intialization() {

		// added for chartboost SDK
		String appId = CommonConstants.chartBoosterAppId;
		String appSignature = CommonConstants.chartBoosterAppSignature;

		// Chartboost starts with the app id and signature, full logging and the empty delegate,
		// which keeps the library's default callbacks. Chartboost.onStart runs here during
		// onCreate and again from the activity's own onStart.
		Chartboost.startWithAppId(this, appId, appSignature);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(chartBoostDelegate);
		Chartboost.onCreate(this);
		Chartboost.onStart(this);
		// An interstitial is preloaded for the "Default" location, so it can show without waiting
		// for a download.
		Chartboost.cacheInterstitial("Default");

		homeViewPager = (MyViewPager) findViewById(R.id.vpViewPager);
		homeViewPager.setOffscreenPageLimit(3);

		homeVP_Adapter = new HomeVPAdapter(getSupportFragmentManager(),
				HomeActivityContainer.this);
		homeViewPager.setAdapter(homeVP_Adapter);
		// The pager opens on page 1, which the adapter fills with Layout1; page 0 holds settings
		// and page 2 holds matches.
		homeViewPager.setCurrentItem(1);

		homeViewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each visit to page 2 starts a fresh sync, cancelling an unfinished previous task
				// first.
				if (position == 2) {
					if (updateUserAsync != null) {
						if (updateUserAsync.getStatus() != AsyncTask.Status.FINISHED) {
							updateUserAsync.cancel(true);
						}
						updateUserAsync = null;
					}

					updateUserAsync = new UpdateMatchedUser();
					// From Honeycomb on, execute runs tasks one at a time, so the thread pool
					// executor lets this sync run alongside other AsyncTasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						updateUserAsync.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[0]);
					else
						updateUserAsync.execute(new Void[0]);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});// onPageChangeListener ends
	}

	/**
	 * populate_Data writes these on each match reply, and because they are public, other code can
	 * read the latest lists.
	 */
	public ArrayList<Likes> likesList;
	public ArrayList<DeletedUserData> deletedUserList;

	public ArrayList<BlockUserArrayData> blockuserData;

	/**
	 * This holds the errNum last read by either handler.
	 */
	public String jsonErrorResponse;
}
