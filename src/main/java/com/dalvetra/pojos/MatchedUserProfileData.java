/*
 * Gson target for the profile reply; when the profile keys are missing, those fields stay null,
 * and errNum reads 0 if absent.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of get_profile_url. errNum 40 carries the other user's name, age, description and picture
 * URLs.
 */
public class MatchedUserProfileData {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errMsg")
	private String errMsg;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("age")
	private String age;

	@SerializedName("persDesc")
	private String persDesc;

	/**
	 * Kept in the order sent; null, not empty, when the key is absent.
	 */
	@SerializedName("images")
	private ArrayList<String> images;

	public int getErrNum() {
		return errNum;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getAge() {
		return age;
	}

	public String getPersDesc() {
		return persDesc;
	}

	public ArrayList<String> getImages() {
		return images;
	}
}
