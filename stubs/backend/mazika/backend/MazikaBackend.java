/*
 * Stand-in for the app's own backend (maz-web and app-web at http://203.0.113.10 and
 * http://203.0.113.14), for its content API (catalog.example, content-api.example, see ContentApi)
 * and for Twitter's OAuth and status endpoints used through twitter4j. One in-memory HTTP server on
 * plain JDK sockets; the app's ServerConnection sends it every request with the
 * original path and query (system property mazika.server), so requests are routed by path only.
 * Billing endpoints answer as a billing stand-in: unpaid, refused, unless a test sets them paid.
 */
package mazika.backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves three things from one loopback HTTP server built on JDK sockets: the app's backend calls,
 * its content API, and the Twitter OAuth 1.0a and status endpoints that twitter4j uses. Each
 * request is routed by its path alone, and all accounts, tokens and tweets are kept in memory
 * under the object's lock. Its Twitter side does less than Twitter itself: it checks no OAuth
 * signature, nonce or timestamp, grants authorization without any sign-in page, and records any
 * status text it is sent.
 */
public class MazikaBackend {

    /** Value of the Server-Name header; the app accepts only replies whose Server-Name starts with "Mazika". */
    public static final String SERVER_NAME = "Mazika-Local";

    /** The app registered with the Twitter stand-in: its consumer key and secret, and its callback URL. */
    public static final String TWITTER_CONSUMER_KEY = "mazika-local";
    public static final String TWITTER_CONSUMER_SECRET = "mazika-local-secret";
    static final String TWITTER_CALLBACK = "http://www.callback-host.example";

    static final String CATALOGUE = "/mazika/backend/catalogue.json";
    static final String SERVICE = "/mazika/backend/service.json";

    // Error codes the app acts on, and the stand-in's own.
    static final int ERR_BAD_REQUEST = 400;
    static final int ERR_AUTH = 401;
    static final int ERR_FORBIDDEN = 403;
    static final int ERR_NOT_FOUND = 404;
    static final int ERR_WRONG_LOGIN = 130;
    static final int ERR_EMAIL_IN_USE = 131;
    static final int ERR_FACEBOOK = 132;
    static final int ERR_WRONG_PASSWORD = 133;
    static final int ERR_PACKAGE_EXPIRED = 600;
    static final int ERR_DOWNLOAD_LIMIT = 601;
    static final int ERR_STREAM_LIMIT = 602;
    static final int ERR_ALREADY_ASSIGNED = 603;
    static final int ERR_UNPAID = 610;
    static final int ERR_WRONG_PIN = 611;

    private final ServerSocket server;
    private final ExecutorService pool;
    private final ContentApi content;
    private final JSONObject service;
    private final SecureRandom random = new SecureRandom();

    // State, guarded by this.
    private long nextId = 1;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, String> adChecksums = new HashMap<>();
    private final List<PlayItem> playItems = new ArrayList<>();
    private final List<String> vodafoneLogs = new ArrayList<>();
    private boolean billingPaid;
    private final Map<String, String> pins = new HashMap<>();
    private final Set<String> verifiedMobiles = new LinkedHashSet<>();
    private final Map<String, String[]> twitterRequestTokens = new HashMap<>();
    private final Map<String, String[]> twitterAccessTokens = new HashMap<>();
    private final List<String> tweets = new ArrayList<>();
    private final byte[] silence = Placeholders.silentMp3();

    static final class Account {
        long id;
        String email;
        String password;
        String name = "";
        String mobileNo = "";
        String birthDate;
        String facebookToken;
        String authToken;
        String subscriptionDate;
        String photo = "";
        boolean socialFeed = true;
        boolean smsSubscription;
        long acceptedTermsId;
        Package pkg;
        final Set<String> pushTokens = new LinkedHashSet<>();
        final Set<Long> friends = new LinkedHashSet<>();
        final List<Playlist> playlists = new ArrayList<>();
    }

    static final class Playlist {
        long id;
        String name;
        boolean favorite;
        final List<long[]> entries = new ArrayList<>(); // {entry id, content code, order}
    }

    static final class Package {
        long id;
        JSONObject bundle;
        Date start;
        Date end;
        int streams;
        long streamSeconds;
        int downloads;
        boolean deactivated;
    }

    static final class PlayItem {
        long id;
        long userId;
        String type;
        String playItemId;
        String name;
        String url;
        Date time;
    }

