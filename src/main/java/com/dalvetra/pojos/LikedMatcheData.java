/*
 * Gson target holding three lists, each null when its key is absent, so check each before
 * iterating.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getliked_url (errNum 50 or 51): the liked users, the users deleted since, and the
 * users blocked: "deleted" is a list of objects {"fbId": ...}, "blocked" of {"fbId", "fName"}.
 */
public class LikedMatcheData {

	@SerializedName("likes")
	private ArrayList<Likes> likes;

	/**
	 * Only the fbId of each deleted user is read.
	 */
	@SerializedName("deleted")
	private ArrayList<DeletedUserData> deletedUserdatalist;

	/**
	 * Each entry can become a list row through BlockUserArrayData.toBlockedRow.
	 */
	@SerializedName("blocked")
	private ArrayList<BlockUserArrayData> blocked;

	public ArrayList<Likes> getLikes() {
		return likes;
	}

	public ArrayList<DeletedUserData> getDeletedUserdatalist() {
		return deletedUserdatalist;
	}

	public ArrayList<BlockUserArrayData> getBlocked() {
		return blocked;
	}
}
