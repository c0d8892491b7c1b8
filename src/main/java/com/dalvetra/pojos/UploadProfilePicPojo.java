package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply of get_profile_url (errNum 40): the user's first name, last active time (GMT
 * "yyyy-MM-dd HH:mm:ss") and picture URLs, profile picture first.
 */
public class UploadProfilePicPojo {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	@SerializedName("errMsg")
	private String errMsg;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("lastActive")
	private String lastActive;

	@SerializedName("images")
	private ArrayList<String> images;

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public void setErrFlag(int errFlag) {
		this.errFlag = errFlag;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastActive() {
		return lastActive;
	}

	public void setLastActive(String lastActive) {
		this.lastActive = lastActive;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
