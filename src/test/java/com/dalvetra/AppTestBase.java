package com.dalvetra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Starts a fresh backend replacement for each test, always on the port that ServiceURL was first
 * built with, and points the app and the Facebook stand-in at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int port;
	/** Who signs in with Facebook: the run's own setting, else Adam of accounts.json. */
	private static final String FACEBOOK_TOKEN = System.getProperty("iktus.facebook.token", "fb-token-100001");
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		if (port == 0) {
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}
		server = BackendServer.start(port);
		System.setProperty("iktus.server.url", server.getBaseUrl());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("iktus.facebook.token", FACEBOOK_TOKEN);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}
}
