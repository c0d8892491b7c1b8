// Stand-in for the Facebook Android SDK 3.x Session (Facebook sign-in). Plain own code written
// from the app's calls. There is no login screen and no network: openActiveSession opens at once
// with the access token taken from the Java system property "iktus.facebook.token". If that
// property is unset or empty the session does not open and ends in CLOSED_LOGIN_FAILED.
// As in the SDK, state changes happen at once and the status callbacks are posted to the main
// Looper, so they run when the main thread next handles its queue.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	/** The system property that holds the access token a session opens with. */
	public static final String TOKEN_PROPERTY = "iktus.facebook.token";

	private static final String SAVED_STATE = "com.facebook.Session.state";
	private static final String SAVED_TOKEN = "com.facebook.Session.token";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	/** Called on the main thread after each state change, with the new state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * The context is ignored; the SDK reads the Facebook application id from the app's manifest
	 * metadata here and fails without one.
	 */
	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new session, and opens it with the token from TOKEN_PROPERTY. With login UI
	 * allowed the new session becomes the active one whether or not it opens, and the callback
	 * hears OPENED or CLOSED_LOGIN_FAILED. Without login UI and without a token nothing happens
	 * and null is returned (there is no token to load).
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		String token = System.getProperty(TOKEN_PROPERTY);
		boolean haveToken = token != null && token.length() > 0;
		if (!allowLoginUI && !haveToken) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		if (haveToken) {
			session.accessToken = token;
			// The state goes straight from CREATED to OPENED; the SDK passes through OPENING
			// first, so callbacks here never hear that state.
			session.changeState(SessionState.OPENED, null);
		} else {
			session.changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception(
					"No Facebook access token: the system property " + TOKEN_PROPERTY
							+ " is not set"));
		}
		return session;
	}

	/** Stores this session's state and token in the bundle, for restoreSession. */
	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null) {
			return;
		}
		bundle.putString(SAVED_STATE, session.getState().name());
		bundle.putString(SAVED_TOKEN, session.accessToken);
	}

	/**
	 * Rebuilds a session stored by saveSession, with the callback added, or returns null when the
	 * bundle holds none. This stand-in has no token cache: the app passes null for it.
	 */
	public static Session restoreSession(Context context, Object tokenCache,
			StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(SAVED_STATE) == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(SAVED_STATE));
		session.accessToken = bundle.getString(SAVED_TOKEN);
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public synchronized SessionState getState() {
		return state;
	}

	public synchronized boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public synchronized boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	/** Forgets the token and closes the session; callbacks hear CLOSED. */
	public void closeAndClearTokenInformation() {
		synchronized (this) {
			accessToken = null;
			if (isClosed()) {
				return;
			}
		}
		changeState(SessionState.CLOSED, null);
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	/**
	 * This stand-in never starts a login activity, so no result belongs to it: always false.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	private void changeState(final SessionState newState, final Exception exception) {
		synchronized (this) {
			state = newState;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<StatusCallback> toCall;
				synchronized (callbacks) {
					toCall = new ArrayList<StatusCallback>(callbacks);
				}
				for (StatusCallback callback : toCall) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}
}
