package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of Giphy's search: the results are in "data".
 */
public class GiphyMain {

	@SerializedName("data")
	private ArrayList<GiphyData> data;

	/**
	 * Never null: an empty list when the reply has no results.
	 */
	public ArrayList<GiphyData> getData() {
		if (data == null) {
			data = new ArrayList<GiphyData>();
		}
		return data;
	}
}
