/*
 * Robolectric tests of the MoreMessage screen: the remaining-message count fetched from the
 * backend, the once-a-day free claim, an unreachable backend, unpaid and recorded in-app
 * purchases, the remove-ads dialogs on the home screen that lead here, and the points report made
 * on resume. open() signs in account 100001, which the backend gives 5 messages, starts the screen
 * and waits for its label, because the count arrives asynchronously. backendCount asks the backend
 * directly with the same token, so each test can compare the label, the session and the backend.
 */
package com.dalvetra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvetra.AppTestBase;
import com.dalvetra.iapfiles.IabHelper;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreMessageTest extends AppTestBase {

	/**
	 * Set by open() or by the test's own login; backendCount needs it, so a login must come first.
	 */
	private String token;

	/** Adam (5 credits at the backend) opens the screen; it is shown once it holds the count expected. */
	private ActivityController<MoreMessage> open(String expected) throws Exception {
		token = login("100001");
		ActivityController<MoreMessage> controller = Robolectric.buildActivity(MoreMessage.class).setup();
		waitFor(() -> expected.equals(count(controller.get())));
		return controller;
	}

	private static String count(MoreMessage screen) {
		// The label shows the count with a leading plus, so 5 messages read "+5".
		return ((TextView) screen.findViewById(R.id.messageCount)).getText().toString();
	}

	private int backendCount() throws Exception {
		return post("getChatMsgCount", "ent_sess_token=" + token).getInt("chatMsgs");
	}

	@Test
	public void showsBackendCount() throws Exception {
		MoreMessage screen = open("+5").get();
		// The session stores the count as a string without the plus.
		assertEquals("5", new SessionManager(screen).getRemainingMessages());
	}

	@Test
	public void freeClaimAddsOnceAndIsRefusedTheSecondTime() throws Exception {
		MoreMessage screen = open("+5").get();
		screen.findViewById(R.id.claimFreeMessagelayout).performClick();
		// The claim adds 5 to the 5 already held: "+5" becomes "+10".
		waitFor(() -> "+10".equals(count(screen)));

		screen.findViewById(R.id.claimFreeMessagelayout).performClick();
		waitFor(() -> "You have already claimed your free messages today".equals(ShadowToast.getTextOfLatestToast()));
		// A refused second claim changes neither the label nor, below, the backend's count of 10.
		assertEquals("+10", count(screen));
		assertEquals(10, backendCount());
		// Volley starts four network dispatcher threads for each queue by default, so four threads
		// means the fetch and both claims shared one queue.
		assertEquals(4, volleyThreads());
	}

	@Test
	public void freeClaimThatCannotReachBackendIsToldToUser() throws Exception {
		MoreMessage screen = open("+5").get();
		server.stop();
		screen.findViewById(R.id.claimFreeMessagelayout).performClick();
		waitFor(() -> "Message updation failed !!!".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed claim the label keeps its earlier value.
		assertEquals("+5", count(screen));
	}

	@Test
	public void unpaidPurchaseAddsNothing() throws Exception {
		MoreMessage screen = open("+5").get();
		screen.findViewById(R.id.buyMessageFirstlayout).performClick();
		// With no purchase recorded, the buy fails at once with a toast, and neither the label nor
		// the backend count changes.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Error purchasing"));
		assertEquals("+5", count(screen));
		assertEquals(5, backendCount());
	}

	@Test
	public void recordedPurchaseIsConsumedAndCredited() throws Exception {
		// Recorded before the screen starts, so the purchase is found when the screen is set up,
		// is consumed and credits the account: 5 becomes 10005.
		IabHelper.recordPurchaseForTest("10000free_messages9.99");
		token = login("100001");
		ActivityController<MoreMessage> screen = Robolectric.buildActivity(MoreMessage.class).setup();
		// Waits on the backend rather than the label, because the label may still hold the count
		// from before the credit.
		waitFor(() -> backendCount() == 10005);
		// The Tapjoy report's reply, from its own thread, may carry the count from before the
		// purchase and land last; the count fetched on the next resume shows the credit.
		screen.pause().resume();
		waitFor(() -> "+10005".equals(count(screen.get())));
		assertEquals(10005, backendCount());
	}

	@Test
	public void removeAdsDialogsLeadToMoreMessage() throws Exception {
		login("100001");
		HomeActivityContainer host = Robolectric.setupActivity(HomeActivityContainer.class);
		// Each row is the pair of dialog buttons tapped in turn, one row for the free route and
		// one for the paid route.
		int[][] paths = {{R.id.btnRemoveAds_Free, R.id.btnOk_Removeads_tapjoy},
				{R.id.btnRemoveAds_Paid, R.id.btnOk_Removeads_purchase}};
		for (int[] path : paths) {
			// The remove-ads layout is tapped on every round, because each route needs the first
			// dialog again.
			host.findViewById(R.id.tvRemoveAds_Layout1).performClick();
			for (int button : path) {
				ShadowDialog.getLatestDialog().findViewById(button).performClick();
			}
			assertEquals(MoreMessage.class.getName(),
					nextStarted(host).getComponent().getClassName());
		}
	}

	@Test
	public void tapjoyPointsAreReportedAsEarnedMessages() throws Exception {
		ActivityController<MoreMessage> controller = open("+5");
		SessionManager session = new SessionManager(controller.get());
		// The remove-ads time stays "0" until a resume sends the points report.
		assertEquals("0", session.getRemoveAdsTime());
		controller.pause().resume();
		waitFor(() -> !"0".equals(session.getRemoveAdsTime()));
		// Once the report has run, remove-ads stays "0" and the count is unchanged, so the report
		// granted neither.
		assertEquals("0", session.getRemoveAds());
		assertEquals("+5", count(controller.get()));
	}
}
