/*
 * Lets the user edit a profile made of five picture slots, a sixth slot holding a video, and a
 * short "about" text, all kept in step with a server and with local copies on the device. The slot
 * files are read from a fixed directory in getFilePaths and drawn with Picasso. A tap on a slot
 * stores its index in SessionManager and opens a dialog that deletes the picture on the server, or
 * picks a new one from Facebook albums, the gallery or the camera. Picked media is copied to the
 * temp file mFileTemp (pictures are also cropped). ImageSaver then uploads it in base64 chunks,
 * copies it into the slot's file and restarts this activity, whose onResume reloads the slots when
 * the static CommonConstants.isChunkUploaded flag is set.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.UploadImageChunkResponse;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.ScalingUtilities;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.TermsofUseActivity;
import com.dalvetra.utility.Ultilities;
import com.dalvetra.utility.Utility;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every view registered in initialization, telling them apart by view id.
 */
public class EditProfileActivity extends Activity implements OnClickListener {

	/**
	 * Slot 0 is the large main picture, drawn at 285x310 before scaling. Slots 1 to 4 use 125x145,
	 * and slot 5 shows the thumbnail of the profile video.
	 */
	private ImageView ivEditProfileImg0;
	private ImageView ivEditProfileImg1;
	private ImageView ivEditProfileImg2;
	private ImageView ivEditProfileImg3;
	private ImageView ivEditProfileImg4;
	private ImageView ivEditProfileImg5;

	/**
	 * Overlay on slot 5 that is made visible once a video thumbnail is shown there.
	 */
	private ImageView ivPlayButton;
	/**
	 * Profile picture directory, rebuilt from the storage state each time getFilePaths or
	 * deleteImage runs.
	 */
	private File directory;
	private String state = Environment.getExternalStorageState();
	private ProgressDialog mdialoge;
	private SessionManager sessionMgrObj;
	private String strServerResponse;
	private String jsonErrorResponse;
	/**
	 * Screen scaling factors from Scaler. Index 0 multiplies widths and index 1 heights; with a
	 * factor of 1.5 the main slot is resized to Math.round(427.5) = 428 by Math.round(465.0) = 465
	 * pixels.
	 */
	private double dblArray[];
	/**
	 * One flag per slot, set when getFilePaths finds ProfilePicN.jpg and cleared by deleteImage.
	 * onClick reads it to decide between offering a delete or a new picture.
	 */
	private boolean[] imgFlagArray = new boolean[6];
	/**
	 * Shared by onCreate, onStart, onStop and updateView, so the same callback is added, removed
	 * and passed when sessions open.
	 */
	private Session.StatusCallback facebook_StatusCallback = new SessionStatusCallback();
	/**
	 * Server URL of the picture in the tapped slot, taken from SessionManager in onClick and sent
	 * as ent_image_name when deleting.
	 */
	private String imageUrl = "";

	private LinearLayout llEditProfileTitle;

