/*
 * Drives ChatActivity, GifActivity and AdminChat under Robolectric against the backend AppTestBase
 * runs, and checks three things for each: what the screen lists, what DatabaseHandler holds and
 * what the backend recorded. Helpers post forms straight to the backend to sign users in and send
 * messages. They also build the launch intent the chat screens read and read the message
 * ListView's adapter back as one string. Pushes are handed to GcmBroadcastReceiver.onReceive
 * directly. Static CommonConstants flags are set before an activity is built so they are in place
 * when it starts, and waitFor is used because fetched and sent rows appear asynchronously.
 */
package com.dalvetra.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvetra.AppTestBase;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.home.MoreMessage;
import com.dalvetra.home.ViewChatImageAndVideo;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.ChatMessageList;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class ChatActivityTest extends AppTestBase {

	/**
	 * Only posts the login form for a second user and returns its token, so that user can send
	 * while the stored session stays with the first; the access token is the fb-token- prefix plus
	 * the id.
	 */
	private String token(String fbId, String devId) throws Exception {
		return post("login", "ent_access_token=fb-token-" + fbId + "&ent_dev_id=" + devId).getString("token");
	}

	/** Adam signed in as LoginActivity leaves the session, with his name and no stored lists; his token. */
	private String loginAdam() throws Exception {
		String token = login("100001");
		Context c = RuntimeEnvironment.getApplication();
		new SessionManager(c).setFirstName("Adam");
		new DatabaseHandler(c).clearDataBase();
		return token;
	}

	/**
	 * The text is URL-encoded because it goes into a form body, so spaces and colons arrive
	 * intact; type is "1" for text here and "2" for a GIF in
	 * gifSearchResultIsSentAndOpensInTheViewer, and the backend's errNum is returned as given.
	 */
	private String send(String token, String to, String msg, String type) throws Exception {
		return post("sendMessage", "ent_sess_token=" + token + "&ent_user_fbid=" + to + "&ent_message="
				+ URLEncoder.encode(msg, "UTF-8") + "&ent_msg_type=" + type).getString("errNum");
	}

	/**
	 * Message id 0 gives every message exchanged so far, which is why counts like 3 can be
	 * asserted on it.
	 */
	private JSONArray backendMessages(String token, String other) throws Exception {
		return post("getChatMessages", "ent_sess_token=" + token + "&ent_user_fbid=" + other + "&ent_msg_id=0")
				.getJSONArray("messages");
	}

	/**
	 * The same extras serve both chat screens; blocked true makes the screen refuse to send, as
	 * emptyTextAndBlockedPersonSendNothing expects.
	 */
	private static Intent chatIntent(Class<?> screen, String fbId, String name, boolean blocked) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("friendfacebookid", fbId)
				.putExtra("FriendName", name).putExtra("check_for_push", "1").putExtra("checkifuserblock", blocked)
				.putExtra("selectedindex", 0);
	}

	private static ListAdapter messages(Activity chat) {
		return ((ListView) chat.findViewById(R.id.lvMessages_chat)).getAdapter();
	}

	/**
	 * Each row's text is followed by '|', so order and count are checked in one assert: rows
	 * "first" and "second" give "first|second|", and an empty list gives "".
	 */
	private static String shown(Activity chat) {
		ListAdapter a = messages(chat);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) s.append(((ChatMessageList) a.getItem(i)).getStrMessage()).append('|');
		return s.toString();
	}

	/**
	 * Fills the box and presses send as a user would, so the screen itself decides whether the
	 * text is sent.
	 */
	private static void type(Activity chat, String text) {
		((android.widget.EditText) chat.findViewById(R.id.etMessage_chat)).setText(text);
		chat.findViewById(R.id.btnSend_chat).performClick();
	}

	/**
	 * Reads the first page of up to 50 stored messages with friend; pages run newest first by
	 * message id, so index 0 is the latest.
	 */
	private static ChatMessageList stored(String friend, int index) {
		return new DatabaseHandler(RuntimeEnvironment.getApplication()).getChatMessages(friend, 0, 50).get(index);
	}

	@Test
	public void showsStoredAndFetchedMessagesAndSendsOne() throws Exception {
		String adam = loginAdam();
		String bella = token("100002", "dev-bella");
		// The backend numbers these two messages 1 and 2; only the first is stored locally below,
		// so the screen must fetch the second.
		send(bella, "100001", "first", "1");
		send(bella, "100001", "second", "1");
		Context c = RuntimeEnvironment.getApplication();
		DatabaseHandler db = new DatabaseHandler(c);
		ChatMessageList first = new ChatMessageList();
		first.setStrMessageId("1");
		first.setStrMessage("first");
		first.setStrSenderId("100002");
		first.setStrReceiverId("100001");
		first.setMessageType("1");
		db.insertMessageData(first);
		LikeMatcheddataForListview row = new LikeMatcheddataForListview();
		row.setFacebookid("100002");
		row.setUserName("Bella");
		// The sender is listed as an ice-breaker row and given an unread message, which opening
		// the chat should reset.
		db.insertIcebreakerUser(new ArrayList<LikeMatcheddataForListview>(Arrays.asList(row)), "100001");
		db.updateMessage_UnreadCountICE("100002", "second");

		// Set before setup so the chat opens in ice-breaker mode, where a send costs a credit.
		CommonConstants.Send_to_ICE_not_Match = true;
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				chatIntent(ChatActivity.class, "100002", "Bella", false)).setup();
		ChatActivity chat = controller.get();
		// The unread count is already "0" straight after setup, before any fetch is waited for.
		assertEquals("0", db.getUserFindMatchICE().get(0).getUnreadCount());
		// The stored "first" and the fetched "second" each appear once and in order, so the fetch
		// neither skips nor repeats the stored message.
		waitFor(() -> shown(chat).equals("first|second|"));
		// The latest stored id for the friend is now the fetched message's, 2.
		assertEquals("2", db.getChatMessageid("100002"));

		type(chat, "hi Bella");
		waitFor(() -> messages(chat).getCount() == 3);
		assertEquals("first|second|hi Bella|", shown(chat));
		// The sent message is stored under the id the backend gave it, 3, and being newest it sits
		// at index 0.
		assertEquals("3", stored("100002", 0).getStrMessageId());
		assertEquals("hi Bella", stored("100002", 0).getStrMessage());
		assertEquals("hi Bella", db.getUserFindMatchICE().get(0).getLastMessage());
		// An ice-breaker message costs Adam one of his five credits.
		assertEquals("4", new SessionManager(c).getRemainingMessages());
		// The two received messages plus the one sent.
		assertEquals(3, backendMessages(adam, "100002").length());

		// Pausing clears the first-screen flag in the session.
		controller.pause();
		assertFalse(new SessionManager(c).isFirstScreen());
		// Cleared first, so the assert shows that the back press set it.
		CommonConstants.coming_From_Chat = false;
		chat.onBackPressed();
		assertTrue(CommonConstants.coming_From_Chat);
	}

	@Test
	public void emptyTextAndBlockedPersonSendNothing() throws Exception {
		String adam = loginAdam();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				chatIntent(ChatActivity.class, "100002", "Bella", false)).setup().get();
		// Whitespace-only text must send nothing.
		type(chat, "   ");
		// A different friend, so the two backend checks below can't pick up each other's message.
		ChatActivity blocked = Robolectric.buildActivity(ChatActivity.class,
				chatIntent(ChatActivity.class, "100003", "Chloe", true)).setup().get();
		type(blocked, "hello");
		assertEquals(0, backendMessages(adam, "100002").length());
		assertEquals(0, backendMessages(adam, "100003").length());
		// The sum is zero only if both lists are empty.
		assertEquals(0, messages(chat).getCount() + messages(blocked).getCount());
		// The blocked chat was typed in last, so its refusal is the latest toast.
		assertEquals("You have blocked this user", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the extras a GCM push carries; payload is the sender's name, a colon and the text,
	 * and the tests expect only what follows that first colon to be shown, so "Bella:are you
	 * there: Adam?" shows "are you there: Adam?".
	 */
	private static Intent push(String action, String sfid, String sname, String mid, String payload) {
		return new Intent().putExtra("action", action).putExtra("sfid", sfid).putExtra("sname", sname)
				.putExtra("mid", mid).putExtra("payload", payload).putExtra("type", "1").putExtra("mt", "1")
				.putExtra("dt", "2015-03-01 10:00:00");
	}

	/**
	 * A one-row list in the shape insertMatchList and insertIcebreakerUser take.
	 */
	private static ArrayList<LikeMatcheddataForListview> row(String fbId, String name) {
		LikeMatcheddataForListview row = new LikeMatcheddataForListview();
		row.setFacebookid(fbId);
		row.setUserName(name);
		return new ArrayList<LikeMatcheddataForListview>(Arrays.asList(row));
	}

	@Test
	public void pushForTheOpenChatAppearsInItAndAnothersIsCountedOnTheirRow() throws Exception {
		loginAdam();
		Context c = RuntimeEnvironment.getApplication();
		DatabaseHandler db = new DatabaseHandler(c);
		// 100003 goes on the match list and 100005 on the ice-breaker list, so each push's count
		// can be checked on the list it belongs to.
		db.insertMatchList(row("100003", "Chloe"), "100001");
		db.insertIcebreakerUser(row("100005", "Emma"), "100001");
		// Cleared so this is a match chat rather than an ice-breaker one.
		CommonConstants.Send_to_ICE_not_Match = false;
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				chatIntent(ChatActivity.class, "100002", "Bella", false)).setup().get();

		// Action 2 pushes count on match rows and action 5 on ice-breaker rows; only the push
		// whose sfid is the open chat's friend belongs in this chat.
		new GcmBroadcastReceiver().onReceive(c, push("2", "100003", "Chloe", "9", "Chloe:not for this chat"));
		new GcmBroadcastReceiver().onReceive(c, push("5", "100005", "Emma", "10", "Emma:an ice-breaker"));
		new GcmBroadcastReceiver().onReceive(c, push("2", "100002", "Bella", "2", "Bella:are you there: Adam?"));
		// A single row, so neither of the other two pushes leaked into this chat.
		waitFor(() -> messages(chat).getCount() == 1);
		assertEquals("are you there: Adam?|", shown(chat));
		// The shown push is stored under its mid, 2.
		assertEquals("2", stored("100002", 0).getStrMessageId());
		assertEquals("1", db.getUserFindMatch().get(0).getUnreadCount());
		assertEquals("not for this chat", db.getUserFindMatch().get(0).getLastMessage());
		assertEquals("1", db.getUserFindMatchICE().get(0).getUnreadCount());
		assertEquals("an ice-breaker", db.getUserFindMatchICE().get(0).getLastMessage());
	}

	@Test
	public void iceBreakerSendWithoutCreditsOpensMoreMessage() throws Exception {
		String adam = loginAdam();
		// Five ice-breaker sends posted straight to the backend use up the credits without going
		// through the screen; each must be answered "80".
		for (int i = 0; i < 5; i++) assertEquals("80", send(adam, "100005", "hi " + i, "1"));
		CommonConstants.Send_to_ICE_not_Match = true;
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				chatIntent(ChatActivity.class, "100003", "Chloe", false)).setup().get();
		type(chat, "hello Chloe");
		// With no credits left, pressing send opens MoreMessage.
		assertEquals(MoreMessage.class.getName(), nextStarted(chat).getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have no messages left"));
		// The refused message is neither listed nor stored.
		assertEquals(0, messages(chat).getCount());
		assertEquals(0, new DatabaseHandler(chat).getChatMessages("100003", 0, 50).size());
	}

	@Test
	public void gifSearchResultIsSentAndOpensInTheViewer() throws Exception {
		String adam = loginAdam();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				chatIntent(ChatActivity.class, "100002", "Bella", false)).setup().get();
		chat.findViewById(R.id.btnGif_chat).performClick();
		// The picker is started for a result, so its reply comes back through receiveResult below.
		Intent gifIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(GifActivity.class.getName(), gifIntent.getComponent().getClassName());

		GifActivity gif = Robolectric.buildActivity(GifActivity.class, gifIntent).setup().get();
		GridView grid = (GridView) gif.findViewById(R.id.gvGifgrid_gifActivity);
		// Opening the picker loads one result from the backend without a query.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// Tapping the result finishes the picker with RESULT_OK and the GIF's url under
		// GifAdapter.GIF_URL.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gif).getResultCode());
		String url = shadowOf(gif).getResultIntent().getStringExtra(GifAdapter.GIF_URL);
		assertTrue(url.endsWith("flirty_wink.gif"));

		// Hands the picker's result to the chat, as the system does when the picker returns.
		shadowOf(chat).receiveResult(gifIntent, Activity.RESULT_OK, shadowOf(gif).getResultIntent());
		waitFor(() -> messages(chat).getCount() == 1);
		JSONObject sent = backendMessages(adam, "100002").getJSONObject(0);
		// The url itself is the message text, and both the backend and the local store record it
		// as type "2".
		assertEquals(url, sent.getString("msg"));
		assertEquals("2", sent.getString("mt"));
		assertEquals("2", stored("100002", 0).getMessageType());

		// The picture is downloaded into the folder the viewer reads; a tap opens the viewer.
		File photos = new File(chat.getFilesDir() + "/Iktus/Media/Photos/");
		// The photos folder is the files dir unless external storage is mounted, in which case it
		// is on external storage.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			photos = new File(android.os.Environment.getExternalStorageDirectory() + "/Iktus/Media/Photos/");
		}
		final File file = new File(photos, "flirty_wink.gif");
		// The download completes asynchronously, so the file is polled until it has bytes.
		waitFor(() -> file.length() > 0);
		ListView list = (ListView) chat.findViewById(R.id.lvMessages_chat);
		// A fresh view for row 0 is built so its picture can be tapped.
		messages(chat).getView(0, null, list).findViewById(R.id.ivPicture_chatRow).performClick();
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(ViewChatImageAndVideo.class.getName(), viewer.getComponent().getClassName());
		assertEquals("flirty_wink.gif", viewer.getStringExtra("imageName"));
		assertEquals("2", viewer.getStringExtra("msgType"));
	}

	@Test
	public void failedGifSearchIsTold() throws Exception {
		loginAdam();
		// Started with no intent, since the grid loads its first result by itself.
		GifActivity gif = Robolectric.buildActivity(GifActivity.class).setup().get();
		GridView grid = (GridView) gif.findViewById(R.id.gvGifgrid_gifActivity);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// With the backend stopped, the next search fails.
		server.stop();
		gif.findViewById(R.id.btnSearchImage_gifActivity).performClick();
		waitFor(() -> "Could not load GIFs, please try again".equals(ShadowToast.getTextOfLatestToast()));
		// A failed search empties the grid rather than keeping the earlier result.
		assertEquals(0, grid.getAdapter().getCount());
		// The request threads are still the 4 that volleyThreads reports in PushTest as well.
		assertEquals(4, volleyThreads());
	}

	@Test
	public void adminChatShowsItsPushChatData() throws Exception {
		loginAdam();
		ActivityController<AdminChat> controller = Robolectric.buildActivity(AdminChat.class,
				chatIntent(AdminChat.class, "100000", "Iktus Team", false)).setup();
		AdminChat admin = controller.get();
		Context c = RuntimeEnvironment.getApplication();
		// Setup marks the admin chat as the first screen; the pause below clears the mark.
		assertTrue(new SessionManager(c).isAdminFirstScreen());
		// Action 99 reaches the admin chat, which shows only the text after the sender's name,
		// keeping the later colon.
		Intent push = push("99", "100000", "Iktus Team", "7", "Iktus Team:Welcome: enjoy");
		new GcmBroadcastReceiver().onReceive(c, push);
		waitFor(() -> messages(admin).getCount() == 1);
		assertEquals("Welcome: enjoy|", shown(admin));
		assertEquals("7", stored("100000", 0).getStrMessageId());

		controller.pause();
		assertFalse(new SessionManager(c).isAdminFirstScreen());
		controller.destroy();
	}
}
