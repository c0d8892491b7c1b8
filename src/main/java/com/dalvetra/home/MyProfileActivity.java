/*
 * Shows the signed-in user's profile. It has a swipeable pager of profile pictures kept as files
 * in a local folder, the name, age and bio from SessionManager, and rows of Facebook friends and
 * likes. On create it readies a Facebook Session and starts ImageSaver. On a first login
 * ImageSaver downloads up to six picture URLs into the folder, then calls getFilePaths to refill
 * the list shared with MyProfileVPAdapter. For non-guest users updateView fetches friends and
 * likes over Volley once the session is open, opening it through the status callback if needed.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.FbResponseArrayListPojo;
import com.dalvetra.utility.CircleTransformation;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;

public class MyProfileActivity extends Activity implements OnClickListener {

	private LinearLayout llMyProfileTitle, llMyFriends, llMyLikes;
	private ImageView ivProfileEditBtn;;
	private ViewPager myViewPager;
	private PagerAdapter myVPAdapter;
	private CirclePageIndicator mCirclePageIndicator;
	/**
	 * Backing list handed to MyProfileVPAdapter by reference; getFilePaths changes it in place and
	 * then notifies the adapter, so replacing it with a new list would leave the pager showing the
	 * old one.
	 */
	ArrayList<Uri> filePaths;;
	private Uri url;
	private ProgressDialog mdialoge;
	private static SessionManager sessionMgrObj;
	/**
	 * Read once when the activity is built; getFilePaths uses it to pick external storage when
	 * mounted, otherwise the app's internal files directory.
	 */
	private String state = Environment.getExternalStorageState();
	private File directory;
	private TextView tvMyAge, tvMyFirstName, tvMyBio, tvMyFrnds, tvMyLikes;
	/**
	 * Width and height scaling factors from Scaler, filled in intialization and used to size the
	 * friend and like thumbnails.
	 */
	private double dblArray[];
	private FbResponseArrayListPojo frndListPojoObj, userLikesPojoObj;
	/**
	 * Raw body of the latest Graph response; the friends and likes listeners each write it just
	 * before calling their handler, which parses it.
	 */
	private String strServerResponse;
	/**
	 * Loads friends and likes once the session reports it is open; registered in onStart and
	 * removed in onStop.
	 */
	private Session.StatusCallback facebook_StatusCallback = new SessionStatusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_screen);
		if (getActionBar() != null)
			getActionBar().hide();

		// Sessions are used to authorize the API requests
		Session session = Session.getActiveSession();
		// With no active session, one is restored from saved state if there is any, else created
		// fresh, and made active so onStart, onStop and onActivityResult find a session.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null,
						facebook_StatusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			session.getState().equals(SessionState.CREATED_TOKEN_LOADED);
		}

		// Array list for file paths

		filePaths = new ArrayList<Uri>();

		// Set the viewpager adapter

		myViewPager = (ViewPager) findViewById(R.id.vpMyProfileImages);
		myVPAdapter = new MyProfileVPAdapter(MyProfileActivity.this, filePaths);

		myViewPager.setAdapter(myVPAdapter);

		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: with a vertical factor of 1.5 the indicator's top margin is round(1.5 × 440) =
		// 660 pixels, so it sits at the same relative height on any screen.
		double dblValues[] = Scaler.getScalingFactor(MyProfileActivity.this);
		int intx = (int) Math.round(dblValues[0]);
		int inty = (int) Math.round(dblValues[1] * 440);
		rlParams.setMargins(0, inty, 0, 0);

		mCirclePageIndicator.setLayoutParams(rlParams);
		mCirclePageIndicator.setViewPager(myViewPager);

		// Must be set before ImageSaver runs and before intialization, since both read profile
		// data from it.
		sessionMgrObj = new SessionManager(MyProfileActivity.this);

		// Offline, intialization is skipped and only the connectivity alert is shown, which is why
		// onResume checks tvMyBio for null.
		if (Utility.isConnectingToInternet(MyProfileActivity.this)) {

			// From Honeycomb on, execute runs tasks one at a time on a shared serial queue, so the
			// thread pool executor is chosen for this download.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new ImageSaver().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new ImageSaver().execute("");
			}

			// ImageSaver's onPostExecute runs on the main thread only after onCreate returns, so
			// the views and adapter it uses are bound by then.
			intialization();
			// Guests, flagged "1", get no Facebook lookups; their friends and likes rows stay
			// empty.
			if (!("1".equals(sessionMgrObj.getIsGuest()))) {
				updateView(); // Load Facebook friends and likes, opening a session if needed
			}
		} else {
			Utility.internetConnectivityAlertDialog(MyProfileActivity.this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rereads the bio on every return to this screen, for example after the edit screen
		// closes.
		if (tvMyBio != null) {
			tvMyBio.setText(sessionMgrObj.getPersonalDesc());
		}

		Utility.printLog("adapter inside onresume");
		// Rewritten pictures keep the names ProfilePic0.jpg and so on, so Picasso's cache is
		// cleared before ImageSaver reloads the pager; it downloads again only if the first-login
		// flag is set.
		if (CommonConstants.isImageCountChanged) {
			PicassoTools.clearCache(Picasso.with(MyProfileActivity.this));
			CommonConstants.isImageCountChanged = false;
			CommonConstants.profileImageChanged = true;
			new ImageSaver().execute("");
		}

	}

	private void intialization() {
		// One dialog is shared by the friends and likes requests; the first answer or error to
		// arrive dismisses it.
		mdialoge = Utility.getProgressDialog(MyProfileActivity.this);
		mdialoge.setCancelable(false);

		llMyProfileTitle = (LinearLayout) findViewById(R.id.llMyProfileTitle);
		llMyProfileTitle.setOnClickListener(this);
		
		this.dblArray = Scaler.getScalingFactor(MyProfileActivity.this);

		ivProfileEditBtn = (ImageView) findViewById(R.id.ivProfileEditBtn);
		ivProfileEditBtn.setOnClickListener(this);

		tvMyFirstName = (TextView) findViewById(R.id.tvMyFirstName);
		tvMyFirstName.setText(sessionMgrObj.getFirstName() + ",");

		tvMyAge = (TextView) findViewById(R.id.tvMyAge);
		tvMyAge.setText(sessionMgrObj.getAge());

		tvMyBio = (TextView) findViewById(R.id.tvMyBio);
		tvMyBio.setText(sessionMgrObj.getPersonalDesc());

		tvMyFrnds = (TextView) findViewById(R.id.tvMyFriends);
		llMyFriends = (LinearLayout) findViewById(R.id.llMyFriends);

		tvMyLikes = (TextView) findViewById(R.id.tvMyLikes);
		llMyLikes = (LinearLayout) findViewById(R.id.llMyLikes);
		Utility.printLog("Is First Login" + sessionMgrObj.getIsFirstlogin());

	}

	/**
	 * Rebuilds filePaths from the picture folder chosen by the storage state, one file Uri per
	 * page in listFiles order. An empty folder leaves the old list as it is, and a missing folder
	 * shows an error dialog instead.
	 */
	public void getFilePaths() {
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			directory = new File(Environment.getExternalStorageDirectory()
					+ "/Iktus/Media/Images/Profile_Pictures");
		} else {
			directory = new File(getFilesDir()
					+ "/Iktus/Media/Images/Profile_Pictures");
		}
		if (directory.isDirectory()) {
			File[] imageListFiles = directory.listFiles();

			if (imageListFiles.length > 0) {
				// Clearing and notifying first lets the adapter, which answers POSITION_NONE, drop
				// the old pages before the new ones are added.
				filePaths.clear();
				myVPAdapter.notifyDataSetChanged();
				for (int i = 0; i < imageListFiles.length; i++) {
					url = Uri.fromFile(imageListFiles[i]);

					Utility.printLog("@@@@  PIC URL  @@@@" + url);

					filePaths.add(url);

					myVPAdapter.notifyDataSetChanged();

				}
			}
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					MyProfileActivity.this);
			alert.setTitle("Error!");
			alert.setMessage("/Iktus/Media/Images/Profile_Pictures directory path is not valid! Please set the image directory name AppConstant.java class");
			alert.setPositiveButton("OK", null);
			alert.show();

		}

	}

	/**
	 * Runs on each session change while registered; any exception from loading is caught, so a
	 * session change cannot end the activity.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {

			try {
				if (session.isOpened()) {
					updateView();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads friends and likes when the session is open; otherwise asks the SDK to open it with the
	 * login UI allowed, and the status callback calls back here once it opens.
	 */
	private void updateView() {
		Session session = Session.getActiveSession();
		Log.d("Before", "-----------GotSession");
		if (session.isOpened()) {
			Log.d("FaceBook", "GotSession");
			getUserFrndsList(); // calling user's friend list
			getUserLikes(); // calling user's likes list
		} else if (!session.isOpened() && !session.isClosed()) {
			Utility.printLog("FaceBook", "openActiveSession ");
			Session.openActiveSession(this, true, facebook_StatusCallback);
		} else {
			Session.openActiveSession(this, true, facebook_StatusCallback);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Facebook login screen returns its result here; the session needs it to finish
		// opening and fire the status callback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, so the callback only fires while the activity is visible.
		Session.getActiveSession().addCallback(facebook_StatusCallback);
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
		// Stored so onCreate can restore the session after the activity is recreated.
		Session.saveSession(session, outState);
	}

	/**
	 * Downloads the profile pictures into the picture folder on a first login, then loads the
	 * folder into the pager; a non-cancelable progress dialog blocks the screen meanwhile.
	 */
	private class ImageSaver extends AsyncTask<String, Void, Void> {

		private ProgressDialog pdialoge;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialoge = Utility.getProgressDialog(MyProfileActivity.this);
			pdialoge.setCancelable(false);
			pdialoge.show();
			// New files keep the old names, so without this Picasso would serve cached images for
			// the same Uris.
			PicassoTools.clearCache(Picasso.with(MyProfileActivity.this));
		}

		@Override
		protected Void doInBackground(String... params) {
			// Without the first-login flag nothing is downloaded, and onPostExecute just reloads
			// the files already on disk.
			if (sessionMgrObj.getIsFirstlogin()) {
				String state = Environment.getExternalStorageState();
				File mFileTemp = null;

				if (Environment.MEDIA_MOUNTED.equals(state)) {
					Utility.printLog("<<<<<<<<<<<<<<<<<MEDIA MOUNTED>>>>>>>>>>>>>>>>>>>>>>>>>>");
					mFileTemp = new File(Environment.getExternalStorageDirectory()
							+ "/Iktus/Media/Images/Profile_Pictures");
				} else {
					Utility.printLog("<<<<<<<<<<<<<<<<<<<<<NOT MOUNTED>>>>>>>>>>>>>>>>>>>>>>>");
					mFileTemp = new File(getFilesDir()
							+ "/Iktus/Media/Images/Profile_Pictures");
				}

				// A missing folder is created; an existing one is emptied so pictures beyond the
				// new album size do not linger.
				if (!mFileTemp.isDirectory()) {
					mFileTemp.mkdirs();
				} else {
					File[] imageListFiles = mFileTemp.listFiles();
					if (imageListFiles.length > 0) {
						for (int i = 0; i < imageListFiles.length; i++) {
							imageListFiles[i].delete();
						}
					}
				}

				// Each index i writes ProfilePic<i>.jpg from the matching stored URL, with spaces
				// encoded as %20. Only indices 0 to 5 have URLs, so an album size of 8 still
				// downloads six, and a size of 3 gives ProfilePic0.jpg to ProfilePic2.jpg.
				for (int i = 0; i < sessionMgrObj.getUserProfileAlbumSize(); i++) {
					switch (i) {
					case 0:
						Utility.printLog("AAA 0"
								+ sessionMgrObj.getProfilePicUrl0());
						File temp0 = new File(mFileTemp, "ProfilePic" + i
								+ ".jpg");
						Utility.addBitmapToSdCardFromURL(sessionMgrObj
								.getProfilePicUrl0().replaceAll(" ","%20"), temp0);
						break;
					case 1:
						Utility.printLog("AAA 1"
								+ sessionMgrObj.getProfilePicUrl1());
						File temp1 = new File(mFileTemp, "ProfilePic" + i
								+ ".jpg");
						Utility.addBitmapToSdCardFromURL(sessionMgrObj
								.getProfilePicUrl1().replaceAll(" ","%20"), temp1);
						break;
					case 2:
						Utility.printLog("AAA 2"
								+ sessionMgrObj.getProfilePicUrl2());
						File temp2 = new File(mFileTemp, "ProfilePic" + i
								+ ".jpg");
						Utility.addBitmapToSdCardFromURL(sessionMgrObj
								.getProfilePicUrl2().replaceAll(" ","%20"), temp2);
						break;
					case 3:
						Utility.printLog("AAA 3"
								+ sessionMgrObj.getProfilePicUrl3());
						File temp3 = new File(mFileTemp, "ProfilePic" + i
								+ ".jpg");
						Utility.addBitmapToSdCardFromURL(sessionMgrObj
								.getProfilePicUrl3().replaceAll(" ","%20"), temp3);
						break;
					case 4:
						Utility.printLog("AAA 4"
								+ sessionMgrObj.getProfilePicUrl4());
						File temp4 = new File(mFileTemp, "ProfilePic" + i
								+ ".jpg");
						Utility.addBitmapToSdCardFromURL(sessionMgrObj
								.getProfilePicUrl4().replaceAll(" ","%20"), temp4);
						break;

					case 5:
						Utility.printLog("AAA 5"
								+ sessionMgrObj.getProfilePicUrl5());
						File temp5 = new File(mFileTemp, "ProfilePic" + i
								+ ".jpg");
						Utility.addBitmapToSdCardFromURL(sessionMgrObj
								.getProfilePicUrl5().replaceAll(" ","%20"), temp5);
						break;

					default:
						break;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pdialoge.dismiss();
			// Cleared only after the downloads finish, so later runs skip them and just reload
			// from disk.
			sessionMgrObj.setIsFirstLogin(false);
			getFilePaths();
		}

	}

	/**
	 * Requests the user's friends, with name and picture, from the Graph API using the stored
	 * Facebook id and the session's access token; the answer goes to getUserFrndsList_Handler.
	 */
	private void getUserFrndsList() {
		if (Utility.isConnectingToInternet(MyProfileActivity.this)) {
			mdialoge.setMessage("Getting your Friends...");
			mdialoge.show();

			Session mSession = Session.getActiveSession();
			RequestQueue volleyRequest = Utility.getRequestQueue(MyProfileActivity.this);

			StringRequest myReq = new StringRequest(
					Request.Method.GET,
					"https://graph.facebook.com/"
							+ sessionMgrObj.getFbId()
							+ "/friends?fields=name,picture&access_token="
							+ mSession.getAccessToken(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							strServerResponse = response;
							Utility.printLog("*******USER FRIENDS********"
									+ response);
							getUserFrndsList_Handler();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the dialog is closed and the friends row keeps whatever
							// it showed before.
							mdialoge.dismiss();
							mdialoge.cancel();
						}
					});
			int socketTimeout = 15 * 1000;// 15 seconds
			// One retry is allowed and Volley grows the timeout by the multiplier, so the retry
			// waits 15000 + 15000 × 1.0 = 30000 ms.
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					1,
					1.0f);

			myReq.setRetryPolicy(policy);

			volleyRequest.add(myReq);
		} else {
			Utility.internetConnectivityAlertDialog(MyProfileActivity.this);
		}

	}

	/**
	 * Parses the stored response and adds one column per friend, a circular picture with the name
	 * under it. If the response is null, an earlier parsed list, if any, is drawn again.
	 */
	private void getUserFrndsList_Handler() {
		mdialoge.dismiss();
		if (strServerResponse != null) {

			Gson gson = new Gson();
			frndListPojoObj = gson.fromJson(strServerResponse,
					FbResponseArrayListPojo.class);
		}
		if (frndListPojoObj != null) {
			Utility.printLog("<<<<<<friends>>>>>>>"
					+ frndListPojoObj.getData());

			// A later session callback loads the list again, so the old rows go first.
			llMyFriends.removeAllViews();
			int i = 0;
			for (i = 0; i < frndListPojoObj.getData().size(); i++) {
				String UserFrndsPicsUrl = frndListPojoObj.getData().get(i)
						.getPicture().getData().getUrl()
						.replace(" ", "%20");
				Utility.printLog("Image Url is ::: " + UserFrndsPicsUrl);
				// Adding image url using ImageView and setting me to profile
				// pic url

				LinearLayout llUserFrnds = new LinearLayout(
						MyProfileActivity.this);
				// Each column is a fixed 150 pixels wide and not scaled, while the picture inside
				// it is scaled.
				android.widget.LinearLayout.LayoutParams paramsForUserFrnds = new android.widget.LinearLayout.LayoutParams(
						150, LinearLayout.LayoutParams.WRAP_CONTENT);
				llUserFrnds.setOrientation(LinearLayout.VERTICAL);
				paramsForUserFrnds.setMargins(5, 2, 5, 2);
				llUserFrnds.setLayoutParams(paramsForUserFrnds);

				ImageView iv = new ImageView(MyProfileActivity.this);
				// Example: with factors 1.5 and 1.5 the picture is resized to 195 × 195 pixels
				// (130 × 1.5) and then cut to a circle.
				Picasso.with(MyProfileActivity.this)
				.load(UserFrndsPicsUrl)
				.transform(new CircleTransformation())
				.placeholder(R.drawable.default_user_circle)
				.error(R.drawable.default_user_circle)
				.resize((int) Math.round(130 * dblArray[0]),
						(int) Math.round(130 * dblArray[1]))
						.into(iv);
				llUserFrnds.addView(iv);

				TextView tvFrndNames = new TextView(MyProfileActivity.this);
				tvFrndNames.setText(frndListPojoObj.getData().get(i).getName());
				tvFrndNames.setTextSize(10);
				tvFrndNames.setMaxLines(3);
				tvFrndNames.setTextColor(getResources().getColor(R.color.black));
				tvFrndNames.setGravity(Gravity.CENTER_HORIZONTAL);
				Utility.printLog(">>>Names<<<"
						+ frndListPojoObj.getData().get(i).getName());
				llUserFrnds.addView(tvFrndNames);

				llMyFriends.addView(llUserFrnds);

			}
			// After the loop i equals the list size, so 12 friends shows "Friends(12)".
			tvMyFrnds.setText("Friends" + "(" + i + ")");

		}
	}

	/**
	 * Same flow as getUserFrndsList, but for the pages the user likes, requested through "me"
	 * rather than the stored id.
	 */
	private void getUserLikes() {
		if (Utility.isConnectingToInternet(MyProfileActivity.this)) {
			mdialoge.setMessage("Getting your Likes...");
			mdialoge.show();

			Session mSession = Session.getActiveSession();
			RequestQueue volleyRequest = Utility.getRequestQueue(MyProfileActivity.this);

			StringRequest myReq = new StringRequest(
					Request.Method.GET,
					"https://graph.facebook.com/me/likes?fields=name,picture&access_token="
							+ mSession.getAccessToken(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							strServerResponse = response;
							Utility.printLog("AAA get Likes Response"+response);
							getUserLikes_Handler();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mdialoge.dismiss();
							mdialoge.cancel();
						}
					});
			int socketTimeout = 15 * 1000;// 15 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					1,
					1.0f);

			myReq.setRetryPolicy(policy);

			volleyRequest.add(myReq);
		} else {
			Utility.internetConnectivityAlertDialog(MyProfileActivity.this);
		}
	}

	/**
	 * Mirrors getUserFrndsList_Handler with 135-pixel columns and wider margins; 4 likes shows
	 * "Interests(4)".
	 */
	private void getUserLikes_Handler() {
		mdialoge.dismiss();
		if (strServerResponse != null) {

			Gson gson = new Gson();
			userLikesPojoObj = gson.fromJson(strServerResponse,
					FbResponseArrayListPojo.class);
		}
		if (userLikesPojoObj != null) {

			// A later session callback can load the likes again, so the old columns go first.
			llMyLikes.removeAllViews();
			int i = 0;
			for (i = 0; i < userLikesPojoObj.getData().size(); i++) {
				String UserLikesUrl = userLikesPojoObj.getData().get(i)
						.getPicture().getData().getUrl()
						.replace(" ", "%20");
				Utility.printLog("Image Url is ::: " + UserLikesUrl);
				// Adding image url using ImageView and setting me to profile
				// pic url

				LinearLayout llUserLikes = new LinearLayout(
						MyProfileActivity.this);
				android.widget.LinearLayout.LayoutParams paramsForUserLikes = new android.widget.LinearLayout.LayoutParams(
						135, LinearLayout.LayoutParams.WRAP_CONTENT);
				llUserLikes.setOrientation(LinearLayout.VERTICAL);
				paramsForUserLikes.setMargins(8, 2, 8, 2);
				llUserLikes.setLayoutParams(paramsForUserLikes);

				ImageView iv = new ImageView(MyProfileActivity.this);
				Picasso.with(MyProfileActivity.this)
				.load(UserLikesUrl)
				.transform(new CircleTransformation())
				.placeholder(R.drawable.default_user_circle)
				.error(R.drawable.default_user_circle)
				.resize((int) Math.round(130 * dblArray[0]),
						(int) Math.round(130 * dblArray[1]))
						.into(iv);
				llUserLikes.addView(iv);

				TextView tvLikesNames = new TextView(MyProfileActivity.this);
				tvLikesNames.setText(userLikesPojoObj.getData().get(i).getName());
				tvLikesNames.setTextSize(10);
				tvLikesNames.setMaxLines(3);
				tvLikesNames.setTextColor(getResources().getColor(R.color.black));
				tvLikesNames.setGravity(Gravity.CENTER_HORIZONTAL);
				Utility.printLog(">>>Names<<<"
						+ userLikesPojoObj.getData().get(i).getName());
				llUserLikes.addView(tvLikesNames);

				llMyLikes.addView(llUserLikes);

			}
			tvMyLikes.setText("Interests" + "(" + i + ")");
		}
	}

	@Override
	public void onClick(View view) {
		// A title tap closes the screen with the closing animation; the edit button opens
		// EditProfileActivity, and onResume rereads the bio on return.
		switch (view.getId()) {
		case R.id.llMyProfileTitle:
			finish();
			overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
			break;

		case R.id.ivProfileEditBtn:

			Intent EditProfileActivityIntent = new Intent(MyProfileActivity.this, EditProfileActivity.class);
			startActivity(EditProfileActivityIntent);
			overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The title tap and the back key leave with the same pair of animations.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

}
