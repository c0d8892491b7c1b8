/*
 * Reuses all of ChatActivity's screen but changes how pushes arrive: while visible, it subscribes
 * to the EventBus instead of the broadcast receiver.
 */
package com.dalvetra.chat;

import com.dalvetra.pojos.PushChatData;

import de.greenrobot.event.EventBus;

/**
 * The conversation with an admin account (user type "2"). While shown, GcmBroadcastReceiver posts
 * the admin's pushes (action 99) on the EventBus as PushChatData.
 */
public class AdminChat extends ChatActivity {

	/**
	 * Replaces the base version without calling it, so the broadcast receiver is never registered
	 * here and the admin flag is set instead.
	 */
	@Override
	protected void setShown(boolean shown) {
		sessionManager.setAdminFirstScreen(shown);
		if (shown) {
			EventBus.getDefault().register(this);
		} else {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * The push's text already has the sender's name taken off.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(PushChatData pData) {
		if (friendFbId.equals(pData.getSenderFbId())) {
			// A null time makes addPushMessage stamp the message with the device's current time.
			addPushMessage(pData.getMessageId(), pData.getMessage(), friendName, null, pData.getMediaType());
		}
	}
}
