/*
 * Gson model for the server's reply to a sent message. The annotations map JSON keys to fields,
 * and two are renamed: errMsg fills statusMessage and errFlag fills statusNumber, so those getters
 * do not share names with the JSON keys.
 */
package com.dalvetra.chat;

import com.google.gson.annotations.SerializedName;

public class SendMessageResponse {

	@SerializedName("errNum")
	private int errNum;
	
	@SerializedName("mid")
	private String mid;
	
	@SerializedName("errMsg")
	private String statusMessage;
	
	@SerializedName("errFlag")
	private int statusNumber;

	/**
	 * remMsgs is read as text, not as a number.
	 */
	@SerializedName("remMsgs")
	private String remMsgs;
	
	
	public String getRemMsgs() {
		return remMsgs;
	}

	public void setRemMsgs(String remMsgs) {
		this.remMsgs = remMsgs;
	}

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public int getStatusNumber() {
		return statusNumber;
	}

	public void setStatusNumber(int statusNumber) {
		this.statusNumber = statusNumber;
	}
	
	
}
