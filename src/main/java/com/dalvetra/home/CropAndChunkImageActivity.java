/*
 * Shows the single image found in the crop folder, which is on external storage when it is mounted
 * and in the app's files directory otherwise, and lets the user open the crop screen on it. When
 * the crop returns successfully, a background task uploads that file to the server in
 * Base64-encoded chunks. Once every chunk is accepted, the task copies the file into a numbered
 * profile picture slot chosen by the session's image index and stores the server's picture URL for
 * that slot. The outcome is published through the shared CommonConstants.isChunkUploaded flag, and
 * the screen closes when the task ends.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.UploadImageChunkResponse;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Ultilities;
import com.dalvetra.utility.Utility;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;

public class CropAndChunkImageActivity extends Activity implements View.OnClickListener {

	private Button btnCrop, btnCancel;
	private ImageView ivNewImage;
	/**
	 * Scaling factors from Scaler: entry 0 scales the preview width and entry 1 scales its height.
	 */
	private double[] dblArray;
	private LinearLayout llCropImageTitle;
	/**
	 * Set by getFilePaths to the first file in the crop folder and passed to the crop screen; it
	 * is left unchanged when the folder is missing or empty.
	 */
	private String cropPicPath = "";
	private File directory;
	/**
	 * Read again before each use, because storage can be mounted or removed between calls.
	 */
	private String state = Environment.getExternalStorageState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_and_chunk_image_screen);

		initialization();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are paired with the resume and pause of this screen.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);
	}

	private void initialization() {

		llCropImageTitle = (LinearLayout) findViewById(R.id.llCropImageTitle);
		llCropImageTitle.setOnClickListener(this);

		// Must be read before getFilePaths runs, because the preview resize multiplies by these
		// factors.
		dblArray = Scaler.getScalingFactor(CropAndChunkImageActivity.this);
		ivNewImage = (ImageView) findViewById(R.id.ivNewImage);

		btnCrop = (Button) findViewById(R.id.btnCrop);
		btnCrop.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		// Called last, because it needs both dblArray and ivNewImage to be set.
		getFilePaths();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar and Cancel both close the screen with the same transition and start no
		// upload.
		case R.id.llCropImageTitle: {
			CropAndChunkImageActivity.this.finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
			break;
		}
		case R.id.btnCrop:
			startCropImage();
			break;

		case R.id.btnCancel:
			CropAndChunkImageActivity.this.finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
			break;
		default:
			break;
		}
	}

	public void getFilePaths() {
		// The folder is the same one that ImageSaver reads, so the preview and the upload use the
		// same file.
		state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			directory = new File(Environment.getExternalStorageDirectory()
					+ "/Iktus/Media/Images/CropImages");
		} else {
			directory = new File(getFilesDir()
					+ "/Iktus/Media/Images/CropImages");
		}

		if (directory.isDirectory()) {
			// listFiles returns no particular order, so with several files "first" is whichever
			// entry the file system lists first.
			File imageListFiles[] = directory.listFiles();
			if (imageListFiles.length > 0) {
				cropPicPath = imageListFiles[0].getPath();
				Utility.printLog("#### CropPicUrl ####" + cropPicPath);

				// Example: with factors 1.5 and 2.0, the preview is resized to 675 by 1100 pixels.
				Picasso.with(this)
						.load(Uri.fromFile(imageListFiles[0]))
						.placeholder(R.drawable.default_user_rectangle).error(R.drawable.default_user_rectangle)
						.resize((int) Math.round(450 * dblArray[0]), (int) Math.round(550 * dblArray[1])).into(ivNewImage);
			}
		}
	}

	private void startCropImage() {
		Utility.printLog("#### CROP IMAGE CALLED #####");
		// Requests a square crop (aspect 10 to 10) of cropPicPath; request code 12345 is matched
		// in onActivityResult.
		Intent intent = new Intent(CropAndChunkImageActivity.this, CropImage.class);
		intent.putExtra("image-path", cropPicPath);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 10);
		startActivityForResult(intent, 12345);
	}

	/**
	 * This method is used for One Time uploading the Profile Pictures in
	 * Background Task
	 */

	@Override
	protected void onActivityResult(int rqstCode, int rsltCode, Intent data) {
		Utility.printLog("***** ON ACTIVITY RESULT *****rqstCode" + rqstCode
				+ " rsltCode " + rsltCode + " Intent data " + data);

		super.onActivityResult(rqstCode, rsltCode, data);

		// A cancelled crop or another request code starts no upload and leaves the screen open.
		if (rsltCode == RESULT_OK && rqstCode == 12345) {
			// The task reads the crop folder again instead of reading the returned intent.
			new ImageSaver().execute("");
		}
	}

	/**
	 * Holds the state for one upload run, and a new instance is created for each successful crop;
	 * the fields below are shared between the background steps and onPostExecute.
	 */
	private class ImageSaver extends AsyncTask<String, Void, Void> {

		private long FILE_SIZE = 0;
		private long totalBytesRead = 0;
		private long bytesRemaining;
		private File srcFile;
		private File destFile;
		List<NameValuePair> prarameterforUploadChunk;
		FileInputStream fileInputStream = null;
		/**
		 * 512 KiB, which is 524288 bytes; the value shrinks to the remainder on the final chunk.
		 */
		long chunkLength = 1 * 512 * 1024;
		private Ultilities mUltilities = new Ultilities();
		private String imageChunkUploadImageResponse;
		private UploadImageChunkResponse uploadImageChunkResponse;
		private String fileTitle;
		private String imageFlag = "";
		private SessionManager sessionMgrObj;
		/**
		 * Holds the outcome of the attempts for the latest chunk.
		 */
		private boolean flagForUploadsuccess = false;
		/**
		 * Set when the copy into the profile slot throws, and read in onPostExecute to show a
		 * toast.
		 */
		private boolean copyFailed = false;
		private ProgressDialog pDialoge;
		private String imageName = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before doInBackground reads the image index and session
			// token.
			sessionMgrObj = new SessionManager(
					CropAndChunkImageActivity.this);
			pDialoge = Utility
					.getProgressDialog(CropAndChunkImageActivity.this);
			pDialoge.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				srcFile = new File(Environment.getExternalStorageDirectory()
						+ "/Iktus/Media/Images/CropImages");
			} else {
				srcFile = new File(getFilesDir()
						+ "/Iktus/Media/Images/CropImages");
			}
			
			
			

			if (srcFile.isDirectory()) {
				File imageListFiles[] = srcFile.listFiles();

				if (imageListFiles.length > 0) {

					// The same file name is sent with every chunk.
					fileTitle = imageListFiles[0].getName();

					try {
						fileInputStream = new FileInputStream(
								imageListFiles[0]);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// //// Checking the file is File or Not////.
					if (imageListFiles[0].isFile()
							&& imageListFiles[0].length() > 0) {
						// If the entry is not a regular file or is empty, FILE_SIZE stays 0, the
						// loop never runs and isChunkUploaded keeps its previous value.
						FILE_SIZE = imageListFiles[0].length();
					}

					// //// Sending File chunk From Here ///////////////

					while ((totalBytesRead < FILE_SIZE) && !isCancelled()) {

						// Example for a 1,200,000-byte file: the chunks are 524288, 524288 and
						// then 151424 bytes.
						bytesRemaining = FILE_SIZE - totalBytesRead;
						// //// Checking Condition which size is more Byte File
						// or
						// Chunk data///////////

						if (bytesRemaining < chunkLength) {
							chunkLength = bytesRemaining;
						}

						// Each chunk is encoded on its own; a full 524288-byte chunk becomes a
						// Base64 string of 699052 characters.
						byte[] fileContent = new byte[(int) chunkLength];

						try {
							fileInputStream.read(fileContent, 0,
									(int) chunkLength);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// //// Converting File in to Base_64 String////
						byte[] encoded = Base64.encodeBase64(fileContent);
						String encodedString = new String(encoded);

						// ///Preparing Image Index for getting Name////
						Utility.printLog(" ImageIndex: "
								+ sessionMgrObj.getImageIndex());

						// An index of 1 sends flag "1" and any index above 1 sends "2"; zero or a
						// negative index keeps the previous flag, which starts as "".
						if (sessionMgrObj.getImageIndex() > 0) {
							if (sessionMgrObj.getImageIndex() == 1) {
								imageFlag = "1";
							} else {
								imageFlag = "2";
							}
						}

						else {
							Utility.printLog("INVALID IMAGE INDEX: "
									+ imageFlag);
						}

						// ///Preparing Data for Uploading File///
						String[] params_UploadImage = { sessionMgrObj.getLoginSessionToken(),
								Utility.getDeviceId(CropAndChunkImageActivity.this), encodedString,
								fileTitle, imageFlag };

						//
						totalBytesRead += chunkLength;
						Utility.printLog("^^^ getDeviceId ^^^"
								+ Utility.getDeviceId(CropAndChunkImageActivity.this));
						Utility.printLog("^^^ encodedString ^^^"
								+ encodedString);
						Utility.printLog("^^^ fileTitle ^^^" + fileTitle);
						Utility.printLog("^^^ imageFlag ^^^" + imageFlag);

						// Values are passed by position: session token, device id, chunk, file
						// name, flag. totalBytesRead has already advanced; a chunk that still fails
						// after its attempts, or an exception, ends the upload as failed.
						prarameterforUploadChunk = mUltilities
								.getUploadChunkParameter(params_UploadImage);

						// //Requesting Web Api For uploading File///////
						Utility.printLog("AAA Data Prepared");
						try {

							// Each chunk gets up to three attempts. The listed errNum/errFlag
							// pairs end the attempts at once, and any other reply, including one
							// Gson parses to null, is tried again.
							for (int i = 0; i < 3; i++) {
								imageChunkUploadImageResponse = mUltilities
										.makeHttpRequest(
												ServiceURL.uploadChunkUrl,
												"POST",
												prarameterforUploadChunk);

								Utility.printLog("BackGroundTaskForUploadImage imageChunkUploadImageResponse "
										+ imageChunkUploadImageResponse);
								Gson gson = new Gson();
								uploadImageChunkResponse = gson
										.fromJson(
												imageChunkUploadImageResponse,
												UploadImageChunkResponse.class);

								// Only errNum 18 together with errFlag 0 counts as an accepted
								// chunk.
								if (uploadImageChunkResponse != null
										&& uploadImageChunkResponse.getErrNum() == 18
										&& uploadImageChunkResponse.getErrFlag() == 0) {
									flagForUploadsuccess = true;

									break;
								}

								else if (uploadImageChunkResponse != null
										&& uploadImageChunkResponse.getErrNum() == 1
										&& uploadImageChunkResponse.getErrFlag() == 1) {
									flagForUploadsuccess = false;
									break;
								} else if (uploadImageChunkResponse != null
										&& uploadImageChunkResponse.getErrNum() == 9
										&& uploadImageChunkResponse.getErrFlag() == 1) {
									flagForUploadsuccess = false;
									break;
								}

								else if (uploadImageChunkResponse != null
										&& uploadImageChunkResponse.getErrNum() == 31
										&& uploadImageChunkResponse.getErrFlag() == 1) {
									flagForUploadsuccess = false;
									break;
								}

								else if (uploadImageChunkResponse != null
										&& uploadImageChunkResponse.getErrNum() == 17
										&& uploadImageChunkResponse.getErrFlag() == 1) {
									flagForUploadsuccess = false;
									break;
								}

								else {
									// If all three attempts end here, the flag stays false and the
									// outer loop stops.
									flagForUploadsuccess = false;
								}

							}

							// Written after every chunk; the first chunk that fails stops the loop,
							// so the flag is true only when every chunk was taken.
							if (flagForUploadsuccess) {
								CommonConstants.isChunkUploaded = true;
							} else {
								CommonConstants.isChunkUploaded = false;
								break;
							}

						} catch (Exception e) {
							// Any exception, such as malformed JSON reaching Gson, abandons the
							// remaining chunks and fails the upload.
							e.printStackTrace();
							Utility.printLog("BackGroundTaskForUploadImage doInBackground IOException "
									+ e);
							CommonConstants.isChunkUploaded = false;
							break;
						}
					}

					// The stream is closed once after the loop, however the loop ended.
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Utility.printLog("isChunkUploaded"
							+ CommonConstants.isChunkUploaded);

					// getFilePaths1 must run before the copy because it sets destFile. If the
					// index is outside 0 to 5 or the folder is missing, destFile stays null,
					// opening it throws, and the task returns without copying; the channels
					// opened are closed either way.
					if (CommonConstants.isChunkUploaded) {
						getFilePaths1();

						// FileOutputStream creates or truncates the destination, and transferFrom
						// copies from position 0 for the whole source size.
						try (FileChannel src = new FileInputStream(imageListFiles[0])
									.getChannel();
								FileChannel dest = new FileOutputStream(destFile)
									.getChannel()) {
							dest.transferFrom(src, 0, src.size());

							return null;
						} catch (Exception e) {
							copyFailed = true;
							return null;
						}

					} 
				}
			}
			// Reached when the folder is missing or empty, or when the upload failed; copyFailed
			// stays false, so no toast is shown.
			return null;
		}

		/**
		 * Maps image index 0 to 5 to ProfilePic0.jpg through ProfilePic5.jpg. It stores the URL
		 * returned with the last accepted chunk, with spaces turned into %20 (so "a b.jpg" becomes
		 * "a%20b.jpg"), and resets the index to -1 so that a slot is filled once per selection.
		 */
		public void getFilePaths1() {
			state = Environment.getExternalStorageState();
			File mFile;
			
          if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFile = new File(Environment.getExternalStorageDirectory()
						+ "/Iktus/Media/Images/Profile_Pictures");
			} else {
				mFile = new File(getFilesDir()
						+ "/Iktus/Media/Images/Profile_Pictures");
			}

			if (mFile.isDirectory()) {
				File[] destFileList = mFile.listFiles();
				switch (sessionMgrObj.getImageIndex()) {

				case 0: {
					// Only slot 0 also removes its old file before its copy is written.
					new File(mFile, "ProfilePic0.jpg").delete();
					sessionMgrObj.setProfilePicUrl0(uploadImageChunkResponse
							.getPicURL().replaceAll(" ", "%20"));

					destFile = new File(mFile, "ProfilePic0.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				}
				case 1: {
					sessionMgrObj.setProfilePicUrl1(uploadImageChunkResponse
							.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic1.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				}
				case 2: {
					sessionMgrObj.setProfilePicUrl2(uploadImageChunkResponse
							.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic2.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				}
				case 3: {
					sessionMgrObj.setProfilePicUrl3(uploadImageChunkResponse
							.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic3.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				}
				case 4: {
					sessionMgrObj.setProfilePicUrl4(uploadImageChunkResponse
							.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic4.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				}
				case 5: {
					sessionMgrObj.setProfilePicUrl5(uploadImageChunkResponse
							.getPicURL().replaceAll(" ", "%20"));
					destFile = new File(mFile, "ProfilePic5.jpg");
					sessionMgrObj.setImageIndex(-1);
					break;
				}

				default:
					break;
				}
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs whatever the upload result, so this screen always closes after the task; an
			// uploaded picture that could not be stored in its slot is told.
			pDialoge.dismiss();
			if (copyFailed) {
				Toast.makeText(CropAndChunkImageActivity.this, "Unable to save the file.Please try again...", Toast.LENGTH_LONG).show();
			}
			CropAndChunkImageActivity.this.finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}

	}

	/**
	 * Modal alert that only the Ok button can close; Ok also closes this screen.
	 */
	public void errorWhile_Uploading() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				CropAndChunkImageActivity.this);
		// set title
		alertDialogBuilder.setTitle("Error");

		// set dialog message
		alertDialogBuilder
				.setMessage("Error while uploading please retry")
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								CropAndChunkImageActivity.this.finish();
								overridePendingTransition(R.anim.activity_open_scale,
										R.anim.activity_close_translate);
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		// The flag lives on CommonConstants and is shared across screens, so it reflects the most
		// recent upload attempt. Without a successful one, the screen stays until the error is
		// dismissed.
		if (CommonConstants.isChunkUploaded) {
			super.onBackPressed();
			CropAndChunkImageActivity.this.finish();
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		} else {
			errorWhile_Uploading();
		}

	}

}
