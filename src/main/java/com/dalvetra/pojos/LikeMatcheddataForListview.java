/*
 * Plain list row filled through setters rather than by Gson; every String is null and block is
 * false until set, and BlockUserArrayData.toBlockedRow builds one with only the id, name and
 * block.
 */
package com.dalvetra.pojos;

/**
 * One row of the matched or ice-breaker list, as kept in the local database.
 */
public class LikeMatcheddataForListview {

	private String facebookid;
	private String userName;
	private String imageUrl;
	/**
	 * A String here, while Likes holds flag as an int, so copying one into the other needs a
	 * conversion.
	 */
	private String flag;
	private String ladt;
	/**
	 * toBlockedRow sets it to true; otherwise it stays false unless setBlock is called.
	 */
	private boolean block;
	private String userType;
	/**
	 * A String, so callers parse it before doing arithmetic.
	 */
	private String unreadCount;
	private String lastMessage;

	public String getFacebookid() {
		return facebookid;
	}

	public void setFacebookid(String facebookid) {
		this.facebookid = facebookid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getladt() {
		return ladt;
	}

	public void setladt(String ladt) {
		this.ladt = ladt;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	/**
	 * "2" for the admin account, whose chat opens in AdminChat.
	 */
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
}
