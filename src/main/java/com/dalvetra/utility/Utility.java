/*
 * Static helpers reused across screens and tasks: debug logging, one shared Volley queue, a stable
 * ent_dev_id, connectivity checks, the standard alert and progress dialogs, last known location
 * and streaming a URL into a file. The only shared state is the lazily created request queue and
 * the stored fallback device id, each guarded by the class lock of its synchronized getter. The
 * dialog helpers need a context that can show windows, while the network and file helpers block.
 */
package com.dalvetra.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.BuildConfig;
import com.dalvetra.iktus.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Helpers shared by every screen: logging, the device id, connectivity, the common dialogs,
 * location and file download.
 */
public class Utility {

	private static final String TAG = "Iktus";

	/**
	 * The generated device id lives in its own file, so SessionManager.clearSharedPrefs at logout
	 * does not change it.
	 */
	private static final String DEVICE_FILE = "IktusDevice";
	private static final String DEVICE_ID = "device_id";

	/**
	 * Created on first use by getRequestQueue and never replaced or stopped, so it lasts as long
	 * as the process.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Logs the messages joined by a space, only in debug builds. Nothing else is done with them.
	 */
	public static void printLog(String... msgs) {
		// A null array is ignored, but null elements are appended as the text "null".
		if (!BuildConfig.DEBUG || msgs == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String msg : msgs) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(msg);
		}
		Log.i(TAG, sb.toString());
	}

	/**
	 * The app's one Volley queue, on the application context: its dispatcher threads start once
	 * and serve every screen, receiver and call.
	 */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// Using the application context keeps this process-long queue from holding on to
			// whichever activity asked first.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * The id sent as ent_dev_id. It is the ANDROID_ID when the device has one, otherwise a random
	 * id generated once and kept, so the same value is returned on every call.
	 */
	public static synchronized String getDeviceId(Context context) {
		// Settings is checked on every call, so a device that later reports an ANDROID_ID switches
		// away from the stored fallback.
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (deviceId != null && deviceId.length() > 0) {
			return deviceId;
		}
		SharedPreferences prefs = context.getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
		deviceId = prefs.getString(DEVICE_ID, "");
		// Because the method is synchronized, two first callers agree: the second one reads the id
		// the first stored. commit writes synchronously, so the id is on disk before it is
		// returned. The id is 32 hex digits, a UUID with its four hyphens removed.
		if ("".equals(deviceId)) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * true when a network is connected, or about to be.
	 */
	public static boolean isConnectingToInternet(Context context) {
		// A null context or a missing service counts as offline instead of throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Tells the user there is no connection. An alert needs a running Activity, so any other
	 * context (a receiver's, for one) gets a toast instead.
	 */
	public static void internetConnectivityAlertDialog(Context context) {
		if (context == null) {
			return;
		}
		// A finishing activity is treated like a non-activity context, because a window shown on
		// it can fail once it is destroyed.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("No Internet Connection");
			builder.setMessage("Please check your internet connection and try again.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A plain "Please wait..." progress dialog, not yet shown.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		return getCustomProgressDialog(context, "Please wait...");
	}

	/**
	 * A progress dialog with the given message, not yet shown. A touch outside does not close it.
	 */
	public static ProgressDialog getCustomProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Indeterminate shows a spinner with no percentage. Only outside touches are blocked; the
		// back key can still cancel the dialog.
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Shown when a guest asks for something only a Facebook account may do. "Login" ends the guest
	 * session the way a logout does (token, preferences and local database cleared) and opens the
	 * login screen; "Cancel" only closes the alert.
	 */
	public static void logOutGuest(String title, String message, final Context context) {
		if (context == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The alert is not cancelable, so back cannot dismiss it and the user must pick a button.
		builder.setCancelable(false);
		builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SessionManager sessionManager = new SessionManager(context);
				sessionManager.setLoginSessionToken("");
				sessionManager.clearSharedPrefs();
				new DatabaseHandler(context).clearDataBase();
				Intent loginIntent = new Intent(context, LoginActivity.class);
				// CLEAR_TASK with NEW_TASK empties the back stack, so back from the login screen
				// cannot return to a guest screen. NEW_TASK also lets a non-activity context start
				// the login screen.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(loginIntent);
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Asks the user to rate the app. "Rate now" and "No, thanks" store "Done" as the rater value,
	 * which stops further offers; "Later" leaves it as it is.
	 */
	public static void showRateDialog(final Context context) {
		if (context == null) {
			return;
		}
		final SessionManager sessionManager = new SessionManager(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rate Iktus");
		builder.setMessage("If you enjoy using Iktus, please take a moment to rate it. Thanks for your support!");
		builder.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The rater value is stored before the store is opened, so it is kept even when
				// nothing can open the page.
				sessionManager.setAppRater("Done");
				dialog.dismiss();
				String packageName = context.getPackageName();
				try {
					// The market scheme opens a store app directly. Without one, the same details
					// page is tried in a browser, and if neither exists the failure is only
					// logged.
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
					} catch (ActivityNotFoundException e1) {
						printLog("No market app or browser for rating");
					}
				}
			}
		});
		builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sessionManager.setAppRater("Done");
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Whole hours in a number of seconds, as text: 7300 gives "2".
	 */
	public static String getHours(long seconds) {
		// Integer division truncates toward zero, so 3599 gives "0" and a negative count also
		// rounds toward zero.
		return String.valueOf(seconds / 3600);
	}

	/**
	 * The newest last known position of any enabled provider, as {latitude, longitude}. Gives
	 * {0, 0} when there is no fix or no permission to read one.
	 */
	public static double[] getLocation(Context context) {
		double[] location = { 0, 0 };
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return location;
			}
			Location best = null;
			// Only enabled providers are asked, and the fix with the latest time wins, so an old
			// GPS fix loses to a newer network one.
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
			// {0, 0} is also a real position, so callers cannot tell it apart from having no fix.
			if (best != null) {
				location[0] = best.getLatitude();
				location[1] = best.getLongitude();
			}
		} catch (SecurityException e) {
			printLog("No location permission " + e);
		} catch (RuntimeException e) {
			printLog("Location unavailable " + e);
		}
		return location;
	}

	/**
	 * Downloads url into file (pictures and videos alike, byte for byte), creating its folder.
	 * Removes the partial file when the download fails. Blocks, so it must run off the main thread.
	 */
	public static void addBitmapToSdCardFromURL(String url, File file) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			File parent = file.getParentFile();
			// The result of mkdirs is not checked. A folder that cannot be made shows up as the
			// FileOutputStream failing below.
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setInstanceFollowRedirects(true);
			// A status outside 2xx, such as 404, leaves success false without opening the file.
			// HttpURLConnection follows redirects only within one protocol, so a redirect from
			// http to https ends here as a 3xx.
			if (connection.getResponseCode() / 100 == 2) {
				in = connection.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				success = true;
			}
		} catch (Exception e) {
			printLog("Download failed " + url + " " + e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// A failed close can leave the file short, so it counts as a failed download.
				success = false;
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The file is deleted only if it was opened for writing. A failure before that point, or a
		// reply outside 2xx, leaves any existing file as it was.
		if (!success && out != null) {
			file.delete();
		}
	}
}
