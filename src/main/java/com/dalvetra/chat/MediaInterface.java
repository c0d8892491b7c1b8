package com.dalvetra.chat;

import org.json.JSONObject;

/**
 * Callbacks for media transfer. Each gets the message's packet JSON so the result can be tied to
 * its message. Preview and full image are reported separately.
 */
public interface MediaInterface {

	/**
	 * Called on successful Image upload
	 * @param jMessage packet json object
	 */
	public void onSuccessUpload(JSONObject jMessage);
	
	
	/**
	 * Called when failed to download Image 
	 * @param jMessage packet json object
	 */
	public void onDownloadFailure(JSONObject jMessage);
	
	/**
	 * Called on successful download of main/actual Image
	 * @param strFileName filename
	 * @param decryptBytes image bytes
	 * @param jMessage packet json object
	 */
	public void onSuccessDownload(String strFileName, byte[] decryptBytes, JSONObject jMessage);
	
	/**
	 * Called on successful download of the preview Image
	 * @param strFileName file name
	 * @param decryptPreviewThumbData preview bytes
	 * @param jMessage packet json object
	 */
	public void onSuccessPreview(String strFileName, byte[] decryptPreviewThumbData, JSONObject jMessage);
	
	/**
	 * Called on failure of Image upload
	 * @param jMessage packet json object
	 */
	public void onUploadError(JSONObject jMessage);
}
