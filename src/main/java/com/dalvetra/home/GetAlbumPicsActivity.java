/*
 * Lists the photos of one Facebook album, whose id and name come from intent extras, in a grid. It
 * uses the Facebook SDK's active session for the access token and a Volley GET against the Graph
 * API. Tapping a photo downloads it in the background into the crop folder, first deleting one
 * file already there, and then opens CropAndChunkImageActivity, which reads that folder. The
 * session callback calls the fetch again once the session opens. When the screen resumes and the
 * shared upload flag is set, it closes itself.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.AlbumPicturesData;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.Utility;

import java.io.File;

public class GetAlbumPicsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ProgressDialog mdialoge;
	private String strServerResponse;
	private GridView gvAlbumPics;
	private GetAlbumPicsAdapter getAlbumPicsAdapterObj;
	private TextView tvAlbumName;
	private AlbumPicturesData albumPicsDataObj;
	private LinearLayout llAlbumNameTitle;
	/**
	 * Registered in onStart and removed in onStop; it calls updateView each time the session
	 * reports that it is open.
	 */
	private  Session.StatusCallback facebook_StatusCallback = new SessionStatusCallback();
	private String albumName = "";
	private String albumId = "";
	/**
	 * Set on tap and read by ImageSaver on its background thread.
	 */
	private String cropImageUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.getalbum_pics_gridview);

		albumName = getIntent().getStringExtra("album_name");
		albumId = getIntent().getStringExtra("album_id");

		intialization();

		// Uses the active session if there is one, then a session restored from saved state, and
		// only then a new session.
		Session session = Session.getActiveSession();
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
		// The album is fetched only when a connection is reported; otherwise an alert is shown and
		// the grid stays empty.
		if (Utility.isConnectingToInternet(GetAlbumPicsActivity.this)) {
			updateView();
		} else {
			Utility.internetConnectivityAlertDialog(GetAlbumPicsActivity.this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onStartSession(this);

		// The flag is shared across screens, so a successful upload made from the crop screen also
		// closes this screen when the user returns to it.
		if (CommonConstants.isChunkUploaded) {
			GetAlbumPicsActivity.this.finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);
	}

	private void intialization() {

		tvAlbumName = (TextView) findViewById(R.id.tvAlbumName);
		tvAlbumName.setText(albumName);

		llAlbumNameTitle = (LinearLayout) findViewById(R.id.llAlbumNameTitle);
		llAlbumNameTitle.setOnClickListener(this);

		mdialoge = Utility.getProgressDialog(GetAlbumPicsActivity.this);
		// The dialog cannot be cancelled, so it stays up until a response, an error or the end of
		// a download dismisses it.
		mdialoge.setCancelable(false);

		gvAlbumPics = (GridView) findViewById(R.id.gvAlbumPics);
		gvAlbumPics.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llAlbumNameTitle: {
			GetAlbumPicsActivity.this.finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
			break;
		}

		default:
			break;
		}

	}

	/**
	 * If the session is open, the fetch runs at once. Both other branches ask the SDK to open the
	 * session, and the callback then calls updateView again.
	 */
	private void updateView() {
		Session session = Session.getActiveSession();
		Log.d("Before", "-----------GotSession");
		if (session.isOpened()) {
			Log.d("FaceBook", "GotSession");
			getAlbumPics(albumId);
		}

		else if (!session.isOpened() && !session.isClosed()) {
			Utility.printLog("FaceBook", "openActiveSession ");
			Session.openActiveSession(this, true, facebook_StatusCallback);
		} else {
			Session.openActiveSession(this, true, facebook_StatusCallback);
		}
	}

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

	
	  @Override public void onActivityResult(int requestCode, int resultCode,
	  Intent data) { super.onActivityResult(requestCode, resultCode, data);
	  // Forwards the login result to the Facebook session so that it can finish opening.
	  Session.getActiveSession().onActivityResult(this, requestCode,
	  resultCode, data); }
	 
	  @Override public void onStart() {
		  super.onStart();
		  Session.getActiveSession().addCallback(facebook_StatusCallback);
		  }
	  
	  @Override public void onStop() {
		  super.onStop();
		  Session.getActiveSession().removeCallback(facebook_StatusCallback); }
	  
	  @Override protected void onSaveInstanceState(Bundle outState) {
		  super.onSaveInstanceState(outState); Session session =
		  Session.getActiveSession(); Session.saveSession(session, outState); }
	 

	@SuppressWarnings("deprecation")
	private void getAlbumPics(String albumID) {

		if (Utility.isConnectingToInternet(GetAlbumPicsActivity.this)) {

			mdialoge.show();
			Session mCurrentSession;
			mCurrentSession = Session.getActiveSession();

			RequestQueue volleyRequest = Utility.getRequestQueue(GetAlbumPicsActivity.this);
			// Asks for the images and source fields of each photo, with the session token appended
			// to the query.
			StringRequest myReq = new StringRequest(Request.Method.GET,
					"https://graph.facebook.com/" + albumID + "/photos?"
							+ "fields=images,source" + "&access_token="
							+ mCurrentSession.getAccessToken(),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							strServerResponse = response;

							Utility.printLog("AAA get profile pic from Album"
									+ response);
							getAlbumPicsResponseHandler();
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On error only the dialog is closed; nothing is parsed and the grid
							// stays empty.
							mdialoge.dismiss();
							mdialoge.cancel();

						}
					});

			// A 15-second timeout with Volley's default retry count and backoff multiplier.
			int socketTimeout = 15000;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			myReq.setRetryPolicy(policy);

			volleyRequest.add(myReq);
		} else {
			Utility.internetConnectivityAlertDialog(GetAlbumPicsActivity.this);
		}

	}

	/**
	 * Runs on the main thread from the Volley listener and builds the grid adapter from the parsed
	 * photo list.
	 */
	private void getAlbumPicsResponseHandler() {

		mdialoge.dismiss();

		if (strServerResponse != null) {
			Gson gson = new Gson();
			albumPicsDataObj = gson.fromJson(strServerResponse,
					AlbumPicturesData.class);

			Utility.printLog("********Album Image Source******"
					+ albumPicsDataObj.getData().size());
			Utility.printLog("********Album Image strServerResponse********"
					+ strServerResponse);
		}

		getAlbumPicsAdapterObj = new GetAlbumPicsAdapter(
				GetAlbumPicsActivity.this,
				R.layout.getalbum_pics_gridview_screen,
				albumPicsDataObj.getData());
		gvAlbumPics.setAdapter(getAlbumPicsAdapterObj);

	}

	/**
	 * Shows the dialog before the download starts, and ImageSaver dismisses it when it finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the same list handed to the adapter.
		cropImageUrl = albumPicsDataObj.getData().get(position).getSource()
				.toString();
		mdialoge.show();
		new ImageSaver().execute("");
	}

	private class ImageSaver extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			String state = Environment.getExternalStorageState();
			File mFileTemp;

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				Utility.printLog("<<<<<<<<<<<<<<<<<MEDIA MOUNTED>>>>>>>>>>>>>>>>>>>>>>>>>>");
				mFileTemp = new File(Environment.getExternalStorageDirectory()
						+ "/Iktus/Media/Images/CropImages");
			} else {
				Utility.printLog("<<<<<<<<<<<<<<<<<<<<<NOT MOUNTED>>>>>>>>>>>>>>>>>>>>>>>");
				mFileTemp = new File(getFilesDir()
						+ "/Iktus/Media/Images/CropImages");

			}

			// Checking in Files if Folder Directory not present
			if (!mFileTemp.isDirectory()) {
				// The folder is created on first use; otherwise one listed file is deleted, so the
				// crop screen, which takes the first file, is likely to see the new download.
				mFileTemp.mkdirs();
			} else {
				// Deleting existing file
				File imageListFiles[] = mFileTemp.listFiles();
				if (imageListFiles != null && imageListFiles.length > 0) {
					imageListFiles[0].delete();

					Utility.printLog("<<<<< IMAGE DELETED >>>>> "
							+ imageListFiles[0]);
				}
			}

			// The timestamped name gives each download its own file.
			File cropPicFile = new File(mFileTemp, "cropPic"
					+ System.currentTimeMillis() + ".jpg");
			Utility.addBitmapToSdCardFromURL(
					cropImageUrl.replaceAll(" ", "%20"), cropPicFile);
			Utility.printLog("<<<<< IMAGE ADDED >>>>> "
					+ cropImageUrl.replaceAll(" ", "%20"));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mdialoge.dismiss();
			// Opens the crop screen once the download step has run, whatever that step did.
			Intent CropAndChunkImageIntent = new Intent(GetAlbumPicsActivity.this,
					CropAndChunkImageActivity.class);
			startActivity(CropAndChunkImageIntent);
			overridePendingTransition(R.anim.activity_open_translate,
					R.anim.activity_close_scale);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes with the same transition used by the title bar.
		super.onBackPressed();
		GetAlbumPicsActivity.this.finish();
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);

	}

}
