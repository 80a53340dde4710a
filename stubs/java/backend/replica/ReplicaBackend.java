// Stand-in for the replica reader's backend (content packages, download sessions, logins, download
// authorization, publication lists and page files): a local HTTP server on 127.0.0.1 and a free port that
// answers from stubs/data/replica_backend.json.
package backend.replica;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Calls (all GET; JSON answers with "status" "ok", or "error" and a "message" holding an error code):
 * /contentpackages; /session; /user/validate?session&amp;email&amp;password&amp;provider; /user/token?session&amp;token;
 * /user/inapp?session&amp;email&amp;subscriptionType; /download/authorize?session&amp;contentPackage&amp;paymentMethod;
 * /publications?session&amp;contentPackage; and the page files /page/{width}/{height}/{publicationId}-{page}/{session}/{downloadId}
 * (a PNG of one colour).
 */
public final class ReplicaBackend {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final JSONObject data;
    private final AtomicInteger ids = new AtomicInteger();
    /** session id to the e-mail of the user validated in it ("" for none) */
    private final Map<String, String> sessionUsers = new ConcurrentHashMap<>();
    /** download id to "session/content package" */
    private final Map<String, String> downloads = new ConcurrentHashMap<>();

    private ReplicaBackend(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server with the data of stubs/replica_backend.json. */
    public static ReplicaBackend start() throws IOException, JSONException {
        try (InputStream in = ReplicaBackend.class.getResourceAsStream("/stubs/replica_backend.json")) {
            return new ReplicaBackend(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/page/")) {
                page(exchange, path.substring("/page/".length()).split("/"));
                return;
            }
            JSONObject answer;
            switch (path) {
                case "/contentpackages": answer = contentPackages(); break;
                case "/session": answer = session(); break;
                case "/user/validate": answer = validateUser(query); break;
                case "/user/token": answer = validateToken(query); break;
                case "/user/inapp": answer = validateInApp(query); break;
                case "/download/authorize": answer = authorize(query); break;
                case "/publications": answer = publications(query); break;
                default: send(exchange, 404, "text/plain", ("No call " + path).getBytes(StandardCharsets.UTF_8)); return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject contentPackages() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray packages = data.getJSONArray("contentPackages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject contentPackage = packages.getJSONObject(i);
            list.put(new JSONObject().put("id", contentPackage.getInt("id")).put("price", contentPackage.getString("price"))
                    .put("paymentMethod", contentPackage.getString("paymentMethod"))
                    .put("publicationDate", contentPackage.getString("publicationDate")));
        }
        return ok().put("contentPackages", list);
    }

    private JSONObject session() throws JSONException {
        String sessionId = "S" + ids.incrementAndGet();
        sessionUsers.put(sessionId, "");
        return ok().put("sessionId", sessionId);
    }

    private JSONObject validateUser(Map<String, String> query) throws JSONException {
        JSONObject user = user("email", query.get("email"));
        if (user == null || !user.getString("password").equals(query.get("password"))
                || (query.get("provider") != null && !user.getString("provider").equals(query.get("provider")))) {
            return error("Wrong e-mail or password (E1001)");
        }
        return loggedIn(query.get("session"), user);
    }

    private JSONObject validateToken(Map<String, String> query) throws JSONException {
        JSONObject user = user("token", query.get("token"));
        return user == null ? error("The access token is not valid (E1002)") : loggedIn(query.get("session"), user);
    }

    private JSONObject validateInApp(Map<String, String> query) throws JSONException {
        JSONObject user = user("email", query.get("email"));
        if (user == null || !"GOOGLE".equals(user.optString("subscriptionType"))
                || !"GOOGLE".equalsIgnoreCase(query.get("subscriptionType"))) {
            return error("No valid in-app subscription (E1003)");
        }
        return loggedIn(query.get("session"), user);
    }

    private JSONObject authorize(Map<String, String> query) throws JSONException {
        String session = query.get("session");
        if (session == null || !sessionUsers.containsKey(session)) {
            return error("Unknown download session (E1000)");
        }
        JSONObject contentPackage = contentPackage(query.get("contentPackage"));
        if (contentPackage == null) {
            return error("Unknown content package " + query.get("contentPackage") + " (E1004)");
        }
        int contentPackageId = contentPackage.getInt("id");
        boolean free = Float.parseFloat(contentPackage.getString("price")) == 0;
        if (!free) {
            JSONObject user = user("email", sessionUsers.get(session));
            if (!"Subscription".equals(query.get("paymentMethod")) || user == null
                    || !contains(user.getJSONArray("contentPackages"), contentPackageId)) {
                return error("Content package " + contentPackageId + " is not covered by a subscription (E1005)");
            }
        }
        String downloadId = "D" + ids.incrementAndGet();
        downloads.put(downloadId, session + "/" + contentPackageId);
        return ok().put("downloadId", downloadId);
    }

    private JSONObject publications(Map<String, String> query) throws JSONException {
        JSONObject contentPackage = contentPackage(query.get("contentPackage"));
        if (contentPackage == null || !downloads.containsValue(query.get("session") + "/" + contentPackage.getInt("id"))) {
            return error("The download of content package " + query.get("contentPackage") + " is not authorized (E1006)");
        }
        JSONArray list = new JSONArray();
        JSONArray publications = contentPackage.getJSONArray("publications");
        for (int i = 0; i < publications.length(); i++) {
            list.put(new JSONObject(publications.getJSONObject(i).toString()));
        }
        return ok().put("publications", list);
    }

    /** segments: width, height, publicationId-page, session, downloadId */
    private void page(HttpExchange exchange, String[] segments) throws IOException, JSONException {
        String download = segments.length == 5 ? downloads.get(segments[4]) : null;
        if (download == null || !download.startsWith(segments[3] + "/")) {
            send(exchange, 403, "text/plain", "Download not authorized (E1006)".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject contentPackage = contentPackage(download.substring(download.indexOf('/') + 1));
        String[] item = segments[2].split("-");
        JSONObject publication = null;
        JSONArray publications = contentPackage.getJSONArray("publications");
        for (int i = 0; i < publications.length(); i++) {
            if (String.valueOf(publications.getJSONObject(i).getInt("id")).equals(item[0])) {
                publication = publications.getJSONObject(i);
            }
        }
        int page = item.length == 2 ? Integer.parseInt(item[1]) : 0;
        if (publication == null || page < 1 || page > publication.getInt("pageCount")) {
            send(exchange, 404, "text/plain", ("No page " + segments[2]).getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(segments[0]), Integer.parseInt(segments[1]),
                BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB(page / 7f, 0.6f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private JSONObject loggedIn(String session, JSONObject user) throws JSONException {
        if (session != null && sessionUsers.containsKey(session)) {
            sessionUsers.put(session, user.getString("email"));
        }
        return ok().put("email", user.getString("email")).put("token", user.getString("token"))
                .put("subscriptionType", user.opt("subscriptionType"));
    }

    private JSONObject user(String field, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(field).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject contentPackage(String id) throws JSONException {
        JSONArray packages = data.getJSONArray("contentPackages");
        for (int i = 0; i < packages.length(); i++) {
            if (String.valueOf(packages.getJSONObject(i).getInt("id")).equals(id)) {
                return packages.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
