/*
 * Drives the swipe deck on HomeActivityContainer against the test backend. It checks which cards
 * show, how likes, dislikes and swipes reach the backend, matches, guest limits and the empty
 * deck. It also covers token renewal, a bad session, the rate dialog and the profile screen. login
 * is overridden to store the session fields the screens read, and cards are read back by walking
 * the deck's child views. Since images load and cards animate on the looper clock, until moves
 * that clock forward on every poll. Static CommonConstants flags are reset before each test.
 */
package com.dalvetra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetra.AppTestBase;
import com.dalvetra.chat.ChatActivity;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.time.Duration;

/** The swipe deck (Layout1 on HomeActivityContainer's middle page) against the backend replacement. */
public class DeckTest extends AppTestBase {
	/**
	 * The application context shared by the session, database and device-id calls.
	 */
	final Context APP = RuntimeEnvironment.getApplication();
	/**
	 * Set by startHome: the controller drives the screen's lifecycle, and swipe holds its cards.
	 */
	ActivityController<HomeActivityContainer> home;
	ViewGroup swipe;

	@Before
	public void resetFlags() {
		// The screens' static flags outlive a test in the same sandbox.
		CommonConstants.isFromMatchedUSerProfile = false;
		CommonConstants.coming_From_Chat = false;
	}

	/** As AppTestBase.login, with the name and main picture LoginActivity also stores; a guest for null. */
	@Override
	protected String login(String fbId) throws Exception {
		// Guest and user both send the device id the app itself reports, so the backend sees the
		// same device as the screens do.
		String device = "&ent_dev_id=" + Utility.getDeviceId(APP);
		// A null id signs in through guestLogin instead of login.
		JSONObject jo = fbId == null ? post("guestLogin", "ent_push_token=" + device)
				: post("login", "ent_access_token=fb-token-" + fbId + device);
		SessionManager s = new SessionManager(APP);
		s.setLoginSessionToken(jo.getString("token"));
		s.setFbId(jo.getString("fbId"));
		s.setFirstName(jo.getString("firstName"));
		s.setProfilePicUrl0(jo.getString("profilePic"));
		// The guest flag is "1" for a guest and "2" for a signed-in user.
		s.setIsGuest(fbId == null ? "1" : "2");
		return jo.getString("token");
	}

	/** Ids of the user's deck as the backend now gives it. */
	String serverDeck() throws Exception {
		// Asks the backend directly with the stored token, so it shows what likes and dislikes did
		// on the server rather than what the screen shows.
		JSONObject jo = post("findMatches", "ent_sess_token=" + new SessionManager(APP).getLoginSessionToken()
				+ "&ent_dev_id=" + Utility.getDeviceId(APP));
		JSONArray m = jo.optJSONArray("matches");
		StringBuilder ids = new StringBuilder();
		// A missing matches array gives "", the same as an empty one.
		for (int i = 0; m != null && i < m.length(); i++)
			ids.append(i > 0 ? "," : "").append(m.getJSONObject(i).getString("fbId"));
		return ids.toString();
	}

	/** Starts the home screen; gives its Layout1 page and keeps its deck (swipeviewlayout). */
	Layout1 startHome() throws Exception {
		// setup runs create through resume, so the pager's fragments exist by the time they are
		// searched.
		home = Robolectric.buildActivity(HomeActivityContainer.class).setup();
		Layout1 deck = null;
		for (Fragment f : home.get().getSupportFragmentManager().getFragments())
			if (f instanceof Layout1) deck = (Layout1) f;
		swipe = (ViewGroup) deck.getView().findViewById(R.id.swipeviewlayout);
		return deck;
	}

	/**
	 * waitFor with the clock moving: Picasso's dispatcher batches its replies with a delay, and the
	 * like and dislike buttons fly the card off in an animation, both on the looper clock.
	 */
	static void until(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each poll moves the looper clock by 100 ms, so delayed work such as Picasso's
			// batched replies and the fly-off animation runs between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	void waitForDeck() throws Exception {
		// The deck view turns visible once its first batch is in.
		until(() -> swipe.getVisibility() == View.VISIBLE);
	}

	/** First names of the cards, top first. */
	String cards() {
		StringBuilder names = new StringBuilder();
		// Child 0 is not a card and the last child is the top card, so walking down from the end
		// lists the top card first; a deck with only child 0 gives "".
		for (int i = swipe.getChildCount() - 1; i >= 1; i--) {
			// The name is the first child of the first child of the card's third child.
			ViewGroup nameBar = (ViewGroup) ((ViewGroup) swipe.getChildAt(i)).getChildAt(2);
			names.append(names.length() > 0 ? "," : "")
					.append(((TextView) ((ViewGroup) nameBar.getChildAt(0)).getChildAt(0)).getText());
		}
		return names.toString();
	}

