package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getliked_url (errNum 50 or 51): the liked users, the users deleted since, and the
 * users blocked. Each of "deleted" and "blocked" is a list of objects {"fbId": ...}.
 */
public class LikedMatcheData {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	@SerializedName("errMsg")
	private String errMsg;

	@SerializedName("likes")
	private ArrayList<Likes> likes;

	@SerializedName("deleted")
	private ArrayList<DeletedUserData> deletedUserdatalist;

	@SerializedName("blocked")
	private ArrayList<BlockUserArrayData> blocked;

	public int getErrNum() {
		return errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public ArrayList<Likes> getLikes() {
		return likes;
	}

	public void setLikes(ArrayList<Likes> likes) {
		this.likes = likes;
	}

	public ArrayList<DeletedUserData> getDeletedUserdatalist() {
		return deletedUserdatalist;
	}

	public void setDeletedUserdatalist(ArrayList<DeletedUserData> deletedUserdatalist) {
		this.deletedUserdatalist = deletedUserdatalist;
	}

	public ArrayList<BlockUserArrayData> getBlocked() {
		return blocked;
	}

	public void setBlocked(ArrayList<BlockUserArrayData> blocked) {
		this.blocked = blocked;
	}
}
