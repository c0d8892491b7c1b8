/*
 * Gson target for one Giphy result, read only through getImageUrl.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One Giphy result: its renditions under "images", each with a "url".
 */
public class GiphyData {

	@SerializedName("images")
	private Images images;

	/**
	 * The picture to show for this result: the fixed-height rendition.
	 */
	public String getImageUrl() {
		// Needs both "images" and "fixed_height" in the reply; the nested classes have no getters,
		// so this is the only way to reach the URL.
		return images.fixedHeight.url;
	}

	public static class Images {

		@SerializedName("fixed_height")
		private Image fixedHeight;
	}

	public static class Image {

		@SerializedName("url")
		private String url;
	}
}
