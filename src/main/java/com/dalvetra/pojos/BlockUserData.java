/*
 * Gson target for the block reply; errNum and errFlag read 0 when their keys are absent, so a
 * missing errFlag looks like success.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getBlockUser: 52/0 blocked, 58/0 unblocked, 65/1 already blocked.
 */
public class BlockUserData {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	@SerializedName("errMsg")
	private String errMsg;

	public int getErrNum() {
		return errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
