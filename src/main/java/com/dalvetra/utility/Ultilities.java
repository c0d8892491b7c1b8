/*
 * Turns positional string arrays into named form fields and posts them over HttpURLConnection,
 * returning the raw reply text for the caller's AsyncTask to parse. Each builder fixes the field
 * names and their order. makeHttpRequest URL-encodes the fields as UTF-8 and writes them as one
 * fixed-length body. The class holds no state, so one instance can build and send any number of
 * calls.
 */
package com.dalvetra.utility;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the form fields of the calls made through AsyncTasks and posts them.
 * <p>
 * Fields sent by each builder (params[i] is the i-th element of the array the caller passes):
 * <pre>
 * getFindMatchParameter     findMatch_url, findMatchesGuest
 *     ent_sess_token = params[0], ent_dev_id = params[1], ent_flag = params[2] (the app sends "1")
 * getInviteActionParameter  inviteaction_url
 *     ent_sess_token = params[0], ent_dev_id = params[1], ent_invitee_fbid = params[2],
 *     ent_user_action = params[3] ("1" like, "2" dislike: CommonConstants.isLiked / isDisliked)
 *     (params[4], the caller's card count, stays in the app and is not sent)
 * getUpdateTokeParameter    UpdateToken_url
 *     ent_sess_token = params[0], ent_dev_id = params[1], ent_user_fbid = params[2]
 * getAfterNoMatch           refreshDisLikes
 *     ent_sess_token = params[0], ent_dev_id = params[1]
 * getBlockuserParameter     getBlockUser
 *     ent_sess_token = params[0], ent_dev_id = params[1], ent_user_fbid = params[2] (the user
 *     blocked or unblocked), ent_flag = params[3] ("4" block, "3" unblock)
 * getUploadChunkParameter   uploadChunkUrl
 *     ent_sess_token = params[0], ent_dev_id = params[1], ent_image_chunk = params[2] (Base64),
 *     ent_image_name = params[3] (the file name, the same for every chunk of a file),
 *     ent_image_flag = params[4] ("1" profile picture, "2" other picture, "3" video)
 * </pre>
 * A null element is sent as an empty value.
 */
public class Ultilities {

	/**
	 * The values are in milliseconds: 30 s to connect and 60 s between reads. A stalled server
	 * therefore ends the call with null instead of hanging the task.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	/**
	 * Same id as Utility.getDeviceId, which does the work.
	 */
	public static String getDeviceId(Context context) {
		return Utility.getDeviceId(context);
	}

	/**
	 * Sends params to url as an application/x-www-form-urlencoded body (every caller passes
	 * "POST") and returns the reply body, or null when the request fails. Blocks, so it must run
	 * off the main thread.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			// The body is encoded before connecting so that its exact length is known for the
			// fixed-length mode below.
			byte[] body = encodeParams(params).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length header and streams the body without buffering it first.
			// Writing more or fewer bytes than body.length makes the request fail.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int code = connection.getResponseCode();
			// For a status of 400 or above the error stream is read, so a server's error page or
			// JSON error reply reaches the caller as text. Only a missing stream or an exception
			// gives null.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Utility.printLog("makeHttpRequest failed " + url + " " + e);
			return null;
		} finally {
			// Disconnecting in finally releases the connection on every path, including the early
			// null return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Joins name=value pairs with '&' and URL-encodes both sides, turning a space into '+'. For
	 * example, (a, "x y") and (b, null) give a=x+y&b=. A null list gives an empty body.
	 */
	private static String encodeParams(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Pairs names[i] with params[i]. Extra params beyond the names are dropped, and a short or
	 * null params array fills the remaining names with empty values, so getAfterNoMatch(new
	 * String[] {"t"}) gives ent_sess_token=t and an empty ent_dev_id.
	 */
	private static List<NameValuePair> pairs(String[] params, String... names) {
		List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < names.length; i++) {
			String value = (params != null && i < params.length) ? params[i] : null;
			namevaluepairs.add(new BasicNameValuePair(names[i], value == null ? "" : value));
		}
		return namevaluepairs;
	}

	public List<NameValuePair> getFindMatchParameter(String[] params) {
		return pairs(params, "ent_sess_token", "ent_dev_id", "ent_flag");
	}

	public List<NameValuePair> getInviteActionParameter(String[] params) {
		return pairs(params, "ent_sess_token", "ent_dev_id", "ent_invitee_fbid", "ent_user_action");
	}

	public List<NameValuePair> getUpdateTokeParameter(String[] params) {
		return pairs(params, "ent_sess_token", "ent_dev_id", "ent_user_fbid");
	}

	public List<NameValuePair> getAfterNoMatch(String[] params) {
		return pairs(params, "ent_sess_token", "ent_dev_id");
	}

	public List<NameValuePair> getBlockuserParameter(String[] params) {
		return pairs(params, "ent_sess_token", "ent_dev_id", "ent_user_fbid", "ent_flag");
	}

	public List<NameValuePair> getUploadChunkParameter(String[] params) {
		return pairs(params, "ent_sess_token", "ent_dev_id", "ent_image_chunk", "ent_image_name",
				"ent_image_flag");
	}

	/**
	 * The current time as a GMT wall clock "yyyy-MM-dd HH:mm:ss", the format of the server's ladt.
	 */
	public String getTimeInGmtFormate() {
		// A new formatter is made on each call, so callers on different threads share no formatter
		// state. Locale.US keeps the digits ASCII whatever the device language is.
		SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return gmtFormat.format(new Date());
	}
}
