/*
 * Plain holder set field by field; it has setters only.
 */
package com.dalvetra.pojos;

/**
 * One stored picture of the user: its slot order, local path and server URL.
 */
public class ImageDetail {

	/**
	 * The picture's slot position; 0 until set.
	 */
	private int imageOrder;
	private String sdcardpath;
	private String imageUrl;
	private int coulumid;

	public void setImageOrder(int imageOrder) {
		this.imageOrder = imageOrder;
	}

	public void setSdcardpath(String sdcardpath) {
		this.sdcardpath = sdcardpath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCoulumid(int coulumid) {
		this.coulumid = coulumid;
	}
}
