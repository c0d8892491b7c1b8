/*
 * Working replacement of the Iktus app's backend (every ServiceURL endpoint) and of Giphy's GIF
 * search, for runs and tests where the real servers can't be had. It holds real state in memory
 * (accounts, sessions, likes, matches, blocks, chat messages, message credits, preferences,
 * uploaded files); nothing is a canned answer. Plain Java 8 on the JDK's com.sun.net.httpserver,
 * Gson for JSON.
 *
 * ==== Starting ====
 *   java server.BackendServer [port]              port defaults to 8080
 *   BackendServer s = BackendServer.start(0);     in-process, free port; s.getPort(), s.getBaseUrl(), s.stop()
 *   App side: System.setProperty("iktus.server.url", s.getBaseUrl()) before ServiceURL is touched;
 *   for Giphy, http.proxyHost=127.0.0.1 / http.proxyPort=<port> (the server answers proxied requests).
 *
 * System property (read by start()):
 *   iktus.server.dir              folder with accounts.json, gifs.json and files/   (default stubs/server, relative to cwd)
 * It listens on 127.0.0.1; session tokens last an hour. Test helper: expireSession(token).
 *
 * ==== Accounts and tokens ====
 * accounts.json lists who can sign in with Facebook: fbId, firstName, age, sex ("1" male, "2" female),
 * persDesc, pictures (file names in files/), interests (give sharedLikes), prefSex ("1" men, "2" women,
 * "3" both), prefLowerAge, prefUpperAge, credits, activeHoursAgo, likes/dislikes (earlier actions),
 * ut ("2" = admin). The Facebook access token "fb-token-<fbId>" names the account (e.g.
 * "fb-token-100001" signs in Adam). Shipped: 100000 Iktus Team (admin, ut "2"), 100001 Adam M28,
 * 100002 Bella F25 (already liked Adam), 100003 Chloe F31, 100004 Daniel M34 (liked Chloe, disliked
 * Grace), 100005 Emma F22, 100006 Farid M45 (liked Grace), 100007 Grace F52.
 * The admin is in everybody's matches list; messages to or from the admin are free.
 *
 * ==== Requests and replies ====
 * Everything lives under /iktus/. Requests are form posts (query parameters work too); replies are
 * JSON with errNum, errFlag (numbers) and errMsg. Times are GMT "yyyy-MM-dd HH:mm:ss". Picture URLs
 * are absolute: <base URL>files/<name>.
 * Protected endpoints take ent_sess_token (+ ent_dev_id): an unknown or missing token answers 9/1,
 * an expired one 31/1. Missing mandatory field: 1/1. Unknown other user: 37/1.
 *
 * login            ent_access_token (Facebook token), ent_dev_id, ent_push_token, ent_device_type
 *                  -> 0/0 + token, fbId, firstName, age, sex, persDesc, profilePic, images (URLs, up to 6),
 *                     profileVideo, remMsgs, addsTime, isGuest ("2"), ut, lastActive, + preference fields (below)
 *                  unknown Facebook token -> 10/1 errMsg
 * guestLogin       ent_dev_id, ent_push_token -> 0/0, same shape; one guest account per device id
 *                  (fbId "guest-<n>", isGuest "1"). Guests may only dislike; no messages, no uploads (62/1, 17/1).
 * updateSessionToken  ent_sess_token (even expired), ent_dev_id, [ent_user_fbid]
 *                  -> 59/0 + token (the old one is dropped); ended/unknown session or other fbId -> 60/1
 * logout           -> 41/0, the session ends (an expired token may log out)
 * deleteAccount    -> 61/0, removes the account, its sessions, likes (both ways), blocks, messages, uploads
 * findMatches, findMatchesGuest   -> 20/0 + matches [{fbId, firstName, age, sex, pPic, ladt, sharedLikes,
 *                  imgCnt, video, persDesc}] (at most 20): accounts the user has neither liked nor disliked, not
 *                  blocked either way, not guests nor admins, of the preferred sex and age range.
 *                  None left -> 21/1 errMsg.
 * refreshDisLikes  -> 26/0, the user's dislikes are forgotten (those people come back to the deck)
 * inviteAction     ent_invitee_fbid = other; ent_user_action = "1" like / "2" dislike -> 55/0 + uFbId,
 *                  uName, pPic when a like meets the other's like (a match); otherwise 56/0 (recorded).
 *                  Guest like -> 62/1.
 * getProfileMatches  ent_flag "1" matches (default) / "2" ice-breakers (people who exchanged messages with
 *                  the user without a match); ent_fbids = comma-joined ids the app holds
 *                  -> 50/0 (new entries) or 51/0 (none new) + likes [{fbId, fName, pPic, flag (3 match,
 *                  1 ice-breaker), ladt, ut}] holding only ids not in ent_fbids, deleted [{fbId}] = ids of
 *                  ent_fbids no longer in the list (except ones the user blocked), blocked [{fbId, fName, flag:"4"}]
 *                  = people the user blocked (they leave the lists; someone who blocked the user just disappears).
 * getProfile       ent_user_fbid -> 40/0 + fbId, firstName, age, sex, persDesc, lastActive, images (>= 1 URL),
 *                  profilePic, profileVideo, imgCnt, sharedLikes, ut
 * getPreferences   -> 53/0 + sex, prSex, prLAge, prUAge, prRad, distanceType, icebreakerReminder, matchNotif,
 *                  matchMsgNotif, icebreakerMsgNotif (all strings)
 * updatePreferences  ent_sex, ent_pref_sex, ent_pref_lower_age, ent_pref_upper_age, ent_pref_radius,
 *                  ent_distance_type, ent_icebreaker_flag, ent_match_notif_flag, ent_match_msg_flag,
 *                  ent_icebreaker_msg_flag (each optional) -> 13/0
 * editProfile      ent_pers_desc -> 32/0
 * uploadChunk      ent_image_chunk (Base64), ent_image_name, ent_image_flag ("" or "0" main picture, replaces
 *                  images[0]; "1"/"2" another picture, at most 6 in all; "3" profile video) -> 18/0 + picURL.
 *                  Chunks of one name are appended while each earlier chunk was a full 512 KiB; a chunk after
 *                  a shorter one starts the file again. Bad Base64 / 7th picture / guest -> 17/1.
 * deleteImage      ent_image_name (URL or file name), ent_image_flag -> 23/0; not found -> 24/1
 * blockUser        ent_user_fbid = other, ent_flag "4" block / "3" unblock -> 52/0 blocked, 58/0 unblocked;
 *                  already blocked 65/1, not blocked 66/1
 * getChatMsgCount  -> 75/0 + chatMsgs
 * redeemMessages   ent_redeem_date (yyyy-MM-dd, default today GMT) -> 72/0 + remMsgs (5 free credits, once a
 *                  day); already claimed that day -> 73/1
 * updateMessages   ent_msg_count, ent_redeem_type ("1" earned, "2" bought) -> 77/0 + chatMsgs, addsTime
 *                  (seconds without ads: "86400" when credits were added, else "0")
 * sendMessage      ent_user_fbid = receiver, ent_message, ent_msg_type ("1" text, "2" picture/GIF URL, "3" video)
 *                  -> 80/0 + mid, remMsgs, dt. Free between matches and with the admin; otherwise it uses one
 *                  credit, and with none left -> 74/1 + remMsgs "0". Either blocked the other -> 67/1. Guest -> 62/1.
 * getChatMessages  ent_user_fbid = other, ent_msg_id = last message id held ("0" for all)
 *                  -> 81/0 + messages [{mid, sfid, rfid, sname, msg, mt, dt}] oldest first, + remMsgs
 * terms_of_use.php, privacy_policy.php   small HTML pages
 * files/<name>     account pictures, uploaded files, GIFs
 * Giphy: GET /v1/gifs/search?q=&limit= (also as absolute URI http://api.giphy.com/v1/gifs/search through the
 * proxy): Giphy's JSON {data:[{images:{fixed_height:{url}}}]} from gifs.json, a GIF matching when every word
 * of q is in its title; limit honoured.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer implements HttpHandler {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final int DECK_SIZE = 20, MAX_PICTURES = 6, FREE_DAILY_CREDITS = 5, CHUNK = 512 * 1024;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One row of accounts.json. */
    static final class Row {
        String fbId, firstName, sex, persDesc, ut, video, prefSex;
        int age;
        Integer prefLowerAge, prefUpperAge, prefRadius, credits;
        Double activeHoursAgo;
        List<String> pictures, interests, likes, dislikes;
    }

    static final class Account {
        String fbId, firstName, sex = "", persDesc = "", ut = "1", video = "", deviceId;
        int age, credits;
        boolean guest;
        long lastActive;
        List<String> pics = new ArrayList<String>();          // names served under files/
        Set<String> interests = new HashSet<String>();
        String prSex = "3", prLAge = "18", prUAge = "55", prRad = "50", distanceType = "1",
                icebreakerReminder = "1", matchNotif = "1", matchMsgNotif = "1", icebreakerMsgNotif = "1";
        String lastRedeemDate = "", addsTime = "0";
    }

    static final class Session {
        String token, fbId, devId;
        long expiresAt;
    }

    static final class Message {
        long mid, time;
        String from, to, msg, type;
    }

    static final class Gif {
        String file, title;
    }

    /** A reply that ends request handling early (errors). */
    static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Map<String, Object> body;
        Reply(Map<String, Object> body) { super(null, null, false, false); this.body = body; }
    }

    private static final long TOKEN_LIFETIME_MS = 3600000;

    private final File dir;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> guestByDevice = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Map<String, Boolean>> actions = new HashMap<String, Map<String, Boolean>>(); // fbId -> other -> liked?
    private final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();                   // blocker -> blocked
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, Boolean> uploadOpen = new HashMap<String, Boolean>(); // last chunk was a full one
    private final List<Gif> gifs = new ArrayList<Gif>();
    private final SecureRandom random = new SecureRandom();
    private long nextMid = 1;
    private int guestCounter;
    private HttpServer http;
    private ExecutorService executor;

    private BackendServer(File dir) throws IOException {
        this.dir = dir;
        List<Row> rows = GSON.fromJson(new String(Files.readAllBytes(new File(dir, "accounts.json").toPath()), UTF8),
                new TypeToken<List<Row>>() { }.getType());
        long now = System.currentTimeMillis();
        for (Row r : rows) {
            Account a = new Account();
            a.fbId = r.fbId;
            a.firstName = r.firstName;
            a.age = r.age;
            a.sex = nz(r.sex);
            a.persDesc = nz(r.persDesc);
            a.ut = r.ut == null ? "1" : r.ut;
            a.video = nz(r.video);
            if (r.pictures != null) a.pics.addAll(r.pictures);
            if (r.interests != null) for (String i : r.interests) a.interests.add(i.toLowerCase());
            if (r.prefSex != null) a.prSex = r.prefSex;
            if (r.prefLowerAge != null) a.prLAge = String.valueOf(r.prefLowerAge);
            if (r.prefUpperAge != null) a.prUAge = String.valueOf(r.prefUpperAge);
            if (r.prefRadius != null) a.prRad = String.valueOf(r.prefRadius);
            a.credits = r.credits == null ? 5 : r.credits;
            a.lastActive = now - (long) ((r.activeHoursAgo == null ? 24 : r.activeHoursAgo) * 3600000L);
            accounts.put(a.fbId, a);
            if (r.likes != null) for (String o : r.likes) actionsOf(a.fbId).put(o, true);
            if (r.dislikes != null) for (String o : r.dislikes) actionsOf(a.fbId).put(o, false);
        }
        File gifFile = new File(dir, "gifs.json");
        if (gifFile.isFile()) {
            List<Gif> list = GSON.fromJson(new String(Files.readAllBytes(gifFile.toPath()), UTF8),
                    new TypeToken<List<Gif>>() { }.getType());
            gifs.addAll(list);
        }
    }

    // ------------------------------------------------------------------ life cycle

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(new File(System.getProperty("iktus.server.dir", "stubs/server")));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.http.createContext("/", s);
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "iktus-backend");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Iktus backend stand-in listening at " + s.getBaseUrl());
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** The app's base URL (value for iktus.server.url), e.g. http://127.0.0.1:8080/iktus/ */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/iktus/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Marks a session token expired: protected endpoints then answer 31/1 until updateSessionToken. */
    public synchronized boolean expireSession(String token) {
        Session s = sessions.get(token);
        if (s != null) s.expiresAt = 0;
        return s != null;
    }

    // ------------------------------------------------------------------ HTTP

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();   // absolute-form URIs (proxy requests) give their path too
            if (path == null) path = "/";
            Map<String, String> p = params(ex);
            if (path.equals("/v1/gifs/search")) {
                Map<String, Object> body;
                synchronized (this) { body = giphy(p); }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF8));
            } else if (path.startsWith("/iktus/files/")) {
                serveFile(ex, path.substring("/iktus/files/".length()));
            } else if (path.equals("/iktus/terms_of_use.php") || path.equals("/iktus/privacy_policy.php")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.contains("terms")).getBytes(UTF8));
            } else if (path.startsWith("/iktus/")) {
                Map<String, Object> body;
                synchronized (this) {
                    try {
                        body = dispatch(path.substring("/iktus/".length()), p);
                    } catch (Reply r) {
                        body = r.body;
                    }
                }
                if (body == null) send(ex, 404, "text/plain", "Not found".getBytes(UTF8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(UTF8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("Server error: " + e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (buf.size() > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded")))
            parseForm(new String(buf.toByteArray(), UTF8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private void serveFile(HttpExchange ex, String rawName) throws IOException {
        String name;
        try {
            name = URLDecoder.decode(rawName, "UTF-8");
        } catch (IllegalArgumentException e) {
            name = rawName;
        }
        byte[] data;
        synchronized (this) { data = uploads.get(name); }
        if (data == null && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            File f = new File(new File(dir, "files"), name);
            if (f.isFile()) data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain", "No such file".getBytes(UTF8));
            return;
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static String page(boolean terms) {
        String title = terms ? "Iktus Terms of Use" : "Iktus Privacy Policy";
        String text = terms
                ? "<p>By using Iktus you agree to be at least 18 years old, to treat other members with respect and to"
                + " post only pictures of yourself.</p><p>Accounts that harass other members are removed.</p>"
                : "<p>Iktus keeps your first name, age, pictures, preferences, likes and messages to run the service."
                + " Deleting your account removes them.</p><p>We do not sell your data.</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + text + "</body></html>";
    }

    // ------------------------------------------------------------------ endpoints

    private Map<String, Object> dispatch(String name, Map<String, String> p) {
        if ("login".equals(name)) return login(p);
        if ("guestLogin".equals(name)) return guestLogin(p);
        if ("updateSessionToken".equals(name)) return updateToken(p);
        if ("logout".equals(name)) return logout(p);
        Map<String, Object> known = null;
        if (Arrays.asList("findMatches", "findMatchesGuest", "refreshDisLikes", "inviteAction", "getProfileMatches",
                "getProfile", "blockUser", "getChatMsgCount", "redeemMessages", "updateMessages", "uploadChunk",
                "deleteImage", "editProfile", "getPreferences", "updatePreferences", "deleteAccount", "sendMessage",
                "getChatMessages").contains(name)) {
            Account me = auth(p);
            if (name.startsWith("findMatches")) known = findMatches(me);
            else if ("refreshDisLikes".equals(name)) known = refreshDislikes(me);
            else if ("inviteAction".equals(name)) known = inviteAction(me, p);
            else if ("getProfileMatches".equals(name)) known = profileMatches(me, p);
            else if ("getProfile".equals(name)) known = getProfile(me, p);
            else if ("blockUser".equals(name)) known = blockUser(me, p);
            else if ("getChatMsgCount".equals(name)) known = with(r(75, 0, "Message count"), "chatMsgs", me.credits);
            else if ("redeemMessages".equals(name)) known = redeem(me, p);
            else if ("updateMessages".equals(name)) known = updateMessages(me, p);
            else if ("uploadChunk".equals(name)) known = uploadChunk(me, p);
            else if ("deleteImage".equals(name)) known = deleteImage(me, p);
            else if ("editProfile".equals(name)) known = editProfile(me, p);
            else if ("getPreferences".equals(name)) known = prefs(me, r(53, 0, "Preferences"));
            else if ("updatePreferences".equals(name)) known = updatePrefs(me, p);
            else if ("deleteAccount".equals(name)) known = deleteAccount(me);
            else if ("sendMessage".equals(name)) known = sendMessage(me, p);
            else known = chatMessages(me, p);
        }
        return known;
    }

    private Map<String, Object> login(Map<String, String> p) {
        String fbToken = first(p, "ent_access_token");
        if (fbToken.isEmpty()) return r(1, 1, "Mandatory field ent_access_token missing");
        Account a = fbToken.startsWith("fb-token-") ? accounts.get(fbToken.substring("fb-token-".length())) : null;
        if (a == null || a.guest) return r(10, 1, "Facebook login failed: access token not recognised");
        return loginReply(a, p);
    }

    private Map<String, Object> guestLogin(Map<String, String> p) {
        String dev = nz(p.get("ent_dev_id"));
        if (dev.isEmpty()) return r(1, 1, "Mandatory field ent_dev_id missing");
        Account a = accounts.get(guestByDevice.get(dev));
        if (a == null) {
            a = new Account();
            a.fbId = "guest-" + (++guestCounter);
            a.firstName = "Guest";
            a.age = 18;
            a.guest = true;
            a.credits = 0;
            accounts.put(a.fbId, a);
            guestByDevice.put(dev, a.fbId);
        }
        return loginReply(a, p);
    }

    private Map<String, Object> loginReply(Account a, Map<String, String> p) {
        a.deviceId = nz(p.get("ent_dev_id"));
        a.lastActive = System.currentTimeMillis();
        Map<String, Object> m = r(0, 0, "Login successful");
        m.put("token", newSession(a.fbId, a.deviceId).token);
        profile(a, m);
        m.put("remMsgs", a.credits);
        m.put("addsTime", a.addsTime);
        m.put("isGuest", a.guest ? "1" : "2");
        return prefs(a, m);
    }

    private Map<String, Object> updateToken(Map<String, String> p) {
        Session s = sessions.get(nz(p.get("ent_sess_token")));
        String fb = first(p, "ent_user_fbid");
        if (s == null || !accounts.containsKey(s.fbId) || (!fb.isEmpty() && !fb.equals(s.fbId)))
            return r(60, 1, "Your session has ended, please login again");
        sessions.remove(s.token);
        return with(r(59, 0, "Session token renewed"), "token", newSession(s.fbId, s.devId).token);
    }

    private Map<String, Object> logout(Map<String, String> p) {
        Session s = sessions.remove(nz(p.get("ent_sess_token")));
        if (s == null) return r(9, 1, "Invalid session token, please login again");
        return r(41, 0, "Logged out");
    }

    private Map<String, Object> findMatches(Account me) {
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        Map<String, Boolean> mine = actionsOf(me.fbId);
        for (Account o : accounts.values()) {
            if (cards.size() >= DECK_SIZE) break;
            if (o == me || o.guest || isAdmin(o) || mine.containsKey(o.fbId) || blockedEither(me, o) || !fits(me, o))
                continue;
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("fbId", o.fbId);
            c.put("firstName", o.firstName);
            c.put("age", o.age);
            c.put("sex", o.sex);
            c.put("pPic", profilePic(o));
            c.put("ladt", gmt(o.lastActive));
            c.put("sharedLikes", sharedLikes(me, o));
            c.put("imgCnt", o.pics.size());
            c.put("video", o.video.isEmpty() ? "" : url(o.video));
            c.put("persDesc", o.persDesc);
            cards.add(c);
        }
        if (cards.isEmpty())
            return r(21, 1, "No matches in the vicinity! Please modify your search criteria!");
        return with(r(20, 0, "Matches found"), "matches", cards);
    }

    private Map<String, Object> refreshDislikes(Account me) {
        Iterator<Boolean> it = actionsOf(me.fbId).values().iterator();
        while (it.hasNext()) if (!it.next()) it.remove();
        return r(26, 0, "Dislikes refreshed");
    }

    private Map<String, Object> inviteAction(Account me, Map<String, String> p) {
        Account o = other(me, p, "ent_invitee_fbid");
        String act = first(p, "ent_user_action");
        boolean like = act.equals("1");
        if (!like && !act.equals("2")) return r(1, 1, "Mandatory field ent_user_action missing");
        if (like && me.guest) return r(62, 1, "Not available in guest login, please login with Facebook");
        actionsOf(me.fbId).put(o.fbId, like);
        if (like && liked(o, me) && !blockedEither(me, o)) {
            Map<String, Object> m = r(55, 0, "It's a match!");
            m.put("uFbId", o.fbId);
            m.put("uName", o.firstName);
            m.put("pPic", profilePic(o));
            return m;
        }
        return r(56, 0, like ? "Like recorded" : "Dislike recorded");
    }

    private Map<String, Object> profileMatches(Account me, Map<String, String> p) {
        boolean ice = "2".equals(nz(p.get("ent_flag")).trim());
        Set<String> held = new LinkedHashSet<String>();
        for (String id : nz(p.get("ent_fbids")).split(",")) if (!id.trim().isEmpty()) held.add(id.trim());
        List<Account> current = new ArrayList<Account>();
        for (Account o : accounts.values()) {
            if (o == me || blockedEither(me, o)) continue;
            boolean matched = matched(me, o);
            if (ice ? (!matched && !isAdmin(o) && !isAdmin(me) && exchangedMessages(me, o)) : matched) current.add(o);
        }
        List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
        Set<String> ids = new HashSet<String>();
        for (Account o : current) {
            ids.add(o.fbId);
            if (held.contains(o.fbId)) continue;
            Map<String, Object> l = new LinkedHashMap<String, Object>();
            l.put("fbId", o.fbId);
            l.put("fName", o.firstName);
            l.put("pPic", profilePic(o));
            l.put("flag", ice ? 1 : 3);
            l.put("ladt", gmt(o.lastActive));
            l.put("ut", o.ut);
            likes.add(l);
        }
        Set<String> mine = blocksOf(me.fbId);
        List<Map<String, Object>> deleted = new ArrayList<Map<String, Object>>();
        for (String id : held) if (!ids.contains(id) && !mine.contains(id)) deleted.add(with(new LinkedHashMap<String, Object>(), "fbId", id));
        List<Map<String, Object>> blocked = new ArrayList<Map<String, Object>>();
        for (String id : mine) {
            Map<String, Object> b = with(new LinkedHashMap<String, Object>(), "fbId", id);
            b.put("fName", accounts.containsKey(id) ? accounts.get(id).firstName : "");
            b.put("flag", "4");
            blocked.add(b);
        }
        Map<String, Object> m = likes.isEmpty() ? r(51, 0, "No new " + (ice ? "ice-breakers" : "matches"))
                : r(50, 0, (ice ? "Ice-breakers" : "Matches") + " found");
        m.put("likes", likes);
        m.put("deleted", deleted);
        m.put("blocked", blocked);
        return m;
    }

    private Map<String, Object> getProfile(Account me, Map<String, String> p) {
        String id = first(p, "ent_user_fbid");
        if (id.isEmpty()) return r(1, 1, "Mandatory field ent_user_fbid missing");
        Account o = accounts.get(id);
        if (o == null) return r(37, 1, "User not found");
        Map<String, Object> m = profile(o, r(40, 0, "Profile"));
        m.put("sharedLikes", sharedLikes(me, o));
        m.put("ut", o.ut);
        return m;
    }

    private Map<String, Object> blockUser(Account me, Map<String, String> p) {
        Account o = other(me, p, "ent_user_fbid");
        String flag = first(p, "ent_flag");
        Set<String> mine = blocksOf(me.fbId);
        if ("4".equals(flag)) {
            if (mine.contains(o.fbId)) return r(65, 1, "You have already blocked this user");
            mine.add(o.fbId);
            return r(52, 0, o.firstName + " is blocked");
        }
        if ("3".equals(flag)) {
            if (!mine.remove(o.fbId)) return r(66, 1, "This user is not blocked");
            return r(58, 0, o.firstName + " is unblocked");
        }
        return r(1, 1, "Mandatory field ent_flag missing (4 block, 3 unblock)");
    }

    private Map<String, Object> redeem(Account me, Map<String, String> p) {
        String day = nz(p.get("ent_redeem_date")).trim();
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) day = gmt(System.currentTimeMillis()).substring(0, 10);
        if (day.equals(me.lastRedeemDate)) return with(r(73, 1, "You have already claimed your free messages today"), "remMsgs", me.credits);
        me.lastRedeemDate = day;
        me.credits += FREE_DAILY_CREDITS;
        return with(r(72, 0, FREE_DAILY_CREDITS + " free messages added"), "remMsgs", me.credits);
    }

    private Map<String, Object> updateMessages(Account me, Map<String, String> p) {
        int count;
        try {
            count = Integer.parseInt(nz(p.get("ent_msg_count")).trim());
        } catch (NumberFormatException e) {
            count = -1;
        }
        String type = nz(p.get("ent_redeem_type"));
        if (count < 0 || !(type.equals("1") || type.equals("2")))
            return r(1, 1, "Mandatory fields ent_msg_count / ent_redeem_type missing");
        me.credits += count;
        me.addsTime = count > 0 ? "86400" : "0";
        Map<String, Object> m = with(r(77, 0, count + " messages added"), "chatMsgs", me.credits);
        m.put("addsTime", me.addsTime);
        return m;
    }

    private Map<String, Object> uploadChunk(Account me, Map<String, String> p) {
        String chunk = first(p, "ent_image_chunk");
        String name = first(p, "ent_image_name");
        String flag = first(p, "ent_image_flag").trim();
        if (chunk.isEmpty() || name.isEmpty()) return r(1, 1, "Mandatory fields ent_image_chunk / ent_image_name missing");
        if (me.guest) return r(17, 1, "Not available in guest login");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(chunk.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return r(17, 1, "Upload failed: the chunk is not Base64");
        }
        String key = me.fbId + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] old = uploads.get(key);
        boolean append = old != null && Boolean.TRUE.equals(uploadOpen.get(key));
        if (!append) {                                      // a new file: put it in its place
            if ("3".equals(flag)) {
                me.video = key;
            } else if (flag.isEmpty() || "0".equals(flag)) {
                if (me.pics.isEmpty() || !me.pics.get(0).equals(key)) {
                    me.pics.remove(key);
                    if (me.pics.isEmpty()) me.pics.add(key); else me.pics.set(0, key);
                }
            } else if (!me.pics.contains(key)) {
                if (me.pics.size() >= MAX_PICTURES) return r(17, 1, "Upload failed: at most " + MAX_PICTURES + " pictures");
                me.pics.add(key);
            }
            old = new byte[0];
        }
        byte[] all = Arrays.copyOf(old, old.length + bytes.length);
        System.arraycopy(bytes, 0, all, old.length, bytes.length);
        uploads.put(key, all);
        uploadOpen.put(key, bytes.length >= CHUNK);
        return with(r(18, 0, "Chunk uploaded"), "picURL", url(key));
    }

    private Map<String, Object> deleteImage(Account me, Map<String, String> p) {
        String name = first(p, "ent_image_name");
        if (name.isEmpty()) return r(1, 1, "Mandatory field ent_image_name missing");
        name = name.substring(name.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // keep it as it is
        }
        String key = me.fbId + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        for (String n : new String[] {name, key}) {
            boolean video = n.equals(me.video);
            if (me.pics.remove(n) || video) {
                if (video) me.video = "";
                uploads.remove(n);
                return r(23, 0, "Image deleted");
            }
        }
        return r(24, 1, "Image not found");
    }

    private Map<String, Object> editProfile(Account me, Map<String, String> p) {
        String desc = p.get("ent_pers_desc");
        if (desc == null) return r(1, 1, "Mandatory field ent_pers_desc missing");
        me.persDesc = desc;
        return r(32, 0, "Profile updated");
    }

    private Map<String, Object> updatePrefs(Account me, Map<String, String> p) {
        me.sex = pick(p, "ent_sex", me.sex);
        me.prSex = pick(p, "ent_pref_sex", me.prSex);
        me.prLAge = pickInt(p, "ent_pref_lower_age", me.prLAge);
        me.prUAge = pickInt(p, "ent_pref_upper_age", me.prUAge);
        me.prRad = pickInt(p, "ent_pref_radius", me.prRad);
        me.distanceType = pick(p, "ent_distance_type", me.distanceType);
        me.icebreakerReminder = pick(p, "ent_icebreaker_flag", me.icebreakerReminder);
        me.matchNotif = pick(p, "ent_match_notif_flag", me.matchNotif);
        me.matchMsgNotif = pick(p, "ent_match_msg_flag", me.matchMsgNotif);
        me.icebreakerMsgNotif = pick(p, "ent_icebreaker_msg_flag", me.icebreakerMsgNotif);
        return r(13, 0, "Preferences updated");
    }

    private Map<String, Object> deleteAccount(Account me) {
        String id = me.fbId;
        accounts.remove(id);
        guestByDevice.values().remove(id);
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) if (it.next().fbId.equals(id)) it.remove();
        actions.remove(id);
        for (Map<String, Boolean> m : actions.values()) m.remove(id);
        blocks.remove(id);
        for (Set<String> s : blocks.values()) s.remove(id);
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            Message m = it.next();
            if (m.from.equals(id) || m.to.equals(id)) it.remove();
        }
        for (Iterator<String> it = uploads.keySet().iterator(); it.hasNext(); ) if (it.next().startsWith(id + "_")) it.remove();
        return r(61, 0, "Account deleted");
    }

    private Map<String, Object> sendMessage(Account me, Map<String, String> p) {
        Account o = other(me, p, "ent_user_fbid");
        String text = first(p, "ent_message");
        String type = first(p, "ent_msg_type").isEmpty() ? "1" : first(p, "ent_msg_type");
        if (text.isEmpty()) return r(1, 1, "Mandatory field ent_message missing");
        if (!Arrays.asList("1", "2", "3").contains(type)) return r(1, 1, "ent_msg_type must be 1, 2 or 3");
        if (me.guest) return r(62, 1, "Not available in guest login, please login with Facebook");
        if (blockedEither(me, o)) return r(67, 1, "You can't send messages to this user");
        if (!matched(me, o) && !isAdmin(me) && !isAdmin(o)) {
            if (me.credits <= 0) return with(r(74, 1, "You have no messages left. Get more messages to keep chatting."), "remMsgs", "0");
            me.credits--;
        }
        Message m = new Message();
        m.mid = nextMid++;
        m.from = me.fbId;
        m.to = o.fbId;
        m.msg = text;
        m.type = type;
        m.time = System.currentTimeMillis();
        messages.add(m);
        Map<String, Object> reply = with(r(80, 0, "Message sent"), "mid", String.valueOf(m.mid));
        reply.put("remMsgs", String.valueOf(me.credits));
        reply.put("dt", gmt(m.time));
        return reply;
    }

    private Map<String, Object> chatMessages(Account me, Map<String, String> p) {
        Account o = other(me, p, "ent_user_fbid");
        long since;
        try {
            since = Long.parseLong(first(p, "ent_msg_id").trim());
        } catch (NumberFormatException e) {
            since = 0;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Message m : messages) {
            boolean pair = (m.from.equals(me.fbId) && m.to.equals(o.fbId)) || (m.from.equals(o.fbId) && m.to.equals(me.fbId));
            if (!pair || m.mid <= since) continue;
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("mid", String.valueOf(m.mid));
            e.put("sfid", m.from);
            e.put("rfid", m.to);
            e.put("sname", m.from.equals(me.fbId) ? me.firstName : o.firstName);
            e.put("msg", m.msg);
            e.put("mt", m.type);
            e.put("dt", gmt(m.time));
            list.add(e);
        }
        Map<String, Object> reply = with(r(81, 0, list.size() + " messages"), "messages", list);
        reply.put("remMsgs", String.valueOf(me.credits));
        return reply;
    }

    /**
     * Giphy's search needs an api_key parameter, ranks hits by relevance and also returns
     * pagination and meta objects. This stub ignores api_key, keeps the order of gifs.json and
     * answers with data alone.
     */
    private Map<String, Object> giphy(Map<String, String> p) {
        String q = nz(p.get("q")).toLowerCase().trim();
        int limit = parse(p.get("limit"), 25, 0, 50);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Gif g : gifs) {
            boolean all = !q.isEmpty();
            // A GIF counts only when every query word appears in its title, which is stricter than
            // Giphy's search. With an empty q, all starts false, so nothing matches.
            for (String w : q.split("\\s+")) all &= g.title.toLowerCase().contains(w);
            if (all && data.size() < limit) {
                // Each entry holds only fixed_height.url. Giphy's image objects carry many
                // renditions, each with width, height and size fields as well.
                Map<String, Object> images = with(new LinkedHashMap<String, Object>(), "fixed_height",
                        with(new LinkedHashMap<String, Object>(), "url", url(g.file)));
                data.add(with(new LinkedHashMap<String, Object>(), "images", images));
            }
        }
        return with(new LinkedHashMap<String, Object>(), "data", data);
    }

    // ------------------------------------------------------------------ helpers

    private Account auth(Map<String, String> p) {
        Session s = sessions.get(nz(p.get("ent_sess_token")));
        if (s == null || !accounts.containsKey(s.fbId)) throw new Reply(r(9, 1, "Invalid session token, please login again"));
        if (System.currentTimeMillis() >= s.expiresAt) throw new Reply(r(31, 1, "Session token expired"));
        Account a = accounts.get(s.fbId);
        a.lastActive = System.currentTimeMillis();
        return a;
    }

    /** The other user named by the field. */
    private Account other(Account me, Map<String, String> p, String name) {
        String id = nz(p.get(name)).trim();
        if (id.isEmpty()) throw new Reply(r(1, 1, "Mandatory field " + name + " missing"));
        Account o = accounts.get(id);
        if (o == null || o == me) throw new Reply(r(37, 1, "User not found"));
        return o;
    }

    private Session newSession(String fbId, String devId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        Session s = new Session();
        s.token = t.toString();
        s.fbId = fbId;
        s.devId = devId;
        s.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        sessions.put(s.token, s);
        return s;
    }

    private Map<String, Object> profile(Account a, Map<String, Object> m) {
        m.put("fbId", a.fbId);
        m.put("firstName", a.firstName);
        m.put("age", a.age);
        m.put("sex", a.sex);
        m.put("persDesc", a.persDesc);
        m.put("lastActive", gmt(a.lastActive));
        m.put("profilePic", profilePic(a));
        List<String> images = new ArrayList<String>();
        for (String n : a.pics) if (images.size() < MAX_PICTURES) images.add(url(n));
        if (images.isEmpty()) images.add(url("default.png"));
        m.put("images", images);
        m.put("imgCnt", a.pics.size());
        m.put("profileVideo", a.video.isEmpty() ? "" : url(a.video));
        m.put("ut", a.ut);
        return m;
    }

    private static Map<String, Object> prefs(Account a, Map<String, Object> m) {
        m.put("sex", a.sex);
        m.put("prSex", a.prSex);
        m.put("prLAge", a.prLAge);
        m.put("prUAge", a.prUAge);
        m.put("prRad", a.prRad);
        m.put("distanceType", a.distanceType);
        m.put("icebreakerReminder", a.icebreakerReminder);
        m.put("matchNotif", a.matchNotif);
        m.put("matchMsgNotif", a.matchMsgNotif);
        m.put("icebreakerMsgNotif", a.icebreakerMsgNotif);
        return m;
    }

    private Map<String, Boolean> actionsOf(String fbId) {
        Map<String, Boolean> m = actions.get(fbId);
        if (m == null) actions.put(fbId, m = new LinkedHashMap<String, Boolean>());
        return m;
    }

    private Set<String> blocksOf(String fbId) {
        Set<String> s = blocks.get(fbId);
        if (s == null) blocks.put(fbId, s = new LinkedHashSet<String>());
        return s;
    }

    private boolean liked(Account a, Account b) { return Boolean.TRUE.equals(actionsOf(a.fbId).get(b.fbId)); }

    private boolean matched(Account a, Account b) {
        return (isAdmin(a) && !isAdmin(b)) || (isAdmin(b) && !isAdmin(a)) || (liked(a, b) && liked(b, a));
    }

    private boolean blockedEither(Account a, Account b) {
        return blocksOf(a.fbId).contains(b.fbId) || blocksOf(b.fbId).contains(a.fbId);
    }

    private boolean exchangedMessages(Account a, Account b) {
        for (Message m : messages)
            if ((m.from.equals(a.fbId) && m.to.equals(b.fbId)) || (m.from.equals(b.fbId) && m.to.equals(a.fbId))) return true;
        return false;
    }

    private static boolean isAdmin(Account a) { return "2".equals(a.ut); }

    private static boolean fits(Account me, Account o) {
        if ("1".equals(me.prSex) && !"1".equals(o.sex)) return false;
        if ("2".equals(me.prSex) && !"2".equals(o.sex)) return false;
        return o.age >= parse(me.prLAge, 18, 0, 200) && o.age <= parse(me.prUAge, 200, 0, 200);
    }

    private static int sharedLikes(Account a, Account b) {
        Set<String> s = new HashSet<String>(a.interests);
        s.retainAll(b.interests);
        return s.size();
    }

    private String profilePic(Account a) { return url(a.pics.isEmpty() ? "default.png" : a.pics.get(0)); }

    private String url(String fileName) { return getBaseUrl() + "files/" + fileName; }

    static Map<String, Object> r(int errNum, int errFlag, String errMsg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errNum", errNum);
        m.put("errFlag", errFlag);
        m.put("errMsg", errMsg);
        return m;
    }

    static Map<String, Object> with(Map<String, Object> m, String k, Object v) {
        m.put(k, v);
        return m;
    }

    static String gmt(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    static String nz(String s) { return s == null ? "" : s; }

    static String first(Map<String, String> p, String... names) {
        for (String n : names) if (p.get(n) != null && !p.get(n).isEmpty()) return p.get(n);
        return "";
    }

    static String pick(Map<String, String> p, String name, String current) {
        String v = nz(p.get(name)).trim();
        return v.isEmpty() ? current : v;
    }

    static String pickInt(Map<String, String> p, String name, String current) {
        String v = nz(p.get(name)).trim();
        return v.matches("\\d{1,3}") ? v : current;
    }

    static int parse(String s, int def, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(nz(s).trim())));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
