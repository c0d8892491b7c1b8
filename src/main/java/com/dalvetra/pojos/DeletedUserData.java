/*
 * Gson target naming one deleted user by fbId; other keys are ignored.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A user deleted since the last sync, in getliked_url's "deleted".
 */
public class DeletedUserData {

	@SerializedName("fbId")
	private String fbId;

	public String getFbId() {
		return fbId;
	}
}
