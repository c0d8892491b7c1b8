/*
 * Holds the constant strings the app passes to outside services, request fields and bundles, plus
 * mutable static flags through which screens signal each other. The flags live only as long as the
 * process: a restart puts each one back to its initializer, so no screen can rely on a flag
 * surviving. They are plain fields with no synchronisation, so a write from another thread has no
 * visibility guarantee.
 */
package com.dalvetra.utility;

/**
 * Keys, ids and the static flags that screens use to tell each other what happened. The flags are
 * plain static fields shared by the whole process; each is set by one screen and read, then reset,
 * by another.
 */
public class CommonConstants {

	// Keys and ids of the outside services. Placeholders: put the real values here.
	public static final String base64EncodedPublicKey = "YOUR_BILLING_PUBLIC_KEY";
	public static final String chartBoosterAppId = "YOUR_CHARTBOOST_APP_ID";
	public static final String chartBoosterAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	public static final String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
	public static final String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";
	public static final String gcmSenderId = "YOUR_GCM_SENDER_ID";

	// Values of ent_user_action sent to inviteaction_url.
	public static final String isLiked = "1";
	/**
	 * Both values are sent as text, so callers compare and post these strings rather than numbers.
	 */
	public static final String isDisliked = "2";

	// Bundle key telling MatchedUserProfileActivity whether it was opened from the chat list.
	public static final String isFromChatScreen = "isFromChatScreen";

	/**
	 * 1 while the matched tab is shown, 2 while the ice-breaker tab is shown.
	 */
	public static int matchOrIcebreaker = 1;

	/**
	 * true when a chat is opened from the ice-breaker side, false from the matched side.
	 */
	public static boolean Send_to_ICE_not_Match = false;

	/**
	 * The ice-breaker explanation is offered at most once per process.
	 */
	public static boolean firstTimeAppfor_IceBreaker = true;

	// Set by the upload tasks: the outcome of the last chunk sent.
	public static boolean isChunkUploaded = false;

	// Set when the profile pictures were added or deleted, and when picture 0 changed.
	public static boolean isImageCountChanged = false;
	/**
	 * These are separate flags, so a picture added outside slot 0 sets isImageCountChanged without
	 * setting profileImageChanged.
	 */
	public static boolean profileImageChanged = false;

	// Set while the swipe deck is filled with a batch of matches.
	public static boolean isMatchedFound = false;

	// Tell the swipe deck what the user comes back from, so it keeps or rebuilds its cards.
	public static boolean coming_From_Chat = false;
	/**
	 * Nothing here resets these flags, so each stays set until the deck reads and clears it.
	 */
	public static boolean isFromMatchedUSerProfile = false;

	// Set once per launch of the home screen; the deck then may offer the rate dialog.
	public static boolean show_AppRater = false;
}
