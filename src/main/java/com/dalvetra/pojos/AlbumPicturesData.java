package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Facebook Graph reply for an album's photos: the photos are in "data".
 */
public class AlbumPicturesData {

	@SerializedName("data")
	private ArrayList<AlbumPicturesSource> data;

	/**
	 * Never null: an empty list when the reply has no photos.
	 */
	public ArrayList<AlbumPicturesSource> getData() {
		if (data == null) {
			data = new ArrayList<AlbumPicturesSource>();
		}
		return data;
	}
}
