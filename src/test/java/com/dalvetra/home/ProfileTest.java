/*
 * Robolectric tests of the profile screens: the profile settings on the home screen,
 * MyProfileActivity with its pictures and Facebook lists, EditProfileActivity for the description,
 * pictures and video, CropAndChunkImageActivity's chunked uploads, the Facebook album pickers,
 * ProfilePrefActivity and the limits on guests. login signs in through LoginActivity and sets ctx
 * and session, which every other helper reads. pictureSlots writes the account's pictures into the
 * folder layout the app uses. noiseJpeg, pickGalleryPicture and answerCrop supply the results of
 * the pick and crop activities that the screens start. myProfile and post query the backend as the
 * session user to check what landed there. withFirstChunkDown swaps the JVM's default
 * ProxySelector to make uploads fail, and openDescriptors counts the file handles still open on a
 * file.
 */
package com.dalvetra.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetra.AppTestBase;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.TermsofUseActivity;
import com.dalvetra.utility.Utility;
import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import eu.janmuller.android.simplecropimage.CropImage;

public class ProfileTest extends AppTestBase {

	/**
	 * Both are null until login() runs, so any test using them must sign in first.
	 */
	private Context ctx;
	private SessionManager session;

	@Before
	public void mountStorage() {
		// Storage is mounted again for each test because one test unmounts it. The static chunk
		// flags are reset so a value left by an earlier upload cannot carry over.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonConstants.isChunkUploaded = false;
		CommonConstants.isImageCountChanged = false;
	}

	/** Signs in through LoginActivity: Facebook (Adam, unless the test names another) or guest. */
	private void login() throws Exception {
		login(R.id.btnFacebookLogin);
	}

