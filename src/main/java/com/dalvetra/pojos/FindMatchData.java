/*
 * Gson target for the match search reply; errMsg is read into erorrMassage, and the int codes read
 * 0 when absent.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of findMatch_url and findMatchesGuest.
 */
public class FindMatchData {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	@SerializedName("errMsg")
	private String erorrMassage;

	@SerializedName("matches")
	private ArrayList<MatchesData> matches;

	public int getErrNum() {
		return errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public String getErorrMassage() {
		return erorrMassage;
	}

	/**
	 * Never null: an empty list when the reply has no matches.
	 */
	public ArrayList<MatchesData> getMatches() {
		// The created list is stored, so later calls return the same instance and anything added
		// to it persists.
		if (matches == null) {
			matches = new ArrayList<MatchesData>();
		}
		return matches;
	}
}
