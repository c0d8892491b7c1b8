/*
 * Gson target for one album photo; only source is read and other keys are ignored.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One photo of an album, with its "source" URL.
 */
public class AlbumPicturesSource {

	@SerializedName("source")
	private String source;

	public String getSource() {
		return source;
	}
}
