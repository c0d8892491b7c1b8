package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A Facebook Graph list (albums, friends, likes): the entries are in "data".
 */
public class FbResponseArrayListPojo {

	@SerializedName("data")
	private ArrayList<FbResponseDataPojo> data;

	/**
	 * Never null: an empty list when the reply has no entries.
	 */
	public ArrayList<FbResponseDataPojo> getData() {
		if (data == null) {
			data = new ArrayList<FbResponseDataPojo>();
		}
		return data;
	}
}
