package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One photo of an album (Graph fields id, source and images).
 */
public class AlbumPicturesSource {

	@SerializedName("source")
	private String source;

	@SerializedName("images")
	private ArrayList<AlbumCoverPicPojo> images;

	/**
	 * The photo's URL: "source", or when the reply has none the first (largest) of "images".
	 */
	public String getSource() {
		if (source == null && images != null && !images.isEmpty()) {
			return images.get(0).getSource();
		}
		return source;
	}
}
