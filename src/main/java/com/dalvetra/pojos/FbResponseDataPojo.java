/*
 * Gson target for one Graph list entry; which fields get filled depends on the request, and the
 * rest stay null.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a Facebook Graph list: an album (id, name, cover_photo) or a friend or like (id,
 * name, picture.data.url). coverPicUrl is filled in by the app from a second request.
 */
public class FbResponseDataPojo {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	/**
	 * The cover photo's id.
	 */
	@SerializedName("cover_photo")
	private String cover_photo;

	@SerializedName("picture")
	private Picture picture;

	/**
	 * It has no annotation, so Gson would only fill it from a "coverPicUrl" key; Graph entries
	 * lack that key, so it is null until setCoverPicUrl is called.
	 */
	private String coverPicUrl;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the album has none.
	 */
	public String getCover_photo() {
		return cover_photo;
	}

	public Picture getPicture() {
		return picture;
	}

	public String getCoverPicUrl() {
		return coverPicUrl;
	}

	public void setCoverPicUrl(String coverPicUrl) {
		this.coverPicUrl = coverPicUrl;
	}

	/**
	 * The nesting mirrors the JSON picture.data.url; getPicture or getData is null when a level is
	 * missing, so check each one before calling getUrl.
	 */
	public static class Picture {

		@SerializedName("data")
		private PictureData data;

		public PictureData getData() {
			return data;
		}
	}

	public static class PictureData {

		@SerializedName("url")
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
