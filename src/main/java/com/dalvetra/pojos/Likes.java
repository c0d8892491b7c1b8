/*
 * Gson target for one liked user; the Strings stay null when their keys are absent.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One liked user in getliked_url's "likes". ut is the user type, "2" for the admin account.
 */
public class Likes {

	@SerializedName("fbId")
	private String fbId;

	@SerializedName("fName")
	private String fName;

	@SerializedName("pPic")
	private String pPic;

	/**
	 * Gson accepts a JSON number or a numeric string here; a missing flag reads 0, and a
	 * non-numeric one fails the whole parse.
	 */
	@SerializedName("flag")
	private int flag;

	@SerializedName("ladt")
	private String ladt;

	@SerializedName("ut")
	private String ut;

	public String getFbId() {
		return fbId;
	}

	public String getfName() {
		return fName;
	}

	public String getpPic() {
		return pPic;
	}

	public int getFlag() {
		return flag;
	}

	public String getLadt() {
		return ladt;
	}

	public String getUt() {
		return ut;
	}
}