	private TextView tvAcceptImagePolicy;
	private EditText etAboutYou;
	private Button btnSubmit;
	private TextView tvCharCount;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_screen);
		// Keeps the keyboard closed on entry even though the screen holds an editable text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialization();

		getActionBar().hide();

		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, facebook_StatusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			}
		}

		if (Utility.isConnectingToInternet(EditProfileActivity.this)) {
			updateView();
		} else {
			Utility.internetConnectivityAlertDialog(EditProfileActivity.this);
		}
	}

	/**
	 * The upload flag is static, so it carries over into the fresh instance that ImageSaver
	 * starts. Clearing the Picasso cache matters because a replaced picture keeps its
	 * ProfilePicN.jpg name, and Picasso could otherwise show the cached old bitmap for the same
	 * file URI. The flag is lowered before getFilePaths so the reload happens once per upload.
	 */
	protected void onResume() {
		super.onResume();
		FlurryAgent.onStartSession(this);
		if (CommonConstants.isChunkUploaded) {
			PicassoTools.clearCache(Picasso.with(EditProfileActivity.this));
			CommonConstants.isChunkUploaded = false;
			CommonConstants.isImageCountChanged = true;
			getFilePaths();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);
	}

	/*****************
	 * Description : initializing the session manager, the views and their
	 * listeners
	 * 
	 */
	private void initialization() {
		// Non-cancelable progress dialog shown while the delete and profile-edit requests run, and
		// dismissed by their handlers and error listeners.
		mdialoge = Utility.getProgressDialog(this);
		mdialoge.setCancelable(false);
		sessionMgrObj = new SessionManager(EditProfileActivity.this);

		ivEditProfileImg0 = (ImageView) findViewById(R.id.ivEditProfileImg0);
		ivEditProfileImg0.setOnClickListener(this);
		ivEditProfileImg1 = (ImageView) findViewById(R.id.ivEditProfileImg1);
		ivEditProfileImg1.setOnClickListener(this);
		ivEditProfileImg2 = (ImageView) findViewById(R.id.ivEditProfileImg2);
		ivEditProfileImg2.setOnClickListener(this);
		ivEditProfileImg3 = (ImageView) findViewById(R.id.ivEditProfileImg3);
		ivEditProfileImg3.setOnClickListener(this);
		ivEditProfileImg4 = (ImageView) findViewById(R.id.ivEditProfileImg4);
		ivEditProfileImg4.setOnClickListener(this);
		ivEditProfileImg5 = (ImageView) findViewById(R.id.ivEditProfileImg5);
		ivEditProfileImg5.setOnClickListener(this);
		ivPlayButton = (ImageView) findViewById(R.id.ivEditProfileImg5PlayButton);
		ivPlayButton.setOnClickListener(this);
		// Must be set before getFilePaths below, because every Picasso resize there multiplies by
		// these factors.
		dblArray = Scaler.getScalingFactor(EditProfileActivity.this);

		getFilePaths();

		llEditProfileTitle = (LinearLayout) findViewById(R.id.llEditProfileTitle);
		llEditProfileTitle.setOnClickListener(this);

		tvAcceptImagePolicy = (TextView) findViewById(R.id.tvAcceptImagePolicy);
		tvAcceptImagePolicy.setOnClickListener(this);

		tvCharCount = (TextView) findViewById(R.id.tvCharCount);

		etAboutYou = (EditText) findViewById(R.id.etAboutYou);
		etAboutYou.setText(sessionMgrObj.getPersonalDesc());
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		// Shows how many of the 500 characters remain. For example, 120 typed characters show
		// "380", and 510 show "-10", because nothing here stops input past 500.
		etAboutYou.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String aboutText = etAboutYou.getText().toString();
				tvCharCount.setText(String.valueOf(500 - aboutText.length()));
			}
		});
	}

	/**
	 * Opens the active Facebook session, allowing its login UI, whenever it is not already open.
	 * Both non-open branches make the same call. When the session opens, SessionStatusCallback
	 * calls back into this method, which then only logs.
	 */
	private void updateView() {

		Session session = Session.getActiveSession();
		Log.d("Before", "-----------GotSession");
		if (session.isOpened()) {
			Log.d("FaceBook", "GotSession");
		}
		else if (!session.isOpened() && !session.isClosed()) {
			Utility.printLog("FaceBook", "openActiveSession ");
			Session.openActiveSession(this, true, facebook_StatusCallback);
		}
		else {
			Session.openActiveSession(this, true, facebook_StatusCallback);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		// Only RESULT_OK is handled, so cancelled picks, crops and recordings are ignored. The
		// Facebook session above sees every result first, so its own login requests can complete.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PIC_ALBUM:
				try {
					// Copy the file from Source to Destination
					String state = Environment.getExternalStorageState();
					// The nanoTime suffix gives each pick a new file name, so a copy never
					// overwrites an earlier temp file.
					String strProfilepicName = "profilepics" + String.valueOf(System.nanoTime()) + ".jpg";
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						mFileTemp = new File(Environment.getExternalStorageDirectory(), strProfilepicName);
					}
					else {
						mFileTemp = new File(EditProfileActivity.this.getFilesDir(), strProfilepicName);
					}
					try (InputStream inputStream = EditProfileActivity.this.getContentResolver().openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {

						Log.e("", "inputStream" + inputStream);
						Log.e("", "fileOutputStream" + fileOutputStream);

						copyStream(inputStream, fileOutputStream);
					}
					// The crop screen gets the path of the copied file, and its result comes back
					// here as PIC_CROP.
					startCropImage();
				} catch (Exception e) {

					Log.e("", "Error while creating temp file", e);
					Toast.makeText(EditProfileActivity.this, "Unable to open the selected file.Please try again...", Toast.LENGTH_LONG).show();
				}

				break;

			// The crop result only reports a path. ImageSaver reads the picture from mFileTemp, so
			// mFileTemp must still be the file passed to startCropImage.
			case PIC_CROP:
				String path = data.getStringExtra("image-path");
				Utility.printLog("PATH OF MY FILE CROPED", "path fileOutputStream " + path);
				if (path != null) {
					Bitmap b = BitmapFactory.decodeFile(mFileTemp.getPath());
					b.recycle();
					ImageSaver mImageSaver = new ImageSaver();
					mImageSaver.execute();
				}
				break;

			// The camera wrote the clip straight into mFileTemp through the EXTRA_OUTPUT set in
			// recordVideo, so no copy is needed. Setting video makes ImageSaver upload it under a
			// video name and flag.
			case RECORD_VIDEO:
				Bitmap bmCamera = ThumbnailUtils.createVideoThumbnail(mFileTemp.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
				Utility.printLog("Is Video True Camera :" + mFileTemp.getPath());
				ivEditProfileImg5.setImageBitmap(bmCamera);
				video = true;
				ImageSaver videoImageSaver = new ImageSaver();
				videoImageSaver.execute();
				break;

			case GALLERY_VIDEO:
				try {
					// Copy the file from Source to Destination
					String state = Environment.getExternalStorageState();
					// A gallery video is first copied into a local temp file, because ImageSaver
					// reads its bytes from mFileTemp and not from the content URI.
					String strProfilepicName = "profilepic" + String.valueOf(System.nanoTime()) + "vid.mp4";
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						mFileTemp = new File(Environment.getExternalStorageDirectory(), strProfilepicName);
					}
					else {
						mFileTemp = new File(EditProfileActivity.this.getFilesDir(), strProfilepicName);
					}
					try (InputStream inputStream = EditProfileActivity.this.getContentResolver().openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {

						Utility.printLog("", "inputStream" + inputStream);
						Utility.printLog("", "fileOutputStream" + fileOutputStream);

						copyStream(inputStream, fileOutputStream);
					}

					Bitmap bmGallery = ThumbnailUtils.createVideoThumbnail(mFileTemp.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
					Utility.printLog("Is Video True Gallery :" + mFileTemp.getPath());
					video = true;
					ImageSaver videoGalleryImageSaver = new ImageSaver();
					videoGalleryImageSaver.execute();
				} catch (Exception e) {
					Toast.makeText(EditProfileActivity.this, "Unable to open the selected file.Please try again...", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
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
		Session.saveSession(session, outState);
	}

	/**
	 * Any exception raised while reacting to a state change is caught and dropped, so a failure in
	 * updateView does not reach the Facebook SDK.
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

	/**
	 * Redraws slots 0 to 4 from the files ProfilePic0.jpg to ProfilePic4.jpg. The loop also
	 * reaches i = 5, which has no case, because slot 5 is handled by setVideoAsPic. A missing file
	 * shows the plus button in that slot, and a missing directory shows an alert without drawing
	 * any slot.
	 */
	public void getFilePaths() {
		// The directory moves with the storage state: it is under external storage when mounted,
		// and under the app's private files directory otherwise.
		state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			directory = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Images/Profile_Pictures");
		}
		else {
			directory = new File(EditProfileActivity.this.getFilesDir() + "/Iktus/Media/Images/Profile_Pictures");
		}
		if (directory.isDirectory()) {
			File[] imageListfiles = directory.listFiles();
			for (int i = 0; i < 6; i++) {
				File slotFile = new File(directory, "ProfilePic" + i + ".jpg");
				switch (i) {
				case 0:
					if (slotFile.exists()) {
						Utility.printLog("URI of Image0" + Uri.fromFile(slotFile));
						imgFlagArray[0] = true;
						Picasso.with(EditProfileActivity.this).load(Uri.fromFile(slotFile)).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(285 * dblArray[0]), (int) Math.round(310 * dblArray[1]))
								.into(ivEditProfileImg0);
					}
					else {
						Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(285 * dblArray[0]), (int) Math.round(310 * dblArray[1]))
								.into(ivEditProfileImg0);
					}
					break;
				case 1:
					if (slotFile.exists()) {
						Utility.printLog("URI of Image1" + Uri.fromFile(slotFile));
						imgFlagArray[1] = true;
						Picasso.with(EditProfileActivity.this).load(Uri.fromFile(slotFile)).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg1);
					}
					else {
						Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg1);
					}
					break;
				case 2:
					if (slotFile.exists()) {
						Utility.printLog("URI of Image2" + Uri.fromFile(slotFile));
						imgFlagArray[2] = true;
						Picasso.with(EditProfileActivity.this).load(Uri.fromFile(slotFile)).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg2);
					}
					else {
						Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg2);
					}
					break;
				case 3:
					if (slotFile.exists()) {
						Utility.printLog("URI of Image3" + Uri.fromFile(slotFile));
						imgFlagArray[3] = true;
						Picasso.with(EditProfileActivity.this).load(Uri.fromFile(slotFile)).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg3);
					}
					else {
						Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg3);
					}
					break;
				case 4:
					if (slotFile.exists()) {
						Utility.printLog("URI of Image4" + Uri.fromFile(slotFile));
						imgFlagArray[4] = true;
						Picasso.with(EditProfileActivity.this).load(Uri.fromFile(slotFile)).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg4);
					}
					else {
						Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
								.error(R.drawable.default_user_square)
								.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
								.into(ivEditProfileImg4);
					}
					break;
				}
			}
			setVideoAsPic();
			// Only counts files, so an existing but empty directory still shows the plus buttons
			// and then this toast.
			if (imageListfiles.length < 1) {
				String warning = "/Iktus/Media/Images/Profile_Pictures is empty. Please load some images in it !";
				Toast.makeText(EditProfileActivity.this, warning, Toast.LENGTH_LONG).show();
			}
		}
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(EditProfileActivity.this);
			alert.setTitle("Error!");
			alert.setMessage("/Iktus/Media/Images/Profile_Pictures directory path is not valid! Please set the image directory name AppConstant.java class");
			alert.setPositiveButton("OK", null);
			alert.show();
		}
	}

	/**
	 * Shows the stored profile video in slot 5 when its local file exists. When no local path is
	 * stored, it falls back to getVideo, which downloads the video from the stored URL; a stored
	 * path whose file is gone is only logged.
	 */
	private void setVideoAsPic() {
		sessionMgrObj.getProfileVideoURL();
		final String videoFilePath = sessionMgrObj.getProfileVideo();
		final ScalingUtilities mScalingUtilities = new ScalingUtilities();
		if (videoFilePath != null && !"".equals(videoFilePath)) {
			final File tempFile = new File(videoFilePath);
			if (tempFile.exists()) {
				final Bitmap bigthBitmapOfVideo = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
				final Bitmap usrsixthImagescaledBitmap = mScalingUtilities.createScaledBitmap(bigthBitmapOfVideo,
						(int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]), ScalingUtilities.ScalingLogic.CROP);
				// The view changes are posted to the UI thread, because this code is also reached
				// from onResume through getFilePaths.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						videoPresent = true;
						ivPlayButton.setVisibility(View.VISIBLE);
						ivEditProfileImg5.setImageBitmap(usrsixthImagescaledBitmap);
					}

				});
				bigthBitmapOfVideo.recycle();
			}
			else {
				Utility.printLog("VIDEO File Does not exists" + videoFilePath);
			}
		}
		else {
			Utility.printLog("VIDEO PATH IS NOT THERE");
			getVideo();
		}
	}

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	final int PIC_ALBUM = 2;
	final int PIC_CROP = 3;
	final int RECORD_VIDEO = 4;
	final int GALLERY_VIDEO = 5;
	/**
	 * Temp copy of the media being added. It is written by onActivityResult or recordVideo, passed
	 * to the crop screen, then read and copied by ImageSaver.
	 */
	private File mFileTemp;

	/**
	 * Tells ImageSaver to upload as a video with flag "3". It is not reset in this instance;
	 * ImageSaver's onPostExecute starts a new instance, where it begins false again.
	 */
	boolean video = false;
	/**
	 * True once slot 5 shows a video thumbnail. It decides whether a tap on slot 5 offers
	 * recording or playback.
	 */
	boolean videoPresent = false;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.llEditProfileTitle:
			EditProfileActivity.this.finish();
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
			break;

		case R.id.ivEditProfileImg0:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			sessionMgrObj.setImageIndex(0);
			if (imgFlagArray[0] == true) {
				imageUrl = sessionMgrObj.getProfilePicUrl0();
				ChangeProfilePicAlertDialogCaller();
				break;
			}
			// without a main picture, handling continues with the next slot
		case R.id.ivEditProfileImg1:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			sessionMgrObj.setImageIndex(1);
			if (imgFlagArray[1] == true) {
				imageUrl = sessionMgrObj.getProfilePicUrl1();
				DeltImageAlertDialogCaller();
			}
			else {
				alert_FacebookOrGallery();
			}
			break;
		case R.id.ivEditProfileImg2:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			sessionMgrObj.setImageIndex(2);
			if (imgFlagArray[2] == true) {
				imageUrl = sessionMgrObj.getProfilePicUrl2();
				DeltImageAlertDialogCaller();
			}
			else {
				alert_FacebookOrGallery();
			}
			break;
		case R.id.ivEditProfileImg3:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			sessionMgrObj.setImageIndex(3);
			if (imgFlagArray[3] == true) {
				imageUrl = sessionMgrObj.getProfilePicUrl3();
				DeltImageAlertDialogCaller();
			}
			else {
				alert_FacebookOrGallery();
			}
			break;
		case R.id.ivEditProfileImg4:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			sessionMgrObj.setImageIndex(4);
			if (imgFlagArray[4] == true) {
				imageUrl = sessionMgrObj.getProfilePicUrl4();
				DeltImageAlertDialogCaller();
			}
			else {
				alert_FacebookOrGallery();
			}
			break;

		// With a video present, the record/gallery dialog is skipped and handling falls into the
		// play-button case below, which then opens the play/upload dialog.
		case R.id.ivEditProfileImg5:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			sessionMgrObj.setImageIndex(5);
			if (!videoPresent) {
				alert_RecordOrGallery();
			}

		case R.id.ivEditProfileImg5PlayButton:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			sessionMgrObj.setImageIndex(5);
			if (videoPresent) {
				alert_PlayoRUpload();
			}
			break;

		case R.id.tvAcceptImagePolicy:
			Intent TermsofUseActivityIntent = new Intent(EditProfileActivity.this, TermsofUseActivity.class);
			startActivity(TermsofUseActivityIntent);
			overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
			break;

		case R.id.btnSubmit:
			if ("1".equals(sessionMgrObj.getIsGuest())) {
				Utility.printLog("GUEST IS HERE");
				Utility.logOutGuest("Alert", "This feature is not available in guest Login", EditProfileActivity.this);
				return;
			}
			editUserProfile();
			break;
		default:
			break;
		}

		// Runs after every case that breaks, but not after the guest checks, which return early.
		Utility.printLog("Index at which image is to be added: " + sessionMgrObj.getImageIndex());
	}

	/**
	 * For the main slot, a replacement picture comes only from Facebook albums; the index 0 stored
	 * by onClick is what the later upload reads.
	 */
	public void ChangeProfilePicAlertDialogCaller() {
		Utility.printLog("<<<<<<+++ Image URl, index ++++>>>>>>" + imageUrl + "  " + sessionMgrObj.getImageIndex());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditProfileActivity.this);
		alertDialogBuilder.setTitle("Change Profile Pic");
		alertDialogBuilder.setMessage("Are you sure want to change this Profile Pic? Please select another pic to replace it.").setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent GetUserAlbumsIntent = new Intent(EditProfileActivity.this, GetUserAlbumsActivity.class);
						startActivity(GetUserAlbumsIntent);
						overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

					}
				})

				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * The OK button sends the delete request for the imageUrl and slot index that onClick stored
	 * just before this dialog.
	 */
	public void DeltImageAlertDialogCaller() {
		Utility.printLog("<<<<<<+++ Image URl, index ++++>>>>>>" + imageUrl + "  " + sessionMgrObj.getImageIndex());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditProfileActivity.this);
		alertDialogBuilder.setTitle("Delete Image");
		alertDialogBuilder.setMessage("Are you sure want to delete this image?").setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deltImageServiceRqst();
					}
				})

				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Volley calls getParams when it builds the request body, so the index and imageUrl are read
	 * then, not when the request is queued. The flag is "1" for slot 1, "2" for slots 2 to 5, and
	 * empty for any other index.
	 */
	private void deltImageServiceRqst() {
		if (Utility.isConnectingToInternet(EditProfileActivity.this)) {
			mdialoge.show();
			RequestQueue volleyRequest = Utility.getRequestQueue(EditProfileActivity.this);
			StringRequest myReq = new StringRequest(Method.POST, ServiceURL.delete_image_url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					strServerResponse = response;
					Utility.printLog("<<<<AAA UserProfileResponse>>>" + response);
					deltImageServiceRqst_Handler();
				}
			}, new Response.ErrorListener() {
				// Only closes the progress dialog; a network failure shows no message and changes
				// nothing locally.
				@Override
				public void onErrorResponse(VolleyError error) {
					mdialoge.dismiss();
					mdialoge.cancel();
				}

			}) {
				@Override
				protected HashMap<String, String> getParams() throws AuthFailureError {
					String imageFlag = "";
					if (sessionMgrObj.getImageIndex() == 1) {
						imageFlag = "1";
					}
					else if (sessionMgrObj.getImageIndex() > 1) {
						imageFlag = "2";
					}
					HashMap<String, String> kvPairs = new HashMap<String, String>();
					kvPairs.put("ent_dev_id", Utility.getDeviceId(EditProfileActivity.this));
					kvPairs.put("ent_sess_token", sessionMgrObj.getLoginSessionToken());
					kvPairs.put("ent_image_name", imageUrl);
					kvPairs.put("ent_image_flag", String.valueOf(imageFlag));
					Utility.printLog("+++ DeviceId +++" + Utility.getDeviceId(EditProfileActivity.this));
					Utility.printLog("+++ ImageName +++", imageUrl);
					return kvPairs;
				}
			};
			// 15000 ms socket timeout with Volley's default retry count and backoff multiplier.
			int socketTimeout = 15000;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);
		}
		else {
			Utility.internetConnectivityAlertDialog(EditProfileActivity.this);
		}
	}

	/**
	 * errNum "23" is the only value treated as success, and only then are the local file and slot
	 * cleared. Any other errNum is ignored silently, and a body without errNum throws the
	 * JSONException that is caught and printed.
	 */
	private void deltImageServiceRqst_Handler() {
		mdialoge.dismiss();
		if (strServerResponse != null) {
			try {
				JSONObject jsnResponse = new JSONObject(strServerResponse);
				jsonErrorResponse = jsnResponse.getString("errNum");
				Utility.printLog("DeltImageErrNum" + jsnResponse.getString("errNum"));
				if ("23".equals(jsonErrorResponse)) {
					deleteImage();
					Toast.makeText(EditProfileActivity.this, "Image deleted Successfully...", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			Toast.makeText(EditProfileActivity.this, "Unable to delete image.Please try again...", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Brings the local side in line with a delete the server has already accepted. It clears the
	 * slot file, its flag, the stored URL and the image index, and puts the plus button back.
	 */
	public void deleteImage() {
		CommonConstants.isImageCountChanged = true;
		state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			directory = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Images/Profile_Pictures");
		}
		else {
			directory = new File(EditProfileActivity.this.getFilesDir() + "/Iktus/Media/Images/Profile_Pictures");
		}
		if (directory.isDirectory()) {
			File[] imageListfiles = directory.listFiles();
			// The server has already deleted the picture, so it is removed locally too, even when
			// it is the last stored file. Index 0 has no case below, so for it only the file and
			// the flag are cleared.
			if (imageListfiles.length > 0) {
				int imageIndex = sessionMgrObj.getImageIndex();
				Utility.printLog("Image Index in deleteImage() = " + imageIndex);
				File slotFile = new File(directory, "ProfilePic" + imageIndex + ".jpg");
				if (slotFile.exists()) {
					slotFile.delete();
				}
				imgFlagArray[imageIndex] = false;
				switch (imageIndex) {
				case 1:
					sessionMgrObj.setProfilePicUrl1("");
					sessionMgrObj.setImageIndex(-1);
					// Clearing the drawable first keeps the old bitmap from staying visible until
					// Picasso finishes loading the plus button.
					ivEditProfileImg1.setImageDrawable(null);
					Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
							.error(R.drawable.default_user_square)
							.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
							.into(ivEditProfileImg1);
					break;
				case 2:
					sessionMgrObj.setProfilePicUrl2("");
					sessionMgrObj.setImageIndex(-1);
					ivEditProfileImg2.setImageDrawable(null);
					Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
							.error(R.drawable.default_user_square)
							.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
							.into(ivEditProfileImg2);
					break;
				case 3:
					sessionMgrObj.setProfilePicUrl3("");
					sessionMgrObj.setImageIndex(-1);
					ivEditProfileImg3.setImageDrawable(null);
					Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
							.error(R.drawable.default_user_square)
							.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
							.into(ivEditProfileImg3);
					break;
				case 4:
					sessionMgrObj.setProfilePicUrl4("");
					sessionMgrObj.setImageIndex(-1);
					ivEditProfileImg4.setImageDrawable(null);
					Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
							.error(R.drawable.default_user_square)
							.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
							.into(ivEditProfileImg4);
					break;

				case 5:
					sessionMgrObj.setProfilePicUrl5("");
					sessionMgrObj.setImageIndex(-1);
					ivEditProfileImg5.setImageDrawable(null);
					Picasso.with(EditProfileActivity.this).load(R.drawable.plus_btn_on).placeholder(R.drawable.default_user_square)
							.error(R.drawable.default_user_square)
							.resize((int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]))
							.into(ivEditProfileImg5);
					break;
				}
			}
		}
		// Clears the cache even when no slot was touched, so the next draw of any ProfilePicN.jpg
		// is read again from disk.
		PicassoTools.clearCache(Picasso.with(EditProfileActivity.this));
	}

	/**
	 * Sends the current "about" text with the device id and session token. The POST uses the same
	 * 15 s timeout and default retries as the delete request.
	 */
	public void editUserProfile() {
		if (Utility.isConnectingToInternet(EditProfileActivity.this)) {
			mdialoge.show();
			RequestQueue volleyRequest = Utility.getRequestQueue(EditProfileActivity.this);
			StringRequest myReq = new StringRequest(Method.POST, ServiceURL.edit_user_profile, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					strServerResponse = response;
					Utility.printLog("<<<<AAA EditUserProfileResponse>>>" + response);
					editUserProfile_Handler();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mdialoge.dismiss();
					mdialoge.cancel();
				}

			}) {
				@Override
				protected HashMap<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> kvPairs = new HashMap<String, String>();
					kvPairs.put("ent_dev_id", Utility.getDeviceId(EditProfileActivity.this));
					kvPairs.put("ent_sess_token", sessionMgrObj.getLoginSessionToken());
					kvPairs.put("ent_pers_desc", etAboutYou.getText().toString());
					Utility.printLog("+++ DeviceId +++" + Utility.getDeviceId(EditProfileActivity.this));
					Utility.printLog("+++ ent_pers_desc +++" + etAboutYou.getText().toString());
					return kvPairs;
				}
			};
			int socketTimeout = 15000;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			myReq.setRetryPolicy(policy);
			volleyRequest.add(myReq);
		}
		else {
			Utility.internetConnectivityAlertDialog(EditProfileActivity.this);
		}
	}

	/**
	 * errNum "32" is the success code here. Only then is the text saved in SessionManager, which
	 * initialization reads to prefill the field next time.
	 */
	private void editUserProfile_Handler() {
		mdialoge.dismiss();
		if (strServerResponse != null) {
			try {
				JSONObject jsnResponse = new JSONObject(strServerResponse);
				jsonErrorResponse = jsnResponse.getString("errNum");
				Utility.printLog("EditProfileErrNum" + jsnResponse.getString("errNum"));
				if ("32".equals(jsonErrorResponse)) {
					sessionMgrObj.setPersonalDesc(etAboutYou.getText().toString());
					Toast.makeText(EditProfileActivity.this, "Profile Updated Successfully...", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The activity is finished explicitly so that the custom close animation can be applied right
	 * after.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EditProfileActivity.this.finish();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	/**
	 * Does nothing unless a video URL is stored. Otherwise it creates the video directory, or
	 * deletes every file already in it, and then downloads into a new file named with the current
	 * milliseconds, so at most one downloaded video is kept there.
	 */
	private void getVideo() {
		if (sessionMgrObj.getProfileVideoURL() != null && !"".equals(sessionMgrObj.getProfileVideoURL())) {
			final String state = Environment.getExternalStorageState();
			File videoDirectory;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				Utility.printLog("<<<<<<<<<<<<<<<<<MEDIA MOUNTED>>>>>>>>>>>>>>>>>>>>>>>>>>");
				videoDirectory = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Video");
			}
			else {
				Utility.printLog("<<<<<<<<<<<<<<<<<<<<<NOT MOUNTED>>>>>>>>>>>>>>>>>>>>>>>");
				videoDirectory = new File(EditProfileActivity.this.getFilesDir() + "/Iktus/Media/Video");
			}
			if (!videoDirectory.isDirectory()) {
				videoDirectory.mkdirs();
			}
			else {
				File[] videoListfiles = videoDirectory.listFiles();
				if (videoListfiles.length > 0) {
					for (int y = 0; y < videoListfiles.length; y++) {
						videoListfiles[y].delete();
					}
				}
			}
			File videoFile = new File(videoDirectory, "ProfileVideo" + System.currentTimeMillis() + ".mp4");
			VideoDownLoader mVideoDownLoader = new VideoDownLoader();
			mVideoDownLoader.execute(videoFile);
		}
	}

	/**
	 * Downloads the profile video off the main thread into the file passed to execute, then shows
	 * its thumbnail in slot 5.
	 */
	private class VideoDownLoader extends AsyncTask<File, Void, File> {
		private boolean successForVideo = false;

		@Override
		protected File doInBackground(File... params) {
			try {
				Utility.addBitmapToSdCardFromURL(sessionMgrObj.getProfileVideoURL(), params[0]);
				successForVideo = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The file is returned even after a failed download; successForVideo tells
			// onPostExecute whether to use it.
			return params[0];
		}

		@Override
		protected void onPostExecute(final File result) {
			super.onPostExecute(result);
			if (successForVideo) {
				// Storing the local path lets later runs of setVideoAsPic find the file and skip
				// the download.
				sessionMgrObj.setProfileVideo(result.getPath());
				Bitmap thumbnailBitmapOfVideo = ThumbnailUtils.createVideoThumbnail(result.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
				ScalingUtilities mScalingUtilities = new ScalingUtilities();
				final Bitmap usrsixthImagescaledBitmap = mScalingUtilities.createScaledBitmap(thumbnailBitmapOfVideo,
						(int) Math.round(125 * dblArray[0]), (int) Math.round(145 * dblArray[1]), ScalingUtilities.ScalingLogic.CROP);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						videoPresent = true;
						ivPlayButton.setVisibility(View.VISIBLE);
						ivEditProfileImg5.setImageBitmap(usrsixthImagescaledBitmap);
					}

				});
				thumbnailBitmapOfVideo.recycle();
			}

		}
	}

	/**
	 * The Facebook button starts GetUserAlbumsActivity without a request code, so its outcome
	 * never reaches onActivityResult. The gallery button starts an image picker whose result
	 * arrives as PIC_ALBUM.
	 */
	private void alert_FacebookOrGallery() {
		final Dialog sourceDialog = new Dialog(EditProfileActivity.this);
		sourceDialog.setTitle("Choose Image Source");
		sourceDialog.setContentView(R.layout.alert_facebook_gallery);
		new SessionManager(EditProfileActivity.this);
		Button facebook = (Button) sourceDialog.findViewById(R.id.btnFaceBook_alert_facebook);
		facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent GetUserAlbumsIntent = new Intent(EditProfileActivity.this, GetUserAlbumsActivity.class);
				startActivity(GetUserAlbumsIntent);
				sourceDialog.dismiss();
				overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

			}
		});
		Button gallery = (Button) sourceDialog.findViewById(R.id.btnGallery_alert_facebook);
		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				sourceDialog.dismiss();
				startActivityForResult(photoPickerIntent, PIC_ALBUM);

			}
		});
		sourceDialog.show();
	}

	/**
	 * Play opens the stored local video in any app that handles video/mp4 and clears the image
	 * index first, since playing uploads nothing. Upload keeps index 5 and moves on to the
	 * record/gallery choice.
	 */
	private void alert_PlayoRUpload() {
		final Dialog actionDialog = new Dialog(EditProfileActivity.this);
		actionDialog.setTitle("Choose Action");
		actionDialog.setContentView(R.layout.alert_playorupload);
		new SessionManager(EditProfileActivity.this);

		Button play = (Button) actionDialog.findViewById(R.id.btnPlay_playorUpload);
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SessionManager smanager = new SessionManager(EditProfileActivity.this);
				String videoFileUrl1 = smanager.getProfileVideo();
				File videoFile = new File(videoFileUrl1);
				if (videoFile.exists()) {
					Uri fileUri = Uri.fromFile(videoFile);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(fileUri, "video/mp4");
					actionDialog.dismiss();
					sessionMgrObj.setImageIndex(-1);
					startActivity(intent);
				}
				else {
					Toast.makeText(EditProfileActivity.this, "Video file does not exist", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button Upload = (Button) actionDialog.findViewById(R.id.btnUpload_playorUpload);
		Upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
				alert_RecordOrGallery();
			}
		});
		actionDialog.show();
	}

	/**
	 * Recording goes through recordVideo and comes back as RECORD_VIDEO; the gallery picker is
	 * limited to video types and comes back as GALLERY_VIDEO.
	 */
	private void alert_RecordOrGallery() {
		final Dialog sourceDialog = new Dialog(EditProfileActivity.this);
		sourceDialog.setTitle("Choose Video Source");
		sourceDialog.setContentView(R.layout.alert_record_or_gallery);
		new SessionManager(EditProfileActivity.this);

		Button record = (Button) sourceDialog.findViewById(R.id.btnRecord_alert_record);
		record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sourceDialog.dismiss();
				recordVideo();
			}
		});

		Button gallery = (Button) sourceDialog.findViewById(R.id.btnGallery_alert_record);
		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("video/*");
				sourceDialog.dismiss();
				startActivityForResult(photoPickerIntent, GALLERY_VIDEO);
			}
		});
		sourceDialog.show();
	}

	/**
	 * Points the camera at a fresh timestamped file in mFileTemp, using the same storage choice as
	 * the other temp files. Quality 0 asks for low quality, and the duration limit of 10 is in
	 * seconds. Without a camera app, the ActivityNotFoundException is only logged.
	 */
	private void recordVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		try {
			final String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			String strProfilepicName = "profilepic" + String.valueOf(System.nanoTime()) + ".mp4";
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(), strProfilepicName);
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			}
			else {
				mFileTemp = new File(EditProfileActivity.this.getFilesDir(), strProfilepicName);
				mImageCaptureUri = Uri.fromFile(mFileTemp);

			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);

			startActivityForResult(intent, RECORD_VIDEO);
		} catch (ActivityNotFoundException e) {
			Utility.printLog("cannot take video " + e);
		}
	}

	/**
	 * Copies in 1024-byte steps until read returns -1. It neither flushes nor closes either
	 * stream; the callers' try-with-resources close them.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Asks for a square crop (10:10) with scaling, working on the mFileTemp file.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 10);
		intent.putExtra(CropImage.ASPECT_Y, 10);
		startActivityForResult(intent, PIC_CROP);
	}

	/**
	 * Uploads mFileTemp in base64 chunks, one POST per chunk, and saves a local copy once every
	 * chunk has succeeded. Afterwards it restarts this activity so that the slots are redrawn.
	 */
	private class ImageSaver extends AsyncTask<String, Void, Void> {

		private File srcFile;
		private File destFile;
		/**
		 * Stays 0 when mFileTemp is not a regular file, in which case the upload loop never runs.
		 */
		private long FILE_SIZE = 0;
		private long bytesRemaining;
		private String fileTitle;
		/**
		 * Fixed when the task is created, so every chunk of one upload carries the same file
		 * title.
		 */
		private long fileTime = System.currentTimeMillis();
		private long totalBytesRead = 0;
		List<NameValuePair> prarameterforUploadChunk;
		private String imageChunkUploadImageResponse;
		FileInputStream fileInputStream = null;
		/**
		 * Shrinks to the remainder for the last chunk. A 1,300,000-byte file goes out as 524288,
		 * 524288 and 251424 bytes, with totalBytesRead reaching 524288, 1048576 and 1300000.
		 */
		long chunkLength = 524288L;// 512 KB
		private ProgressDialog pDialoge;
		/**
		 * Separate from the activity's field of the same name. It is made in onPreExecute and read
		 * by doInBackground and getFilePaths1.
		 */
		private SessionManager sessionMgrObj;
		private UploadImageChunkResponse chunkResponse;
		private Ultilities mUltilities = new Ultilities();
		private String imageFlag = "";
		private String imageName = "";
		private boolean flagForUploadsuccess = false;
		private boolean fileSaved = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sessionMgrObj = new SessionManager(EditProfileActivity.this);
			pDialoge = Utility.getProgressDialog(EditProfileActivity.this);
			pDialoge.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				fileInputStream = new FileInputStream(mFileTemp);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}

			if (mFileTemp.isFile()) {
				FILE_SIZE = mFileTemp.length();
			}
			while ((totalBytesRead < FILE_SIZE) && !isCancelled()) {
				bytesRemaining = FILE_SIZE - totalBytesRead;
				if (bytesRemaining < chunkLength) {
					chunkLength = bytesRemaining;
				}

				byte[] fileContent = new byte[(int) chunkLength];
				try {
					fileInputStream.read(fileContent, 0, (int) chunkLength);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Converting to base64
				byte[] encoded = Base64.encodeBase64(fileContent);
				String encodedString = new String(encoded);

				Utility.printLog(" ImageIndex: " + sessionMgrObj.getImageIndex());

				// Slot 1 is sent with flag "1" and slots 2 to 5 with "2". For a video, the block
				// below overrides both the name and the flag. The server receives one timestamped
				// name per upload, the same for every chunk, never the local ProfilePicN.jpg name.
				if (sessionMgrObj.getImageIndex() > 0) {
					fileTitle = "ProfilePic" + fileTime + ".jpg";
					if (sessionMgrObj.getImageIndex() == 1) {
						imageFlag = "1";
					}
					else {
						imageFlag = "2";
					}
				}
				else {
					Utility.printLog("INVALID IMAGE INDEX: " + imageFlag);
				}
				if (video) {
					fileTitle = "ProfileVideo" + fileTime + ".mp4";
					imageFlag = "3";
				}

				Utility.printLog("^^^ getDeviceId ^^^" + Utility.getDeviceId(EditProfileActivity.this));
				Utility.printLog("^^^ encodedString ^^^" + encodedString);
				Utility.printLog("^^^ fileTitle ^^^" + fileTitle);
				Utility.printLog("^^^ imageFlag ^^^" + imageFlag);

				String params1[] = { sessionMgrObj.getLoginSessionToken(), Utility.getDeviceId(EditProfileActivity.this), encodedString, fileTitle,
						imageFlag };
				// The counter advances before the request is sent. A chunk that fails after its
				// attempts, or an exception thrown while sending, ends the upload as failed.
				totalBytesRead += chunkLength;

				prarameterforUploadChunk = mUltilities.getUploadChunkParameter(params1);
				Utility.printLog("AAA Data Prepared");

				// Each chunk gets up to three attempts. errNum 18 with errFlag 0 is success;
				// errNum 1, 9, 31 or 17 with errFlag 1 stops at once as a failure. Anything else,
				// including a null parse, counts as a failed attempt. For example, two unknown
				// replies followed by 18 succeed on the third attempt, while three unknown replies
				// fail.
				int retryCount = 0;
				try {
					do {

						imageChunkUploadImageResponse = mUltilities.makeHttpRequest(ServiceURL.uploadChunkUrl, "POST", prarameterforUploadChunk);
						Utility.printLog("BackGroundTaskForUploadImage imageChunkUploadImageResponse " + imageChunkUploadImageResponse);
						Gson gson = new Gson();
						chunkResponse = gson.fromJson(imageChunkUploadImageResponse, UploadImageChunkResponse.class);
						if (chunkResponse != null && chunkResponse.getErrNum() == 18 && chunkResponse.getErrFlag() == 0) {
							flagForUploadsuccess = true;
							break;
						}
						if (chunkResponse != null && chunkResponse.getErrNum() == 1 && chunkResponse.getErrFlag() == 1) {
							flagForUploadsuccess = false;
							break;
						}
						if (chunkResponse != null && chunkResponse.getErrNum() == 9 && chunkResponse.getErrFlag() == 1) {
							flagForUploadsuccess = false;
							break;
						}
						if (chunkResponse != null && chunkResponse.getErrNum() == 31 && chunkResponse.getErrFlag() == 1) {
							flagForUploadsuccess = false;
							break;
						}
						if (chunkResponse != null && chunkResponse.getErrNum() == 17 && chunkResponse.getErrFlag() == 1) {
							flagForUploadsuccess = false;
							break;
						}
						flagForUploadsuccess = false;
						retryCount++;
					} while (retryCount < 3);

					// isChunkUploaded stays true only while every chunk so far succeeded. The next
					// instance's onResume reads it to decide whether to reload the slots.
					if (flagForUploadsuccess) {
						CommonConstants.isChunkUploaded = true;
					}
					else {
						CommonConstants.isChunkUploaded = false;
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Utility.printLog("BackGroundTaskForUploadImage doInBackground IOException " + e);
					CommonConstants.isChunkUploaded = false;
					break;
				}

			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Utility.printLog("isChunkUploaded" + CommonConstants.isChunkUploaded);

			// getFilePaths1 sets destFile from the slot index and the last chunk's response. If
			// the picture directory is missing, destFile stays null, opening it throws, fileSaved
			// stays false, and onPostExecute shows the error toast.
			if (CommonConstants.isChunkUploaded) {
				// Copy the file from original to Directory
				getFilePaths1();
				try (FileChannel src = new FileInputStream(mFileTemp).getChannel();
						FileChannel dst = new FileOutputStream(destFile).getChannel()) {
					dst.transferFrom(src, 0, src.size());
					fileSaved = true;
				} catch (Exception e) {
				}
			}

			return null;
		}

		/**
		 * Maps the stored slot index to the SessionManager URL setter and the local target file,
		 * and resets the index to -1 in every case. Spaces in the returned URL become %20, so "my
		 * pic.jpg" is stored as "my%20pic.jpg".
		 */
		public void getFilePaths1() {
			state = Environment.getExternalStorageState();
			File mFile;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFile = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Images/Profile_Pictures");
			}
			else {
				mFile = new File(EditProfileActivity.this.getFilesDir() + "/Iktus/Media/Images/Profile_Pictures");
			}
			if (mFile.isDirectory()) {
				File[] destFileListFiles = mFile.listFiles();

				String videofilePAth;
				switch (sessionMgrObj.getImageIndex()) {

				case 0:
					destFileListFiles[0].delete();
					sessionMgrObj.setProfilePicUrl0(chunkResponse.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic0.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				case 1:
					sessionMgrObj.setProfilePicUrl1(chunkResponse.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic1.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				case 2:
					sessionMgrObj.setProfilePicUrl2(chunkResponse.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic2.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				case 3:
					sessionMgrObj.setProfilePicUrl3(chunkResponse.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic3.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				case 4:
					sessionMgrObj.setProfilePicUrl4(chunkResponse.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic4.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				// A video goes to the separate video directory under a timestamped name. Both its
				// URL and its local path are stored, so setVideoAsPic can show it after the
				// restart without a download.
				case 5:
					Utility.printLog("Video Coming to store File");

					state = Environment.getExternalStorageState();
					File mFileV;
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						mFileV = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Video");
					}
					else {
						mFileV = new File(EditProfileActivity.this.getFilesDir() + "/Iktus/Media/Video");
					}
					if (!mFileV.isDirectory()) {
						mFileV.mkdirs();
					}
					destFile = new File(mFileV, "Video" + System.currentTimeMillis() + ".mp4");

					videofilePAth = chunkResponse.getPicURL().replaceAll(" ", "%20");
					sessionMgrObj.setProfileVideoURL(videofilePAth);
					sessionMgrObj.setProfileVideo(destFile.getPath());
					Utility.printLog("Video File Path" + destFile.getPath());
					sessionMgrObj.setImageIndex(-1);
					break;
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialoge.dismiss();
			if (!fileSaved) {
				Toast.makeText(EditProfileActivity.this, "Unable to save the file.Please try again...", Toast.LENGTH_LONG).show();
			}
			Intent intent = new Intent(EditProfileActivity.this, EditProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			EditProfileActivity.this.finish();

		}

	}
}
