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

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public int getErrFlag() {
		return errFlag;
	}

	public void setErrFlag(int errFlag) {
		this.errFlag = errFlag;
	}

	public String getErorrMassage() {
		return erorrMassage;
	}

	public void setErorrMassage(String erorrMassage) {
		this.erorrMassage = erorrMassage;
	}

	/**
	 * Never null: an empty list when the reply has no matches.
	 */
	public ArrayList<MatchesData> getMatches() {
		if (matches == null) {
			matches = new ArrayList<MatchesData>();
		}
		return matches;
	}

	public void setMatches(ArrayList<MatchesData> matches) {
		this.matches = matches;
	}
}
