/*
 * Centralises every backend address by appending an endpoint name to one base address, so pointing
 * the app at another server only means changing BASE_URL or its property.
 */
package com.dalvetra.utility;

/**
 * Addresses of the backend. Every request is a form post with ent_sess_token and ent_dev_id plus
 * the fields of the call, and every reply is JSON with errNum, errFlag and errMsg.
 * <p>
 * BASE_URL is read from the system property "iktus.server.url" when this class initialises, so a
 * test must set the property before anything touches ServiceURL. Files (pictures, uploads, GIFs)
 * are served under BASE_URL + "files/&lt;name&gt;".
 */
public class ServiceURL {

	/**
	 * The default ends in a slash and every endpoint is appended without one, so an overriding
	 * value must also end in a slash. The value is read at runtime and is not a compile-time
	 * constant, so the derived fields are not inlined into other classes and all of them follow
	 * the value read at class initialisation.
	 */
	public static final String BASE_URL = System.getProperty("iktus.server.url",
			"http://127.0.0.1:8080/iktus/");

	public static final String findMatch_url = BASE_URL + "findMatches";
	/**
	 * Takes the same fields as findMatch_url, built by getFindMatchParameter.
	 */
	public static final String findMatchesGuest = BASE_URL + "findMatchesGuest";
	public static final String UpdateToken_url = BASE_URL + "updateSessionToken";
	public static final String refreshDisLikes = BASE_URL + "refreshDisLikes";
	public static final String inviteaction_url = BASE_URL + "inviteAction";
	public static final String getliked_url = BASE_URL + "getProfileMatches";
	public static final String get_profile_url = BASE_URL + "getProfile";
	public static final String getBlockUser = BASE_URL + "blockUser";
	public static final String getChatMsgCount = BASE_URL + "getChatMsgCount";
	public static final String redeemMessages = BASE_URL + "redeemMessages";
	public static final String updateMessages = BASE_URL + "updateMessages";
	public static final String uploadChunkUrl = BASE_URL + "uploadChunk";
	public static final String delete_image_url = BASE_URL + "deleteImage";
	public static final String edit_user_profile = BASE_URL + "editProfile";
	public static final String get_preferences_url = BASE_URL + "getPreferences";
	public static final String updatePreferences_url = BASE_URL + "updatePreferences";
	public static final String logout_url = BASE_URL + "logout";
	public static final String deleteAccount_url = BASE_URL + "deleteAccount";

	// Facebook login and guest login
	public static final String login_url = BASE_URL + "login";
	public static final String guestLogin_url = BASE_URL + "guestLogin";

	// Chat
	public static final String sendMessage_url = BASE_URL + "sendMessage";
	public static final String getChatMessages_url = BASE_URL + "getChatMessages";

	// Web pages
	public static final String termsOfUse_url = BASE_URL + "terms_of_use.php";
	public static final String privacyPolicy_url = BASE_URL + "privacy_policy.php";
}
