/*
 * Shows two swipeable lists of people, matched users and ice-breakers, that are always read from
 * the local database and switched between with two toggle buttons. Tapping a toggle joins the ids
 * already stored for that list into one comma-separated string and posts it to the server, and the
 * reply goes to the handler chosen by the flag sent with the request. The handlers parse the reply
 * with Gson, delete, insert or block rows in the database, and then reload the selected list from
 * the database. EventBus events of type 1 or 2 reload the matched or ice-breaker list; they arrive
 * only between onResume, which registers the fragment, and onPause, which unregisters it. The
 * request and its handlers share state through the fields strServerResponse, matcheData and
 * allLikes.
 */
package com.dalvetra.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.flurry.android.FlurryAgent;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.dalvetra.chat.AdminChat;
import com.dalvetra.chat.ChatActivity;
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

public class MatchFragment extends Fragment implements View.OnClickListener {

	/**
	 * Empty-state container, shown instead of a list whenever the selected list has no rows to
	 * display.
	 */
	private LinearLayout llContainer_MatchFrag;

	/**
	 * Tapping it opens ProfilePrefActivity (see onClick).
	 */
	private TextView tvUpdateNow;

	/**
	 * The selected state of btnMatchedUser and btnIceBreaker decides which list is on screen and
	 * which list refreshes, events and server replies are allowed to redraw.
	 */
	private Button btnIceBreaker, btnMatchedUser, btnInvitation;

	private SwipeListView matcheslistview, iceBreakerListView;

	/**
	 * Backing lists given to the two adapters. They are cleared and refilled in place, never
	 * reassigned, so each adapter keeps the same list reference.
	 */
	private ArrayList<LikeMatcheddataForListview> matchedUsers, iceBreakerUsers;

	private ChatMatchedDataAdapter cmAdapter;

	private ChatIceBreakerDataAdapter iceBreakerAdapter;

	/**
	 * errNum string from the last parsed server reply.
	 */
	private String jsonErrorResponse;

	/**
	 * Non-cancelable progress dialog; in this class it is only dismissed, in the request's error
	 * listener.
	 */
	private ProgressDialog mdialoge;

	/**
	 * Supplies the login session token for requests and the preference that decides whether the
	 * ice-breaker alert is shown.
	 */
	private SessionManager sessionMgrObj;

	/**
	 * Raw body of the last server reply, set in onResponse just before one of the two handlers
	 * reads it.
	 */
	private String strServerResponse;

	/**
	 * Last reply parsed by Gson; populate_Data and findIceBreaker_handler read their likes,
	 * deleted and blocked lists from it.
	 */
	private LikedMatcheData matcheData;

	/**
	 * These three copy the parts of matcheData that populate_Data uses.
	 */
	private ArrayList<Likes> likesList;

	private ArrayList<DeletedUserData> deletedUserList;

	private ArrayList<BlockUserArrayData> blockuserData;

	/**
	 * Comma-joined ids of the rows already stored for the selected list, sent as ent_fbids.
	 * Rebuilt in initialization and on each toggle tap, e.g. stored ids a, b, c give "a,b,c".
	 */
	private String allLikes = "";

