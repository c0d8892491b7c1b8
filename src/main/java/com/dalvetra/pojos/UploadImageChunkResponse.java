/*
 * Gson target for the chunk upload reply; picURL is null unless the reply carries it, and absent
 * codes read 0.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of uploadChunkUrl: 18/0 with the file's URL once stored; 1/1, 9/1, 31/1 and 17/1 are
 * failures.
 */
public class UploadImageChunkResponse {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	/**
	 * Read it only after checking errNum and errFlag.
	 */
	@SerializedName("picURL")
	private String picURL;

	public int getErrNum() {
		return errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public String getPicURL() {
		return picURL;
	}
}
