// Stand-in for the app's API server: a small working replacement that keeps its state in memory and serves the API on loopback.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * POST form params, JSON {"result_cd", "data"}. Codes: "00000" success, "40001" unknown token, "40002" missing or
 * unknown parameter, "40003" too few points, "40004" episode expired. api/epub: the file, or HTTP 403 (bad token,
 * not readable), 404 (unknown episode), 500 (broken).
 */
public final class ApiServer {
    public static final int DEFAULT_PORT = 18080;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // Catalogue as shipped in catalogue.json.
    static class Catalogue {
        int initial_points, login_points, video_points, favorite_points, layout_pattern;
        String point_message, ads_image, newest_version, oldest_supported_version;
        List<Notice> notices;
        List<Map<String, String>> links;
        List<Content> contents;
    }

    static class Notice {
        String title, url, date;
    }

    static class Content {
        int content_id, main, content_no;
        String content_data_id, title, summary, thumbnail_uri;
        List<Episode> episodes;
    }

    static class Episode {
        int id, price, epub_version, pages;
        String title;
        boolean expired, broken;
    }

    static class User {
        String idToken = "id-" + UUID.randomUUID();
        String accessToken;
        int points;
        Set<Integer> unlocked = new HashSet<>();
        Set<Integer> favorites = new HashSet<>();
        TreeSet<String> stamps = new TreeSet<>();
        List<Map<String, Object>> histories = new ArrayList<>(); // newest first
    }

