/*
 * Handles a dismissed notification by clearing all of the slot state in SessionManager, not just
 * the one slot that was dismissed. The bundle's NotiNo is only logged.
 */
package com.dalvetra.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;

/**
 * Receives the delete intent of the chat notifications that GcmIntentService posts, sent when the
 * user dismisses one. It resets the ring of ten notification slots ("notiNumber0".."notiNumber9"
 * and the counter) that GcmIntentService.storeMessageCount keeps, so the next push starts again
 * at slot 0 and no dismissed id is cancelled later.
 */
public class DeleteIntent extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The bundle may be absent, in which case the log shows null.
		Bundle delBundle = intent.getBundleExtra("delBundle");
		Utility.printLog("Notification dismissed NotiNo "
				+ (delBundle != null ? delBundle.getString("NotiNo") : null));

		SessionManager sessionManager = new SessionManager(context);
		for (int slot = 0; slot < 10; slot++) {
			// "0" marks an unused slot.
			sessionManager.setNotification("notiNumber" + slot, "0");
		}
		// -1 is the counter's never-set value, so the next notification takes slot 0.
		sessionManager.setNotificationCounter(-1);
	}
}
