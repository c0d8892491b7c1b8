/*
 * Gson target for preference codes, filled here and by LoginActivity from the login reply, whose
 * top-level keys share these names; every code, numeric ones included, is a String and is null
 * when absent.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of get_preferences_url (errNum 53). Codes: sex and prSex "1" man, "2" woman
 * (prSex "3" both); the four notification flags "1" on, "2" off; distanceType "1" km, "2" miles.
 * prLAge, prUAge and prRad are whole numbers.
 */
public class UserPrefPojo {

	@SerializedName("sex")
	private String sex;

	@SerializedName("prSex")
	private String prSex;

	/**
	 * Parse prLAge, prUAge and prRad before comparing: as text, "9" sorts after "18".
	 */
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

	/**
	 * Compare codes with "1".equals(...), since a missing key leaves null.
	 */
	@SerializedName("distanceType")
	private String distanceType;

	public String getSex() {
		return sex;
	}

	public String getPrSex() {
		return prSex;
	}

	public String getPrLAge() {
		return prLAge;
	}

	public String getPrUAge() {
		return prUAge;
	}

	public String getPrRad() {
		return prRad;
	}

	/**
	 * The four notification getters each return their own flag unchanged; LoginActivity passes
	 * them straight to SessionManager.
	 */
	public String getIcebreakerReminder() {
		return icebreakerReminder;
	}

	public String getMatchNotif() {
		return matchNotif;
	}

	public String getMatchMsgNotif() {
		return matchMsgNotif;
	}

	public String getIcebreakerMsgNotif() {
		return icebreakerMsgNotif;
	}

	public String getDistanceType() {
		return distanceType;
	}
}
