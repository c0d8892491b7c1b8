/*
 * Gson target for the token refresh reply; token is null when absent, so read it only when errFlag
 * is 0.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of UpdateToken_url: 59/0 with the new session token, 60/1 forced logout.
 */
public class UpdateSessionData {

	/**
	 * Both int codes read 0 when absent.
	 */
	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	@SerializedName("errMsg")
	private String errMsg;

	@SerializedName("token")
	private String token;

	public int getErrNum() {
		return errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getToken() {
		return token;
	}
}
