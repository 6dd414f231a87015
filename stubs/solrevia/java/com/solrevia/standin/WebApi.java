/*
 * Stand-in for the app's web API (the server that the Java HTTP path, data/graph ->
 * HttpExecutor -> HbHttpClient, calls). It serves, over the same Store as the native core's
 * stand-in, only the endpoints that the app calls, with the JSON shapes that its callers parse.
 */
package com.solrevia.standin;

import com.solrevia.core.calendar.EventManagerStandIn;
import com.solrevia.core.notifier.Notification;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP server on the loopback address that the setting "elnonia.api" names. Every reply
 * is JSON with a top-level "code": "200" on success, "403" without an access token, "404" when the
 * access token is no session of the store (the app then signs the user out), "400" for a request
 * it cannot serve.
 */
public final class WebApi {
    private static HttpServer sServer;

    private WebApi() {
    }

    /** Starts the server once, when the setting points at this machine. */
    public static synchronized void startIfLocal() {
        if (sServer != null) {
            return;
        }
        URI api = URI.create(System.getProperty("elnonia.api", "https://api.elnonia.example"));
        String host = api.getHost();
        if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", api.getPort()), 0);
        } catch (IOException e) {
            throw new IllegalStateException("the web API stand-in cannot listen on " + api, e);
        }
        sServer.createContext("/", WebApi::serve);
        sServer.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] file = "GET".equals(exchange.getRequestMethod())
                ? Store.get().download(exchange.getRequestURI().getPath()) : null;
        if (file == null && "GET".equals(exchange.getRequestMethod())
                && "/api/qr/image".equals(exchange.getRequestURI().getPath())) {
            file = qrImage(exchange.getRequestURI().getRawQuery());
        }
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())
                && exchange.getRequestURI().getPath().startsWith("/box/")) {
            serveFile(exchange);
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())
                && "/box/".equals(exchange.getRequestURI().getPath())) {
            serveUpload(exchange);
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            String body = read(exchange.getRequestBody());
            QUERY.set(exchange.getRequestURI().getRawQuery());
            reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("access_token"), body);
        } catch (JSONException e) {
            put(reply, "code", "400");
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject answer(String method, String path, String token, String body)
            throws JSONException {
        JSONObject reply = new JSONObject();
        Store store = Store.get();
        // signing up needs no session (the older sign-up form)
        if ("POST".equals(method) && "/api/user/signup".equals(path)) {
            return signUp(store, new JSONObject(body).getJSONObject("data"), reply);
        }
        // the older reset-password screen: is the address a user's, then mail that user a reset
        if ("GET".equals(method) && "/api/user/email/check".equals(path)) {
            return reply.put("code", "200").put("data",
                    userByEmail(store, param(QUERY.get(), "email")) != null);
        }
        if ("POST".equals(method) && "/api/user/password/forgot".equals(path)) {
            Store.UserRecord user = userByEmail(store,
                    new JSONObject(body).getJSONObject("data").optString("email"));
            if (user == null) {
                return reply.put("code", "400");
            }
            store.addItem(KIND_PASSWORD_RESET, user.email, user.uid);
            return reply.put("code", "200");
        }
        if (token == null) {
            return reply.put("code", "403");
        }
        Store.Session session = store.session(token);
        if (session == null) {
            return reply.put("code", "404");
        }
        if ("GET".equals(method) && "/api/notice/unread/count".equals(path)) {
            int unread = 0;
            for (Store.Item item : store.items(Store.KIND_NOTIFICATION, session.uid)) {
                if (!((Notification) item.value).isRead()) {
                    unread++;
                }
            }
            return reply.put("code", "200").put("data", unread);
        }
        if ("PUT".equals(method) && "/api/client/register".equals(path)) {
            store.registerClient(session.uid,
                    new JSONObject(body).getJSONObject("data").getString("client_id"));
            return reply.put("code", "200");
        }
        if ("DELETE".equals(method) && path.matches("/api/clients/[^/]+/unregister")) {
            store.unregisterClient(session.uid, path.split("/")[3]);
            return reply.put("code", "200");
        }
        if ("POST".equals(method) && "/opapi/feedback".equals(path)) {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            if (data.optString("desc").trim().isEmpty()) {
                return reply.put("code", "400");
            }
            store.addItem(Store.KIND_FEEDBACK, new Store.Feedback(data.optString("name"),
                    data.optString("email"), data.optString("desc")), session.uid);
            return reply.put("code", "200");
        }
        // an event's attendees, one at a time (the attendee picker)
        if ("PUT".equals(method) && path.matches("/api/events/[^/]+/attendee")) {
            String member = new JSONObject(body).getJSONObject("data").getString("uid");
            return reply.put("code", EventManagerStandIn.changeAttendee(session.uid,
                    path.split("/")[3], member, true) ? "200" : "404");
        }
        if ("DELETE".equals(method) && path.matches("/api/events/[^/]+/attendees/[^/]+")) {
            return reply.put("code", EventManagerStandIn.changeAttendee(session.uid,
                    path.split("/")[3], path.split("/")[5], false) ? "200" : "404");
        }
        if ("PUT".equals(method) && "/api/user".equals(path)) {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            String name = data.optString("display_name").trim();
            if (name.isEmpty()) {
                return reply.put("code", "400");
            }
            synchronized (store) {
                Store.UserRecord user = store.user(session.uid);
                user.displayName = name;
                user.description = data.optString("desc");
            }
            return reply.put("code", "200");
        }
        // the user's avatar becomes a picture they uploaded to the box, served in each size folder
        // under Constants.URL_AVATAR (the stand-in does not scale it)
        if ("PUT".equals(method) && "/api/user/avatar".equals(path)) {
            String avatar = new JSONObject(body).getJSONObject("data").optString("avatar");
            byte[] picture = store.fileBytes("avatar/" + session.uid + "/" + avatar);
            if (picture == null) {
                return reply.put("code", "400");
            }
            for (String size : new String[]{"40", "80", "160"}) {
                store.addDownload("/avatar/" + size + "/" + avatar, picture);
            }
            synchronized (store) {
                store.user(session.uid).avatarUrl = avatar;
            }
            return reply.put("code", "200");
        }
        JSONObject chats = com.solrevia.standin.xmpp.ChatsApi.answer(method, path, QUERY.get(),
                session.uid, reply);
        if (chats != null) {
            return chats;
        }
        JSONObject notices = NoticesApi.answer(method, path, QUERY.get(), session.uid, body, reply);
        if (notices != null) {
            return notices;
        }
        return reply.put("code", "400");
    }

    /**
     * A new user with a user name, e-mail, display name and password; the codes of a refusal are
     * those the app names (2020 bad user name, 2021 e-mail taken, 2022 name taken, 2024 bad
     * e-mail, 2014 password too short). The reply carries the new user as "session".
     */
    private static JSONObject signUp(Store store, JSONObject data, JSONObject reply)
            throws JSONException {
        String name = data.optString("name").trim();
        String email = data.optString("email").trim();
        String password = data.optString("password");
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9_.-]{2,19}")) {
            return reply.put("code", "2020");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply.put("code", "2024");
        }
        if (password.length() < 6) {
            return reply.put("code", "2014");
        }
        Store.UserRecord user;
        synchronized (store) {
            if (userByEmail(store, email) != null) {
                return reply.put("code", "2021");
            }
            user = store.addUser(name, password, "", "");
            if (user == null) {
                return reply.put("code", "2022");
            }
            user.email = email;
            String displayName = data.optString("display_name").trim();
            user.displayName = displayName.isEmpty() ? name : displayName;
        }
        JSONObject session = new JSONObject().put("uid", user.uid).put("name", user.username)
                .put("display_name", user.displayName).put("email", user.email)
                .put("avatar", user.avatarUrl);
        return reply.put("code", "200").put("data", new JSONObject().put("session", session));
    }

    /** Kind of the store's items that keep the password resets mailed, for the user. */
    public static final String KIND_PASSWORD_RESET = "password_reset";

    /** The user with this e-mail address (case ignored), or null. */
    private static Store.UserRecord userByEmail(Store store, String email) {
        for (Store.UserRecord user : store.users()) {
            if (!user.email.isEmpty() && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    /** The query of the request being answered (the notices endpoints read it). */
    private static final ThreadLocal<String> QUERY = new ThreadLocal<>();

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    /** A parameter of a query or form body ("a=1&b=2"), or "" when absent. */
    public static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    try {
                        return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    } catch (java.io.UnsupportedEncodingException e) {
                        return pair.substring(eq + 1);
                    }
                }
            }
        }
        return "";
    }

    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a plain string value is always accepted
        }
    }

    /**
     * The file box: GET /box/download/{fileId} answers the bytes uploaded for a file that the
     * session's user sees, GET /box/preview/{fileId} a page showing a text file's content (other
     * files by name); anything else, or no such file, is a 404 with no body.
     */
    private static void serveFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Store store = Store.get();
        Store.Session session = store.session(exchange.getRequestHeaders().getFirst("access_token"));
        Store.Item item = session == null || parts.length != 4 ? null : store.itemById(
                Store.KIND_FILE, session.uid, parts[3], com.solrevia.core.file.File::getFileId);
        com.solrevia.core.file.File file = item == null ? null
                : (com.solrevia.core.file.File) item.value;
        byte[] bytes = file == null ? null : store.fileBytes(file.getFileId());
        String type = "application/octet-stream";
        if (bytes != null && "preview".equals(parts[2])) {
            String shown = file.getExtension() == 1 || file.getExtension() == 61
                    ? new String(bytes, StandardCharsets.UTF_8) : file.getName();
            shown = shown.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            bytes = ("<html><body><pre>" + shown + "</pre></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (!"download".equals(parts.length > 2 ? parts[2] : "")) {
            bytes = null;
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The file box upload (multipart form: target, type, pid, one of tid/post_id/folder_id/
     * event_id/fid, size, files[]): a new version of the file "fid" that the session's user sees
     * replaces its bytes. An avatar (pid=avatar in the query: target, size, files[]) is kept in
     * the box under a new name. The reply describes the stored file as FileUpload reads it; other
     * uploads are not served ("400").
     */
    private static void serveUpload(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            Store.Session session = Store.get().session(
                    exchange.getRequestHeaders().getFirst("access_token"));
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            java.util.Map<String, byte[]> parts = new java.util.HashMap<>();
            if (at >= 0) {
                parts = multipart(readBytes(exchange.getRequestBody()),
                        type.substring(at + 9).split(";")[0].replace("\"", "").trim());
            }
            if (session == null) {
                reply.put("code", exchange.getRequestHeaders().getFirst("access_token") == null
                        ? "403" : "404");
            } else if ("pid=avatar".equals(exchange.getRequestURI().getRawQuery())
                    && parts.containsKey("files[]")) {
                // an avatar: kept in the box under a new name until /api/user/avatar takes it
                String name = Store.get().newId() + ".jpg";
                Store.get().putFileBytes("avatar/" + session.uid + "/" + name, parts.get("files[]"));
                JSONObject stored = new JSONObject().put("fname", name).put("name", name)
                        .put("size", String.valueOf(parts.get("files[]").length)).put("ext", "jpg")
                        .put("url", name).put("formData",
                                new JSONObject().put("target", "avatar").put("pid", "avatar"));
                reply.put("code", "200").put("files", new org.json.JSONArray().put(stored));
            } else if (!parts.containsKey("fid") || !parts.containsKey("files[]")) {
                reply.put("code", "400");
            } else {
                String fid = new String(parts.get("fid"), StandardCharsets.UTF_8);
                com.solrevia.core.file.File file = com.solrevia.core.file.FileManagerStandIn
                        .newVersion(session.uid, fid, parts.get("files[]"));
                if (file == null) {
                    reply.put("code", "400");
                } else {
                    String path = file.getPath();
                    JSONObject form = new JSONObject().put("target", text(parts, "target"))
                            .put("pid", file.getProjectId()).put("type", text(parts, "type"))
                            .put("fid", fid);
                    JSONObject stored = new JSONObject().put("fname", path)
                            .put("name", file.getName()).put("size", String.valueOf(file.getSize()))
                            .put("ext", path.contains(".")
                                    ? path.substring(path.lastIndexOf('.') + 1) : "")
                            .put("url", "/download/" + fid).put("formData", form);
                    reply.put("code", "200").put("files", new org.json.JSONArray().put(stored));
                }
            }
        } catch (JSONException e) {
            put(reply, "code", "400");
        }
        send(exchange, reply);
    }

    private static String text(java.util.Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body by field name. */
    static java.util.Map<String, byte[]> multipart(byte[] body, String boundary) {
        java.util.Map<String, byte[]> parts = new java.util.HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1),
                    headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart,
                        StandardCharsets.UTF_8);
                int name = headers.indexOf("name=\"");
                if (name >= 0) {
                    String field = headers.substring(name + 6, headers.indexOf('"', name + 6));
                    int from = headersEnd + 4;
                    int to = Math.max(from, next - 2);
                    parts.put(field, java.util.Arrays.copyOfRange(body, from, to));
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A PNG of the QR code of the query's "text" (all that follows "text="), or null. */
    static byte[] qrImage(String query) {
        if (query == null || !query.startsWith("text=") || query.length() == 5) {
            return null;
        }
        try {
            String text = java.net.URLDecoder.decode(query.substring(5), "UTF-8");
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
                    matrix.getWidth(), matrix.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (com.google.zxing.WriterException | IOException e) {
            return null;
        }
    }
}
