/*
 * Gson target for a Giphy search reply; getData is null when "data" is absent.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of Giphy's search: the results are in "data".
 */
public class GiphyMain {

	@SerializedName("data")
	private ArrayList<GiphyData> data;

	public ArrayList<GiphyData> getData() {
		return data;
	}
}
