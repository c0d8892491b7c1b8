/*
 * Gson target for one swipe card; every field, numeric ones too, is kept as the String sent, and
 * is null when absent.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One card of the swipe deck, from findMatch_url's "matches". ladt is a GMT time
 * "yyyy-MM-dd HH:mm:ss".
 */
public class MatchesData {

	@SerializedName("fbId")
	private String fbId;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("age")
	private String age;

	@SerializedName("pPic")
	private String pPic;

	/**
	 * Parse it with a GMT zone set on the formatter; a formatter in the device zone would shift
	 * the time by the local offset.
	 */
	@SerializedName("ladt")
	private String ladt;

	/**
	 * sharedLikes and imgCnt stay text, so parse them before any arithmetic.
	 */
	@SerializedName("sharedLikes")
	private String sharedLikes;

	@SerializedName("imgCnt")
	private String imgCnt;

	@SerializedName("video")
	private String video;

	public String getFbId() {
		return fbId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getAge() {
		return age;
	}

	public String getpPic() {
		return pPic;
	}

	public String getLadt() {
		return ladt;
	}

	public String getSharedLikes() {
		return sharedLikes;
	}

	public String getImgCnt() {
		return imgCnt;
	}

	public String getVideo() {
		return video;
	}
}
