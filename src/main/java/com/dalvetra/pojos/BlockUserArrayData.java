package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A blocked user, in getliked_url's "blocked".
 */
public class BlockUserArrayData {

	@SerializedName("fbId")
	private String fbId;

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
}
