/*
 * Holder for one admin chat push, filled by Gson from the push's keys or by hand through the
 * setters before it is posted.
 */
package com.dalvetra.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * An admin chat push, posted on the EventBus while the admin chat is on screen.
 */
public class PushChatData {

	/**
	 * The payload, mid and sfid keys match those in ChatMessageList, so the same push JSON can
	 * fill either class.
	 */
	@SerializedName("mt")
	private String mediaType;

	@SerializedName("payload")
	private String message;

	@SerializedName("mid")
	private String messageId;

	@SerializedName("sfid")
	private String senderFbId;

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSenderFbId() {
		return senderFbId;
	}

	public void setSenderFbId(String senderFbId) {
		this.senderFbId = senderFbId;
	}
}
