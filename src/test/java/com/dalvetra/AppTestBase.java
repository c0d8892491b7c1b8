/*
 * Base for Robolectric tests that run the app against two local HTTP servers. Before each test it
 * starts a backend on a port fixed for the whole JVM and sets system properties that route the
 * app's plain and TLS traffic to the two servers. After each test it stops both servers and
 * discards Picasso's singleton. Helpers let a test drive the main looper until a condition holds,
 * post straight to the backend, sign a user in and follow started activities.
 */
package com.dalvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.FacebookGraph;

/**
 * Starts a fresh backend replacement for each test, always on the port that ServiceURL was first
 * built with, and a Facebook Graph stand-in, and points the app and the Facebook stand-in at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The port is picked once and reused by every test, because ServiceURL reads its address only
	 * when it initialises, so each later backend must listen where the first one did.
	 */
	private static int port;
	/** Who signs in with Facebook: the run's own setting, else Adam of accounts.json. */
	private static final String FACEBOOK_TOKEN = System.getProperty("iktus.facebook.token", "fb-token-100001");
	protected BackendServer server;
	private FacebookGraph graph;

	@Before
	public void startServer() throws Exception {
		if (port == 0) {
			// Binding port 0 lets the OS choose a free port. The socket is closed at once so the
			// backend can bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}
		server = BackendServer.start(port);
		System.setProperty("iktus.server.url", server.getBaseUrl());
		// These proxy properties send plain-HTTP requests for any host to the backend's port, and
		// HTTPS requests through the Graph server's port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("iktus.facebook.token", FACEBOOK_TOKEN);
		graph = FacebookGraph.start(server.getBaseUrl() + "files/");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(graph.getPort()));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		graph.stop();
		// Picasso's singleton, with its dispatcher and the requests still on it, would outlive the
		// test in the sandbox; the next test's screens start with a fresh one.
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		Picasso picasso = (Picasso) singleton.get(null);
		// Picasso refuses to shut down its own singleton, so the field is cleared before shutdown
		// is called on the old instance.
		singleton.set(null, null);
		if (picasso != null) picasso.shutdown();
	}

	/** Stops the backend replacement and starts, on its port, a server that answers every request with reply. */
	protected HttpServer answerEveryRequestWith(String reply) throws Exception {
		// The port is read before stop, so the new server takes the address ServiceURL already
		// holds. Every path and method gets a 200 with the same body.
		int port = server.getPort();
		server.stop();
		byte[] body = reply.getBytes("UTF-8");
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		other.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		return other;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper runs posted callbacks, such as task results, before each
			// check. The 20 ms sleep gives background threads time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	/** Live Volley network dispatchers: four for each request queue that was started. */
	protected static long volleyThreads() {
		// Only live threads are listed, so the count drops once dispatchers end.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
	}

	/** A form post to the backend replacement; its JSON reply. */
	protected JSONObject post(String endpoint, String form) throws Exception {
		// NO_PROXY bypasses the proxy properties set in startServer, so the request reaches the
		// backend directly. A reply status of 400 or more makes getInputStream throw.
		HttpURLConnection con = (HttpURLConnection) new URL(server.getBaseUrl() + endpoint).openConnection(Proxy.NO_PROXY);
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) reply.write(buf, 0, n);
		}
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** Signs fbId in at the backend from this device and fills the session as LoginActivity does; the token. */
	protected String login(String fbId) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The access token uses the same fb-token-<id> form as FACEBOOK_TOKEN. The device id is
		// the app's own, so later calls from the app carry the same ent_dev_id.
		String token = post("login", "ent_access_token=fb-token-" + fbId + "&ent_dev_id=" + Utility.getDeviceId(app))
				.getString("token");
		SessionManager session = new SessionManager(app);
		session.setLoginSessionToken(token);
		session.setFbId(fbId);
		session.setIsGuest("2");
		return token;
	}

	/** Waits for the next activity that activity starts and takes it. */
	protected static Intent nextStarted(Activity activity) throws Exception {
		// peek only looks, so waiting does not consume the intent. getNext then removes it, and
		// the next call waits for a later start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
