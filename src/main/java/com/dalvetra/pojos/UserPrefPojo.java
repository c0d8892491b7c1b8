package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of get_preferences_url (errNum 53). Codes: sex and prSex "1" man, "2" woman
 * (prSex "3" both); the four notification flags "1" on, "2" off; distanceType "1" km, "2" miles.
 * prLAge, prUAge and prRad are whole numbers.
 */
public class UserPrefPojo {

	@SerializedName("errNum")
	private int errNum;

	@SerializedName("errFlag")
	private int errFlag;

	@SerializedName("errMsg")
	private String errMsg;

	@SerializedName("sex")
	private String sex;

	@SerializedName("prSex")
	private String prSex;

	@SerializedName("prLAge")
	private String prLAge;

	@SerializedName("prUAge")
	private String prUAge;

	@SerializedName("prRad")
	private String prRad;

	@SerializedName("icebreakerReminder")
	private String icebreakerReminder;

	@SerializedName("matchNotif")
	private String matchNotif;

	@SerializedName("matchMsgNotif")
	private String matchMsgNotif;

	@SerializedName("icebreakerMsgNotif")
	private String icebreakerMsgNotif;

	@SerializedName("distanceType")
	private String distanceType;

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

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPrSex() {
		return prSex;
	}

	public void setPrSex(String prSex) {
		this.prSex = prSex;
	}

	public String getPrLAge() {
		return prLAge;
	}

	public void setPrLAge(String prLAge) {
		this.prLAge = prLAge;
	}

	public String getPrUAge() {
		return prUAge;
	}

	public void setPrUAge(String prUAge) {
		this.prUAge = prUAge;
	}

	public String getPrRad() {
		return prRad;
	}

	public void setPrRad(String prRad) {
		this.prRad = prRad;
	}

	public String getIcebreakerReminder() {
		return icebreakerReminder;
	}

	public void setIcebreakerReminder(String icebreakerReminder) {
		this.icebreakerReminder = icebreakerReminder;
	}

	public String getMatchNotif() {
		return matchNotif;
	}

	public void setMatchNotif(String matchNotif) {
		this.matchNotif = matchNotif;
	}

	public String getMatchMsgNotif() {
		return matchMsgNotif;
	}

	public void setMatchMsgNotif(String matchMsgNotif) {
		this.matchMsgNotif = matchMsgNotif;
	}

	public String getIcebreakerMsgNotif() {
		return icebreakerMsgNotif;
	}

	public void setIcebreakerMsgNotif(String icebreakerMsgNotif) {
		this.icebreakerMsgNotif = icebreakerMsgNotif;
	}

	public String getDistanceType() {
		return distanceType;
	}

	public void setDistanceType(String distanceType) {
		this.distanceType = distanceType;
	}
}
