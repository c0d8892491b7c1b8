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

	@SerializedName("flag")
	private int flag;

	@SerializedName("ladt")
	private String ladt;

	@SerializedName("ut")
	private String ut;

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getpPic() {
		return pPic;
	}

	public void setpPic(String pPic) {
		this.pPic = pPic;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getLadt() {
		return ladt;
	}

	public void setLadt(String ladt) {
		this.ladt = ladt;
	}

	public String getUt() {
		return ut;
	}

	public void setUt(String ut) {
		this.ut = ut;
	}
}