	void click(int id) {
		home.get().findViewById(id).performClick();
	}

	Intent started(Activity activity) throws Exception {
		// Polls with the clock moving, since a start may follow a request or an animation;
		// getNextStartedActivity then consumes the start so a later call sees the next one.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The latest showing alert with this title, or null. */
	static AlertDialog alert(String title) {
		// The last showing match wins, so a newer alert with the same title is returned ahead of
		// older ones.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				found = (AlertDialog) d;
		return found;
	}

	/** A finger drag of the top card from x 150 to toX and up (the card reads its place a move late). */
	void swipeTop(int toX) {
		// Events go straight to the top card's view with y fixed at 100; toX 10 drags left, which
		// the tests treat as a dislike.
		View card = swipe.getChildAt(swipe.getChildCount() - 1);
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 100, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void deckShowsPeopleAndMessageIconOpensChatWithTopPerson() throws Exception {
		login("100001");
		startHome();
		waitForDeck();
		// Adam wants women of 22 to 35.
		assertEquals("Bella,Chloe,Emma", cards());

		click(R.id.messageiconlayout);
		// The message icon opens a chat with the top card's person.
		Intent chat = started(home.get());
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("100002", chat.getStringExtra("friendfacebookid"));
		assertEquals("Bella", chat.getStringExtra("FriendName"));
	}

	@Test
	public void buttonLikeAndSwipeDislikeReachBackendAndAdvance() throws Exception {
		login("100001");
		startHome();
		waitForDeck();
		swipeTop(10);
		assertEquals("Chloe,Emma", cards());
		// The dislike reached the backend: the disliked id drops out of the deck it serves.
		until(() -> !serverDeck().contains("100002"));

		click(R.id.likeButton);
		// This like removes the next card but makes no match, so no screen is started.
		until(() -> "Emma".equals(cards()));
		until(() -> "100005".equals(serverDeck()));
		assertTrue(shadowOf(home.get()).peekNextStartedActivity() == null);
	}

	@Test
	public void mutualLikeOpensMatchFoundAndStoresMatch() throws Exception {
		login("100001");
		startHome();
		waitForDeck();
		// The top card's person liked this user before, so the like is mutual and MatchFound
		// opens.
		click(R.id.likeButton);
		Intent match = started(home.get());
		assertEquals(MatchFound.class.getName(), match.getComponent().getClassName());
		assertEquals("100002", match.getStringExtra("SENDER_FB_ID"));
		assertEquals("Bella", match.getStringExtra("SENDER_USERNAME"));
		// Stored beside what the matches page loads itself (the admin).
		String stored = "";
		for (LikeMatcheddataForListview m : new DatabaseHandler(APP).getUserFindMatch())
			stored += m.getFacebookid() + ",";
		assertTrue(stored.contains("100002,"));

		MatchFound found = Robolectric.buildActivity(MatchFound.class, match).setup().get();
		// Its send button opens the chat with the matched person.
		found.findViewById(R.id.btnSend_Mesaage_FoundMatch).performClick();
		Intent chat = shadowOf(found).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("100002", chat.getStringExtra("friendfacebookid"));
		assertEquals("Bella", chat.getStringExtra("FriendName"));
	}

	@Test
	public void guestLikeIsRefusedButDislikeGoesOut() throws Exception {
		login(null);
		startHome();
		waitForDeck();
		String before = cards();
		click(R.id.likeButton);
		// A guest's like is refused with an alert and leaves the deck unchanged.
		assertTrue(shadowOf(alert("Alert")).getMessage().toString().contains("guest mode"));
		assertEquals(before, cards());

		click(R.id.dislikeButton);
		String top = before.split(",")[0];
		until(() -> !cards().startsWith(top));
		// The backend gets the dislike, not the refused like.
		String form = "ent_sess_token=" + new SessionManager(APP).getLoginSessionToken()
				+ "&ent_dev_id=" + Utility.getDeviceId(APP);
		// The guest deck on the backend shrinks by exactly one, so only the dislike was sent.
		until(() -> post("findMatchesGuest", form).getJSONArray("matches").length() == before.split(",").length - 1);
	}

	@Test
	public void emptyDeckShowsMessageAndInviteThenRefreshesDislikes() throws Exception {
		// Bella's deck holds Daniel only.
		login("100002");
		Layout1 deck = startHome();
		waitForDeck();
		assertEquals("Daniel", cards());
		click(R.id.dislikeButton);
		View invite = deck.getView().findViewById(R.id.invitebuttonlayout);
		// Once its only card is dismissed the deck is empty, and the invite button and message
		// show.
		until(() -> invite.getVisibility() == View.VISIBLE);
		TextView message = (TextView) deck.getView().findViewById(R.id.messagetextview);
		assertEquals("No matches in the vicinity! Please modify your search criteria!", message.getText().toString());
		// refreshDisLikes forgets the dislike, and Daniel comes back.
		until(() -> swipe.getVisibility() == View.VISIBLE && "Daniel".equals(cards()));
	}

	@Test
	public void likeAndDislikeWithNoCardLeftDoNothingAndLeaveTheButtonsOn() throws Exception {
		// Bella's deck holds Daniel only.
		login("100002");
		startHome();
		waitForDeck();
		// The only card is swiped away, so cards() is empty before the buttons are pressed.
		swipeTop(10);
		assertEquals("", cards());
		click(R.id.likeButton);
		click(R.id.dislikeButton);
		// Pressing like and dislike on an empty deck leaves all three buttons enabled.
		for (int id : new int[] { R.id.likeButton, R.id.dislikeButton, R.id.matchedUserInfoButton })
			assertTrue(home.get().findViewById(id).isEnabled());
	}

	@Test
	public void cardsWithoutReadableLastActiveShowAndSwipe() throws Exception {
		login("100001");
		// A backend whose matches carry no ladt (Bella) or an empty one (Chloe); it answers every
		// request with them.
		String pic = server.getBaseUrl() + "files/x.png";
		HttpServer other = answerEveryRequestWith("{\"errNum\":20,\"errFlag\":0,\"matches\":[{\"fbId\":\"100002\",\"firstName\":\"Bella\",\"age\":25,"
				+ "\"pPic\":\"" + pic + "\"},{\"fbId\":\"100003\",\"firstName\":\"Chloe\",\"age\":31,\"ladt\":\"\","
				+ "\"pPic\":\"" + pic + "\"}]}");
		// The try-finally stops the second server even when an assert fails, so it does not
		// outlive the test.
		try {
			startHome();
			waitForDeck();
			assertEquals("Bella,Chloe", cards());
			swipeTop(10);
			assertEquals("Chloe", cards());
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void expiredTokenIsRenewedAndBatchStillLoads() throws Exception {
		String old = login("100001");
		// From here the backend rejects the stored token, so the first batch request has to renew
		// it.
		server.expireSession(old);
		startHome();
		waitForDeck();
		assertEquals("Bella,Chloe,Emma", cards());
		// The session now holds the renewed token.
		assertNotEquals(old, new SessionManager(APP).getLoginSessionToken());
	}

	/** Whether a request waits in the backend for its lock (which a test may hold). */
	static boolean backendWaits() {
		// A thread named iktus-backend in BLOCKED state is waiting to enter a monitor; while the
		// test holds server's monitor, that is a request stopped inside the backend.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals("iktus-backend") && t.getState() == Thread.State.BLOCKED);
	}

	/**
	 * Starts the home screen with an expired token. The batch request waits in the backend; its 31
	 * reply then starts the renewal, whose request waits in turn while leave stops the screen.
	 */
	Layout1 renewTokenWhile(Runnable leave) throws Exception {
		final Layout1 deck;
		// Holding server's monitor keeps the batch request stuck until its backend thread is seen
		// waiting; releasing it and sleeping until nothing is blocked lets the batch reply go out.
		synchronized (server) {
			deck = startHome();
			waitFor(() -> backendWaits());
		}
		while (backendWaits()) Thread.sleep(5);
		// Taken again so that the renewal request, once its task exists, stays stuck while leave
		// runs; the renewal therefore completes only after the screen has gone.
		synchronized (server) {
			waitFor(() -> deck.backGroundTaskForUpdateToken != null && backendWaits());
			leave.run();
		}
		return deck;
	}

	@Test
	public void tokenRenewalRunningWhenTheScreenGoesEndsWithIt() throws Exception {
		String expired = login("100001");
		server.expireSession(expired);
		Layout1 deck = renewTokenWhile(() -> home.pause().stop().destroy());
		// The renewal task still reaches FINISHED after the screen is destroyed.
		waitFor(() -> ((AsyncTask<?, ?, ?>) deck.backGroundTaskForUpdateToken).getStatus() == AsyncTask.Status.FINISHED);
		// The server renewed the token before the screen went: the new one is kept.
		assertNotEquals(expired, new SessionManager(APP).getLoginSessionToken());
	}

	@Test
	public void tokenRenewalRunningWhileAChatIsOpenStillLoadsTheDeck() throws Exception {
		server.expireSession(login("100001"));
		renewTokenWhile(() -> {
			// Set before the screen stops, as when it is left for a chat.
			CommonConstants.coming_From_Chat = true;
			home.pause().stop();
		});
		// On return, the renewed token loads the deck.
		home.start().resume();
		waitForDeck();
		assertEquals("Bella,Chloe,Emma", cards());
	}

	@Test
	public void pagerStripIconsAreLaidOut() throws Exception {
		login("100001");
		startHome();
		// Idling lets the pager lay out its strip.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) home.get().findViewById(R.id.vpViewPager);
		PagerIconStrip strip = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof PagerIconStrip) strip = (PagerIconStrip) pager.getChildAt(i);
		// All three icon views have a size, so the strip was laid out.
		for (TextView icon : new TextView[] { strip.mPrevText, strip.mCurrText, strip.mNextText })
			assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
	}

	@Test
	public void badSessionAlertsAndReturnsToLogin() throws Exception {
		login("100001");
		// The backend has never seen this token, so the screen alerts instead of loading the deck.
		new SessionManager(APP).setLoginSessionToken("no-such-token");
		startHome();
		until(() -> alert("Alert") != null);
		alert("Alert").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started(home.get()).getComponent().getClassName());
		assertTrue(home.get().isFinishing());
		// Confirming the alert also clears the stored token to "".
		assertEquals("", new SessionManager(APP).getLoginSessionToken());
	}

	@Test
	public void backPressAndRaterCycleShowRateDialog() throws Exception {
		login("100001");
		SessionManager session = new SessionManager(APP);
		// With the rater count at "2", starting the screen shows the rate dialog and moves the
		// count to "3".
		session.setAppRater("2");
		startHome();
		alert("Rate Iktus").dismiss();
		assertEquals("3", session.getAppRater());

		// At "0", a back press shows the dialog, moves the count to "1" and does not finish the
		// screen.
		session.setAppRater("0");
		home.get().onBackPressed();
		assertNotNull(alert("Rate Iktus"));
		assertEquals("1", session.getAppRater());
		assertFalse(home.get().isFinishing());
	}

	/** Waits for MatchedUserProfileActivity's profile: name, age, description and pictures. */
	MatchedUserProfileActivity profile(Intent intent) throws Exception {
		MatchedUserProfileActivity profile = Robolectric.buildActivity(MatchedUserProfileActivity.class, intent)
				.setup().get();
		ViewPager pictures = (ViewPager) profile.findViewById(R.id.vpMatchedUserImages);
		// Waits for all three pictures before the text fields are checked.
		until(() -> pictures.getAdapter().getCount() == 3);
		assertEquals("Bella", ((TextView) profile.findViewById(R.id.tvMatchedUserName)).getText().toString());
		assertEquals("25", ((TextView) profile.findViewById(R.id.tvMatchedUserAge)).getText().toString());
		assertEquals("Architect by day, salsa dancer by night.",
				((TextView) profile.findViewById(R.id.tvMatchedUserDesc)).getText().toString());
		return profile;
	}

	@Test
	public void likeFromProfileScreenRemovesThatCard() throws Exception {
		login("100001");
		startHome();
		waitForDeck();
		// A tap on the top card opens its profile.
		View card = swipe.getChildAt(swipe.getChildCount() - 1);
		// Down and up at the same x with no move in between is a tap, not a swipe.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 100, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150, 100, 0));
		Intent open = started(home.get());
		assertEquals(MatchedUserProfileActivity.class.getName(), open.getComponent().getClassName());
		// Opened from the deck, the extra must be false; the default true makes a missing extra
		// fail.
		assertFalse(open.getBooleanExtra(CommonConstants.isFromChatScreen, true));
		// The tapped card's id is kept in the session for the profile screen.
		assertEquals("100002", new SessionManager(APP).getMatchedUserFacebookId());

		MatchedUserProfileActivity profile = profile(open);
		profile.findViewById(R.id.btnMatchedUserLike).performClick();
		// Bella liked Adam before: a match.
		assertEquals(MatchFound.class.getName(), started(profile).getComponent().getClassName());
		assertTrue(profile.isFinishing());

		// After a pause and resume, the deck no longer holds the card liked from the profile.
		home.pause().resume();
		assertEquals("Chloe,Emma", cards());
		assertEquals("100003,100005", serverDeck());
	}

	@Test
	public void profileFromMatchesListShowsProfileOnly() throws Exception {
		login("100001");
		// A plain Activity hosts the adapter, so the row's button has something to start the
		// profile from.
		Activity list = Robolectric.setupActivity(Activity.class);
		LikeMatcheddataForListview bella = new LikeMatcheddataForListview();
		bella.setFacebookid("100002");
		bella.setUserName("Bella");
		ArrayList<LikeMatcheddataForListview> matches = new ArrayList<LikeMatcheddataForListview>();
		matches.add(bella);
		// Builds row 0 for the single match, using a ListView as its parent.
		View row = new ChatMatchedDataAdapter(list, matches).getView(0, null, new android.widget.ListView(list));
		((ChatMatchedDataAdapter.ViewHolder) row.getTag()).btnProfile.performClick();

		MatchedUserProfileActivity profile = profile(started(list));
		// Opened from the matches list, the profile hides its like and dislike bar.
		assertEquals(View.GONE, profile.findViewById(R.id.llMatchedUserLikeDislike).getVisibility());
	}
}