	/**
	 * Inflates the layout and wires every view through initialization, so all view and adapter
	 * fields are set before onResume reads them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.match_frag_screen, container,
				false);

		initialization(rootView);

		Utility.printLog("Test onCreateView");
		return rootView;
	}

	/**
	 * Stores the page number and title in the arguments bundle under "someInt" and "someTitle".
	 */
	public static MatchFragment newInstance(int page, String title) {

		final MatchFragment fragmentFirst = new MatchFragment();
		final Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("someTitle", title);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Ends the FlurryAgent session and unregisters from EventBus, so events posted while the
	 * fragment is paused never reach onEventMainThread.
	 */
	@Override
	public void onPause() {
		super.onPause();

		FlurryAgent.onEndSession(getActivity());
		EventBus.getDefault().unregister(this);

	}

	/**
	 * EventBus delivers this on the main thread because of its method name. Type 1 reloads the
	 * matched list and type 2 the ice-breaker list, each only when its toggle is selected; other
	 * types are ignored. A non-empty result shows that list and hides the other views; an empty or
	 * null result shows the empty-state container.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(MyEvent myEvent) {

		Utility.printLog("AWEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEESOOOOOOOOOOOOOOOOOOOOOOO");
		if (myEvent.getEventtype() == 1 && btnMatchedUser.isSelected()) {
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					getActivity());
			ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
					.getUserFindMatch();
			if (arrayListItem != null && arrayListItem.size() > 0) {
				Utility.printLog("ArrayList Size: " + arrayListItem.size());
				llContainer_MatchFrag.setVisibility(View.GONE);
				iceBreakerListView.setVisibility(View.GONE);
				matcheslistview.setVisibility(View.VISIBLE);
				matchedUsers.clear();
				cmAdapter.notifyDataSetChanged();
				matchedUsers.addAll(arrayListItem);

				cmAdapter.notifyDataSetChanged();
			} else {
				matchedUsers.clear();
				cmAdapter.notifyDataSetChanged();
				llContainer_MatchFrag.setVisibility(View.VISIBLE);
				iceBreakerListView.setVisibility(View.GONE);
				matcheslistview.setVisibility(View.GONE);
			}
		}
		if (myEvent.getEventtype() == 2 && btnIceBreaker.isSelected()) {
			iceBreakerUsers.clear();
			iceBreakerAdapter.notifyDataSetChanged();
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					getActivity());
			final ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
					.getUserFindMatchICE();

			if (arrayListItem != null && arrayListItem.size() > 0) {

				matcheslistview.setVisibility(View.GONE);
				llContainer_MatchFrag.setVisibility(View.GONE);
				iceBreakerListView.setVisibility(View.VISIBLE);
				iceBreakerUsers.addAll(arrayListItem);
				iceBreakerAdapter.notifyDataSetChanged();
			} else {

				llContainer_MatchFrag.setVisibility(View.VISIBLE);
				matcheslistview.setVisibility(View.GONE);
				iceBreakerListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts the analytics session, registers for events, then reloads whichever list is selected
	 * from the database. initialization selects the matched toggle, so the first resume shows
	 * matched users.
	 */
	@Override
	public void onResume() {
		super.onResume();

		FlurryAgent.onStartSession(getActivity());
		EventBus.getDefault().register(this);
		if (btnMatchedUser.isSelected()) {
			matchedUsers.clear();
			cmAdapter.notifyDataSetChanged();
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					getActivity());
			ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
					.getUserFindMatch();
			if (arrayListItem != null && arrayListItem.size() > 0) {
				Utility.printLog("ArrayList Size: " + arrayListItem.size());
				llContainer_MatchFrag.setVisibility(View.GONE);
				iceBreakerListView.setVisibility(View.GONE);
				matcheslistview.setVisibility(View.VISIBLE);
				matchedUsers.clear();
				cmAdapter.notifyDataSetChanged();
				matchedUsers.addAll(arrayListItem);

				cmAdapter.notifyDataSetChanged();
			} else {
				llContainer_MatchFrag.setVisibility(View.VISIBLE);
				iceBreakerListView.setVisibility(View.GONE);
				matcheslistview.setVisibility(View.GONE);
			}
		}
		if (btnIceBreaker.isSelected()) {

			iceBreakerUsers.clear();
			iceBreakerAdapter.notifyDataSetChanged();
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					getActivity());
			final ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
					.getUserFindMatchICE();

			if (arrayListItem != null && arrayListItem.size() > 0) {

				matcheslistview.setVisibility(View.GONE);
				llContainer_MatchFrag.setVisibility(View.GONE);
				iceBreakerListView.setVisibility(View.VISIBLE);
				iceBreakerUsers.addAll(arrayListItem);
				iceBreakerAdapter.notifyDataSetChanged();

			} else {

				llContainer_MatchFrag.setVisibility(View.VISIBLE);
				matcheslistview.setVisibility(View.GONE);
				iceBreakerListView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Order matters: both adapters must exist before initSwipeilstView attaches them. The matched
	 * toggle is selected here and the global matchOrIcebreaker is set to 1 to match. Only stored
	 * rows are shown; the server is not asked until a toggle is tapped.
	 */
	private void initialization(View rootView) {
		mdialoge = Utility.getProgressDialog(getActivity());
		mdialoge.setCancelable(false);
		sessionMgrObj = new SessionManager(getActivity());
		llContainer_MatchFrag = (LinearLayout) rootView
				.findViewById(R.id.llContainer_MatchFrag);
		tvUpdateNow = (TextView) rootView.findViewById(R.id.tvUpdateNow);
		tvUpdateNow.setOnClickListener(this);

		btnInvitation = (Button) rootView.findViewById(R.id.btnInvitation);
		btnInvitation.setOnClickListener(this);

		matcheslistview = (SwipeListView) rootView
				.findViewById(R.id.menu_Matches_ListView);
		iceBreakerListView = (SwipeListView) rootView
				.findViewById(R.id.menu_IceBreaker_ListView);

		btnIceBreaker = (Button) rootView.findViewById(R.id.btnIceBreakers);
		btnMatchedUser = (Button) rootView.findViewById(R.id.btnMatchedUser);

		btnIceBreaker.setOnClickListener(this);
		btnMatchedUser.setOnClickListener(this);

		btnMatchedUser.setSelected(true);
		CommonConstants.matchOrIcebreaker = 1;

		iceBreakerUsers = new ArrayList<LikeMatcheddataForListview>();
		iceBreakerAdapter = new ChatIceBreakerDataAdapter(getActivity(),
				iceBreakerUsers);
		matchedUsers = new ArrayList<LikeMatcheddataForListview>();
		cmAdapter = new ChatMatchedDataAdapter(getActivity(), matchedUsers);
		initSwipeilstView();
		DatabaseHandler mDatabaseHandler = new DatabaseHandler(getActivity());
		ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
				.getUserFindMatch();
		if (arrayListItem != null && arrayListItem.size() > 0) {
			Utility.printLog("MATCH USER DATA BASE ArrayList Size: "
					+ arrayListItem.size());
			llContainer_MatchFrag.setVisibility(View.GONE);
			matchedUsers.clear();
			cmAdapter.notifyDataSetChanged();
			matchedUsers.addAll(arrayListItem);
			cmAdapter.notifyDataSetChanged();
		} else {
			llContainer_MatchFrag.setVisibility(View.VISIBLE);
		}

		// The separator is chosen by comparing each id with the last one, so only the last id gets
		// no trailing comma; an empty or null table leaves allLikes empty.
		allLikes = "";
		if (arrayListItem != null && arrayListItem.size() > 0) {
			String lastFbId = arrayListItem.get(arrayListItem.size() - 1)
					.getFacebookid();
			for (LikeMatcheddataForListview likeUser : arrayListItem) {
				Utility.printLog("JJJ STR VALUE" + likeUser.getFacebookid(),
						"JJJ LAST FB ID" + lastFbId);
				if (likeUser.getFacebookid().equals(lastFbId)) {
					allLikes = allLikes + likeUser.getFacebookid();
				} else
					allLikes = allLikes + likeUser.getFacebookid() + ",";
			}
			Utility.printLog("FFF ALL LIKES" + allLikes);
		}
	}

	/**
	 * Attaches the adapters and configures both lists the same way: swipe right reveals the back
	 * view, with a 100 dp offset, a 500 ms animation and no opening on long press. A tap on a
	 * front view opens a chat for that row; a tap on a back view closes the row again.
	 */
	private void initSwipeilstView() {
		matcheslistview.setAdapter(cmAdapter);
		matcheslistview.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				// Global flag read elsewhere; false marks the chat as opened from the matched
				// list, and the ice-breaker listener sets it true.
				CommonConstants.Send_to_ICE_not_Match = false;
				LikeMatcheddataForListview matcheddataForListview = (LikeMatcheddataForListview) matcheslistview
						.getItemAtPosition(position);

				// Rows with user type "2" open AdminChat, all others ChatActivity; both receive
				// the same extras, including the row position as selectedindex.
				if ("2".equals(matcheddataForListview.getUserType())) {
					String facebookid = matcheddataForListview.getFacebookid();
					String imgUrl = matcheddataForListview.getImageUrl();
					String userName = matcheddataForListview.getUserName();
					Bundle mBundle = new Bundle();
					mBundle.putString("friendfacebookid", facebookid);
					mBundle.putString("check_for_push", "1");
					mBundle.putBoolean("checkifuserblock",
							matcheddataForListview.isBlock());
					mBundle.putInt("selectedindex", position);
					mBundle.putString("FriendImageUrl", imgUrl);
					mBundle.putString("FriendName", userName);
					Intent mIntent = new Intent(getActivity(), AdminChat.class);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				} else {
					String facebookid = matcheddataForListview.getFacebookid();
					String imgUrl = matcheddataForListview.getImageUrl();
					String userName = matcheddataForListview.getUserName();
					Bundle mBundle = new Bundle();
					mBundle.putString("friendfacebookid", facebookid);
					mBundle.putString("check_for_push", "1");
					mBundle.putBoolean("checkifuserblock",
							matcheddataForListview.isBlock());
					mBundle.putInt("selectedindex", position);
					mBundle.putString("FriendImageUrl", imgUrl);
					mBundle.putString("FriendName", userName);
					Intent mIntent = new Intent(getActivity(),
							ChatActivity.class);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}

			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
				matcheslistview.closeAnimate(position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

			}

		});

		matcheslistview.setSwipeMode(SwipeListView.SWIPE_MODE_RIGHT);
		matcheslistview.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);
		// 100 dp converted for this screen, e.g. 300 px at 480 dpi.
		matcheslistview.setOffsetRight(convertDpToPixel(100f));
		matcheslistview.setAnimationTime(500);
		matcheslistview.setSwipeOpenOnLongPress(false);

