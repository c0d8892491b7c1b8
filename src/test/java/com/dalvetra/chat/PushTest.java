/*
 * Checks GCM pushes delivered the way the device delivers them: a broadcast reaches the manifest's
 * receiver, and any service the receiver starts is then run by hand. It covers a registration
 * reply stored in LoginActivity's preferences, match and message pushes counted on the sender's
 * stored row and notified, the ten-notification cap, and pushes that an open ChatActivity or
 * MoreMessage takes instead of a notification. Stored rows are read only after AsyncTask's serial
 * executor has drained.
 */
package com.dalvetra.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.AppTestBase;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.home.MoreMessage;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.ChatMessageList;
import com.dalvetra.pojos.LikeMatcheddataForListview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Pushes delivered as the host delivers GCM intents: to the manifest's receiver, then its service. */
public class PushTest extends AppTestBase {

	/**
	 * The signed-in user's session token, set by login() and used for direct backend posts.
	 */
	private String token;

	/** Adam signed in, as LoginActivity leaves the session, with no stored lists. */
	private Application login() throws Exception {
		token = login("100001");
		Application app = RuntimeEnvironment.getApplication();
		new DatabaseHandler(app).clearDataBase();
		return app;
	}

	/** Delivers a push to the manifest's receiver and runs the service it starts, if any. */
	private static void push(String action, String sfid, String sname, String mid, String payload) {
		Application app = RuntimeEnvironment.getApplication();
		// A broadcast with the GCM receive action reaches whatever receiver the manifest registers
		// for it, as on a device.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action)
				.putExtra("sfid", sfid).putExtra("sname", sname).putExtra("mid", mid).putExtra("payload", payload)
				.putExtra("type", "1").putExtra("mt", "1").putExtra("dt", "2015-03-01 10:00:00"));
		// Broadcasts are delivered on the main looper, so it is idled before looking for a started
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The service is built and handleIntent is called directly, so its work is done when push
		// returns; a push that starts no service ends here.
		if (started != null) Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Matches the exact content text; null means no such notification is showing, which is how a
	 * cancelled one is detected.
	 */
	private static Notification notification(String text) {
		for (Notification n : notifications()) {
			if (text.equals(shadowOf(n).getContentText().toString())) return n;
		}
		return null;
	}

	/**
	 * The number the dismissal intent carries in its delBundle, used to tell notifications apart.
	 */
	private static String notiNo(Notification n) {
		return shadowOf(n.deleteIntent).getSavedIntent().getBundleExtra("delBundle").getString("NotiNo");
	}

	/** The sender's stored row, read once the receiver's background writes are done (reads would race them). */
	private static LikeMatcheddataForListview match(String fbId) throws Exception {
		// A no-op queued on the serial executor runs only after every task queued before it, so
		// its countdown marks that those writes are done; the wait gives up after ten seconds
		// instead of hanging.
		CountDownLatch written = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
		written.await(10, TimeUnit.SECONDS);
		List<LikeMatcheddataForListview> rows = new DatabaseHandler(RuntimeEnvironment.getApplication()).getUserFindMatch();
		// Both a null list and a list without the id give null, which callers poll past.
		if (rows != null) for (LikeMatcheddataForListview row : rows) if (fbId.equals(row.getFacebookid())) return row;
		return null;
	}

	@Test
	public void registrationReplyIsStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// No sign-in is needed: the reply goes straight into the app's preferences.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = app.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		assertEquals("reg-42", prefs.getString(GcmBroadcastReceiver.PROPERTY_REG_ID, null));
		assertEquals(1, prefs.getInt("appVersion", -1)); // the manifest's versionCode

