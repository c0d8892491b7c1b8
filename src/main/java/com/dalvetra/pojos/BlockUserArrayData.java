/*
 * Gson target for one blocked user, turned into a list row by toBlockedRow.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A user blocked by the signed-in user, in getliked_url's "blocked".
 */
public class BlockUserArrayData {

	@SerializedName("fbId")
	private String fbId;

	@SerializedName("fName")
	private String fName;

	/**
	 * The matched list's row for this user, with block set, so the list offers to unblock.
	 */
	public LikeMatcheddataForListview toBlockedRow() {
		// The image URL, flag and every other field stay null in the new row.
		LikeMatcheddataForListview row = new LikeMatcheddataForListview();
		row.setFacebookid(fbId);
		row.setUserName(fName);
		row.setBlock(true);
		return row;
	}
}
