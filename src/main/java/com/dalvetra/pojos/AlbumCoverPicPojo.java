/*
 * Gson target holding one photo's source URL; source stays null when the reply has no such key.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Facebook Graph photo with its "source" URL, as asked for an album's cover photo. The same shape
 * is an entry of a photo's "images".
 */
public class AlbumCoverPicPojo {

	@SerializedName("source")
	private String source;

	public String getSource() {
		return source;
	}
}
