/*
 * Local stand-in for the app's content server: the maker's main API, its asset hosts (image,
 * video, font and audio buckets) and the in-house ads API, all on one loopback HTTP server
 * (the JDK's com.sun.net.httpserver; records and media come from a data folder, by default
 * stubs/server-data).
 *
 * URL layout (<base> = http://127.0.0.1:<port>/, or whatever host the caller used, see below):
 *   POST <base>api/public/api/<name>        main API (ApiConfig: ServerConfig.apiBaseUrl = <base>api/public/api/)
 *        doLoginForGuest, getJsonSampleDataWithLastSyncTime_webp, getJsonData,
 *        getCatalogBySubCategoryIdWithLastSyncTime, getDeletedCatalogId, getDeletedJsonId,
 *        getCatalogBySubCategoryId, getBkgVideosByCatalogId, getImagesByCatalogId,
 *        getContentByCatalogId, getCatalogsByTypeInWebp, getAllFontsByCatalogId,
 *        getCorruptedFontList, getVideosFromPixabay, getAudioByCatalogId, saveUserFeeds
 *        (ServerConfig.feedbackUrl), registerUserDeviceByDeviceUdid
 *   POST <base>ads/api/public/api/<name>    in-house ads API (no token): getLinkWithLastSyncTime,
 *        getAllAdvertiseInFeaturedAdsForMobile, getAllAdvertiseByCategoryForMobile,
 *        addAnalyticsForAppInstallByAdvertise
 *   GET  <base>media/resource/<name>        image bucket (template images, thumbnails, stickers, ads)
 *   GET  <base>media/video/<name>           video bucket (background, stock, tutorial.mp4)
 *   GET  <base>media/fonts/<file>           font files
 *   GET  <base>media/audio/<file>           music
 *   GET  <base>media/stock/<picture_id>_640x360.jpg   stock-video preview pictures
 *   GET  <base>tutorial/, <base>privacy/    the video tutorial and privacy policy pages
 *        (media/pages/tutorial.html, privacy.html)
 *
 * Protocol (the app's GsonRequest): POST, JSON body, "Authorization: Bearer <token>" on main-API
 * calls, reply {code, message, data}. doLoginForGuest needs no token and returns
 * data.session_token. No token -> code 400 (the app then logs in as guest); unknown or expired
 * token -> code 401, token_expire true, a fresh data.session_token; a token whose session was
 * cleared -> code 440 with data.user_id. The HTTP status of an envelope is 200 whatever its code,
 * because Volley hands only 2xx bodies to GsonRequest.parseNetworkResponse, which reads the code
 * from the body.
 * Asset URLs in replies are built at reply time from the Host header the caller used (so an
 * emulator calling 10.0.2.2:<port> gets 10.0.2.2 URLs); -Dlocalserver.publicBase=<url/> overrides.
 *
 * Start: java -cp <classes>:<gson.jar> localserver.ContentServer [port [dataDir [logDir]]]
 *        (port 0 = any free port; defaults 8080, stubs/server-data, <tmp>/localserver-logs);
 *        -Dlocalserver.tokenTtlSeconds=N sets the session lifetime (default 86400).
 * Tests: ContentServer s = ContentServer.start(0, new File("stubs/server-data")); s.baseUrl() ...
 *        ContentServer.stop();
 * Media: python3 stubs/server-data/make-media.py remakes missing placeholder files.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {

    public static final String API_PREFIX = "/api/public/api/";
    public static final String ADS_PREFIX = "/ads/api/public/api/";
    public static final String MEDIA_PREFIX = "/media/";

    /** One endpoint: computes the reply's data from the call, or refuses with an ApiException. */
    interface Endpoint {
        JsonObject handle(Call call) throws ApiException;
    }

    /** What an endpoint sees of one request. */
    static final class Call {
        final JsonObject body;
        final String token;
        final Sessions.Session session;
        final String base;

        Call(JsonObject body, String token, Sessions.Session session, String base) {
            this.body = body;
            this.token = token;
            this.session = session;
            this.base = base;
        }

        /** The URL of a media path relative to media/ ("" for none). */
        String url(String relative) {
            return relative == null || relative.isEmpty() ? "" : base + "media/" + relative;
        }
    }

    private static ContentServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final DataStore store;
    private final Sessions sessions;
    private final CallLog log;
    private final Map<String, Endpoint> mainEndpoints;
    private final Map<String, Endpoint> adsEndpoints;

    private ContentServer(int port, File dataDir, File logDir, long tokenTtlMillis) throws IOException {
        store = new DataStore(dataDir);
        sessions = new Sessions(tokenTtlMillis);
        log = new CallLog(logDir);
        mainEndpoints = new MainApi(store, sessions, log).endpoints();
        adsEndpoints = new AdsApi(store, log).endpoints();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- starting and stopping ----

    public static synchronized ContentServer start(int port, File dataDir) throws IOException {
        long ttl = Long.getLong("localserver.tokenTtlSeconds", 86400L) * 1000L;
        return start(port, dataDir, new File(System.getProperty("java.io.tmpdir"), "localserver-logs"), ttl);
    }

    /** Starts the one shared server (a running one is stopped first). logDir null = keep nothing on disk. */
    public static synchronized ContentServer start(int port, File dataDir, File logDir, long tokenTtlMillis)
            throws IOException {
        stop();
        running = new ContentServer(port, dataDir, logDir, tokenTtlMillis);
        System.out.println("[localserver] serving " + running.store.dir + " at " + running.baseUrl());
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            try {
                running.pool.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running = null;
        }
    }

    public static synchronized ContentServer current() {
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:<port>/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** ServerConfig.apiBaseUrl for this server. */
    public String apiBaseUrl() {
        return baseUrl() + API_PREFIX.substring(1);
    }

    public String adsBaseUrl() {
        return baseUrl() + ADS_PREFIX.substring(1);
    }

    // ---- session controls (for tests and manual checks) ----

    public void setTokenTtlMillis(long ttlMillis) {
        sessions.setTtlMillis(ttlMillis);
    }

    /** Expires a token now: its next call gets 401 with a fresh token. */
    public boolean expireToken(String token) {
        return sessions.expire(token);
    }

    /** Clears a token's session: its next call gets 440 with the user id. */
    public boolean clearSession(String token) {
        return sessions.clear(token);
    }

    /** What was kept: kind "feedback", "installs" or "devices"; each entry as JSON text. */
    public List<String> recorded(String kind) {
        List<String> out = new java.util.ArrayList<>();
        for (JsonObject e : log.entries(kind)) {
            out.add(e.toString());
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        File logDir = new File(args.length > 2 ? args[2]
                : new File(System.getProperty("java.io.tmpdir"), "localserver-logs").getPath());
        long ttl = Long.getLong("localserver.tokenTtlSeconds", 86400L) * 1000L;
        ContentServer s = start(port, dataDir, logDir, ttl);
        System.out.println("[localserver] main API " + s.apiBaseUrl() + "   ads API " + s.adsBaseUrl()
                + "   media " + s.baseUrl() + "media/   logs " + logDir.getAbsolutePath());
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        long t0 = System.currentTimeMillis();
        String path = ex.getRequestURI().getRawPath();
        String token = bearer(ex);
        int status;
        String outcome;
        try {
            if (path.startsWith(ADS_PREFIX)) {
                JsonObject reply = api(ex, path.substring(ADS_PREFIX.length()), adsEndpoints, false, token);
                outcome = "code " + reply.get("code").getAsInt();
                status = send(ex, reply);
            } else if (path.startsWith(API_PREFIX)) {
                JsonObject reply = api(ex, path.substring(API_PREFIX.length()), mainEndpoints, true, token);
                outcome = "code " + reply.get("code").getAsInt();
                status = send(ex, reply);
            } else if (path.startsWith(MEDIA_PREFIX)) {
                status = asset(ex, path.substring(MEDIA_PREFIX.length()));
                outcome = "";
            } else if (path.equals("/tutorial/") || path.equals("/privacy/")) {
                status = asset(ex, "pages" + path.substring(0, path.length() - 1) + ".html");
                outcome = "";
            } else {
                status = sendText(ex, 404, "not found\n");
                outcome = "";
            }
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            status = sendText(ex, 500, "server error: " + e + "\n");
            outcome = "exception";
        } finally {
            ex.close();
        }
        System.out.println("[localserver] " + ex.getRequestMethod() + " " + path
                + " bearer=" + (token == null ? "-" : token) + " -> " + status
                + (outcome.isEmpty() ? "" : " (" + outcome + ")") + " " + (System.currentTimeMillis() - t0) + "ms");
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return null;
        }
        auth = auth.trim();
        if (auth.regionMatches(true, 0, "Bearer", 0, 6)) {
            auth = auth.substring(6).trim();
        }
        return auth.isEmpty() || auth.equals("null") ? null : auth;
    }

    /** Runs one API call and returns the whole envelope. */
    private JsonObject api(HttpExchange ex, String name, Map<String, Endpoint> endpoints, boolean needsToken,
                           String token) throws IOException {
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) {
            return envelope(404, "Unknown API " + name + ".", new JsonObject(), null);
        }
        if (!ex.getRequestMethod().equals("POST")) {
            return envelope(405, name + " takes POST.", new JsonObject(), null);
        }
        JsonObject body;
        try {
            body = readBody(ex);
        } catch (JsonParseException | IllegalStateException e) {
            return envelope(400, "The request body is not a JSON object.", new JsonObject(), null);
        }
        Sessions.Session session = null;
        if (needsToken && !MainApi.isOpen(name)) {
            if (token == null) {
                return envelope(400, "Required field token is missing or empty.", new JsonObject(), null);
            }
            session = sessions.find(token);
            if (session == null || Sessions.expired(session)) {
                Sessions.Session fresh = session == null ? sessions.issue() : sessions.issue(session.userId);
                JsonObject d = new JsonObject();
                d.addProperty("session_token", fresh.token);
                JsonObject reply = envelope(401, "Your session has expired, use the new session token.", d, "token_expire");
                reply.addProperty("token_expire", true);
                return reply;
            }
            if (session.cleared) {
                JsonObject d = new JsonObject();
                d.addProperty("user_id", session.userId);
                return envelope(440, "Your session has been cleared, please log in again.", d, "session_cleared");
            }
        } else if (token != null) {
            session = sessions.find(token);
        }
        try {
            JsonObject data = endpoint.handle(new Call(body, token, session, base(ex)));
            return envelope(200, name + " done.", data == null ? new JsonObject() : data, null);
        } catch (ApiException e) {
            return envelope(e.code, e.getMessage(), e.data, e.getMessage());
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.getAsJsonObject();
    }

    private static JsonObject envelope(int code, String message, JsonObject data, String cause) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (cause != null) {
            o.addProperty("cause", cause);
        }
        o.add("data", data);
        return o;
    }

    /** The base URL the caller reached us by. */
    private String base(HttpExchange ex) {
        String configured = System.getProperty("localserver.publicBase");
        if (configured != null && !configured.isEmpty()) {
            return configured.endsWith("/") ? configured : configured + "/";
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
    }

    private static int send(HttpExchange ex, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return 200;
    }

    private static int sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    // ---- assets ----

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** GET / HEAD of a media file, with Content-Length, Content-Type and single byte ranges. */
    private int asset(HttpExchange ex, String rawRelative) throws IOException {
        String method = ex.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            return sendText(ex, 405, "GET only\n");
        }
        File f = store.mediaFile(URLDecoder.decode(rawRelative, StandardCharsets.UTF_8.name()));
        if (f == null) {
            return sendText(ex, 404, "no such file\n");
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(to, Long.parseLong(m.group(2)));
                    }
                }
                if (from > to || from >= length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    return sendText(ex, 416, "bad range\n");
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
        }
        long count = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(f.lastModified()), java.time.ZoneOffset.UTC)));
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, count);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            for (long skipped = 0; skipped < from; ) {
                long n = in.skip(from - skipped);
                if (n <= 0) {
                    throw new IOException("cannot skip to " + from + " in " + f);
                }
                skipped += n;
            }
            byte[] buf = new byte[8192];
            long left = count;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
        return status;
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "ttf": return "font/ttf";
            case "otf": return "font/otf";
            case "json": return "application/json";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
