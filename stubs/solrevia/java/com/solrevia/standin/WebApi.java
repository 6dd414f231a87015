/*
 * Stand-in for the app's web API (the server that the Java HTTP path, data/graph ->
 * HttpExecutor -> HbHttpClient, calls). It serves, over the same Store as the native core's
 * stand-in, only the endpoints that the app calls, with the JSON shapes that its callers parse.
 */
package com.solrevia.standin;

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
        JSONObject reply = new JSONObject();
        try {
            String body = read(exchange.getRequestBody());
            reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("access_token"), body);
        } catch (JSONException e) {
            put(reply, "code", "400");
        }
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
        return reply.put("code", "400");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a plain string value is always accepted
        }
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
