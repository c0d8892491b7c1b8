/*
 * Keeps this app's session, profile and notification settings in one private SharedPreferences
 * file, with a typed getter and setter pair for each stored value. The constructor opens the file
 * and one Editor, and every setter reuses that Editor: it puts one value and commits at once, so
 * the value is on disk when the setter returns and the next getter sees it. On a missing key each
 * getter returns a fixed default, and the default differs by key (true, false, "", "0", "1", "2",
 * 0 or -1). Keys are the constant strings declared below, plus caller-chosen keys for notification
 * entries. Reading a key with a getter of a different type than the one that wrote it throws
 * ClassCastException.
 */
package com.dalvetra.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    //    Shared Pref file name
    private static final String FileName = "SharedPrefFileName";
    /**
     * The field is static and not final, so changing it affects every instance created afterwards.
     */
    static int PrivateMode = Context.MODE_PRIVATE;

    private final String DISTUNIT = "unit";
    private final String LOGINSESSIONTOKEN = "login_session_token";
    private final String UserProfileAlbumSize = "user_profile_album_size";
    //Key for storing the first time login.
    private static final String isFirstLogin = "_firstLogin";
    private static final String IS_FIRSTSCREEN = "is_firstscreen";
    private static final String IS_ADMINFIRSTSCREEN = "admin_firstscreen";
    private static final String MATCHEDUSERFACEBOOKID = "matcheduserfacebookid";

    /**
     * Key for the single counter read by getNotificationCounter, kept apart from the
     * per-notification entries that setNotification writes under caller-given keys.
     */
    private static final String ntfCount = "ntfCount";
    private static final String INVITEACTIONSUCESS = "inviteactionsucess";
    private static final String LASTDOWNLOADIMAGE = "lastdwonloadImage";
    private static final String blockIceBreakerNotification = "blockIceBreakerNotification";
    private static final String MORE_MESSAGE_SCREEN_ON = "MoreMsgScreenon";
    private static final String REMAININGMESSAGES = "RemainingMessages";
    /**
     * This key backs getRemoveAdsTime and setRemoveAdsTime, while ADSREMOVALTIME below backs
     * getRemoveAds and setRemoveAds, so the two ads values are stored separately and writing one
     * leaves the other unchanged.
     */
    private static final String LOGINORUPDATEMESSAGETIME = "UPDATETIME";
    private static final String ADSREMOVALTIME = "ADSREMOVALTIME";
    private static final String profileVideoUrl = "profileVideoUrl";
    private static final String ICEBREAKERMSGNOTI = "ICEBREAKERMSGNOTI";
    private static final String MATCHMSGNOTI = "MATCHMSGNOTI";
    private static final String MATCHNOTI = "MATCHNOTI";
    private static final String ICEBREAKERNOTI = "ICEBREAKERNOTI";
    private static final String APP_RATER = "APPRATER";
    private static final String ISGUEST = "ISGUEST";
    private static final String twentyMessageCount = "twentyMessageCounter";
    private static final String sixMessageCount = "sixMessageCounter";

    //Context
    Context contextSharedPref;
    //Declare a variable for Shared Preference
    SharedPreferences mySharedPref;
    //Declare a variable for storing SharedPreference Editor reference
    SharedPreferences.Editor editorSharedPref;
    /**
     * Keys for six profile picture slots, numbered 0 to 5, each with its own getter and setter;
     * nothing links the slots to the album size stored separately.
     */
    private String profilePicUrl0 = "_profilePicUrl0";
    private String profilePicUrl1 = "_profilePicUrl1";
    private String profilePicUrl2 = "_profilePicUrl2";
    private String profilePicUrl3 = "_profilePicUrl3";
    private String profilePicUrl4 = "_profilePicUrl4";
    private String profilePicUrl5 = "_profilePicUrl5";
    private String imageIndex = "";
    private static final String profileVideoPath = "PathprofileVideo";
    private static final String IMAGEINDEXForLIKEDISLIKE = "ImagelikeDIslike";
    private String FbId = "fb_Id";
    private String FIRSTNAME = "first_name";
    private String DISTANCE = "dist";
    private String AGE = "age";
    private String PersonalDesc = "personal_desc";
    private String LastActive = "last_active";
    private String userSex = "userSex";
    private String prefSex = "prefSex";
    private String prefLowerAge = "prefLowerAge";
    private String prefUpperAge = "prefUpperAge";
    private String prefRadius = "prefRadius";

    /**
     * Opens the file and creates the one Editor kept for the life of the instance; the context
     * must be non-null because getSharedPreferences is called on it here.
     */
    public SessionManager(Context context) {
        this.contextSharedPref = context;
        mySharedPref = contextSharedPref.getSharedPreferences(FileName, PrivateMode);
        editorSharedPref = mySharedPref.edit();

    }

    public void clearSharedPrefs() {
        // Removes every key in the file, including notification entries written by
        // setNotification, after which each getter returns its default; for example
        // getIsFirstlogin reads true again and getNotificationCounter reads -1.
        editorSharedPref.clear();
        // commit writes synchronously before returning, so a getter called right after sees the
        // cleared state.
        editorSharedPref.commit();
    }


    public void setIsFirstLogin(boolean firstLoginFlag) {
        editorSharedPref.putBoolean(isFirstLogin, firstLoginFlag);
        editorSharedPref.commit();
    }


    public boolean getIsFirstlogin() {
        // Defaults to true, so a fresh install or a cleared file counts as a first login until
        // setIsFirstLogin(false) is stored.
        return mySharedPref.getBoolean(isFirstLogin, true);
    }

    public void setFirstScreen(boolean bFlag) {
        editorSharedPref.putBoolean(IS_FIRSTSCREEN, bFlag);
        editorSharedPref.commit();
    }

    public boolean isFirstScreen() {
        return mySharedPref.getBoolean(IS_FIRSTSCREEN, false);
    }

    public void setAdminFirstScreen(boolean bFlag) {
        editorSharedPref.putBoolean(IS_ADMINFIRSTSCREEN, bFlag);
        editorSharedPref.commit();
    }

    public boolean isAdminFirstScreen() {
        return mySharedPref.getBoolean(IS_ADMINFIRSTSCREEN, false);
    }

    public void setMatchedUserFacebookId(String facebookId) {
        editorSharedPref.putString(MATCHEDUSERFACEBOOKID, facebookId);
        editorSharedPref.commit();
    }

    public String getMatchedUserFacebookId() {
        return mySharedPref.getString(MATCHEDUSERFACEBOOKID, "");
    }

    public void setLastDownloadImageIndex(int imageIdex) {
        editorSharedPref.putInt(LASTDOWNLOADIMAGE, imageIdex);
        editorSharedPref.commit();
    }

    public int getLastDownloadImageIndex() {
        return mySharedPref.getInt(LASTDOWNLOADIMAGE, 0);
    }

    public void setBlockUserFacebookId(String facebookid) {
        // The key here is an inline literal rather than a constant, so the getter below must keep
        // exactly the same spelling, "blockUserFacebookid", or it will read only its "" default.
        editorSharedPref.putString("blockUserFacebookid", facebookid);
        editorSharedPref.commit();
    }

    public String getBlockUserFacebookId() {
        return mySharedPref.getString("blockUserFacebookid", "");
    }

    public void setUserOpreation(String userChoise) {
        // "UserOpration" is spelled identically in the getter; changing it in one place only would
        // make reads fall back to "".
        editorSharedPref.putString("UserOpration", userChoise);
        editorSharedPref.commit();
    }

    public String getUserOpreation() {
        return mySharedPref.getString("UserOpration", "");
    }

    public void setUserSelectedIndex(int userselectedindex) {
        // Inline key shared with getUserSelectedIndex, whose default is 0 when nothing is stored.
        editorSharedPref.putInt("userselectedindex", userselectedindex);
        editorSharedPref.commit();
    }

    public int getUserSelectedIndex() {
        return mySharedPref.getInt("userselectedindex", 0);
    }

    public void setImageIndexForLikeDislike(int imageIdex) {
        editorSharedPref.putInt(IMAGEINDEXForLIKEDISLIKE, imageIdex);
        editorSharedPref.commit();
    }

    public int getImageIndexForLikeDislike() {
        return mySharedPref.getInt(IMAGEINDEXForLIKEDISLIKE, 0);
    }


    public void setisBlocked(boolean isBlock) {
        // Inline key "isBlocked" must match getIsBlocked, which defaults to false.
        editorSharedPref.putBoolean("isBlocked", isBlock);
        editorSharedPref.commit();
    }

    public boolean getIsBlocked() {
        return mySharedPref.getBoolean("isBlocked", false);
    }

    public void setIsInviteActionSucess(boolean bFlag) {
        editorSharedPref.putBoolean(INVITEACTIONSUCESS, bFlag);
        editorSharedPref.commit();
    }

    public boolean getIsInviteActionSucess() {
        return mySharedPref.getBoolean(INVITEACTIONSUCESS, false);
    }


    public void setDistanceUnit(String distUnit) {
        // Stored as free text exactly as given; getDistanceUnit returns "" until a unit has been
        // set.
        editorSharedPref.putString(DISTUNIT, distUnit);
        editorSharedPref.commit();
    }

    public String getDistanceUnit() {
        String distUnit = mySharedPref.getString(DISTUNIT, "");
        return distUnit;
    }


    public void setLoginSessionToken(String loginSessionToken) {
        // Overwrites any earlier token; getLoginSessionToken returns "" when none is stored, for
        // example after clearSharedPrefs.
        editorSharedPref.putString(LOGINSESSIONTOKEN, loginSessionToken);
        editorSharedPref.commit();
    }

    public String getLoginSessionToken() {
        String loginSessionToken = mySharedPref.getString(LOGINSESSIONTOKEN, "");
        return loginSessionToken;
    }


    public String getFbId() {
        String fbId = mySharedPref.getString(FbId, "");
        return fbId;
    }

    public void setFbId(String fbId) {
        editorSharedPref.putString(FbId, fbId);
        editorSharedPref.commit();
    }

    public void setUserProfileAlbumSize(int userProfileAlbumSize) {
        editorSharedPref.putInt(UserProfileAlbumSize, userProfileAlbumSize);
        editorSharedPref.commit();
    }

    public int getUserProfileAlbumSize() {
        return mySharedPref.getInt(UserProfileAlbumSize, 0);
    }


    public void setFirstName(String firstName) {
        editorSharedPref.putString(FIRSTNAME, firstName);
        editorSharedPref.commit();
    }

    public String getFirstName() {
        String firstName = mySharedPref.getString(FIRSTNAME, "");
        return firstName;
    }

    public void setDistance(String distance) {
        // Distance is stored as a string exactly as given; no parsing or range check happens here.
        editorSharedPref.putString(DISTANCE, distance);
        editorSharedPref.commit();
    }

    public String getDistance() {
        String distance = mySharedPref.getString(DISTANCE, "");
        return distance;
    }

    public void setAge(String age) {
        // Age is kept as a string too, with "" returned when unset.
        editorSharedPref.putString(AGE, age);
        editorSharedPref.commit();
    }

    public String getAge() {
        String age = mySharedPref.getString(AGE, "");
        return age;
    }

    public String getPersonalDesc() {
        String personalDesc = mySharedPref.getString(PersonalDesc, "");
        return personalDesc;
    }

    public void setPersonalDesc(String personalDesc) {
        editorSharedPref.putString(PersonalDesc, personalDesc);
        editorSharedPref.commit();
    }

    public String getLastActive() {
        String lastActive = mySharedPref.getString(LastActive, "");
        return lastActive;
    }

    public void setLastActive(String last_active) {
        editorSharedPref.putString(LastActive, last_active);
        editorSharedPref.commit();
    }

    public String getUserSex() {
        String UserSex = mySharedPref.getString(userSex, "");
        return UserSex;
    }

    public void setUserSex(String UserSex) {
        editorSharedPref.putString(userSex, UserSex);
        editorSharedPref.commit();
    }

    public String getPrefSex() {
        String PrefSex = mySharedPref.getString(prefSex, "");
        return PrefSex;
    }

    public void setPrefSex(String PrefSex) {
        editorSharedPref.putString(prefSex, PrefSex);
        editorSharedPref.commit();
    }

    public String getPrefLowerAge() {
        String PrefLower = mySharedPref.getString(prefLowerAge, "");
        return PrefLower;
    }

    public void setPrefLowerAge(String PrefLowerAge) {
        // Lower and upper preferred ages are stored independently; nothing here checks that the
        // lower value is not above the upper one.
        editorSharedPref.putString(prefLowerAge, PrefLowerAge);
        editorSharedPref.commit();
    }

    public String getPrefUpperAge() {
        String PrefUpperAge = mySharedPref.getString(prefUpperAge, "");
        return PrefUpperAge;
    }

    public void setPrefUpperAge(String PrefUpperAge) {
        editorSharedPref.putString(prefUpperAge, PrefUpperAge);
        editorSharedPref.commit();
    }

    public String getPrefRadius() {
        String pref_Radius = mySharedPref.getString(prefRadius, "");
        return pref_Radius;
    }

    public void setPrefRadius(String pref_Radius) {
        editorSharedPref.putString(prefRadius, pref_Radius);
        editorSharedPref.commit();
    }

    public String getProfilePicUrl0() {
        // Each picture slot returns "" until its setter has stored a URL.
        String profile_PicUrl0 = mySharedPref.getString(profilePicUrl0, "");
        return profile_PicUrl0;
    }

    public void setProfilePicUrl0(String profile_PicUrl0) {
        editorSharedPref.putString(profilePicUrl0, profile_PicUrl0);
        editorSharedPref.commit();
    }

    public String getProfilePicUrl1() {
        String profile_PicUrl1 = mySharedPref.getString(profilePicUrl1, "");
        return profile_PicUrl1;
    }

    public void setProfilePicUrl1(String profile_PicUrl1) {
        editorSharedPref.putString(profilePicUrl1, profile_PicUrl1);
        editorSharedPref.commit();
    }

    public String getProfilePicUrl2() {
        String profile_PicUrl2 = mySharedPref.getString(profilePicUrl2, "");
        return profile_PicUrl2;
    }

    public void setProfilePicUrl2(String profile_PicUrl2) {
        editorSharedPref.putString(profilePicUrl2, profile_PicUrl2);
        editorSharedPref.commit();
    }

    public String getProfilePicUrl3() {
        String profile_PicUrl3 = mySharedPref.getString(profilePicUrl3, "");
        return profile_PicUrl3;
    }

    public void setProfilePicUrl3(String profile_PicUrl3) {
        editorSharedPref.putString(profilePicUrl3, profile_PicUrl3);
        editorSharedPref.commit();
    }

    public String getProfilePicUrl4() {
        String profile_PicUrl4 = mySharedPref.getString(profilePicUrl4, "");
        return profile_PicUrl4;
    }

    public void setProfilePicUrl4(String profile_PicUrl4) {
        editorSharedPref.putString(profilePicUrl4, profile_PicUrl4);
        editorSharedPref.commit();
    }

    public String getProfilePicUrl5() {
        String profile_PicUrl5 = mySharedPref.getString(profilePicUrl5, "");
        return profile_PicUrl5;
    }

    public void setProfilePicUrl5(String profile_PicUrl5) {
        editorSharedPref.putString(profilePicUrl5, profile_PicUrl5);
        editorSharedPref.commit();
    }

    public int getImageIndex() {
        // Returns -1 when nothing is stored, unlike the other int getters here that default to 0,
        // so a caller can tell an unset index from index 0.
        int image_Index = mySharedPref.getInt(imageIndex, -1);
        return image_Index;
    }

    public void setImageIndex(int image_Index) {
        editorSharedPref.putInt(imageIndex, image_Index);
        editorSharedPref.commit();
    }

    public boolean getMoreMessageScreen() {
        return mySharedPref.getBoolean(MORE_MESSAGE_SCREEN_ON, false);
    }

    public void setMoreMessageScreen(boolean state) {
        editorSharedPref.putBoolean(MORE_MESSAGE_SCREEN_ON, state);
        editorSharedPref.commit();
    }

    public void setRemainingMessages(String remMsgs) {
        // Stored as a string; the getter's default "0" parses as a number where "" would not.
        editorSharedPref.putString(REMAININGMESSAGES, remMsgs);
        editorSharedPref.commit();
    }

    public String getRemainingMessages() {
        return mySharedPref.getString(REMAININGMESSAGES, "0");
    }

    public String getRemoveAdsTime() {
        // Reads the key named LOGINORUPDATEMESSAGETIME, not ADSREMOVALTIME; default "0".
        return mySharedPref.getString(LOGINORUPDATEMESSAGETIME, "0");
    }

    public void setRemoveAdsTime(String state) {
        editorSharedPref.putString(LOGINORUPDATEMESSAGETIME, state);
        editorSharedPref.commit();
    }

    public void setRemoveAds(String state) {
        // Writes ADSREMOVALTIME, which is separate from the value that setRemoveAdsTime writes.
        editorSharedPref.putString(ADSREMOVALTIME, state);
        editorSharedPref.commit();
    }

    public String getRemoveAds() {
        return mySharedPref.getString(ADSREMOVALTIME, "0");
    }

    public void setblockIceBreakerNotification(boolean doNotShow) {
        editorSharedPref.putBoolean(blockIceBreakerNotification, doNotShow);
        editorSharedPref.commit();
    }

    public boolean getblockIceBreakerNotification() {
        // Defaults to true, so this notification reads as blocked until false is stored.
        return mySharedPref.getBoolean(blockIceBreakerNotification, true);
    }


    public void setProfileVideo(String video) {
        // The local video path and the remote video URL use two different keys; setting one leaves
        // the other as it was.
        editorSharedPref.putString(profileVideoPath, video);
        editorSharedPref.commit();
    }

    public String getProfileVideo() {
        return mySharedPref.getString(profileVideoPath, "");
    }

    public void setProfileVideoURL(String video) {
        editorSharedPref.putString(profileVideoUrl, video);
        editorSharedPref.commit();
    }

    public String getProfileVideoURL() {
        return mySharedPref.getString(profileVideoUrl, "");
    }


    public String getIceBreakerMSG_Noti() {
        // All four notification toggles below are strings that default to "1", so each reads "1"
        // until its setter stores another value.
        return mySharedPref.getString(ICEBREAKERMSGNOTI, "1");
    }

    public void setIceBreakerMSG_Noti(String state) {
        editorSharedPref.putString(ICEBREAKERMSGNOTI, state);
        editorSharedPref.commit();
    }

    public String getMatchMessage_Noti() {
        return mySharedPref.getString(MATCHMSGNOTI, "1");
    }

    public void setMatchMessage_Noti(String state) {
        editorSharedPref.putString(MATCHMSGNOTI, state);
        editorSharedPref.commit();
    }

    public String getMatch_Noti() {
        return mySharedPref.getString(MATCHNOTI, "1");
    }

    public void setMatch_Noti(String state) {
        editorSharedPref.putString(MATCHNOTI, state);
        editorSharedPref.commit();
    }

    public String getIceBreaker_Noti() {
        return mySharedPref.getString(ICEBREAKERNOTI, "1");
    }

    public void setIceBreaker_Noti(String state) {
        editorSharedPref.putString(ICEBREAKERNOTI, state);
        editorSharedPref.commit();
    }

    public void setIsGuest(String guest) {
        editorSharedPref.putString(ISGUEST, guest);
        editorSharedPref.commit();
    }

    public String getIsGuest() {
        // Returns "2" both when the key was never set and after clearSharedPrefs.
        return mySharedPref.getString(ISGUEST, "2");
    }

    public void setAppRater(String launchCount) {
        // The launch count is stored as a string, and getAppRater returns "0" when unset.
        editorSharedPref.putString(APP_RATER, launchCount);
        editorSharedPref.commit();
    }

    public String getAppRater() {
        return mySharedPref.getString(APP_RATER, "0");
    }




    public void setTwentyMessageCounter(int twentyMessageCounter) {
        // Both message counters are plain ints with default 0; nothing here bounds or resets them.
        editorSharedPref.putInt(twentyMessageCount, twentyMessageCounter);
        editorSharedPref.commit();
    }

    public int getTwentyMessageCounter() {
        return mySharedPref.getInt(twentyMessageCount, 0);
    }

    public void setSixMessageCounter(int sixMessageCounter) {
        editorSharedPref.putInt(sixMessageCount, sixMessageCounter);
        editorSharedPref.commit();
    }

    public int getSixMessageCounter() {
        return mySharedPref.getInt(sixMessageCount, 0);
    }

    public void setNotificationCounter(int ntfCounter) {
        editorSharedPref.putInt(ntfCount, ntfCounter);
        editorSharedPref.commit();
    }

    public int getNotificationCounter() {
        // Returns -1 when unset, so a caller that adds one before storing writes 0 the first time.
        return mySharedPref.getInt(ntfCount, -1);
    }

    public void setNotification(String ntfnumber,String uniqueId) {
        // The caller's ntfnumber is used as the key itself, in the same file as the fixed keys;
        // storing under an existing ntfnumber replaces its earlier uniqueId, and a ntfnumber equal
        // to a fixed key such as "ntfCount" replaces that value, after which
        // getNotificationCounter throws ClassCastException because the stored value is no longer
        // an int.
        editorSharedPref.putString(ntfnumber,uniqueId);
        editorSharedPref.commit();
    }

    public String getNotification(String ntfnumber) {
        // Returns "0" for a key never stored, so "0" cannot be told apart from a stored "0".
        return mySharedPref.getString(ntfnumber, "0");
    }

}
