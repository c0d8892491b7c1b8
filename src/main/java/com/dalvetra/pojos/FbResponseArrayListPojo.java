/*
 * Gson target shared by several Graph lists; getData is null when "data" is absent, and each entry
 * follows FbResponseDataPojo.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A Facebook Graph list (albums, friends, likes): the entries are in "data".
 */
public class FbResponseArrayListPojo {

	@SerializedName("data")
	private ArrayList<FbResponseDataPojo> data;

	public ArrayList<FbResponseDataPojo> getData() {
		return data;
	}
}