	private void login(int button) throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(button).performClick();
		// Sign-in is asynchronous; a non-empty session token is the sign of its end.
		waitFor(() -> new SessionManager(login).getLoginSessionToken().length() > 0);
		ctx = login.getApplicationContext();
		session = new SessionManager(ctx);
	}

	private File folder(String name) {
		// mkdirs creates the folder if it is missing, so calling this also creates the folder, as
		// some tests rely on.
		File f = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Images/" + name);
		f.mkdirs();
		return f;
	}

	/** The session's pictures as MyProfileActivity's first login leaves them: ProfilePic0.jpg, ... */
	private File[] pictureSlots() throws Exception {
		// Only three URLs are read, so an album size above three would index past the array.
		String[] urls = { session.getProfilePicUrl0(), session.getProfilePicUrl1(), session.getProfilePicUrl2() };
		File[] slots = new File[session.getUserProfileAlbumSize()];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new File(folder("Profile_Pictures"), "ProfilePic" + i + ".jpg");
			// Each slot gets the bytes now served at the session's URL, as if the app had already
			// downloaded them.
			Files.write(slots[i].toPath(), download(urls[i]));
		}
		return slots;
	}

	/** A JPEG of noise, wider than high, big enough to need more than one 512 KiB chunk once cropped. */
	private static File noiseJpeg(File file) throws Exception {
		// Seed 7 makes the picture the same on every run. Random opaque pixels compress badly, so
		// even at JPEG quality 95 the square crop stays over 512 KiB.
		int w = 1300, h = 1000;
		int[] px = new int[w * h];
		Random random = new Random(7);
		for (int i = 0; i < px.length; i++) px[i] = 0xFF000000 | random.nextInt(0x1000000);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** Answers the crop request that activity started, by running the CropImage replacement on it. */
	private static void answerCrop(Activity activity) throws Exception {
		// The crop request may start after the calling step returns, so this waits for it first.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), req.intent.getComponent().getClassName());
		// Only create() runs; the result intent CropImage has set by then is passed back to the
		// caller as RESULT_OK.
		CropImage crop = Robolectric.buildActivity(CropImage.class, req.intent).create().get();
		shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	/** Picks a gallery picture for slot 2 and crops it, which starts its upload. */
	private void pickGalleryPicture(EditProfileActivity edit) throws Exception {
		edit.findViewById(R.id.ivEditProfileImg2).performClick();
		// The gallery button starts an ACTION_PICK request for a result, answered below with a
		// file URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery_alert_facebook).performClick();
		File picked = noiseJpeg(new File(ctx.getCacheDir(), "gallery.jpg"));
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		answerCrop(edit);
	}

	/** A post as the session's user, with these name/value pairs. */
	private JSONObject post(String endpoint, String... kv) throws Exception {
		// The session token and device id come first, then each name/value pair with its value
		// URL-encoded. For example, ("ent_user_fbid", "100001") appends "&ent_user_fbid=100001".
		// An odd number of arguments throws ArrayIndexOutOfBoundsException.
		StringBuilder body = new StringBuilder("ent_sess_token=" + session.getLoginSessionToken()
				+ "&ent_dev_id=" + Utility.getDeviceId(ctx));
		for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return super.post(endpoint, body.toString());
	}

	private static byte[] download(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies 8 KiB at a time until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private JSONObject myProfile() throws Exception {
		return post("getProfile", "ent_user_fbid", session.getFbId());
	}

	@Test
	public void settingsOpensProfileWhosePagerShowsDownloadedPictures() throws Exception {
		login();
		HomeActivityContainer home = Robolectric.setupActivity(HomeActivityContainer.class);
		((ViewPager) home.findViewById(R.id.vpViewPager)).setCurrentItem(0);
		// Running the queued main-thread work fills the page 0 views before their text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Adam", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
		home.findViewById(R.id.tvProfilePref).performClick();
		assertEquals(ProfilePrefActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.rlUserProfile).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MyProfileActivity.class.getName(), open.getComponent().getClassName());

		final MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
		final ViewPager pager = (ViewPager) profile.findViewById(R.id.vpMyProfileImages);
		// Two pages means both of the account's pictures were loaded, so both slot files can now
		// be compared with the server's bytes.
		waitFor(() -> pager.getAdapter().getCount() == 2);
		File dir = folder("Profile_Pictures");
		assertArrayEquals(download(session.getProfilePicUrl0()), Files.readAllBytes(new File(dir, "ProfilePic0.jpg").toPath()));
		assertArrayEquals(download(session.getProfilePicUrl1()), Files.readAllBytes(new File(dir, "ProfilePic1.jpg").toPath()));
		// The first-login flag is cleared once the pictures have been saved.
		assertFalse(session.getIsFirstlogin());
		// The first-name label ends with a comma after the name.
		assertEquals("Adam,", ((TextView) profile.findViewById(R.id.tvMyFirstName)).getText().toString());
		assertEquals("28", ((TextView) profile.findViewById(R.id.tvMyAge)).getText().toString());
		assertEquals(session.getPersonalDesc(), ((TextView) profile.findViewById(R.id.tvMyBio)).getText().toString());
		// From the Facebook Graph stand-in: the other accounts but the admin, and Adam's three interests.
		TextView friends = (TextView) profile.findViewById(R.id.tvMyFriends);
		TextView likes = (TextView) profile.findViewById(R.id.tvMyLikes);
		// Both lists are filled by later Facebook requests, so the wait covers the two counts
		// together.
		waitFor(() -> "Friends(6)".equals(friends.getText().toString()) && "Interests(3)".equals(likes.getText().toString()));
		// Inside the first interest row, the second child view holds the interest's text.
		TextView firstLike = (TextView) ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.llMyLikes)).getChildAt(0)).getChildAt(1);
		assertEquals("cycling", firstLike.getText().toString());
		profile.findViewById(R.id.ivProfileEditBtn).performClick();
		assertEquals(EditProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileListsAreNotRepeatedWhenSessionCallsBackAgain() throws Exception {
		login();
		MyProfileActivity profile = Robolectric.setupActivity(MyProfileActivity.class);
		ViewGroup friends = (ViewGroup) profile.findViewById(R.id.llMyFriends);
		ViewGroup likes = (ViewGroup) profile.findViewById(R.id.llMyLikes);
		waitFor(() -> friends.getChildCount() == 6 && likes.getChildCount() == 3);
		// The first rows are kept so the wait below can tell when the lists have been rebuilt.
		final android.view.View oldFriend = friends.getChildAt(0), oldLike = likes.getChildAt(0);

		// the session calls back again while the screen is open, as on a token update
		Field callback = MyProfileActivity.class.getDeclaredField("facebook_StatusCallback");
		callback.setAccessible(true);
		((Session.StatusCallback) callback.get(profile)).call(Session.getActiveSession(), SessionState.OPENED, null);
		// Waits until each list has either changed size or replaced its first row, so the counts
		// below are checked after the rebuild and would catch duplicated rows.
		waitFor(() -> (friends.getChildCount() != 6 || friends.getChildAt(0) != oldFriend)
				&& (likes.getChildCount() != 3 || likes.getChildAt(0) != oldLike));
		assertEquals(6, friends.getChildCount());
		assertEquals(3, likes.getChildCount());
		assertEquals(4, volleyThreads());
	}

	@Test
	public void descriptionEditReachesBackendAndSession() throws Exception {
		login();
		pictureSlots();
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		EditText about = (EditText) edit.findViewById(R.id.etAboutYou);
		about.setText("Cyclist and baker.");
		// The 18 characters typed leave 482, that is 500 minus 18.
		assertEquals("482", ((TextView) edit.findViewById(R.id.tvCharCount)).getText().toString());
		edit.findViewById(R.id.btnSubmit).performClick();
		// The session is updated only after the backend accepts the change, so waiting on it also
		// covers the request.
		waitFor(() -> "Cyclist and baker.".equals(session.getPersonalDesc()));
		assertEquals(4, volleyThreads());
		assertEquals("Cyclist and baker.", myProfile().getString("persDesc"));
		edit.findViewById(R.id.tvAcceptImagePolicy).performClick();
		assertEquals(TermsofUseActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryPictureIsCroppedUploadedInChunksAndLandsInItsSlot() throws Exception {
		login();
		pictureSlots();
		final EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		edit.findViewById(R.id.ivEditProfileImg2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery_alert_facebook).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = noiseJpeg(new File(ctx.getCacheDir(), "gallery.jpg"));
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		answerCrop(edit);

		// Slot 2 is the picture tapped, ivEditProfileImg2, so its file is ProfilePic2.jpg.
		final File slot = new File(folder("Profile_Pictures"), "ProfilePic2.jpg");
		// The edit screen finishes once the upload has ended, so the file and session checks come
		// after this wait.
		waitFor(() -> edit.isFinishing());
		byte[] cropped = Files.readAllBytes(slot.toPath());
		// More than 512 KiB makes the upload use more than one chunk.
		assertTrue("needs more than one chunk", cropped.length > 512 * 1024);
		assertTrue(cropped.length < picked.length()); // the square crop of a wider picture
		String url = session.getProfilePicUrl2();
		assertArrayEquals(cropped, download(url));
		assertEquals(url, myProfile().getJSONArray("images").getString(2));
		// The image index goes back to -1 once the upload is done.
		assertEquals(-1, session.getImageIndex());
	}

	@Test
	public void deletingPictureEmptiesItsSlot() throws Exception {
		login();
		File[] slots = pictureSlots();
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		edit.findViewById(R.id.ivEditProfileImg1).performClick();
		// The positive button confirms deleting picture 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !slots[1].exists());
		assertEquals(4, volleyThreads());
		assertTrue(slots[0].exists());
		assertEquals("", session.getProfilePicUrl1());
		// The profile had two pictures, so one is left.
		assertEquals(1, myProfile().getJSONArray("images").length());
	}

	@Test
	public void deletingOnlyStoredPictureEmptiesItsSlot() throws Exception {
		login();
		File[] slots = pictureSlots();
		// With slot 0's file gone, the delete of slot 1 must still work.
		slots[0].delete(); // the main picture is not stored on this device
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		edit.findViewById(R.id.ivEditProfileImg1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Image deleted Successfully...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(slots[1].exists());
		assertEquals("", session.getProfilePicUrl1());
		assertEquals(1, myProfile().getJSONArray("images").length());
	}

	/** Runs upload while the first chunk's three attempts meet a server that is down; the chunk requests sent. */
	private static int withFirstChunkDown(Callable<?> upload) throws Exception {
		// Port 0 takes any free port. The handler reads the whole request body before it answers
		// 503 with no body.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> {
			for (byte[] b = new byte[8192]; ex.getRequestBody().read(b) != -1; ) { }
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		ProxySelector direct = ProxySelector.getDefault();
		AtomicInteger sent = new AtomicInteger();
		// Each HTTP request consults the default selector. Only the first three requests to a path
		// ending in uploadChunk are sent to the failing server, and all later ones go direct. The
		// counter counts every uploadChunk request, so its value shows whether a later chunk was
		// sent.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getPath().endsWith("uploadChunk") && sent.incrementAndGet() <= 3
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, down.getAddress())) : direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			upload.call();
		} finally {
			// Restored in finally, so a failed upload cannot leave the selector rerouting requests
			// in later tests.
			ProxySelector.setDefault(direct);
			down.stop(0);
		}
		return sent.get();
	}

	@Test
	public void chunkFailingAllItsAttemptsEndsUploadAsFailed() throws Exception {
		login();
		File[] slots = pictureSlots();
		File slot2 = new File(slots[0].getParentFile(), "ProfilePic2.jpg");
		// Exactly 3 means the first chunk used its three attempts and no later chunk was sent.
		assertEquals(3, withFirstChunkDown(() -> { // no later chunk was sent
			EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
			pickGalleryPicture(edit);
			waitFor(() -> edit.isFinishing());
			return null;
		}));
		assertFalse(slot2.exists());
		// The backend still lists two pictures, so the failed upload added none.
		assertEquals(2, myProfile().getJSONArray("images").length());
		assertEquals("Unable to save the file.Please try again...", ShadowToast.getTextOfLatestToast());

		// The crop screen's upload of an album photo ends the same way.
		session.setImageIndex(2);
		noiseJpeg(new File(folder("CropImages"), "album.jpg"));
		assertEquals(3, withFirstChunkDown(() -> {
			CropAndChunkImageActivity crop = Robolectric.setupActivity(CropAndChunkImageActivity.class);
			crop.findViewById(R.id.btnCrop).performClick();
			answerCrop(crop);
			waitFor(() -> crop.isFinishing());
			return null;
		}));
		assertFalse(slot2.exists());
		assertEquals(2, myProfile().getJSONArray("images").length());
	}

	@Test
	public void uploadedPictureThatCannotBeStoredIsTold() throws Exception {
		// Without the Profile_Pictures folder the upload still runs, but the copy into the slot
		// fails, which is what the toast reports.
		login(); // no Profile_Pictures folder on this device
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		pickGalleryPicture(edit);
		waitFor(() -> edit.isFinishing());
		assertEquals("Unable to save the file.Please try again...", ShadowToast.getTextOfLatestToast());
		// Neither the upload's stream nor the failed copy's channel stays open on the picked copy.
		File[] picked = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("profilepics"));
		assertEquals(1, picked.length);
		assertEquals(0, openDescriptors(picked[0]));
	}

	@Test
	public void pickedFileThatCannotBeOpenedIsTold() throws Exception {
		login();
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		edit.findViewById(R.id.ivEditProfileImg5).performClick();
		// Slot 5 takes a video, and its gallery button picks a file; gone.mp4 is never created.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery_alert_record).performClick();
		Intent gone = new Intent().setData(Uri.fromFile(new File(ctx.getCacheDir(), "gone.mp4")));
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, gone);
		assertEquals("Unable to open the selected file.Please try again...", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		edit.findViewById(R.id.ivEditProfileImg2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery_alert_facebook).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, gone);
		assertEquals("Unable to open the selected file.Please try again...", ShadowToast.getTextOfLatestToast());
		// The edit screen stays open, so neither failed pick started an upload.
		assertFalse(edit.isFinishing()); // no upload started
	}

	/** The device's media provider, which a capture intent asks to scan its output file: it hands the file back. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns the path it was given as a file URI under EXTRA_STREAM, so the caller gets back
		 * the same file.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void videoRecordedWithoutExternalStorageIsUploadedAndKept() throws Exception {
		login();
		// With external storage unmounted the app must use the files directory, where the picture
		// folder is created by hand.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		new File(ctx.getFilesDir(), "Iktus/Media/Images/Profile_Pictures").mkdirs();
		// Registered under MediaStore.AUTHORITY, so the app's calls to the media provider reach
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		edit.findViewById(R.id.ivEditProfileImg5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRecord_alert_record).performClick();
		ShadowActivity.IntentForResult record = shadowOf(edit).getNextStartedActivityForResult();
		File recorded = new File(((Uri) record.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The capture output is placed directly in the files directory.
		assertEquals(ctx.getFilesDir(), recorded.getParentFile());
		byte[] video = "a recording".getBytes("UTF-8");
		// The camera does not run, so the test writes the recording to the output file itself.
		Files.write(recorded.toPath(), video); // what the camera writes there
		shadowOf(edit).receiveResult(record.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> edit.isFinishing());
		assertArrayEquals(video, Files.readAllBytes(new File(session.getProfileVideo()).toPath()));
		assertArrayEquals(video, download(session.getProfileVideoURL()));
	}

	@Test
	public void facebookAlbumPhotoIsCroppedUploadedAndLandsInItsSlot() throws Exception {
		login();
		File[] slots = pictureSlots();
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		edit.findViewById(R.id.ivEditProfileImg2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnFaceBook_alert_facebook).performClick();
		// The album intent comes from the edit screen. Photo 1 is the second of the album's two
		// photos.
		cropAlbumPhoto(nextStarted(edit), 1); // adam2.png
		// The crop screen starts no queue, so these are the album screens' dispatchers.
		assertEquals(4, volleyThreads());

		assertEquals(0, openDescriptors(folder("CropImages").listFiles()[0]));
		// The crop leaves exactly one file in CropImages, so element 0 is the cropped picture.
		byte[] cropped = Files.readAllBytes(folder("CropImages").listFiles()[0].toPath());
		assertArrayEquals(cropped, Files.readAllBytes(new File(folder("Profile_Pictures"), "ProfilePic2.jpg").toPath()));
		// Only slot 2 was written; slots 0 and 1 keep their files.
		assertTrue(slots[0].exists() && slots[1].exists());
		String url = session.getProfilePicUrl2();
		assertArrayEquals(cropped, download(url));
		assertEquals(url, myProfile().getJSONArray("images").getString(2));
	}

	/** Opens the album list (with albumsIntent, or none), picks photo n of the one album and crops it; the crop screen once its task ended. */
	private static CropAndChunkImageActivity cropAlbumPhoto(Intent albumsIntent, int n) throws Exception {
		// The intent may be null, as in the tests that start from the crop screen's saved index.
		GetUserAlbumsActivity albums = Robolectric.buildActivity(GetUserAlbumsActivity.class, albumsIntent).setup().get();
		ListView albumList = (ListView) albums.findViewById(R.id.lvUserAlbums);
		waitFor(() -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 1);
		// A null view is enough because the click listener is passed only the position.
		albumList.performItemClick(null, 0, 0);
		GetAlbumPicsActivity photos = Robolectric.buildActivity(GetAlbumPicsActivity.class, nextStarted(albums)).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.gvAlbumPics);
		// The one album holds two photos, so n may be 0 or 1.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, n, 0);
		CropAndChunkImageActivity crop = Robolectric.buildActivity(CropAndChunkImageActivity.class, nextStarted(photos)).setup().get();
		crop.findViewById(R.id.btnCrop).performClick();
		answerCrop(crop);
		waitFor(() -> crop.isFinishing());
		return crop;
	}

	/** Descriptors this process holds open on file. */
	private static long openDescriptors(File file) throws Exception {
		java.nio.file.Path path = file.getCanonicalFile().toPath();
		long n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (path.equals(Files.readSymbolicLink(fd.toPath()))) n++;
			} catch (java.io.IOException closed) {
				// closed meanwhile
			}
		}
		return n;
	}

	@Test
	public void albumPhotoForMainPictureLandsInProfilePic0EvenWithEmptyFolder() throws Exception {
		login();
		folder("Profile_Pictures");
		// Index 0 aims the crop at the main picture, in a folder with no slot files at all.
		session.setImageIndex(0);
		cropAlbumPhoto(null, 1);
		byte[] cropped = Files.readAllBytes(folder("CropImages").listFiles()[0].toPath());
		assertArrayEquals(cropped, Files.readAllBytes(new File(folder("Profile_Pictures"), "ProfilePic0.jpg").toPath()));
		assertEquals(session.getProfilePicUrl0(), myProfile().getJSONArray("images").getString(0));
		assertArrayEquals(cropped, download(session.getProfilePicUrl0()));
	}

	@Test
	public void uploadWithoutProfilePicturesFolderIsToldAndLeavesNoFileOpen() throws Exception {
		login();
		// Index 2 with no Profile_Pictures folder makes the copy after the upload fail.
		session.setImageIndex(2);
		cropAlbumPhoto(null, 0);
		assertEquals(0, openDescriptors(folder("CropImages").listFiles()[0]));
		assertEquals("Unable to save the file.Please try again...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backBeforeAnUploadKeepsCropScreenUntilErrorIsDismissed() throws Exception {
		CropAndChunkImageActivity crop = Robolectric.setupActivity(CropAndChunkImageActivity.class);
		// Back before any upload shows an error dialog; the screen finishes only after OK is
		// tapped.
		crop.onBackPressed();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Error while uploading please retry", shadowOf(error).getMessage().toString());
		assertFalse(crop.isFinishing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> crop.isFinishing());
	}

	@Test
	public void refusedAlbumListIsToldAndClosesOnOk() throws Exception {
		Session.setActiveSession(null);
		System.setProperty(Session.TOKEN_PROPERTY, "fb-token-999999"); // a token Facebook no longer accepts
		GetUserAlbumsActivity albums = Robolectric.setupActivity(GetUserAlbumsActivity.class);
		// A ProgressDialog is also an AlertDialog, so it is skipped to reach the error dialog that
		// follows.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // past the "Please wait..."
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error while loading albums, please retry", shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> albums.isFinishing());
	}

	@Test
	public void albumIsListedWhenItsCoverRequestFails() throws Exception {
		login();
		// The album list is asked for with the session's token as the screen is created; the
		// cover lookup that follows finds the token gone and is refused.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityPostCreated(Activity a, Bundle b) { Session.getActiveSession().closeAndClearTokenInformation(); }
			@Override public void onActivityCreated(Activity a, Bundle b) { }
			@Override public void onActivityStarted(Activity a) { }
			@Override public void onActivityResumed(Activity a) { }
			@Override public void onActivityPaused(Activity a) { }
			@Override public void onActivityStopped(Activity a) { }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			@Override public void onActivityDestroyed(Activity a) { }
		});
		GetUserAlbumsActivity albums = Robolectric.setupActivity(GetUserAlbumsActivity.class);
		ListView albumList = (ListView) albums.findViewById(R.id.lvUserAlbums);
		waitFor(() -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 1);
		// getView builds a row outside the list, so its title can be read without waiting for
		// layout.
		assertEquals("Profile Pictures", ((TextView) albumList.getAdapter().getView(0, null, albumList).findViewById(R.id.tvAlbumTitle)).getText().toString());
	}

	@Test
	public void preferencesLoadFromBackendAndChangedAgeRangeIsStoredOnBothSides() throws Exception {
		login();
		// Sex 3 is expected below to show as both boxes checked, and radius 80 as the distance
		// bar's progress.
		post("updatePreferences", "ent_pref_sex", "3", "ent_pref_lower_age", "30", "ent_pref_upper_age", "45",
				"ent_pref_radius", "80"); // changed on another device since the login
		ProfilePrefActivity pref = Robolectric.setupActivity(ProfilePrefActivity.class);
		final TextView min = (TextView) pref.findViewById(R.id.tvAgeSeekBarMin);
		TextView max = (TextView) pref.findViewById(R.id.tvAgeSeekBarMax);
		waitFor(() -> "30".equals(min.getText().toString()));
		assertEquals("45", max.getText().toString());
		assertTrue(((CheckBox) pref.findViewById(R.id.cbMale)).isChecked() && ((CheckBox) pref.findViewById(R.id.cbFemale)).isChecked());
		assertEquals(80, ((SeekBar) pref.findViewById(R.id.sbSrchDist)).getProgress());
		assertEquals("30", session.getPrefLowerAge());
		assertEquals("3", session.getPrefSex());

		// drag the lower thumb of the age bar to a quarter of its width
		RangeSeekBar<?> ages = (RangeSeekBar<?>) ((ViewGroup) pref.findViewById(R.id.llShowAgesSeekBar)).getChildAt(0);
		// A drag from the bar's left edge to a quarter of its width moves the lower thumb above 18
		// and below the stored 30.
		float x = ages.getWidth() / 4f;
		// The arguments are downTime, eventTime, action, x, y and metaState. All events use y 5,
		// and the event times 0, 10 and 20 make a drag.
		ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
		ages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 5, 0));
		ages.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 5, 0));
		final String lower = String.valueOf(ages.getSelectedMinValue());
		assertEquals(lower, min.getText().toString());
		assertTrue(Integer.parseInt(lower) > 18 && Integer.parseInt(lower) < 30);
		// The km button is later stored as distanceType "1".
		pref.findViewById(R.id.BtnKm).performClick();
		((CheckBox) pref.findViewById(R.id.cbMatchNoti)).setChecked(false);
		pref.findViewById(R.id.btnUpdatePref).performClick();
		// The session is updated after the backend accepts, so once it matches, the backend can be
		// queried.
		waitFor(() -> lower.equals(session.getPrefLowerAge()));
		assertEquals("45", session.getPrefUpperAge());
		assertEquals("2", session.getMatch_Noti());
		JSONObject stored = post("getPreferences");
		assertEquals(lower, stored.getString("prLAge"));
		assertEquals("45", stored.getString("prUAge"));
		assertEquals("1", stored.getString("distanceType"));
		assertEquals("2", stored.getString("matchNotif"));
	}

	@Test
	public void guestCannotSavePreferencesNorPictures() throws Exception {
		login(R.id.btnGuestLogin);
		// A snapshot of the backend's preferences, compared again after the guest's attempt.
		String before = post("getPreferences").toString();

		ProfilePrefActivity pref = Robolectric.setupActivity(ProfilePrefActivity.class);
		((CheckBox) pref.findViewById(R.id.cbFemale)).setChecked(false);
		pref.findViewById(R.id.btnUpdatePref).performClick();
		assertEquals("This feature is not available in guest Login",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Waits long enough for a request, had one been sent, then runs the main looper so a reply
		// would be handled before the compare.
		Thread.sleep(300); // time for a request, had one been sent
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before, post("getPreferences").toString());

		folder("Profile_Pictures");
		EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
		edit.findViewById(R.id.ivEditProfileImg2).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The guest's tap only shows the alert and leaves the image index at -1, so no picture
		// flow starts.
		assertEquals(-1, session.getImageIndex());
	}
}
