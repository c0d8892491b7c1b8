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

	@SerializedName("ladt")
	private String ladt;

	@SerializedName("sharedLikes")
	private String sharedLikes;

	@SerializedName("imgCnt")
	private String imgCnt;

	@SerializedName("video")
	private String video;

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getpPic() {
		return pPic;
	}

	public void setpPic(String pPic) {
		this.pPic = pPic;
	}

	public String getLadt() {
		return ladt;
	}

	public void setLadt(String ladt) {
		this.ladt = ladt;
	}

	public String getSharedLikes() {
		return sharedLikes;
	}

	public void setSharedLikes(String sharedLikes) {
		this.sharedLikes = sharedLikes;
	}

	public String getImgCnt() {
		return imgCnt;
	}

	public void setImgCnt(String imgCnt) {
		this.imgCnt = imgCnt;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