    /** A refused request: Req-Status 0 with Error-Code, Error-User-Msg and Error-Msg. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // =============================================================================================
    // Life cycle

    private MazikaBackend(int port) throws IOException {
        try {
            content = new ContentApi(readJson(CATALOGUE));
            service = readJson(SERVICE);
            JSONArray ads = service.getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                byte[] picture = Placeholders.png("ad-" + ad.getString("image"), 320, 100);
                String checksum = md5(picture);
                files.put(checksum, picture);
                adChecksums.put(ad.getLong("id"), checksum);
            }
        } catch (JSONException e) {
            throw new IOException("bad data file", e);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mazika-backend");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 takes a free port); UncheckedIOException when it cannot. */
    public static MazikaBackend start(int port) {
        final MazikaBackend backend;
        try {
            backend = new MazikaBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.pool.execute(new Runnable() {
            @Override
            public void run() {
                backend.acceptLoop();
            }
        });
        return backend;
    }

    /** http://127.0.0.1:port, the value for the mazika.server system property. */
    public String base() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /**
     * Points twitter4j (its twitter4j.* system properties) at the Twitter stand-in of the server at base,
     * with the stand-in's consumer key and secret. twitter4j reads these once, when it builds its first
     * configuration, so call this before.
     */
    public static void pointTwitter4jAt(String base) {
        System.setProperty("twitter4j.oauth.consumerKey", TWITTER_CONSUMER_KEY);
        System.setProperty("twitter4j.oauth.consumerSecret", TWITTER_CONSUMER_SECRET);
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
    }

    // For tests: the billing stand-in answers unpaid until a test sets it paid.

    public synchronized void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    /** As when the service publishes new terms: they come in force, and every account has to accept them at its next sign-in. */
    public synchronized void publishTerms() {
        try {
            JSONObject terms = service.getJSONObject("terms");
            terms.put("id", terms.getLong("id") + 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As when new terms come in force: the account with this e-mail has to accept the terms again. */
    public synchronized void withdrawTermsAcceptance(String email) {
        findByEmail(email).acceptedTermsId = 0;
    }

    /** As when a bundle runs out: the bundle of the account with this e-mail ends now. */
    public synchronized void endBundle(String email) {
        findByEmail(email).pkg.end = new Date();
    }

    /** The PIN the SMS stand-in sent to a mobile number, or null. */
    public synchronized String pinSentTo(String mobileNumber) {
        return pins.get(mobileNumber);
    }

    /** The texts posted to the Twitter stand-in, oldest first. */
    public synchronized List<String> tweets() {
        return new ArrayList<>(tweets);
    }

    /** The Vodafone IN hand-off payloads received on vf/logging, oldest first. */
    public synchronized List<String> vodafoneLogs() {
        return new ArrayList<>(vodafoneLogs);
    }

    /** The push tokens registered for the account with this e-mail address. */
    public synchronized List<String> pushTokensOf(String email) {
        return new ArrayList<>(findByEmail(email).pushTokens);
    }

    // =============================================================================================
    // HTTP plumbing

    static final class Req {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        String base;
        String lang;

        String header(String name) {
            return headers.get(name);
        }

        String q(String name) {
            return query.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() throws JSONException {
            return new JSONObject(text());
        }
    }

    static final class Reply {
        int status = 200;
        String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply of(String contentType, byte[] body) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        static Reply json(Object json) {
            return of("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String text) {
            return of("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty() {
            return new Reply();
        }

        static Reply status(int status, String text) {
            Reply r = text(text);
            r.status = status;
            return r;
        }
    }

    /*
     * A small HTTP/1.1 server on plain sockets. The JDK's com.sun.net.httpserver cannot be used: it
     * rewrites response header names ("Server-Name" goes out as "Server-name"), while the app looks
     * the names up with their exact case.
     */

    private void acceptLoop() {
        while (!server.isClosed()) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection(socket);
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
        }
    }

    /** Serves the requests of one connection, kept alive until the client closes it or asks to. */
    private void connection(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                Req req = readRequest(in);
                if (req == null) return;
                Reply reply;
                try {
                    reply = handle(req);
                } catch (Throwable t) {
                    t.printStackTrace();
                    reply = Reply.status(500, String.valueOf(t));
                }
                boolean close = "close".equalsIgnoreCase(req.header("Connection"));
                write(out, reply, close);
                if (close) return;
            }
        } catch (IOException e) {
            // the client went away, or a kept-alive connection stayed idle
        }
    }

    private Req readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        Req req = new Req();
        req.method = parts[0];
        String target = parts[1];
        int mark = target.indexOf('?');
        req.path = mark < 0 ? target : target.substring(0, mark);
        req.query = parseForm(mark < 0 ? null : target.substring(mark + 1));
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) req.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (req.header("Content-Length") != null) {
            copy(in, body, Integer.parseInt(req.header("Content-Length").trim()));
        }
        req.body = body.toByteArray();
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void copy(InputStream in, ByteArrayOutputStream to, int n) throws IOException {
        byte[] buffer = new byte[8192];
        while (n > 0) {
            int read = in.read(buffer, 0, Math.min(n, buffer.length));
            if (read < 0) throw new IOException("truncated body");
            to.write(buffer, 0, read);
            n -= read;
        }
    }

    private Reply handle(Req req) throws JSONException {
        req.base = "http://" + req.header("Host");
        String lang = req.q("lang") != null ? req.q("lang") : req.header("User-Lang");
        req.lang = lang != null && lang.toLowerCase(Locale.ROOT).startsWith("ar") ? "ar" : "en";
        if (req.path.startsWith("/rcsl/")) {
            return contentRequest(req);
        }
        if (req.path.startsWith("/oauth/") || req.path.startsWith("/1.1/")) {
            synchronized (this) {
                return twitter(req);
            }
        }
        return backendRequest(req);
    }

    private static void write(OutputStream out, Reply reply, boolean close) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (reply.contentType != null) head.append("Content-Type: ").append(reply.contentType).append("\r\n");
        head.append("Content-Length: ").append(reply.body == null ? 0 : reply.body.length).append("\r\n");
        if (close) head.append("Connection: close\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (reply.body != null) out.write(reply.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 302: return "Found";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            default: return status >= 500 ? "Internal Server Error" : "Status";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JSONObject readJson(String resource) throws IOException, JSONException {
        InputStream in = MazikaBackend.class.getResourceAsStream(resource);
        if (in == null) throw new IOException("missing " + resource + " on the class path");
        try {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    static String dateTime(Date d) {
        return format("yyyy-MM-dd'T'HH:mm:ss").format(d);
    }

    // =============================================================================================
    // Content API

    private Reply contentRequest(Req req) throws JSONException {
        String path = req.path;
        try {
            if (path.equals("/rcsl/lookup")) {
                return Reply.json(content.lookup(req.query, req.base, req.lang));
            }
            if (path.equals("/rcsl/RoboConDataExposer")) {
                return Reply.json(content.contentDetails(req.query, req.base, req.lang));
            }
            if (path.startsWith("/rcsl/image/") && path.endsWith(".png")) {
                return Reply.of("image/png", Placeholders.png(path, 64, 64));
            }
            if (path.startsWith("/rcsl/media/") && path.endsWith(".mp3")) {
                content.song(path.substring("/rcsl/media/".length(), path.length() - 4));
                return Reply.of("audio/mpeg", silence);
            }
        } catch (ContentApi.NotFound e) {
            return Reply.status(404, "Not found: " + e.getMessage());
        }
        return Reply.status(404, "Not found");
    }

    // =============================================================================================
    // Backend (maz-web, app-web)

    private Reply backendRequest(Req req) {
        Reply reply;
        try {
            synchronized (this) {
                reply = backend(req);
            }
            reply.headers.put("Req-Status", "1");
        } catch (Fail f) {
            reply = failure(f.code, f.getMessage());
        } catch (ContentApi.NotFound e) {
            reply = failure(ERR_NOT_FOUND, "Not found: " + e.getMessage());
        } catch (JSONException | ParseException | RuntimeException e) {
            reply = failure(ERR_BAD_REQUEST, "Invalid request: " + e);
        }
        reply.headers.put("Server-Name", SERVER_NAME);
        return reply;
    }

    private static Reply failure(int code, String message) {
        Reply reply = Reply.empty();
        String ascii = message.replaceAll("[^\\x20-\\x7E]", "?");
        reply.headers.put("Req-Status", "0");
        reply.headers.put("Error-Code", String.valueOf(code));
        reply.headers.put("Error-User-Msg", ascii);
        reply.headers.put("Error-Msg", ascii);
        return reply;
    }

    private Reply backend(Req req) throws JSONException, ParseException {
        String path = req.path;
        if (path.equals("/iframe/Registration")) {
            // The T-Pay registration page of the billing stand-in refuses: it sends the top window to the fail URL.
            return Reply.of("text/html; charset=utf-8", ("<html><body><p>Payment refused.</p><script>"
                    + "window.top.location.href='http://localhost/fail';</script></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        String op;
        if (path.startsWith("/maz-web/api/")) {
            op = path.substring("/maz-web/api".length());
        } else if (path.startsWith("/app-web/api/")) {
            op = path.substring("/app-web/api".length());
        } else {
            throw new Fail(ERR_NOT_FOUND, "No such service: " + path);
        }
        String call = req.method + " " + op;

        // Calls that need no signed-in user.
        switch (call) {
            case "POST /auth/signup":
                return Reply.json(signUp(req.json()));
            case "POST /auth/login/local":
                return Reply.json(logIn(req.json()));
            case "POST /auth/login/FACEBOOK":
                return Reply.json(logInFacebook(req.json()));
            case "POST /auth/password/retrieve":
                if (findByEmail(req.json().optString("email")) == null) {
                    throw new Fail(ERR_NOT_FOUND, "No account uses this e-mail address");
                }
                return Reply.empty();
            case "GET /config/v2/get":
                return Reply.json(service.getJSONObject("configurations").getJSONObject(req.q("preloadedServiceName")));
            case "POST /push/unregister":
                for (Account a : accounts.values()) a.pushTokens.remove(req.q("pushToken"));
                return Reply.empty();
            case "GET /ads/window/base/getAll":
                return Reply.json(service.getJSONObject("adWindows").getJSONArray("base"));
            case "GET /ads/window/extended/getAll":
                return Reply.json(service.getJSONObject("adWindows").getJSONArray("extended"));
            case "GET /ads/get":
                return Reply.json(ads(req));
            case "POST /vf/logging":
                vodafoneLogs.add(String.valueOf(new JSONTokener(req.text()).nextValue()));
                return Reply.empty();
            default:
                break;
        }
        if (req.method.equals("GET") && op.startsWith("/file/resize/")) {
            byte[] file = files.get(op.substring("/file/resize/".length()));
            if (file == null) throw new Fail(ERR_NOT_FOUND, "No such file");
            byte[] fitted = Placeholders.fit(file, Integer.parseInt(req.q("targetWidth")),
                    Integer.parseInt(req.q("targetHeight")));
            return Reply.of(Placeholders.isPng(fitted) ? "image/png" : "image/jpeg", fitted);
        }

        Account me = signedIn(req);
        switch (call) {
            case "POST /auth/logout":
                byToken.remove(me.authToken);
                me.authToken = null;
                return Reply.empty();
            case "POST /auth/password/change":
                return Reply.text(changePassword(me, req.q("oldPassword"), req.q("newPassword")));
            case "POST /auth/password/set":
                return Reply.text(setPassword(me, req.q("newPassword"), req.json().optString("accessToken")));
            case "PUT /auth/linkfacebook":
                linkFacebook(me, req.json().optString("accessToken"));
                return Reply.empty();
            case "GET /terms/lastLingualTerms": {
                JSONObject terms = service.getJSONObject("terms");
                return Reply.json(new JSONObject().put("id", terms.getLong("id"))
                        .put("content", terms.getJSONObject("content").getString(req.lang))
                        .put("version", terms.getString("version")));
            }
            case "POST /terms/acceptTerms":
                me.acceptedTermsId = Long.parseLong(req.q("termsId"));
                return Reply.empty();
            case "POST /push/register":
                me.pushTokens.add(req.q("pushToken"));
                return Reply.empty();
            case "PUT /user/profile":
                updateProfile(me, req.json());
                return Reply.json(userJson(me, true));
            case "PUT /user/photo":
                me.photo = md5(req.body);
                files.put(me.photo, req.body);
                return Reply.empty();
            case "GET /user/friends": {
                JSONArray out = new JSONArray();
                for (Long id : me.friends) {
                    Account f = accounts.get(id);
                    out.put(new JSONObject().put("id", f.id).put("email", f.email).put("name", f.name)
                            .put("photo", f.photo).put("publicPlaylistNum", f.playlists.size()));
                }
                return Reply.json(out);
            }
            case "GET /playlist/find/my": {
                Account owner = me;
                if (req.q("friendUserId") != null) {
                    owner = accounts.get(Long.parseLong(req.q("friendUserId")));
                    if (owner == null || !me.friends.contains(owner.id)) {
                        throw new Fail(ERR_NOT_FOUND, "This user is not your friend");
                    }
                }
                JSONArray out = new JSONArray();
                for (Playlist p : owner.playlists) out.put(playlistJson(p));
                return Reply.json(out);
            }
            case "POST /playlist":
                return Reply.json(playlistJson(createPlaylist(me, req.json())));
            case "PUT /playlist":
                return Reply.json(playlistJson(updatePlaylist(me, req.json())));
            case "POST /activity/song":
                content.song(req.q("playItemId"));
                addPlayItem(me, "SONG_PLAY", req.q("playItemId"), null, null);
                return Reply.empty();
            case "POST /activity/radio": {
                JSONObject b = req.json();
                content.category(b.getString("playItemId"));
                addPlayItem(me, "RADIO_START", b.getString("playItemId"), b.optString("name"), b.optString("url"));
                return Reply.empty();
            }
            case "POST /playitem/find/recent":
                return Reply.json(recentPlayItems(me, req.json().getJSONObject("pagination"), req.lang));
            case "GET /user/bundles":
                return Reply.json(service.getJSONArray("bundles"));
            case "POST /user/bundle": {
                JSONObject bundle = bundle(Long.parseLong(req.q("bundleID")));
                if (hasActive(me) && me.pkg.bundle == bundle) throw new Fail(ERR_ALREADY_ASSIGNED, "You already have this bundle");
                return Reply.json(packageJson(assign(me, paid(bundle), null)));
            }
            case "POST /user/bundle/android":
                return Reply.json(packageJson(assign(me, paid(bundle(req.json().getLong("id"))), null)));
            case "POST /user/bundle/deactivate":
                if (me.pkg == null) throw new Fail(ERR_NOT_FOUND, "You have no bundle");
                me.pkg.deactivated = true;
                return Reply.json(packageJson(me.pkg));
            case "POST /user/bundle/direct":
                return Reply.json(packageJson(assign(me, paid(bundleByPayment(req.q("directPaymentID"))), null)));
            case "POST /tpay/direct/assign":
                return Reply.json(packageJson(assign(me, paid(bundleByPayment(req.q("mazDirectPaymentId"))), null)));
            case "GET /user/mobile/checkVerify":
            case "GET /tpay/mobile/checkVerified":
                return Reply.text(String.valueOf(verifiedMobiles.contains(req.q("mobileNumber"))));
            case "POST /sms/billing/request":
                paid(null);
                pins.put(req.q("mobileNumber"), String.format("%04d", random.nextInt(10000)));
                return Reply.empty();
            case "POST /sms/billing/verify":
                paid(null);
                if (!req.q("code").equals(pins.get(req.q("mobileNumber")))) throw new Fail(ERR_WRONG_PIN, "Wrong PIN");
                verifiedMobiles.add(req.q("mobileNumber"));
                return Reply.empty();
            case "POST /tpay/mobile/sendPin":
            case "POST /tpay/mobile/verify":
                return Reply.json(tpayMobile(op, req.json()));
            case "POST /billing/download/song":
                return Reply.json(packageJson(download(me, req.json())));
            case "PUT /billing/stream/song":
                return Reply.json(packageJson(stream(me, req.json(), false)));
            case "POST /billing/stream/song":
                return Reply.json(packageJson(stream(me, req.json(), true)));
            case "POST /vf/assign":
                return Reply.json(packageJson(assignVodafone(me, req.q("bundleType"), req.q("endDate"))));
            default:
                break;
        }
        if (req.method.equals("DELETE") && op.startsWith("/playlist/")) {
            Playlist p = ownPlaylist(me, op.substring("/playlist/".length()));
            if (p.favorite) throw new Fail(ERR_FORBIDDEN, "The favourites playlist cannot be deleted");
            me.playlists.remove(p);
            return Reply.empty();
        }
        throw new Fail(ERR_NOT_FOUND, "No such call: " + call);
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    private Account findByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    private Account signedIn(Req req) {
        String token = req.header("Auth-Token");
        Account a = token == null ? null : byToken.get(token);
        if (a == null) throw new Fail(ERR_AUTH, "Please sign in again");
        return a;
    }

    private void issueToken(Account a) {
        if (a.authToken == null) {
            a.authToken = newToken();
            byToken.put(a.authToken, a);
        }
    }

    private static String optText(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "").trim();
    }

    private JSONObject signUp(JSONObject b) throws JSONException, ParseException {
        String email = optText(b, "email");
        String password = b.optString("password", "");
        if (findByEmail(email) != null) throw new Fail(ERR_EMAIL_IN_USE, "This e-mail address is already used");
        Account a = new Account();
        a.id = nextId++;
        a.email = email;
        a.password = password;
        a.name = optText(b, "name");
        a.mobileNo = optText(b, "mobileNo");
        a.birthDate = birthDate(b);
        a.subscriptionDate = format("yyyy-MM-dd").format(new Date());
        // Signing up accepts the terms in force.
        a.acceptedTermsId = service.getJSONObject("terms").getLong("id");
        Playlist favorites = new Playlist();
        favorites.id = nextId++;
        favorites.name = "My favorites";
        favorites.favorite = true;
        a.playlists.add(favorites);
        accounts.put(a.id, a);
        issueToken(a);
        return userJson(a, true);
    }

    private static String birthDate(JSONObject b) throws ParseException {
        String date = optText(b, "birthDate");
        if (date.isEmpty()) return null;
        SimpleDateFormat f = format("yyyy-MM-dd");
        f.setLenient(false);
        f.parse(date);
        return date;
    }

    private JSONObject logIn(JSONObject b) throws JSONException {
        Account a = findByEmail(optText(b, "email"));
        if (a == null || a.password == null || !a.password.equals(b.optString("password"))) {
            throw new Fail(ERR_WRONG_LOGIN, "Wrong e-mail address or password");
        }
        issueToken(a);
        return userJson(a, true);
    }

    private JSONObject logInFacebook(JSONObject b) throws JSONException {
        String token = optText(b, "accessToken");
        for (Account a : accounts.values()) {
            if (!token.isEmpty() && token.equals(a.facebookToken)) {
                issueToken(a);
                return userJson(a, true);
            }
        }
        throw new Fail(ERR_FACEBOOK, "No account is linked to this Facebook account");
    }

    private String changePassword(Account a, String oldPassword, String newPassword) {
        if (a.password == null || !a.password.equals(oldPassword)) throw new Fail(ERR_WRONG_PASSWORD, "The old password is wrong");
        a.password = newPassword;
        // A new password gives a new token; the app stores the one returned.
        byToken.remove(a.authToken);
        a.authToken = null;
        issueToken(a);
        return a.authToken;
    }

    private String setPassword(Account a, String newPassword, String facebookToken) {
        if (a.facebookToken == null || !a.facebookToken.equals(facebookToken)) {
            throw new Fail(ERR_FACEBOOK, "This Facebook account is not linked to you");
        }
        a.password = newPassword;
        return a.authToken;
    }

    /**
     * Links a Facebook account. This stand-in has no Facebook friend graph: the users who linked
     * Facebook accounts are taken as friends of each other.
     */
    private void linkFacebook(Account a, String facebookToken) {
        for (Account other : accounts.values()) {
            if (other != a && facebookToken.equals(other.facebookToken)) {
                throw new Fail(ERR_FACEBOOK, "This Facebook account is linked to another user");
            }
        }
        a.facebookToken = facebookToken;
        for (Account other : accounts.values()) {
            if (other != a && other.facebookToken != null) {
                a.friends.add(other.id);
                other.friends.add(a.id);
            }
        }
    }

    private void updateProfile(Account a, JSONObject b) throws JSONException, ParseException {
        String email = optText(b, "email");
        if (!email.isEmpty() && !email.equalsIgnoreCase(a.email)) {
            if (findByEmail(email) != null) throw new Fail(ERR_EMAIL_IN_USE, "This e-mail address is already used");
            a.email = email;
        }
        a.name = optText(b, "name");
        a.mobileNo = optText(b, "mobileNo");
        a.birthDate = birthDate(b);
        a.smsSubscription = b.optBoolean("smsSubscribtion", a.smsSubscription);
        a.socialFeed = b.optBoolean("socialFeed", a.socialFeed);
    }

    private JSONObject userJson(Account a, boolean own) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("id", a.id);
        u.put("email", a.email);
        u.put("name", a.name);
        u.put("mobileNo", a.mobileNo);
        u.put("isFacebookConnected", a.facebookToken != null);
        u.put("hasPassword", a.password != null);
        u.put("subscriptionDate", a.subscriptionDate);
        u.put("socialFeed", a.socialFeed);
        if (a.birthDate != null) u.put("birthDate", a.birthDate);
        u.put("authToken", own && a.authToken != null ? a.authToken : "");
        u.put("verified", true);
        u.put("needToAcceptTermsConditions", own && a.acceptedTermsId != service.getJSONObject("terms").getLong("id"));
        u.put("photo", a.photo);
        if (own) {
            if (a.pkg != null) u.put("packageDTO", packageJson(a.pkg));
            u.put("subscriptionRequired", !hasActive(a));
            u.put("smsSubscribtion", a.smsSubscription);
        }
        return u;
    }

    private JSONArray ads(Req req) throws JSONException {
        String screen = req.q("screen");
        JSONArray ads = service.getJSONArray("ads");
        JSONArray out = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            boolean onScreen = false;
            JSONArray screens = ad.getJSONArray("screens");
            for (int s = 0; s < screens.length(); s++) onScreen |= screens.getString(s).equals(screen);
            // An ad tied to an artist or album shows only beside it.
            boolean onTarget = !ad.has("targetType") || (ad.getString("targetType").equals(req.q("target"))
                    && ad.getString("targetId").equals(req.q("targetId")));
            if (onScreen && onTarget) {
                out.put(new JSONObject().put("id", ad.getLong("id")).put("target", ad.getString("target"))
                        .put("clientsDetails", new JSONArray().put(new JSONObject().put("id", ad.getLong("clientId"))
                                .put("photoChecksum", adChecksums.get(ad.getLong("id"))))));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Playlists

    private Playlist ownPlaylist(Account a, String id) {
        for (Playlist p : a.playlists) {
            if (String.valueOf(p.id).equals(id)) return p;
        }
        throw new Fail(ERR_NOT_FOUND, "No such playlist");
    }

    private Playlist createPlaylist(Account a, JSONObject b) throws JSONException {
        Playlist p = new Playlist();
        p.id = nextId++;
        p.name = optText(b, "name");
        setEntries(p, b.optJSONArray("playlistEntries"));
        a.playlists.add(p);
        return p;
    }

    private Playlist updatePlaylist(Account a, JSONObject b) throws JSONException {
        if (!b.has("id") || b.isNull("id")) return createPlaylist(a, b);
        Playlist p = ownPlaylist(a, b.getString("id"));
        if (!optText(b, "name").isEmpty()) p.name = optText(b, "name");
        if (b.has("playlistEntries")) setEntries(p, b.getJSONArray("playlistEntries"));
        return p;
    }

    /** Replaces the entries with the given list; an entry that names one of the playlist's entry ids keeps it. */
    private void setEntries(Playlist p, JSONArray entries) throws JSONException {
        if (entries == null) return;
        Set<Long> existing = new LinkedHashSet<>();
        for (long[] e : p.entries) existing.add(e[0]);
        List<long[]> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            long code = Long.parseLong(e.getString("entryId"));
            long id = e.has("id") && !e.isNull("id") ? Long.parseLong(e.getString("id")) : 0;
            if (!existing.remove(id)) id = nextId++;
            list.add(new long[] {id, code, e.optInt("entryOrder", i)});
        }
        p.entries.clear();
        p.entries.addAll(list);
    }

    private static JSONObject playlistJson(Playlist p) throws JSONException {
        List<long[]> sorted = new ArrayList<>(p.entries);
        Collections.sort(sorted, (x, y) -> Long.compare(x[2], y[2]));
        JSONArray entries = new JSONArray();
        for (long[] e : sorted) {
            entries.put(new JSONObject().put("id", e[0]).put("entryId", String.valueOf(e[1])).put("entryOrder", e[2]));
        }
        return new JSONObject().put("id", p.id).put("name", p.name).put("userFavorite", p.favorite)
                .put("playlistEntries", entries);
    }

    // ---------------------------------------------------------------------------------------------
    // Activity

    private void addPlayItem(Account a, String type, String playItemId, String name, String url) {
        PlayItem item = new PlayItem();
        item.id = nextId++;
        item.userId = a.id;
        item.type = type;
        item.playItemId = playItemId;
        item.name = name;
        item.url = url;
        item.time = new Date();
        playItems.add(item);
    }

    /** Friends' play items, newest first, paged as FindRecentPlayItemOperation asks (LIMIT, UP, DOWN). */
    private JSONObject recentPlayItems(Account me, JSONObject pagination, String lang) throws JSONException {
        List<PlayItem> feed = new ArrayList<>();
        for (int i = playItems.size() - 1; i >= 0; i--) {
            PlayItem item = playItems.get(i);
            Account owner = accounts.get(item.userId);
            if (me.friends.contains(item.userId) && owner.socialFeed) feed.add(item);
        }
        int limit = pagination.optInt("limit", 20);
        String direction = pagination.optString("direction", "");
        long checkPoint = pagination.optLong("checkPointId", 0);
        long boundary = pagination.optLong("boundaryPointId", 0);
        List<PlayItem> items = new ArrayList<>();
        List<PlayItem> inserted = new ArrayList<>();
        for (PlayItem item : feed) {
            if (direction.equals("UP")) {
                if (item.id > checkPoint) items.add(item);
            } else if (direction.equals("DOWN")) {
                if (item.id < checkPoint && items.size() < limit) items.add(item);
                if (item.id > boundary) inserted.add(item);
            } else if (items.size() < limit) {
                items.add(item);
            }
        }
        JSONObject out = new JSONObject();
        out.put("total", feed.size());
        out.put("syncDate", dateTime(new Date()));
        out.put("items", playItemsJson(items, lang));
        out.put("insertedItems", playItemsJson(inserted, lang));
        return out;
    }

    private JSONArray playItemsJson(List<PlayItem> items, String lang) throws JSONException {
        JSONArray out = new JSONArray();
        for (PlayItem item : items) {
            Account owner = accounts.get(item.userId);
            String who = owner.name.isEmpty() ? owner.email : owner.name;
            boolean ar = lang.equals("ar");
            JSONObject o = new JSONObject();
            o.put("id", item.id);
            o.put("type", item.type);
            o.put("eventTime", dateTime(item.time));
            o.put("user", userJson(owner, false));
            o.put("playItemId", item.playItemId);
            if (item.type.equals("RADIO_START")) {
                String channel = ContentApi.name(content.category(item.playItemId), lang);
                o.put("name", item.name.isEmpty() ? channel : item.name);
                o.put("url", item.url);
                o.put("message", who + (ar ? " يستمع إلى " : " is listening to ") + channel);
            } else {
                o.put("message", who + (ar ? " استمع إلى " : " listened to ") + ContentApi.name(content.song(item.playItemId), lang));
            }
            out.put(o);
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Bundles and billing

    private JSONObject bundle(long id) throws JSONException {
        JSONArray bundles = service.getJSONArray("bundles");
        for (int i = 0; i < bundles.length(); i++) {
            if (bundles.getJSONObject(i).getLong("id") == id) return bundles.getJSONObject(i);
        }
        throw new Fail(ERR_NOT_FOUND, "No such bundle");
    }

    private JSONObject bundleByPayment(String paymentId) throws JSONException {
        JSONArray bundles = service.getJSONArray("bundles");
        for (int i = 0; i < bundles.length(); i++) {
            JSONArray payments = bundles.getJSONObject(i).optJSONArray("payments");
            if (payments != null && payments.length() > 0 && payments.getJSONObject(0).optString("id").equals(paymentId)) {
                return bundles.getJSONObject(i);
            }
        }
        throw new Fail(ERR_NOT_FOUND, "No such payment");
    }

    /** The billing stand-in: refuses a payment, or a bundle with a price, as unpaid unless a test set it paid. */
    private JSONObject paid(JSONObject bundle) {
        if (!billingPaid && (bundle == null || bundle.optDouble("bundlePrice") > 0)) throw new Fail(ERR_UNPAID, "The payment was not received");
        return bundle;
    }

    private JSONObject tpayMobile(String op, JSONObject b) {
        JSONObject out = new JSONObject();
        try {
            String mobile = decode(b.optString("msisdn"));
            if (!billingPaid) {
                return out.put("operationStatusCode", "1").put("errorMessage", "The payment was not received");
            }
            if (op.endsWith("/sendPin")) {
                pins.put(mobile, String.format("%04d", random.nextInt(10000)));
                return out.put("operationStatusCode", "0").put("errorMessage", "");
            }
            if (!b.optString("pinCode").equals(pins.get(mobile))) {
                return out.put("operationStatusCode", "2").put("errorMessage", "Wrong PIN");
            }
            verifiedMobiles.add(mobile);
            return out.put("operationStatusCode", "0").put("errorMessage", "").put("details", "order-" + nextId++);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasActive(Account a) {
        return a.pkg != null && a.pkg.end.after(new Date());
    }

    private Package assign(Account a, JSONObject bundle, Date end) throws JSONException {
        Package p = new Package();
        p.id = nextId++;
        p.bundle = bundle;
        p.start = new Date();
        p.end = end != null ? end : new Date(p.start.getTime() + bundle.getLong("bundleValidity") * 24L * 3600 * 1000);
        a.pkg = p;
        return p;
    }

    private Package assignVodafone(Account a, String bundleType, String endDate) throws JSONException, ParseException {
        JSONObject types = service.getJSONObject("vodafoneBundleTypes");
        Date end = null;
        if (endDate != null && !endDate.isEmpty()) {
            // The app does not URL-encode the date, so the '+' of the zone arrives as a space.
            end = format("yyyy-MM-dd'T'HH:mm:ssSSSZ").parse(endDate.trim().replace(' ', '+'));
        }
        return assign(a, paid(bundle(types.getLong(bundleType))), end);
    }

    private Package activePackage(Account a) {
        if (!hasActive(a)) throw new Fail(ERR_PACKAGE_EXPIRED, "Your bundle has expired");
        return a.pkg;
    }

    private Package download(Account a, JSONObject b) throws JSONException {
        content.song(b.getString("playItemId"));
        Package p = activePackage(a);
        long allowed = p.bundle.optLong("numDownload");
        if (allowed != -1 && p.downloads >= allowed) throw new Fail(ERR_DOWNLOAD_LIMIT, "You have used all the downloads of your bundle");
        p.downloads++;
        return p;
    }

    /** PUT checks that the package allows one more stream; POST also counts it (a stream, or its seconds for TIME bundles). */
    private Package stream(Account a, JSONObject b, boolean consume) throws JSONException {
        content.song(b.getString("playItemId"));
        Package p = activePackage(a);
        long allowed = p.bundle.optLong("numStream");
        boolean byTime = "TIME".equalsIgnoreCase(p.bundle.optString("bundleStreamEnum"));
        if (allowed > 0 && (byTime ? p.streamSeconds >= allowed * 60 : p.streams >= allowed)) {
            throw new Fail(ERR_STREAM_LIMIT, "You have used all the streams of your bundle");
        }
        if (consume) {
            p.streams++;
            p.streamSeconds += b.optLong("streamTime");
        }
        return p;
    }

    private static JSONObject packageJson(Package p) throws JSONException {
        return new JSONObject()
                .put("id", p.id)
                .put("name", p.bundle.optString("name"))
                .put("startDate", dateTime(p.start))
                .put("endDate", dateTime(p.end))
                .put("numStream", p.streams)
                .put("numDownload", p.downloads)
                .put("deactivated", p.deactivated)
                .put("bundle", p.bundle);
    }

    // =============================================================================================
    // Twitter (OAuth 1.0a request token, authentication page, access token, status update)

    private Reply twitter(Req req) throws JSONException {
        Map<String, String> oauth = oauthHeader(req.header("Authorization"));
        Map<String, String> form = parseForm(req.text());
        String call = req.method + " " + req.path;
        if (call.equals("POST /oauth/request_token")) {
            // Only the consumer key is compared. Twitter also verifies the request's HMAC-SHA1
            // signature, timestamp and nonce, which this code never reads, so any signature passes
            // here.
            if (!TWITTER_CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) return twitterError(401, 32, "Could not authenticate you.");
            String token = newToken();
            String secret = newToken();
            twitterRequestTokens.put(token, new String[] {secret, null});
            return Reply.text("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        }
        if (call.equals("GET /oauth/authenticate")) {
            String token = req.q("oauth_token");
            String[] pending = twitterRequestTokens.get(token);
            if (pending == null) return Reply.status(401, "Unknown request token");
            // The verifier is issued at once and the browser is redirected straight back. Twitter
            // first shows a sign-in and consent page where the user must authorize the app. The
            // redirect here always goes to the fixed callback URL, whatever oauth_callback came
            // with the request token.
            pending[1] = newToken();
            Reply r = Reply.text("Authorised");
            r.status = 302;
            r.headers.put("Location", TWITTER_CALLBACK + "?oauth_token=" + token + "&oauth_verifier=" + pending[1]);
            return r;
        }
        if (call.equals("POST /oauth/access_token")) {
            String token = oauth.get("oauth_token");
            String verifier = form.get("oauth_verifier");
            String[] pending = twitterRequestTokens.get(token);
            // The request token and verifier are matched, but neither the signature nor the
            // request token's secret is checked, unlike Twitter. The secret is stored but never
            // read.
            if (pending == null || pending[1] == null || !pending[1].equals(verifier)) {
                return Reply.status(401, "Invalid request token or verifier");
            }
            twitterRequestTokens.remove(token);
            long userId = nextId++;
            String access = userId + "-" + newToken();
            String secret = newToken();
            twitterAccessTokens.put(access, new String[] {secret, String.valueOf(userId), "user" + userId});
            return Reply.text("oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id=" + userId
                    + "&screen_name=user" + userId);
        }
        if (call.equals("POST /1.1/statuses/update.json")) {
            // Only the access token named in the Authorization header is looked up. Twitter also
            // checks the signature made with the token secret, which is kept here but never used.
            String[] user = twitterAccessTokens.get(oauth.get("oauth_token"));
            if (user == null) return twitterError(401, 89, "Invalid or expired token.");
            String text = form.get("status");
            // Any text is accepted and recorded, even when it repeats the previous one or is
            // missing. Twitter refuses a status identical to the account's last one with error 187
            // and an over-long one with error 186.
            tweets.add(text);
            SimpleDateFormat twitterDate = format("EEE MMM dd HH:mm:ss Z yyyy");
            twitterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = twitterDate.format(new Date());
            long statusId = nextId++;
            JSONObject userJson = new JSONObject().put("id", Long.parseLong(user[1])).put("name", user[2])
                    .put("screen_name", user[2]).put("created_at", now);
            // The returned status carries only these few fields, far fewer than Twitter's status
            // object, which also has entities, source, counts and more.
            return Reply.json(new JSONObject().put("created_at", now).put("id", statusId).put("text", text)
                    .put("user", userJson));
        }
        // Twitter answers an unknown API path with a JSON error body (code 34), while this path
        // gives a plain-text 404.
        return Reply.status(404, "Not found");
    }

    private static Reply twitterError(int status, int code, String message) throws JSONException {
        Reply r = Reply.json(new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))));
        r.status = status;
        return r;
    }

    /** The parameters of an "Authorization: OAuth k="v", ..." header. */
    static Map<String, String> oauthHeader(String header) {
        Map<String, String> map = new HashMap<>();
        if (header == null || !header.startsWith("OAuth ")) return map;
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String value = part.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) value = value.substring(1, value.length() - 1);
            map.put(part.substring(0, eq).trim(), decode(value));
        }
        return map;
    }
}
