package com.dalvetra.pojos;

/**
 * One stored picture of the user: its slot order, local path and server URL.
 */
public class ImageDetail {

	private int imageOrder;
	private String sdcardpath;
	private String imageUrl;
	private int coulumid;

	public int getImageOrder() {
		return imageOrder;
	}

	public void setImageOrder(int imageOrder) {
		this.imageOrder = imageOrder;
	}

	public String getSdcardpath() {
		return sdcardpath;
	}

	public void setSdcardpath(String sdcardpath) {
		this.sdcardpath = sdcardpath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getCoulumid() {
		return coulumid;
	}

	public void setCoulumid(int coulumid) {
		this.coulumid = coulumid;
	}
}
