/*
 * Gson target for the invite action reply; the user fields are null unless the reply includes
 * them.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of inviteaction_url. errNum 55 is a mutual like and then carries the other user's id,
 * name and picture.
 */
public class InviteActionData {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	@SerializedName("errMsg")
	private String errMsg;

	@SerializedName("uFbId")
	private String uFbId;

	@SerializedName("uName")
	private String uName;

	@SerializedName("pPic")
	private String pPic;

	/**
	 * Reads 0 when the key is absent, and so does getErrFlag.
	 */
	public int getErrNum() {
		return errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getuFbId() {
		return uFbId;
	}

	public String getuName() {
		return uName;
	}

	public String getpPic() {
		return pPic;
	}
}
