/*
 * Stand-in for Facebook's Graph API (https://graph.facebook.com), which a sign-in service's servers
 * answer and which can't be had here: plain own code that lets the app's album import and My
 * profile's friends and likes run. It is an HTTPS proxy for that one host. With https.proxyHost and
 * https.proxyPort pointing here, the app's HttpsURLConnection sends "CONNECT graph.facebook.com:443";
 * the stand-in answers "200 Connection established", takes the TLS server side of that socket with
 * the self-signed certificate for graph.facebook.com in graph-facebook.p12 (password "changeit"),
 * reads one GET, answers JSON and closes. The app trusts that certificate through
 * graph-facebook-trust.p12, given to the JVM as javax.net.ssl.trustStore (with trustStorePassword
 * "changeit" and trustStoreType PKCS12).
 *
 * Answers are computed from accounts.json (in iktus.server.dir) and the access token, which names
 * the account as "fb-token-<fbId>", as the Facebook sign-in stand-in hands it out; another token is
 * refused with Graph's OAuthException (HTTP 400). Picture URLs are those the backend replacement
 * serves (its files/). "me" is the token's account.
 *   GET /me/albums?fields=id,name,cover_photo    one album "Profile Pictures" of the account's pictures
 *                                                 (id "<fbId>-album", cover_photo its first photo's id)
 *   GET /<photo id>?fields=source                 the photo (id "<fbId>-photo-<n>") with its source URL
 *   GET /<album id>/photos?fields=images,source   the album's photos, each with id and source
 *   GET /<fbId>/friends?fields=name,picture       every other account but the admins: id, name, picture
 *   GET /me/likes?fields=name,picture             the account's interests, default.png as their picture
 * Anything else: Graph's error, HTTP 404.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.google.gson.reflect.TypeToken;

public final class FacebookGraph {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Map<String, BackendServer.Row> accounts = new LinkedHashMap<String, BackendServer.Row>();
    private final String files;
    private final SSLContext tls;
    private final ServerSocket listener;

    private FacebookGraph(File dir, String files) throws Exception {
        List<BackendServer.Row> rows = BackendServer.GSON.fromJson(
                new String(Files.readAllBytes(new File(dir, "accounts.json").toPath()), BackendServer.UTF8),
                new TypeToken<List<BackendServer.Row>>() { }.getType());
        for (BackendServer.Row r : rows) accounts.put(r.fbId, r);
        this.files = files;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "graph-facebook.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts on a free loopback port; files is the backend's files/ URL that pictures are given under. */
    public static FacebookGraph start(String files) throws Exception {
        final FacebookGraph g = new FacebookGraph(new File(System.getProperty("iktus.server.dir", "stubs/server")), files);
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = g.listener.accept();
                        daemon(new Runnable() {
                            public void run() { g.serve(s); }
                        });
                    }
                } catch (IOException stopped) {
                    // the listener was closed
                }
            }
        });
        return g;
    }

    public int getPort() { return listener.getLocalPort(); }

    public void stop() throws IOException { listener.close(); }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "facebook-graph");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket raw) {
        try (Socket s = raw) {
            String connect = line(raw.getInputStream());
            while (!line(raw.getInputStream()).isEmpty()) { }
            if (!connect.startsWith("CONNECT graph.facebook.com:443 ")) {
                raw.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(BackendServer.UTF8));
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(BackendServer.UTF8));
            raw.getOutputStream().flush();
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), false);
            ssl.setUseClientMode(false);
            String get = line(ssl.getInputStream());
            while (!line(ssl.getInputStream()).isEmpty()) { }
            URI uri = new URI(get.split(" ")[1]);
            Map<String, String> query = new HashMap<String, String>();
            if (uri.getRawQuery() != null) {
                for (String kv : uri.getRawQuery().split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            int[] status = { 200 };
            // The fields parameter is never read, and every answer carries a fixed set of keys.
            // Graph returns only the fields asked for, so this stub's album photos have no images
            // array even when fields=images is requested.
            byte[] body = BackendServer.GSON.toJson(answer(uri.getPath(), query.get("access_token"), status)).getBytes(BackendServer.UTF8);
            OutputStream out = ssl.getOutputStream();
            out.write(("HTTP/1.1 " + status[0] + (status[0] == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(BackendServer.UTF8));
            out.write(body);
            out.flush();
            ssl.close();
        } catch (Exception e) {
            // a broken connection ends only itself
        }
    }

    /** One line of the request, without its line end; "" at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
        return new String(b.toByteArray(), BackendServer.UTF8);
    }

    private Object answer(String path, String token, int[] status) {
        BackendServer.Row me = token != null && token.startsWith("fb-token-") ? accounts.get(token.substring(9)) : null;
        if (me == null) {
            status[0] = 400;
            return error("Invalid OAuth access token.", "OAuthException", 190);
        }
        String[] parts = path.substring(1).split("/");
        String id = "me".equals(parts[0]) ? me.fbId : parts[0];
        String[] ids = id.split("-");
        BackendServer.Row who = accounts.get(ids[0]);
        if (who == null) return notFound(status);
        List<Object> data = new ArrayList<Object>();
        if (parts.length == 2 && "albums".equals(parts[1])) {
            if (!who.pictures.isEmpty()) {
                Map<String, Object> album = entry(who.fbId + "-album", "Profile Pictures");
                album.put("cover_photo", who.fbId + "-photo-0");
                data.add(album);
            }
        } else if (parts.length == 2 && "photos".equals(parts[1]) && id.equals(who.fbId + "-album")) {
            for (int n = 0; n < who.pictures.size(); n++) data.add(photo(who, n));
        } else if (parts.length == 2 && "friends".equals(parts[1])) {
            // Graph's friends edge lists only the friends who also use the same app. This stub
            // lists every other account whose ut is not "2", whether or not the two accounts are
            // friends.
            for (BackendServer.Row o : accounts.values()) {
                if (o != who && !"2".equals(o.ut)) data.add(picture(entry(o.fbId, o.firstName), o.pictures.get(0)));
            }
        } else if (parts.length == 2 && "likes".equals(parts[1])) {
            for (int n = 0; who.interests != null && n < who.interests.size(); n++) {
                data.add(picture(entry(who.fbId + "-like-" + n, who.interests.get(n)), "default.png"));
            }
        } else if (parts.length == 1 && ids.length == 3 && "photo".equals(ids[1])
                && Integer.parseInt(ids[2]) < who.pictures.size()) {
            return photo(who, Integer.parseInt(ids[2]));
        } else {
            return notFound(status);
        }
        // Lists come back with only a data key and no paging object, so every entry arrives in one
        // answer. Graph splits long edges into pages with cursors.
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("data", data);
        return list;
    }

    private static Object notFound(int[] status) {
        status[0] = 404;
        return error("Unsupported get request.", "GraphMethodException", 100);
    }

    private static Map<String, Object> entry(String id, String name) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    private Map<String, Object> photo(BackendServer.Row who, int n) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", who.fbId + "-photo-" + n);
        m.put("source", files + who.pictures.get(n));
        return m;
    }

    /** Graph's picture field: {"data": {"url": ...}}. */
    private Map<String, Object> picture(Map<String, Object> m, String file) {
        Map<String, Object> url = new LinkedHashMap<String, Object>();
        url.put("url", files + file);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("data", url);
        m.put("picture", data);
        return m;
    }

    private static Map<String, Object> error(String message, String type, int code) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("message", message);
        e.put("type", type);
        e.put("code", code);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("error", e);
        return m;
    }
}