		// A reply carrying an error, or a push without an action, keeps the stored id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "hi"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reg-42", prefs.getString(GcmBroadcastReceiver.PROPERTY_REG_ID, null));
	}

	@Test
	public void matchThenMessageWithChatClosedCountsAndNotifiesForSender() throws Exception {
		login();
		// Adam likes Bella back: a match, told by an action 3 push.
		assertEquals(55, post("inviteAction", "ent_sess_token=" + token + "&ent_invitee_fbid=100002&ent_user_action=1").getInt("errNum"));
		// A match push has no message id.
		push("3", "100002", "Bella", "", "You have a new match");
		// The row is written in the background, so it is polled for.
		waitFor(() -> match("100002") != null);
		assertEquals(4, volleyThreads());
		assertTrue(notification("You have a new match") != null);

		String bella = post("login", "ent_access_token=fb-token-100002&ent_dev_id=dev-bella").getString("token");
		// The message goes to the backend before its push, so the chat opened later can fetch it.
		post("sendMessage", "ent_sess_token=" + bella + "&ent_user_fbid=100001&ent_message=hi&ent_msg_type=1");
		push("2", "100002", "Bella", "1", "Bella:hi");
		// With no chat open, the message is one unread on the sender's match row.
		waitFor(() -> "1".equals(match("100002").getUnreadCount()));
		assertEquals("hi", match("100002").getLastMessage());
		Notification n = notification("Bella:hi");
		assertEquals(DeleteIntent.class.getName(), shadowOf(n.deleteIntent).getSavedIntent().getComponent().getClassName());
		// Each notification's dismissal reports its own number.
		assertNotEquals(notiNo(notification("You have a new match")), notiNo(n));

		// A later message whose push is still on its way; the tap opens Bella's chat, which fetches both.
		post("sendMessage", "ent_sess_token=" + bella + "&ent_user_fbid=100001&ent_message=still+there&ent_msg_type=1");
		// The notification's tap intent is launched as the system would; the chat it opens fetches
		// from the backend.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
		ListAdapter shown = ((ListView) chat.findViewById(R.id.lvMessages_chat)).getAdapter();
		// Two rows: the pushed "hi" and the message whose push never came.
		waitFor(() -> shown.getCount() == 2);
		assertEquals("still there", ((ChatMessageList) shown.getItem(1)).getStrMessage());
		// Opening the chat resets the unread count and sets the last message to the newest one
		// fetched.
		assertEquals("0", match("100002").getUnreadCount());
		assertEquals("still there", match("100002").getLastMessage());
	}

	@Test
	public void eleventhNotificationCancelsTheFirstAndFreeMessagesOpenMoreMessage() throws Exception {
		// Eleven free-message pushes numbered 0 to 10; no sign-in is needed.
		for (int i = 0; i <= 10; i++) push("6", "100000", "Iktus Team", "", "free " + i);
		// Ids are random within the second: the first is cancelled, or replaced by a later one.
		assertNull(notification("free 0"));
		// No more than ten stay shown at once.
		assertTrue(notifications().size() <= 10);
		Intent tap = shadowOf(notification("free 10").contentIntent).getSavedIntent();
		assertEquals(MoreMessage.class.getName(), tap.getComponent().getClassName());
		// The tap opens MoreMessage flagged to claim the free messages.
		assertEquals("1", tap.getStringExtra("CLAIM_FREE"));
	}

	@Test
	public void iceBreakerReachesTheOpenChatInsteadOfNotifying() throws Exception {
		Application app = login();
		// Started without the blocked flag or selectedindex that ChatActivityTest passes; the chat
		// still takes the push.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("friendfacebookid", "100002").putExtra("FriendName", "Bella").putExtra("check_for_push", "1"))
				.setup().get();
		push("5", "100002", "Bella", "1", "Bella:ice");
		ListAdapter shown = ((ListView) chat.findViewById(R.id.lvMessages_chat)).getAdapter();
		waitFor(() -> shown.getCount() == 1);
		assertEquals("ice", ((ChatMessageList) shown.getItem(0)).getStrMessage());
		// The ice-breaker went to the open chat, so nothing was notified.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void freeMessagesPushIsClaimedByTheOpenMoreMessage() throws Exception {
		login();
		TextView count = Robolectric.buildActivity(MoreMessage.class).setup().get().findViewById(R.id.messageCount);
		// The count starts at +5 as the backend gives it.
		waitFor(() -> "+5".equals(count.getText().toString()));
		push("6", "100000", "Iktus Team", "", "Claim your free messages");
		// The open screen claims the push itself: the count goes from +5 to +10 on screen and 10
		// on the backend, and no notification is posted.
		waitFor(() -> "+10".equals(count.getText().toString()));
		assertEquals(10, post("getChatMsgCount", "ent_sess_token=" + token).getInt("chatMsgs"));
		assertTrue(notifications().isEmpty());
	}
}