    private static class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            this.code = code;
        }
    }

    private static HttpServer sServer;
    private static int sPort = DEFAULT_PORT;
    private static Catalogue sCat;
    private static final Map<String, User> sUsers = new HashMap<>(); // by uuid
    private static final List<JsonObject> sAnalysis = new ArrayList<>();
    private static String sToday; // null: the real date

    static {
        reset();
    }

    private ApiServer() {
    }

    /** Starts listening on 127.0.0.1:port; does nothing when already running. */
    public static synchronized void start(int port) {
        if (sServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ApiServer::handle);
            server.start();
            sServer = server;
            sPort = port;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops outside the lock, so a request being served (it takes the lock) can finish. */
    public static void stop() {
        HttpServer server;
        synchronized (ApiServer.class) {
            server = sServer;
            sServer = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    // ---- test hooks ----

    /** Forgets users, tokens, points, analysis rows and hook settings; reloads the catalogue. */
    public static synchronized void reset() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/catalogue.json")) {
            sCat = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sUsers.clear();
        sAnalysis.clear();
        sToday = null;
    }

    /** The app versions app_info compares the app's with: the newest, and the oldest still supported. */
    public static synchronized void setVersions(String newest, String oldestSupported) {
        sCat.newest_version = newest;
        sCat.oldest_supported_version = oldestSupported;
    }

    public static synchronized void setLayoutPattern(int pattern) {
        sCat.layout_pattern = pattern;
    }

    /** Sets the balance of every known user and of users made later. */
    public static synchronized void setAllPoints(int points) {
        sCat.initial_points = points;
        for (User u : sUsers.values()) {
            u.points = points;
        }
    }

    public static synchronized void setEpubBroken(int episodeId, boolean broken) {
        episode(episodeId).broken = broken;
    }

    public static synchronized void bumpEpubVersion(int episodeId) {
        episode(episodeId).epub_version++;
    }

    /** Pretends today is this date ("yyyy-MM-dd"; null = the real date), for login stamps and histories. */
    public static synchronized void setToday(String date) {
        sToday = date;
    }

    /** The analysis rows received so far (each the JSON object the app sent), oldest first. */
    public static synchronized List<JsonObject> receivedAnalysis() {
        return new ArrayList<>(sAnalysis);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("thumbnail/") && path.endsWith(".png")) {
                String name = path.substring(10, path.length() - 4);
                send(ex, 200, "image/png", name.startsWith("ads") ? png(name, 320, 180) : png(name, 120, 160));
            } else if (path.startsWith("api/")) {
                Map<String, String> p = params(ex);
                synchronized (ApiServer.class) {
                    if (path.equals("api/epub")) {
                        serveEpub(ex, user(p), p);
                        return;
                    }
                    String code = "00000";
                    Object data;
                    try {
                        data = api(path, p);
                    } catch (Fail f) {
                        code = f.code;
                        data = null;
                    }
                    if (data == Boolean.FALSE) {
                        send(ex, 404, "text/plain", new byte[0]);
                        return;
                    }
                    Map<String, Object> body = map("result_cd", code, "data", data);
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    /** The data of a JSON call; Boolean.FALSE for an unknown path. */
    private static Object api(String path, Map<String, String> p) {
        if (path.equals("api/id_token")) {
            String uuid = need(p, "uuid");
            User u = sUsers.get(uuid);
            if (u == null) {
                u = new User();
                u.points = sCat.initial_points;
                sUsers.put(uuid, u);
            }
            return map("id_token", u.idToken);
        }
        if (path.equals("api/access_token")) {
            String idToken = need(p, "id_token");
            for (User u : sUsers.values()) {
                if (u.idToken.equals(idToken)) {
                    if (u.accessToken == null) {
                        u.accessToken = "at-" + UUID.randomUUID();
                    }
                    return map("access_token", u.accessToken);
                }
            }
            throw new Fail("40001");
        }
        User u = user(p);
        if (u == null) {
            throw new Fail("40001");
        }
        switch (path) {
            case "api/app_info": { // update: 2 force (older than the oldest supported), 1 optional, 0 none
                String version = p.getOrDefault("app_version", "");
                int update = older(version, sCat.oldest_supported_version) ? 2
                        : older(version, sCat.newest_version) ? 1 : 0;
                return map("update", update, "layout_pattern", sCat.layout_pattern, "point_message", sCat.point_message);
            }
            case "api/contents":
                return map("contents", contents(u));
            case "api/notices": {
                List<Object> list = new ArrayList<>();
                for (Notice n : sCat.notices) {
                    list.add(map("title", n.title, "url", abs(n.url), "date", n.date));
                }
                return map("notices", list);
            }
            case "api/links":
                return map("links", sCat.links);
            case "api/point_view":
                return map("points", u.points);
            case "api/point_use": {
                Episode e = episode(intParam(p, "episode_id"));
                if (!readable(u, e)) {
                    if (e.expired) {
                        throw new Fail("40004");
                    }
                    if (u.points < e.price) {
                        throw new Fail("40003");
                    }
                    u.unlocked.add(e.id);
                    addPoints(u, -e.price, e.title);
                }
                return map("total_points", u.points);
            }
            case "api/login_point":
                return loginPoint(u);
            case "api/point_history":
                return map("histories", u.histories);
            case "api/favorite": {
                Episode e = episode(intParam(p, "episode_id"));
                boolean added = u.favorites.add(e.id);
                if (added) {
                    addPoints(u, sCat.favorite_points, "Favorite bonus");
                }
                return map("point_added", added);
            }
            case "api/ads_announcement": {
                if (intParam(p, "screen_type") == 2 && intParam(p, "ads_type") == 1) {
                    addPoints(u, sCat.video_points, "Video reward");
                }
                return map("image_uri", abs(sCat.ads_image));
            }
            case "api/analysis": {
                JsonArray rows;
                try {
                    rows = GSON.fromJson(need(p, "data"), JsonArray.class);
                } catch (RuntimeException e) {
                    throw new Fail("40002");
                }
                for (JsonElement row : rows) {
                    sAnalysis.add(row.getAsJsonObject());
                }
                return map();
            }
            default:
                return Boolean.FALSE;
        }
    }

    private static List<Object> contents(User u) {
        List<Object> list = new ArrayList<>();
        for (Content c : sCat.contents) {
            List<Object> episodes = new ArrayList<>();
            for (Episode e : c.episodes) {
                episodes.add(map("id", e.id, "content_id", c.content_id, "title", e.title,
                        "thumbnail_uri", abs("thumbnail/e" + e.id + ".png"), "view_enabled", readable(u, e),
                        "epub_version", e.epub_version));
            }
            list.add(map("content_id", c.content_id, "content_data_id", c.content_data_id, "main", c.main,
                    "title", c.title, "content_no", c.content_no, "summary", c.summary,
                    "thumbnail_uri", abs(c.thumbnail_uri), "episodes", episodes));
        }
        return list;
    }

    /**
     * One stamp a day; answers this week's (from Monday). Suggests the first locked paid episode (action 0 first
     * stamp of the week / 1 later) or, after unlocks, the last unlocked one (2) / the one after it (3).
     */
    private static Object loginPoint(User u) {
        LocalDate today = today();
        boolean given = u.stamps.add(today.toString());
        if (given) {
            addPoints(u, sCat.login_points, "Login bonus");
        }
        String monday = today.with(DayOfWeek.MONDAY).toString();
        List<String> stamps = new ArrayList<>(u.stamps.subSet(monday, true, today.toString(), true));
        boolean first = stamps.size() == 1;
        Episode last = null, next = null, firstLocked = null;
        for (Content c : sCat.contents) {
            for (int i = 0; i < c.episodes.size(); i++) {
                Episode e = c.episodes.get(i);
                if (u.unlocked.contains(e.id)) {
                    last = e;
                    next = i + 1 < c.episodes.size() ? c.episodes.get(i + 1) : e;
                } else if (firstLocked == null && c.main == 2 && !readable(u, e)) {
                    firstLocked = e;
                }
            }
        }
        int action;
        Episode suggested;
        if (last == null) {
            action = first ? 0 : 1;
            suggested = firstLocked;
        } else {
            action = first ? 2 : 3;
            suggested = first ? last : next;
        }
        return map("given", given, "stamps", stamps, "episode_id", suggested == null ? 0 : suggested.id,
                "action", action);
    }

    private static void serveEpub(HttpExchange ex, User u, Map<String, String> p) throws IOException {
        Episode e;
        try {
            e = episode(intParam(p, "episode_id"));
        } catch (Fail f) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (u == null || !readable(u, e)) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (e.broken) {
            send(ex, 500, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/epub+zip", epub(e));
        }
    }

    // ---- state helpers ----

    private static User user(Map<String, String> p) {
        String token = p.get("access_token");
        for (User u : sUsers.values()) {
            if (token != null && token.equals(u.accessToken)) {
                return u;
            }
        }
        return null;
    }

    private static Episode episode(int id) {
        for (Content c : sCat.contents) {
            for (Episode e : c.episodes) {
                if (e.id == id) {
                    return e;
                }
            }
        }
        throw new Fail("40002");
    }

    private static boolean readable(User u, Episode e) {
        return e.price == 0 || u.unlocked.contains(e.id);
    }

    private static void addPoints(User u, int points, String title) {
        u.points += points;
        String date = today() + " " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        u.histories.add(0, map("date", date, "title", title, "points", points));
    }

    private static LocalDate today() {
        return sToday != null ? LocalDate.parse(sToday) : LocalDate.now();
    }

    private static String abs(String url) {
        return url.contains("://") ? url : "http://127.0.0.1:" + sPort + "/" + url;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail("40002");
        }
        return v;
    }

    /** Whether version a is older than b, compared part by part as numbers ("1.9" < "1.10"). */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(need(p, key));
        } catch (NumberFormatException e) {
            throw new Fail("40002");
        }
    }

    /** Form params of the body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (status >= 400 && body.length == 0) {
            // An error without a body reaches Volley as a bare VolleyError, without its status.
            body = ("HTTP " + status).getBytes(StandardCharsets.US_ASCII);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- files ----

    /** An EPUB with one fixed-layout XHTML page per catalogue page, in the spine in order. */
    static byte[] epub(Episode e) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder items = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            for (int i = 1; i <= e.pages; i++) {
                items.append("<item id=\"p").append(i).append("\" href=\"page").append(i)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"p").append(i).append("\"/>");
                put(zip, "OEBPS/page" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + e.title + " p" + i
                        + "</title></head><body><p>" + e.title + " - page " + i + " of " + e.pages
                        + " (v" + e.epub_version + ")</p></body></html>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bid\">estante-"
                    + e.id + "-v" + e.epub_version + "</dc:identifier><dc:title>" + e.title + "</dc:title>"
                    + "<dc:language>ja</dc:language><meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
                    + "<manifest>" + items + "</manifest><spine>" + spine + "</spine></package>");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A w x h PNG: a colour from the name with a lighter band across the middle. */
    static byte[] png(String name, int w, int h) throws IOException {
        int rgb = 0x303030 | (name.hashCode() * 0x2F1B07 & 0xCFCFCF);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            int color = y > h / 3 && y < h * 2 / 3 ? (rgb >> 1 & 0x7F7F7F) + 0x808080 : rgb;
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
