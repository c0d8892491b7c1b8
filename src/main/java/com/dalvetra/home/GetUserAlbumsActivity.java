/*
 * Lists the user's Facebook photo albums and opens the chosen album's pictures. Once a Facebook
 * session is open, one Graph API request fetches each album's id, name and cover photo id. Albums
 * without a cover are dropped, and one more request per remaining album fetches its cover image
 * URL, which is stored back into the same parsed list. The list adapter is set when the response
 * or error for the last list index arrives. Tapping a row passes that album's name and id to
 * GetAlbumPicsActivity.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.dalvetra.pojos.AlbumCoverPicPojo;
import com.dalvetra.pojos.FbResponseArrayListPojo;
import com.dalvetra.pojos.FbResponseDataPojo;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.Utility;

public class GetUserAlbumsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout llYourAlbums;
	private ListView lvUserAlbums;

	// Volley
	private String strServerResponse;
	private ProgressDialog mdialoge;
	private GetUserAlbumsAdapter getUserAlbumsAdapterObj;
	private AlbumCoverPicPojo albumCoverPicPojoObj;

	// VolleyPojos
	private FbResponseArrayListPojo albumResponse;

	/**
	 * Added to the session in onStart and removed in onStop; it also receives the result of the
	 * session opening requested by updateView.
	 */
	private Session.StatusCallback facebook_StatusCallback = new SessionStatusCallback();

	/**
	 * Reacts to every session state change but loads albums only when the session is open; any
	 * exception thrown while doing so is dropped.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			try {
				if (session.isOpened()) {

					updateView();
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.getuser_albums_listview);

		if (getActionBar() != null)
			getActionBar().hide();

		intialization();

		// Reuses the active session if there is one; otherwise restores it from saved state or
		// creates a new one, and makes it active so that onStart, onStop and onActivityResult can
		// reach it.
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
		if (Utility.isConnectingToInternet(GetUserAlbumsActivity.this)) {

			updateView();

		} else {
			Utility.internetConnectivityAlertDialog(this);
		}
	}

	protected void onResume() {
		super.onResume();
		FlurryAgent.onStartSession(GetUserAlbumsActivity.this);
		// When CommonConstants.isChunkUploaded is set, this screen closes itself on returning to
		// it, with the same transition as a click on llYourAlbums.
		if(CommonConstants.isChunkUploaded){
			finish();
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
			
	}
	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(GetUserAlbumsActivity.this);
	}

	/**
	 * intiliazation of XML views
	 */

	private void intialization() {

		// The user cannot cancel the progress dialog; only the request callbacks close it.
		mdialoge = Utility.getProgressDialog(GetUserAlbumsActivity.this);
		mdialoge.setCancelable(false);

		llYourAlbums = (LinearLayout) findViewById(R.id.llYourAlbums);
		llYourAlbums.setOnClickListener(this);

		lvUserAlbums = (ListView) findViewById(R.id.lvUserAlbums);
		lvUserAlbums.setOnItemClickListener(this);
	}

	/**
	 * Click handland of onView
	 */

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llYourAlbums:
			finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
			break;
		}
	}

	/**
	 * Method to update View state.
	 */
	private void updateView() {

		Session session = Session.getActiveSession();

		Log.d("Before", "-----------GotSession");

		// An open session goes straight to the album request; in every other state, closed or not,
		// the active session is opened with login UI allowed, and the status callback calls back
		// here once it opens.
		if (session.isOpened()) {
			Log.d("FaceBook", "GotSession");

			getUserAlbums();

		} else if (!session.isOpened() && !session.isClosed()) {
			Utility.printLog("FaceBook", "openActiveSession ");
			Session.openActiveSession(GetUserAlbumsActivity.this, true, facebook_StatusCallback);
		} else {
			Session.openActiveSession(GetUserAlbumsActivity.this, true,facebook_StatusCallback);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();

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
		// Saving the session lets onCreate restore it through Session.restoreSession after the
		// activity is recreated.
		Session.saveSession(session, outState);
	}

	private void getUserAlbums() {
		if (Utility.isConnectingToInternet(GetUserAlbumsActivity.this)) {
			mdialoge.show();
			Session mCurrentSession = Session.getActiveSession();
			RequestQueue volleyRequest = Utility.getRequestQueue(GetUserAlbumsActivity.this);
			// The access token is read from the active session and appended to the query, and the
			// fields parameter limits each album to id, name and cover_photo.
			StringRequest myReq = new StringRequest(Request.Method.GET,
					"https://graph.facebook.com/me/albums?fields=id,name,cover_photo&access_token="
							+ mCurrentSession.getAccessToken(),
					createMyReqSuccessListener(),
					createMyReqErrorListener());

			// Gives each attempt a 15 second socket timeout, keeping Volley's default retry count
			// and backoff multiplier.
			int socketTimeout = 15000;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			myReq.setRetryPolicy(policy);

			volleyRequest.add(myReq);
		} else {
			Utility.internetConnectivityAlertDialog(this);
		}
	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The raw body is put in the shared field before the handler parses it; the cover
				// responses later overwrite the same field.
				strServerResponse = response;
				Utility.printLog("**********getUserAlbum Response**********"
						+ response);
				getUserAlbums_ResponseHandler();
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				// On failure the dialog is closed, and the alert's OK button then finishes the
				// activity.
				mdialoge.dismiss();
				mdialoge.cancel();
				noAlbumFound("Alert!", "Error while loading albums, please retry",
						GetUserAlbumsActivity.this);
			}
		};
	}


	/**
	 * 
	 *  The following method is used for get albums details from response and 
	 *  call getCoverPicFrmAlbum(String, int) method
	 *  
	 *  
	 */

	private void getUserAlbums_ResponseHandler() {

		if (strServerResponse != null) {
			Utility.printLog("Profile pic Response from fb"
					+ strServerResponse);
			Gson gson = new Gson();
			// Gson maps the JSON body into FbResponseArrayListPojo, whose data list holds one
			// entry per album.
			albumResponse = gson.fromJson(strServerResponse,
					FbResponseArrayListPojo.class);

			if (albumResponse.getData().size() > 0) {

				// Each album with a cover photo id starts its own cover request with its current
				// index. An album without one is removed, and i steps back so the element shifted
				// into slot i is not skipped. With albums A, B without a cover, and C: A is
				// requested as 0, B is removed, and C, now at index 1, is requested as 1.
				for (int i = 0; i < albumResponse.getData().size(); i++) {
					if (albumResponse.getData().get(i).getCover_photo() != null) {
						getCoverPicFrmAlbum(albumResponse.getData().get(i)
								.getCover_photo(), i);

					} else {

						Utility.printLog("<<<<<<<this node is removed>>>>>>"
								+ albumResponse.getData().get(i)
										.getCover_photo());
						albumResponse.getData().remove(i);
						i--;
					}

				}

			}

			// also reached when every album was dropped for lacking a cover photo
			if (albumResponse.getData().size() == 0) {
				// No cover request was started in this case, so the dialog is closed here.
				mdialoge.dismiss();
				noAlbumFound("Alert!",
						"No picture found, Please make sure you have added Albums in facebook.",
						GetUserAlbumsActivity.this);
			}

		} // end strResponse null
	}
	
	/**
	 * 
	 * @param 
	 1. coverPhotoId ---- id of cover photo of album
	 * @param 
	 2. i  ----  position for album its help for response handle method setCoverPicUrl(String)
	 * 
	 *  The following method is used for get Cover pic URLs for ListView Android displaying 
	 *  for each album and its have their response handle methods (getCoverPicFrmAlbum_ResponseHandler() )
	 *   
	 */

	private void getCoverPicFrmAlbum(String coverPhotoId, final int i) {
		if (Utility.isConnectingToInternet(GetUserAlbumsActivity.this)) {

			mdialoge.show();

			
			Session mCurrentSession = Session.getActiveSession();
			RequestQueue volleyRequest = Utility.getRequestQueue(GetUserAlbumsActivity.this);
			// Asks for only the source field of the cover photo, which AlbumCoverPicPojo reads as
			// the image URL; cover lookups allow 60 seconds per attempt.
			StringRequest myReq = new StringRequest(Request.Method.GET,
					"https://graph.facebook.com/"
							+ coverPhotoId
							+ "?fields=source&access_token="
							+ mCurrentSession.getAccessToken(),
					createMyReqSuccessListener1(i),
					createMyReqErrorListener1(i));

			int socketTimeout = 60000;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			myReq.setRetryPolicy(policy);

			volleyRequest.add(myReq);
			
		} else {
			Utility.internetConnectivityAlertDialog(this);
		}
	}

	/**
	 * Binds the album index into the listener so that the response is written back to the matching
	 * list entry.
	 */
	private Response.Listener<String> createMyReqSuccessListener1(final int i) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				strServerResponse = response;
				Utility.printLog("**********getUserAlbum Response**********"
						+ response);
				getCoverPicFrmAlbum_ResponseHandler(i);
			}
		};
	}

	/**
	 * A failed cover lookup leaves that album with a null cover URL; when it is the last index, the
	 * list is built here as the response handler would have.
	 */
	private Response.ErrorListener createMyReqErrorListener1(final int i) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				mdialoge.dismiss();
				mdialoge.cancel();
				// The size checked is the list as left by the loop in
				// getUserAlbums_ResponseHandler, counting only albums with a cover id; with three
				// such albums, only a failure for index 2 sets the adapter.
				if ((i + 1) == albumResponse.getData().size()) {
					getUserAlbumsAdapterObj = new GetUserAlbumsAdapter(
							GetUserAlbumsActivity.this,
							R.layout.getuser_albums_list_screen,
							albumResponse.getData());
					lvUserAlbums.setAdapter(getUserAlbumsAdapterObj);
				}
			}
		};
	}
	
	
	/**
	 * 
	 * @param int position ---- position for cover pic url of album its help for set cover pic in album accordingly by setting set CoverPicUrl in 
	 *  														FbResponseDataPojo via its Setter method 
	 * @param String getSource() -------this method return cover picture source for album
	 * 
	 *   	if condition i.e. ( if(i+1 == albumResponse.getData().size()) ) used for all data have updated before setting adapter 
	 *  
	 * 
	 */
	

	private void getCoverPicFrmAlbum_ResponseHandler(int i) {
		// Each cover response closes the dialog, whether or not other cover requests are still
		// pending.
		mdialoge.dismiss();
		if (strServerResponse != null) {
			Utility.printLog("Profile pic Response from fb"
					+ strServerResponse);
			Gson gson = new Gson();
			albumCoverPicPojoObj = gson.fromJson(strServerResponse,
					AlbumCoverPicPojo.class);

			// A response without a source leaves that album's cover URL as it was.
			if (albumCoverPicPojoObj.getSource() != null) {
				albumResponse.getData().get(i)
						.setCoverPicUrl(albumCoverPicPojoObj.getSource());
			}

			// Only the response for the last index builds the adapter over the whole data list;
			// earlier responses fill only their own entry. With three albums, the response for
			// index 2 sets the list, including any covers already filled for indexes 0 and 1.
			if ((i + 1) == albumResponse.getData().size()) {
				mdialoge.dismiss();
				
				getUserAlbumsAdapterObj = new GetUserAlbumsAdapter(
						GetUserAlbumsActivity.this,
						R.layout.getuser_albums_list_screen,
						albumResponse.getData());
				lvUserAlbums.setAdapter(getUserAlbumsAdapterObj);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes albumResponse's data list directly, because the adapter was built over
		// that same list.
		Intent GetAlbumPicsIntent = new Intent(GetUserAlbumsActivity.this,
				GetAlbumPicsActivity.class);
		GetAlbumPicsIntent.putExtra("album_name", albumResponse.getData()
				.get(position).getName());
		GetAlbumPicsIntent.putExtra("album_id", albumResponse.getData()
				.get(position).getId());
		startActivity(GetAlbumPicsIntent);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);

	}

	/**
	 * Shows an alert that cannot be cancelled and whose only button closes it and finishes this
	 * activity, so the user leaves the screen after a load error or an empty result.
	 */
	public void noAlbumFound(String title, String message, Context mContext) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(mContext.getResources().getString(R.string.okbuttontext),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GetUserAlbumsActivity.this.finish();
						overridePendingTransition(R.anim.activity_open_scale,
								R.anim.activity_close_translate);
					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

}
