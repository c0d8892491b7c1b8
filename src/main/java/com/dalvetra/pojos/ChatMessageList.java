/*
 * Message holder that Gson fills from JSON by the annotated names, or that callers build field by
 * field through the setters; every value, ids and numbers included, is kept as a String.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message. The JSON names are those of the push extras (mid, payload, sfid, dt, sname,
 * type); rfid, msgNum and flag complete them for a message read from the server.
 */
public class ChatMessageList {

	/**
	 * Gson maps a key only to its annotated name, so renaming a Java field keeps the JSON mapping,
	 * but changing an annotation breaks it.
	 */
	@SerializedName("mid")
	private String strMessageId;

	@SerializedName("payload")
	private String strMessage;

	@SerializedName("sfid")
	private String strSenderId;

	@SerializedName("rfid")
	private String strReceiverId;

	@SerializedName("dt")
	private String strDateTime;

	@SerializedName("sname")
	private String strSendername;

	/**
	 * "1" once the message is delivered.
	 */
	@SerializedName("flag")
	private String strFlagForMessageSuccess;

	/**
	 * "1" text, "2" image, "3" video.
	 */
	@SerializedName("type")
	private String messageType;

	/**
	 * Kept as text: parse it before comparing or sorting, since string order puts "10" before "9".
	 */
	@SerializedName("msgNum")
	private String strMessageNumber;

	public String getStrMessageId() {
		return strMessageId;
	}

	public void setStrMessageId(String strMessageId) {
		this.strMessageId = strMessageId;
	}

	public String getStrMessage() {
		return strMessage;
	}

	public void setStrMessage(String strMessage) {
		this.strMessage = strMessage;
	}

	public String getStrSenderId() {
		return strSenderId;
	}

	public void setStrSenderId(String strSenderId) {
		this.strSenderId = strSenderId;
	}

	public String getStrReceiverId() {
		return strReceiverId;
	}

	public void setStrReceiverId(String strReceiverId) {
		this.strReceiverId = strReceiverId;
	}

	public String getStrDateTime() {
		return strDateTime;
	}

	public void setStrDateTime(String strDateTime) {
		this.strDateTime = strDateTime;
	}

	public void setStrSendername(String strSendername) {
		this.strSendername = strSendername;
	}

	/**
	 * Null until set or read from JSON, so compare with "1".equals(...) rather than calling equals
	 * on the value.
	 */
	public String getStrFlagForMessageSuccess() {
		return strFlagForMessageSuccess;
	}

	public void setStrFlagForMessageSuccess(String strFlagForMessageSuccess) {
		this.strFlagForMessageSuccess = strFlagForMessageSuccess;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getStrMessageNumber() {
		return strMessageNumber;
	}

	public void setStrMessageNumber(String strMessageNumber) {
		this.strMessageNumber = strMessageNumber;
	}
}
