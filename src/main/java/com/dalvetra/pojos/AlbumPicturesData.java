/*
 * Gson target for the album photos reply; getData returns null, not an empty list, when "data" is
 * absent.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Facebook Graph reply for an album's photos: the photos are in "data".
 */
public class AlbumPicturesData {

	@SerializedName("data")
	private ArrayList<AlbumPicturesSource> data;

	public ArrayList<AlbumPicturesSource> getData() {
		return data;
	}
}
