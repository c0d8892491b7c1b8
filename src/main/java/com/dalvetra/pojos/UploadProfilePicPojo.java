/*
 * Gson target that keeps only the picture URLs of the profile reply; the name and last active time
 * it carries are ignored.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply of get_profile_url (errNum 40): the user's first name, last active time (GMT
 * "yyyy-MM-dd HH:mm:ss") and picture URLs, profile picture first.
 */
public class UploadProfilePicPojo {

	@SerializedName("images")
	private ArrayList<String> images;

	public ArrayList<String> getImages() {
		return images;
	}
}
