/*
 * Robolectric tests for the matches page of HomeActivityContainer: the matched list, the
 * ice-breaker list, taps that open chats, blocking and unblocking, removal when the other side
 * deletes the match, and replies that fail or arrive after the screen is gone. Each test starts
 * with a cleared local database and account 100001 signed in. Helpers act on the backend directly
 * as any account, then open the home screen on page 2 and wait until the list's adapter and its
 * laid-out rows agree on a count. Assertions compare the adapter's items, what DatabaseHandler
 * stored, toasts and started intents. Tests read and change static CommonConstants flags, so setup
 * resets the one they depend on.
 */
package com.dalvetra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.dalvetra.AppTestBase;
import com.dalvetra.chat.AdminChat;
import com.dalvetra.chat.ChatActivity;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.ChatMessageList;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.Utility;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class MatchFragmentTest extends AppTestBase {

	private Context app;
	private DatabaseHandler db;
	/**
	 * Set only by openMatches, so a test must open the screen before it touches controller or
	 * home.
	 */
	private ActivityController<HomeActivityContainer> controller;
	private HomeActivityContainer home;

	@Before
	public void signInAdam() throws Exception {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHandler(app);
		// Emptying the database keeps matches and messages stored by an earlier test out of the
		// list and the stored-row checks.
		db.clearDataBase();
		// The flag is static and outlives a test, so it is set again here; the ice-breaker test
		// expects the alert on the first tap of that tab.
		CommonConstants.firstTimeAppfor_IceBreaker = true;
		login("100001");
	}

	/** Posts as fbId (a fresh backend login, the session left as it is) to the endpoint. */
	private JSONObject postAs(String fbId, String endpoint, String form) throws Exception {
		// A fresh backend token is fetched for fbId and used only for this one request, so the
		// app's own session token stays as it is.
		String token = post("login", "ent_access_token=fb-token-" + fbId + "&ent_dev_id=" + Utility.getDeviceId(app))
				.getString("token");
		return post(endpoint, "ent_sess_token=" + token + "&ent_dev_id=" + Utility.getDeviceId(app) + "&" + form);
	}

	/** Adam likes Bella, who already liked him: a match. */
	private void matchAdamAndBella() throws Exception {
		// Fails at once if the reply's errNum is not 55, so no test goes on with an unmatched
		// pair.
		assertEquals(55, postAs("100001", "inviteAction", "ent_invitee_fbid=100002&ent_user_action=1").getInt("errNum"));
	}

	/** Opens the home screen and turns to page 2, which refreshes the matches. */
	private ListView openMatches(int rows) throws Exception {
		// setup() runs create, start and resume, so the screen is live before the page changes.
		controller = Robolectric.buildActivity(HomeActivityContainer.class).setup();
		home = controller.get();
		((ViewPager) home.findViewById(R.id.vpViewPager)).setCurrentItem(2);
		ListView list = (ListView) home.findViewById(R.id.menu_Matches_ListView);
		// The adapter count can be right before layout has run; also requiring the child count
		// means row() and getChildAt find real views.
		waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	/** Emma writes to Adam, which makes her an ice-breaker; the home screen shows her on that tab. */
	private ListView showEmmaOnIceBreakerTab() throws Exception {
		// The reply is not checked here; the wait for one row on the ice-breaker list below shows
		// that the message arrived.
		postAs("100005", "sendMessage", "ent_user_fbid=100001&ent_message=hi&ent_msg_type=1");
		// One row, the 100000 row, is the only match before any other account matches.
		openMatches(1);
		ListView ice = (ListView) home.findViewById(R.id.menu_IceBreaker_ListView);
		home.findViewById(R.id.btnIceBreakers).performClick();
		waitFor(() -> ice.getAdapter().getCount() == 1 && ice.getChildCount() == 1);
		return ice;
	}

	/**
	 * getUserFindMatchICE returns null once nothing is stored, so null gives an empty list instead
	 * of throwing.
	 */
	private static ArrayList<String> ids(ArrayList<LikeMatcheddataForListview> rows) {
		ArrayList<String> ids = new ArrayList<String>();
		if (rows != null) for (LikeMatcheddataForListview r : rows) ids.add(r.getFacebookid());
		return ids;
	}

	/**
	 * Reads the adapter's items rather than the child views, so rows scrolled out of view are
	 * listed too.
	 */
	private static ArrayList<String> shown(ListView list) {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((LikeMatcheddataForListview) list.getAdapter().getItem(i)).getFacebookid());
		return ids;
	}

	private static View row(ListView list, String fbId) {
		// Turns the adapter position into a child index by subtracting the first visible position;
		// for an fbId that is not listed, indexOf gives -1 and getChildAt returns null.
		return list.getChildAt(shown(list).indexOf(fbId) - list.getFirstVisiblePosition());
	}

	@Test
	public void matchMadeOnBackendAppearsOnRefreshAndIsStored() throws Exception {
		// Before any match, only the 100000 row is listed; the later test shows that tapping it
		// opens AdminChat.
		ListView list = openMatches(1);
		assertEquals(Arrays.asList("100000"), shown(list));
		matchAdamAndBella();
		// This button fetches the matches again, so the new match appears without reopening the
		// screen.
		home.findViewById(R.id.btnMatchedUser).performClick();
		waitFor(() -> shown(list).size() == 2);
		assertEquals(Arrays.asList("100000", "100002"), shown(list));
		ArrayList<LikeMatcheddataForListview> stored = db.getUserFindMatch();
		// The database keeps the same order as the list, with the 100000 row first, which is why
		// index 1 is the new match.
		assertEquals(Arrays.asList("100000", "100002"), ids(stored));
		assertEquals("Bella", stored.get(1).getUserName());
		assertEquals("2", stored.get(0).getUserType());
	}

	@Test
	public void rowTapOpensChatWithThatPersonAndAdminRowOpensAdminChat() throws Exception {
		matchAdamAndBella();
		ListView list = openMatches(2);
		// The row's front view handles a normal match; the 100000 row below is tapped through the
		// list's item click instead.
		row(list, "100002").findViewById(R.id.front).performClick();
		Intent chat = nextStarted(home);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("100002", chat.getStringExtra("friendfacebookid"));
		assertEquals("Bella", chat.getStringExtra("FriendName"));
		// The picture URL is built from the test server's base URL, so it changes with the port
		// the server uses.
		assertEquals(server.getBaseUrl() + "files/bella1.png", chat.getStringExtra("FriendImageUrl"));
		assertEquals("1", chat.getStringExtra("check_for_push"));
		// Chatting from the matched list leaves the flag false; the ice-breaker test shows a tap
		// on that tab sets it true.
		assertFalse(CommonConstants.Send_to_ICE_not_Match);

		list.performItemClick(row(list, "100000"), shown(list).indexOf("100000"), 0);
		Intent admin = nextStarted(home);
		assertEquals(AdminChat.class.getName(), admin.getComponent().getClassName());
		assertEquals("100000", admin.getStringExtra("friendfacebookid"));
		assertEquals("Iktus Team", admin.getStringExtra("FriendName"));
	}

	@Test
	public void blockRemovesRowAndMessagesThenRefreshShowsItBlockedAndUnblockReachesBackend() throws Exception {
		matchAdamAndBella();
		ListView list = openMatches(2);
		// A stored message for 100002 lets the test show that blocking deletes the conversation as
		// well as the row.
		db.insertMessageData(message("100002", "100001"));
		((ChatMatchedDataAdapter.ViewHolder) row(list, "100002").getTag()).btnBlock.performClick();
		// Row, stored match and messages are gone before the backend replies; only the toast waits
		// for the reply.
		assertEquals(Arrays.asList("100000"), shown(list));
		assertEquals(Arrays.asList("100000"), ids(db.getUserFindMatch()));
		assertTrue(db.getChatMessages("100002", 0, 10).isEmpty());
		waitFor(() -> "Bella is blocked".equals(ShadowToast.getTextOfLatestToast()));

		// After the refresh the backend lists 100002 again, marked blocked, so there are two rows
		// and the blocked label is visible.
		home.findViewById(R.id.btnMatchedUser).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		ChatMatchedDataAdapter.ViewHolder h = (ChatMatchedDataAdapter.ViewHolder) row(list, "100002").getTag();
		assertEquals(View.VISIBLE, h.blocktextview.getVisibility());
		assertTrue(db.getUserFindMatch().get(1).isBlock());
		// The same button unblocks when the row is already blocked, and the stored flag flips
		// before the backend answers.
		h.btnBlock.performClick();
		assertFalse(db.getUserFindMatch().get(1).isBlock());
		waitFor(() -> "Bella is unblocked".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, h.blocktextview.getVisibility());
		// A direct unblock request as 100001 gets errNum 66, which ties the app's earlier unblock
		// to the backend's state.
		assertEquals(66, postAs("100001", "blockUser", "ent_user_fbid=100002&ent_flag=3").getInt("errNum"));
	}

	@Test
	public void deletedMatchLeavesListWithItsMessages() throws Exception {
		matchAdamAndBella();
		ListView list = openMatches(2);
		db.insertMessageData(message("100002", "100001"));
		// Flag 4 sent as 100002 makes the backend list this match as deleted for 100001 on the
		// next fetch.
		postAs("100002", "blockUser", "ent_user_fbid=100001&ent_flag=4");
		home.findViewById(R.id.btnMatchedUser).performClick();
		waitFor(() -> shown(list).size() == 1);
		assertEquals(Arrays.asList("100000"), ids(db.getUserFindMatch()));
		// Taking the match off also deletes the messages stored for it.
		assertTrue(db.getChatMessages("100002", 0, 10).isEmpty());
	}

	@Test
	public void iceBreakersShowOnTheirTabAfterTheAlertWhoseCheckboxStopsItAndLeaveWhenDeleted() throws Exception {
		assertEquals(80, postAs("100005", "sendMessage", "ent_user_fbid=100001&ent_message=hi&ent_msg_type=1").getInt("errNum"));
		ListView list = openMatches(1);
		ListView ice = (ListView) home.findViewById(R.id.menu_IceBreaker_ListView);
		home.findViewById(R.id.btnIceBreakers).performClick();
		// Choosing the ice-breaker tab hides the matched list before the fetch returns.
		assertEquals(View.GONE, list.getVisibility());
		// The alert shows because setup set the first-time flag; it is captured here to check its
		// checkbox and its reuse later.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		waitFor(() -> ice.getAdapter().getCount() == 1 && ice.getChildCount() == 1);
		assertEquals(View.VISIBLE, ice.getVisibility());
		assertEquals(Arrays.asList("100005"), shown(ice));
		assertEquals(Arrays.asList("100005"), ids(db.getUserFindMatchICE()));
		((CheckBox) alert.findViewById(R.id.cbBlockIceBreaker_notification)).setChecked(true);
		alert.findViewById(R.id.btnIceBreaker_ok).performClick();
		assertFalse(alert.isShowing());

		ice.getChildAt(0).findViewById(R.id.front).performClick();
		Intent chat = nextStarted(home);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Emma", chat.getStringExtra("FriendName"));
		assertTrue(CommonConstants.Send_to_ICE_not_Match);

		// Emma blocks Adam: the backend lists her as deleted, and no alert shows again.
		postAs("100005", "blockUser", "ent_user_fbid=100001&ent_flag=4");
		// The first-time flag is forced back to true, so only the checkbox can be what keeps the
		// alert from showing again.
		CommonConstants.firstTimeAppfor_IceBreaker = true;
		home.findViewById(R.id.btnIceBreakers).performClick();
		// The latest dialog is still the old one, so no new alert was created.
		assertTrue(ShadowDialog.getLatestDialog() == alert);
		// Waits on the database rather than the view, because the stored list becomes null once
		// Emma is taken off.
		waitFor(() -> db.getUserFindMatchICE() == null);
		assertEquals(0, ice.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.llContainer_MatchFrag).getVisibility());
		// Page 2's refresh and both taps went through the app's one queue.
		assertEquals(4, volleyThreads());
	}

	@Test
	public void iceBreakerReplyWithoutLikesStillTakesDeletedOnesOff() throws Exception {
		ListView ice = showEmmaOnIceBreakerTab();
		// A backend whose reply lists Emma as deleted and has no likes at all.
		HttpServer other = answerEveryRequestWith("{\"errNum\":\"51\",\"errFlag\":\"0\",\"deleted\":[{\"fbId\":\"100005\"}]}");
		try {
			home.findViewById(R.id.btnIceBreakers).performClick();
			waitFor(() -> ice.getAdapter().getCount() == 0);
		} finally {
			// Stopped in finally so the fixed reply cannot leak into other tests.
			other.stop(0);
		}
	}

	@Test
	public void iceBreakerReplyAfterTheScreenIsGoneIsDropped() throws Exception {
		postAs("100005", "sendMessage", "ent_user_fbid=100001&ent_message=hi&ent_msg_type=1");
		openMatches(1);
		// A one-element array lets the listener lambda record the finish, because a lambda cannot
		// assign a local variable.
		boolean[] finished = { false };
		RequestQueue.RequestEventListener listener = (request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished[0] = true;
		};
		Utility.getRequestQueue(app).addRequestEventListener(listener);
		// The request waits in the backend while the screen goes.
		synchronized (server) {
			home.findViewById(R.id.btnIceBreakers).performClick();
			waitFor(() -> DeckTest.backendWaits());
			controller.pause().stop().destroy();
		}
		// The request is finished only after the monitor is released; the check below then shows
		// the late reply stored nothing.
		waitFor(() -> finished[0]);
		Utility.getRequestQueue(app).removeRequestEventListener(listener);
		assertTrue(db.getUserFindMatchICE() == null);
	}

	@Test
	public void blockThatCannotReachTheBackendIsTold() throws Exception {
		matchAdamAndBella();
		ListView list = openMatches(2);
		// With the backend down, the local removal still happens, and the failed request ends in
		// the "Server error" toast.
		server.stop();
		((ChatMatchedDataAdapter.ViewHolder) row(list, "100002").getTag()).btnBlock.performClick();
		waitFor(() -> "Server error".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void iceBreakerBlockRemovesRowAndMessagesAndReachesBackend() throws Exception {
		ListView ice = showEmmaOnIceBreakerTab();
		db.insertMessageData(message("100005", "100001"));
		((ChatMatchedDataAdapter.ViewHolder) ice.getChildAt(0).getTag()).btnBlock.performClick();
		// Like the matched list, the ice-breaker row, its stored entry and its messages go at
		// once, before the backend replies.
		assertEquals(0, ice.getAdapter().getCount());
		assertTrue(db.getUserFindMatchICE() == null);
		assertTrue(db.getChatMessages("100005", 0, 10).isEmpty());
		waitFor(() -> "Emma is blocked".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateNowAndInviteOpenTheirScreens() throws Exception {
		openMatches(1);
		// Both buttons start their screens directly with no backend call, so no wait is needed
		// before reading the intents.
		home.findViewById(R.id.tvUpdateNow).performClick();
		assertEquals(ProfilePrefActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.btnInvitation).performClick();
		Intent chooser = nextStarted(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	/**
	 * Builds a stored message with a fixed id and success flag; only sender and receiver change
	 * between tests.
	 */
	private static ChatMessageList message(String from, String to) {
		ChatMessageList m = new ChatMessageList();
		m.setStrMessageId("1");
		m.setStrMessage("hello");
		m.setStrSenderId(from);
		m.setStrReceiverId(to);
		m.setStrFlagForMessageSuccess("1");
		return m;
	}
}
