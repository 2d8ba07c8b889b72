// Stand-in of the LoveBump backend for tests and the phone: the in-process HTTP server (reached through the JVM's http proxy
// settings, so every http:// host the app names lands here), its routing by g/m/a, the other paths and the test accessors.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** A blank (fully transparent) 1x1 PNG, answered for covers, avatars and any other unknown path. */
    private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static HttpServer server;

    private Backend() {
    }

    /** One request as the handlers see it: query and urlencoded body merged, plus the raw body (multipart upload). */
    record Req(Map<String, String> params, String contentType, byte[] body) {
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** Starts the stand-in once per JVM, points http.proxyHost/http.proxyPort at it and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                Store.load();
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", Backend::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                // Started from a daemon thread: the server's dispatcher thread inherits that, so it never keeps the JVM alive.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("the backend stand-in did not start", e);
            }
        }
        // Set on every call: a test sandbox with its own shadows holds its own copy of this class and its own server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server.getAddress().getPort();
    }

    /** A copy of the user row whose user_login is that phone, or null. */
    public static Map<String, String> userByPhone(String phone) {
        synchronized (Store.class) {
            Map<String, String> u = Store.user("user_login", phone);
            return u == null ? null : new LinkedHashMap<>(u);
        }
    }

    /** The SMS code kept for that phone (not yet used), or null. */
    public static String codeFor(String phone) {
        synchronized (Store.class) {
            return Store.codes.get(phone);
        }
    }

    /** Copies of the rows of a stand-in table whose fields equal the given field/value pairs (see Store.rows). */
    public static List<Map<String, String>> rows(String table, String... fieldValues) {
        synchronized (Store.class) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> r : Store.rows(table, fieldValues)) copy.add(new LinkedHashMap<>(r));
            return copy;
        }
    }

    /** Copies of the location-correction reports (Room/Room/error_city), oldest first. */
    public static List<Map<String, String>> locationReports() {
        synchronized (Store.class) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> r : Store.reports) copy.add(new LinkedHashMap<>(r));
            return copy;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath() == null ? "/" : ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.endsWith("index.php")) {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) parseForm(new String(body, UTF_8), p);
                api(ex, new Req(p, type == null ? "" : type, body));
            } else {
                other(ex, path);
            }
        } catch (IllegalArgumentException e) {
            json(ex, 400, new Answer("0", "请求格式错误: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, new Answer("0", "服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, Req req) throws IOException {
        // the app spells some g and m in lower case (g=problem&m=posts, g=myinfo&m=index): route them as capitalised
        String g = capital(req.get("g")), ma = capital(req.get("m")) + "/" + req.get("a");
        Answer answer;
        synchronized (Store.class) {
            answer = switch (g) {
                case "Account" -> AccountApi.handle(ma, req);
                case "Forpublic" -> ForpublicApi.handle(ma, req);
                case "Myinfo" -> MyinfoApi.handle(ma, req);
                case "Room" -> RoomApi.handle(ma, req);
                case "Lesson" -> LessonApi.handle(ma, req);
                case "Pay" -> PayApi.handle(ma, req);
                case "Shop" -> ShopApi.handle(ma, req);
                case "Personage" -> PersonageApi.handle(ma, req);
                case "Live" -> LiveApi.handle(ma, req);
                case "Goods" -> GoodsApi.handle(ma, req);
                case "Game" -> GameApi.handle(ma, req);
                case "Index" -> IndexApi.handle(ma, req);
                case "Integral" -> IntegralApi.handle(ma, req);
                case "Api" -> ApiSwitch.handle(ma, req);
                case "Problem" -> CircleApi.handle(ma, req);
                default -> null;
            };
        }
        if (answer == null) json(ex, 404, new Answer("0", "没有这个接口: " + g + "/" + ma));
        else json(ex, 200, answer);
    }

    private static String capital(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static void other(HttpExchange ex, String path) throws IOException {
        byte[] uploaded;
        synchronized (Store.class) {
            uploaded = Store.uploaded(path);
        }
        if (uploaded != null) {
            send(ex, 200, typeOf(path), uploaded);
        } else if (path.endsWith(".html")) {
            String safe = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>爱撞</title>"
                    + "</head><body><p>" + safe + "</p></body></html>").getBytes(UTF_8));
        } else {
            send(ex, 200, "image/png", BLANK_PNG);
        }
    }

    private static String typeOf(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "bmp" -> "image/bmp";
            default -> "application/octet-stream";
        };
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static void json(HttpExchange ex, int code, Answer a) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", a.status());
        out.put("data", a.data());
        if (a.top() != null) out.putAll(a.top());
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
