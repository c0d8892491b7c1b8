package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One Giphy result: its id, page URL and the renditions under "images", each with a "url".
 */
public class GiphyData {

	@SerializedName("images")
	private Images images;

	/**
	 * The picture to show for this result: the fixed-height rendition, else the original, else
	 * null.
	 */
	public String getImageUrl() {
		if (images == null) {
			return null;
		}
		if (images.getFixedHeight() != null && images.getFixedHeight().getUrl() != null) {
			return images.getFixedHeight().getUrl();
		}
		return images.getOriginal() != null ? images.getOriginal().getUrl() : null;
	}

	public static class Images {

		@SerializedName("fixed_height")
		private Image fixedHeight;

		@SerializedName("original")
		private Image original;

		public Image getFixedHeight() {
			return fixedHeight;
		}

		public Image getOriginal() {
			return original;
		}
	}

	public static class Image {

		@SerializedName("url")
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