		iceBreakerListView.setAdapter(iceBreakerAdapter);
		iceBreakerListView
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onOpened(int position, boolean toRight) {
					}

					@Override
					public void onClosed(int position, boolean fromRight) {
					}

					@Override
					public void onListChanged() {
					}

					@Override
					public void onMove(int position, float x) {
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						Log.d("swipe", String.format("onStartOpen %d - action %d",
								position, action));
					}

					@Override
					public void onStartClose(int position, boolean right) {
						Log.d("swipe",
								String.format("onStartClose %d", position));
					}

					@Override
					public void onClickFrontView(int position) {
						Log.d("swipe",
								String.format("onClickFrontView %d", position));

						// Ice-breaker rows always open ChatActivity, never AdminChat.
						CommonConstants.Send_to_ICE_not_Match = true;
						LikeMatcheddataForListview matcheddataForListview = (LikeMatcheddataForListview) iceBreakerListView
								.getItemAtPosition(position);

						String facebookid = matcheddataForListview
								.getFacebookid();
						String imgUrl = matcheddataForListview.getImageUrl();
						String userName = matcheddataForListview.getUserName();
						Bundle mBundle = new Bundle();
						mBundle.putString("friendfacebookid", facebookid);
						mBundle.putString("check_for_push", "1");
						mBundle.putBoolean("checkifuserblock",
								matcheddataForListview.isBlock());
						mBundle.putInt("selectedindex", position);
						mBundle.putString("FriendImageUrl", imgUrl);
						mBundle.putString("FriendName", userName);
						Intent mIntent = new Intent(getActivity(),
								ChatActivity.class);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);

					}

					@Override
					public void onClickBackView(int position) {
						Log.d("swipe",
								String.format("onClickBackView %d", position));
						iceBreakerListView.closeAnimate(position);
					}

					@Override
					public void onDismiss(int[] reverseSortedPositions) {

					}

				});

		iceBreakerListView.setSwipeMode(SwipeListView.SWIPE_MODE_RIGHT);
		iceBreakerListView
				.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);
		iceBreakerListView.setOffsetRight(convertDpToPixel(100f));
		iceBreakerListView.setAnimationTime(500);
		iceBreakerListView.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Scales dp by densityDpi / 160 and truncates, e.g. 100 dp at 240 dpi gives 100 * 1.5 = 150
	 * px. Needs an attached fragment because it reads getResources().
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Requests liked users from the server. entFlag "1" routes the reply to findMatches_handler;
	 * any other value goes to findIceBreaker_handler. The same value is also sent as ent_flag, on the
	 * app's one request queue. With no connection, only the alert is shown and nothing is sent.
	 */
	private void findMatches(final String entFlag) {
		// The request is built only when a connection is reported; no progress dialog is shown
		// here.
		if (Utility.isConnectingToInternet(getActivity())) {

			RequestQueue volleyRequest = Utility.getRequestQueue(getActivity());
			final StringRequest myReq = new StringRequest(Request.Method.POST,
					ServiceURL.getliked_url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							strServerResponse = response;
							Utility.printLog(
									"Data for chat" + strServerResponse,
									"Data for chat entFlag" + entFlag);
							// entFlag is captured by the listener, so the reply goes to the
							// handler for the list that was tapped when the request was made, even
							// if the other toggle is selected by then.
							if ("1".equals(entFlag))
								findMatches_handler();
							else
								findIceBreaker_handler();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network or server error neither handler runs, so the lists and
							// the database stay as they were.
							mdialoge.dismiss();
							mdialoge.cancel();
						}
					}) {
				@Override
				protected HashMap<String, String> getParams()
						throws AuthFailureError {
					// Volley calls getParams when it builds the body, so ent_fbids carries
					// allLikes as it stands at that moment.
					final HashMap<String, String> kvPair = new HashMap<String, String>();

					kvPair.put("ent_dev_id",
							Utility.getDeviceId(getActivity()));
					kvPair.put("ent_sess_token",
							sessionMgrObj.getLoginSessionToken());
					kvPair.put("ent_datetime", "");
					kvPair.put("ent_fbids", allLikes);
					kvPair.put("ent_flag", entFlag);
					return kvPair;
				}
			};

			// Each try may wait 15 s; Volley's default retry count and backoff multiplier apply on
			// top.
			int socketTimeout = 15000;// 15 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);
		} else {
			Utility.internetConnectivityAlertDialog(getActivity());
		}
	}

	/**
	 * Parses the reply for the matched list. It goes on to populate_Data only when errNum is "50"
	 * or "51"; any other value, a missing errNum or invalid JSON leaves everything unchanged,
	 * since the JSONException is caught and ignored.
	 */
	private void findMatches_handler() {
		Utility.printLog("In FIND MATCHES_HANDLER: ");
		if (strServerResponse != null) {
			JSONObject jsnResponse;
			try {
				// Parsed once with JSONObject just to read errNum; the whole body is parsed again
				// by Gson below.
				jsnResponse = new JSONObject(strServerResponse);
				jsonErrorResponse = jsnResponse.getString("errNum");
				if ("50".equals(jsonErrorResponse)
						|| "51".equals(jsonErrorResponse)) {
					Utility.printLog("In FIND jsonErrorResponse==50: "
							+ jsonErrorResponse);
					Gson gson = new Gson();
					matcheData = gson.fromJson(strServerResponse,
							LikedMatcheData.class);
					populate_Data();
				}
			} catch (JSONException e1) {
			}
		}
	}

	/**
	 * Ice-breaker counterpart of findMatches_handler and populate_Data: same errNum gate, but
	 * deletions and inserts go to the ice-breaker table, blocked users are not handled, and the
	 * user type is not copied onto rows.
	 */
	private void findIceBreaker_handler() {

		Utility.printLog("In FIND ICEBREAKER: ");
		// As in populate_Data: the reply can arrive after the fragment is detached, when the
		// DatabaseHandler and SessionManager below would have no context.
		if (getActivity() == null)
			return;
		if (strServerResponse != null) {
			JSONObject jsnResponse;
			try {
				jsnResponse = new JSONObject(strServerResponse);
				jsonErrorResponse = jsnResponse.getString("errNum");
				if ("50".equals(jsonErrorResponse)
						|| "51".equals(jsonErrorResponse)) {
					Utility.printLog("In FIND jsonErrorResponse==50: "
							+ jsonErrorResponse);
					Gson gson = new Gson();
					matcheData = gson.fromJson(strServerResponse,
							LikedMatcheData.class);
					DatabaseHandler mDatabaseHandler = new DatabaseHandler(
							getActivity());
					SessionManager mSessionManager = new SessionManager(
							getActivity());
					String userFacebookid = mSessionManager.getFbId();

					// Ids of deleted users are removed from the ice-breaker table, and their
					// stored messages with the logged-in user are removed too.
					if (matcheData.getDeletedUserdatalist() != null
							&& matcheData.getDeletedUserdatalist().size() > 0) {
						ArrayList<String> listarray = new ArrayList<String>();
						for (int i = 0; i < matcheData.getDeletedUserdatalist()
								.size(); i++) {
							listarray.add(matcheData.getDeletedUserdatalist()
									.get(i).getFbId());
						}
						mDatabaseHandler.deleteuserByFaceBookidICE(listarray);

						mDatabaseHandler.deleteMessageByFaceBookid(listarray,
								userFacebookid);
					}

					if (matcheData.getLikes() != null
							&& matcheData.getLikes().size() > 0) {

						// Each like becomes a list row with block set to false; the integer flag
						// is stored as text, e.g. 3 becomes "3".
						ArrayList<LikeMatcheddataForListview> tempUsers = new ArrayList<LikeMatcheddataForListview>();
						for (int i = 0; i < matcheData.getLikes().size(); i++) {
							LikeMatcheddataForListview matcheddataForListview = new LikeMatcheddataForListview();

							String userName = matcheData.getLikes().get(i)
									.getfName();
							String facebookid = matcheData.getLikes().get(i)
									.getFbId();
							String picturl = matcheData.getLikes().get(i)
									.getpPic();

							int flag = matcheData.getLikes().get(i).getFlag();
							String latd = matcheData.getLikes().get(i)
									.getLadt();

							matcheddataForListview.setFacebookid(facebookid);
							matcheddataForListview.setUserName(userName);
							matcheddataForListview.setImageUrl(picturl);
							matcheddataForListview.setFlag(flag + "");
							matcheddataForListview.setladt(latd);
							matcheddataForListview.setBlock(false);

							tempUsers.add(matcheddataForListview);
						}

						Utility.printLog("ArrayList Size: "
								+ matcheData.getLikes().size());
						if (tempUsers.size() > 0)
							mDatabaseHandler.insertIcebreakerUser(tempUsers,
									userFacebookid);

						// The list is redrawn from the database, not from the reply, so it shows
						// every stored ice-breaker, not only the new ones.
						if (btnIceBreaker.isSelected()) {
							ArrayList<LikeMatcheddataForListview> arryListtem = mDatabaseHandler
									.getUserFindMatchICE();
							// Clearing and notifying before addAll keeps the adapter's count in
							// step while the list is swapped.
							if (arryListtem != null && arryListtem.size() > 0) {
								llContainer_MatchFrag.setVisibility(View.GONE);
								matcheslistview.setVisibility(View.GONE);
								iceBreakerListView.setVisibility(View.VISIBLE);
								iceBreakerUsers.clear();
								iceBreakerAdapter.notifyDataSetChanged();
								iceBreakerUsers.addAll(arryListtem);
								iceBreakerAdapter.notifyDataSetChanged();
							} else if (arryListtem == null
									&& btnIceBreaker.isSelected()) {
								llContainer_MatchFrag.setVisibility(View.VISIBLE);
							}
						}

					} else {
						// With no new ice-breakers the list is reloaded from the database through
						// event type 2, so deleted ones leave it and the empty-state container
						// shows only when none are left.
						if (btnIceBreaker.isSelected()) {
							MyEvent myEvent = new MyEvent();
							myEvent.setEventtype(2);
							EventBus.getDefault().post(myEvent);
						} else {
							Utility.printLog("In else.....");
						}
					}

				}
			} catch (JSONException e1) {
			}
		}

	}

	/**
	 * Applies a matched-list reply to the database and the screen. Deletions run first, then
	 * blocked users and likes are collected in that order and written in one insertMatchList call,
	 * and finally the matched list is reread from the database.
	 */
	private void populate_Data() {
		Utility.printLog("In Populate Data: ");

		// The reply can arrive after the fragment is detached, when there is no context for the
		// database, the session manager or the views.
		if (getActivity() == null)
			return;

		likesList = matcheData.getLikes();
		deletedUserList = matcheData.getDeletedUserdatalist();
		blockuserData = matcheData.getBlocked();

		ArrayList<LikeMatcheddataForListview> tempUsers = new ArrayList<LikeMatcheddataForListview>();
		DatabaseHandler mDatabaseHandler = new DatabaseHandler(getActivity());
		SessionManager mSessionManager = new SessionManager(getActivity());
		String userFacebookid = mSessionManager.getFbId();

		// Ids of deleted users are removed from the matched table along with their messages with
		// the logged-in user.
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

		// Unlike ice-breaker rows, matched rows also keep the user type, which decides later
		// whether a tap opens AdminChat.
		if (likesList != null && likesList.size() > 0) {
			LikeMatcheddataForListview matcheddataForListview;
			Utility.printLog("likesList!=null && likesList.size()>0): "
					+ likesList.size());
			for (int i = 0; i < likesList.size(); i++) {
				matcheddataForListview = new LikeMatcheddataForListview();
				matcheddataForListview.setFacebookid(likesList.get(i).getFbId());
				matcheddataForListview
						.setUserName(likesList.get(i).getfName());
				matcheddataForListview
						.setImageUrl(likesList.get(i).getpPic());
				matcheddataForListview.setFlag("" + likesList.get(i).getFlag());
				matcheddataForListview.setladt(likesList.get(i).getLadt());
				matcheddataForListview.setBlock(false);
				matcheddataForListview.setUserType(likesList.get(i).getUt());
				tempUsers.add(matcheddataForListview);
			}
		}

		// Nothing is written when the reply has neither blocked users nor likes.
		if (tempUsers.size() > 0) {
			Utility.printLog("tempUsers.size()>0): " + tempUsers.size());

			mDatabaseHandler.insertMatchList(tempUsers, userFacebookid);

		} else {
			Utility.printLog("matchedUsers.size()<=0): " + matchedUsers.size());
		}

		// The screen is redrawn from the whole stored table, and only when the matched toggle is
		// selected. A null result with that toggle selected shows the empty-state container; an
		// empty non-null result leaves the views as they are.
		ArrayList<LikeMatcheddataForListview> arryListtem = mDatabaseHandler
				.getUserFindMatch();
		if (arryListtem != null && arryListtem.size() > 0) {
			if (btnMatchedUser.isSelected()) {
				matchedUsers.clear();
				cmAdapter.notifyDataSetChanged();
				Utility.printLog("ArrayList Size: " + arryListtem.size());
				llContainer_MatchFrag.setVisibility(View.GONE);
				matcheslistview.setVisibility(View.VISIBLE);
				iceBreakerListView.setVisibility(View.GONE);
				matchedUsers.addAll(arryListtem);
				cmAdapter.notifyDataSetChanged();
			}
		} else if (arryListtem == null && btnMatchedUser.isSelected()) {
			llContainer_MatchFrag.setVisibility(View.VISIBLE);
		} else {
			Utility.printLog("In else.....");
		}
	}

	/**
	 * Dispatches taps on the two list toggles, the update link and the invitation button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnMatchedUser:
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(
					getActivity());
			ArrayList<LikeMatcheddataForListview> arrayListItem = mDatabaseHandler
					.getUserFindMatch();
			// Global flag read elsewhere: 1 means the matched list is selected, 2 the ice-breaker
			// list.
			CommonConstants.matchOrIcebreaker = 1;
			btnMatchedUser.setSelected(true);
			btnIceBreaker.setSelected(false);
			matcheslistview.setVisibility(View.VISIBLE);
			iceBreakerListView.setVisibility(View.GONE);

			// Rebuilt from the matched table so the request lists ids already stored, e.g. "a,b";
			// the server reply is then handled by findMatches_handler because the flag is "1".
			allLikes = "";
			if (arrayListItem != null && arrayListItem.size() > 0) {
				String lastFbId = arrayListItem.get(arrayListItem.size() - 1)
						.getFacebookid();
				for (LikeMatcheddataForListview likeUser : arrayListItem) {
					Utility.printLog(
							"JJJ STR VALUE" + likeUser.getFacebookid(),
							"JJJ LAST FB ID" + lastFbId);
					if (likeUser.getFacebookid().equals(lastFbId)) {
						allLikes = allLikes + likeUser.getFacebookid();
					} else
						allLikes = allLikes + likeUser.getFacebookid() + ",";
				}
				Utility.printLog("FFF ALL LIKES" + allLikes);
			}
			findMatches("1");
			break;

		case R.id.btnIceBreakers:
			DatabaseHandler mDatabaseHandlerIce = new DatabaseHandler(
					getActivity());
			ArrayList<LikeMatcheddataForListview> arrayListItemIceBreaker = mDatabaseHandlerIce
					.getUserFindMatchICE();
			CommonConstants.matchOrIcebreaker = 2;

			// The alert is shown only when the saved preference is true and the static first-time
			// flag is still set. The flag is cleared first, so it appears at most once until that
			// flag is set again.
			if (sessionMgrObj.getblockIceBreakerNotification()
					&& CommonConstants.firstTimeAppfor_IceBreaker) {
				CommonConstants.firstTimeAppfor_IceBreaker = false;
				alertIceBreaker();
			}
			btnMatchedUser.setSelected(false);
			btnIceBreaker.setSelected(true);
			matcheslistview.setVisibility(View.GONE);
			iceBreakerListView.setVisibility(View.VISIBLE);

			// Same id joining as for matched users, but over the ice-breaker table; flag "2" sends
			// the reply to findIceBreaker_handler.
			allLikes = "";
			if (arrayListItemIceBreaker != null
					&& arrayListItemIceBreaker.size() > 0) {
				String lastFbId = arrayListItemIceBreaker
						.get(arrayListItemIceBreaker.size() - 1).getFacebookid();
				for (LikeMatcheddataForListview likeUser : arrayListItemIceBreaker) {
					Utility.printLog(
							"JJJ STR VALUE" + likeUser.getFacebookid(),
							"JJJ LAST FB ID" + lastFbId);
					if (likeUser.getFacebookid().equals(lastFbId)) {
						allLikes = allLikes + likeUser.getFacebookid();
					} else
						allLikes = allLikes + likeUser.getFacebookid() + ",";
				}
				Utility.printLog("FFF ALL LIKES" + allLikes);
			}
			findMatches("2");
			break;

		// Opens ProfilePrefActivity with a custom open and close transition.
		case R.id.tvUpdateNow:
			Intent myIntent = new Intent(getActivity(),
					ProfilePrefActivity.class);
			getActivity().startActivity(myIntent);
			getActivity().overridePendingTransition(
					R.anim.activity_open_translate, R.anim.activity_close_scale);
			break;

		// Shares a fixed plain-text invitation through the system chooser.
		case R.id.btnInvitation:
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(
					android.content.Intent.EXTRA_TEXT,
					"I have recommended you as a member of Iktus, you can start the application process by visting https://play.google.com/store/apps/details?id=com.dalvetra.vegas");
			startActivity(Intent.createChooser(intent, "Invite Friends"));
			getActivity().overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_scale);
			break;

		default:
			break;

		}

	}

	/**
	 * Shows a modal notice that cannot be closed by touching outside it; only the OK button
	 * dismisses it. The checkbox writes the preference that onClick checks before showing this
	 * alert again.
	 */
	private void alertIceBreaker() {
		final Dialog iceBreakerDialog = new Dialog(getActivity());
		iceBreakerDialog.setTitle("Message");
		iceBreakerDialog.setCanceledOnTouchOutside(false);
		iceBreakerDialog.setContentView(R.layout.alerticebreaker);
		CheckBox cbBlockIceBreaker_notification = (CheckBox) iceBreakerDialog
				.findViewById(R.id.cbBlockIceBreaker_notification);
		cbBlockIceBreaker_notification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SessionManager sm = new SessionManager(getActivity());
						// Checking the box saves false, so later taps on the ice-breaker toggle
						// skip the alert; unchecking it saves true again.
						if (isChecked) {
							sm.setblockIceBreakerNotification(false);

						} else {
							sm.setblockIceBreakerNotification(true);
						}

					}
				});
		Button btnIceBreaker_ok = (Button) iceBreakerDialog
				.findViewById(R.id.btnIceBreaker_ok);
		btnIceBreaker_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iceBreakerDialog.dismiss();
			}
		});
		iceBreakerDialog.show();
	}
}
