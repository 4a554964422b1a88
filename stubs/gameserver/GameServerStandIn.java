// Stand-in for the game server: a small HTTP server on localhost (the JDK's com.sun.net.httpserver)
// answering the GET paths the app calls, in the {code, desc, data} shape the app parses. It checks
// purchase tokens with Play (the stand-in PlayDeveloperApi), remembers the purchases it validated,
// and answers the status paths from them. Codes: 0 ok, 1 missing parameter, 2 unknown purchase or
// no subscription, 3 purchase does not match the request. Prints one line per request.
package gameserver;

import com.android.billingclient.api.PlayDeveloperApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GameServerStandIn {
    /** The port of the app's game_server_url (http://localhost:18080). */
    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    /** The purchases validated so far, by token: productId, productType, account, orderId, purchaseTime, expireTime, isTestPurchase. */
    private static final Map<String, JSONObject> validated = new LinkedHashMap<>();
    private static Map<String, String> lastRegistration;

    private GameServerStandIn() {
    }

    /** Starts the server on localhost:port; does nothing when it is already running. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("game server stand-in cannot listen on port " + port, e);
        }
        server.createContext("/", GameServerStandIn::handle);
        server.start();
    }

    /** Stops the server and forgets what it remembered. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        validated.clear();
        lastRegistration = null;
    }

    /** The query of the last accepted /fcm/registryToken request (decoded), or null. */
    public static synchronized Map<String, String> getLastRegistration() {
        return lastRegistration == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(lastRegistration));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        System.out.println("[game server] " + path + " " + (rawQuery == null ? "" : rawQuery));
        int status = 200;
        JSONObject body;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                body = reply(405, "method not allowed", null);
            } else {
                body = answer(path, parseQuery(rawQuery));
                if (body == null) {
                    status = 404;
                    body = reply(404, "no such path", null);
                }
            }
        } catch (JSONException | RuntimeException e) {
            System.out.println("[game server] failed: " + e);
            status = 500;
            body = new JSONObject();
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply body for the path, or null for an unknown path. */
    private static synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "/google/product/oneTime/validate":
                return validate(query, "inapp");
            case "/google/product/subscription/validate":
                return validate(query, "subs");
            case "/user/subscription":
                return subscription(query);
            case "/google/product/oneTime":
                return oneTime(query);
            case "/fcm/registryToken":
                return registryToken(query);
            default:
                return null;
        }
    }

    private static JSONObject validate(Map<String, String> query, String productType) throws JSONException {
        String missing = missing(query, "purchaseToken", "productId", "deviceId");
        if (missing != null) {
            return reply(1, "missing parameter " + missing, null);
        }
        String token = query.get("purchaseToken");
        JSONObject purchase = validated.get(token);
        if (purchase == null) {
            JSONObject play = PlayDeveloperApi.getPurchase(token);
            if (play == null) {
                return reply(2, "unknown purchase token", null);
            }
            purchase = new JSONObject();
            purchase.put("productId", play.getString("productId"));
            purchase.put("productType", play.getString("productType"));
            // The account the purchase was made for; the requesting device's id when the flow named none.
            purchase.put("account", play.optString("obfuscatedAccountId", query.get("deviceId")));
            purchase.put("orderId", play.getString("orderId"));
            purchase.put("purchaseTime", play.getLong("purchaseTime"));
            purchase.put("expireTime", play.optLong("expiryTimeMillis", 0));
            purchase.put("isTestPurchase", play.optInt("purchaseType", -1) == 0);
        }
        String orderId = query.get("orderId");
        if (!productType.equals(purchase.getString("productType"))
                || !query.get("productId").equals(purchase.getString("productId"))
                || (orderId != null && !orderId.isEmpty() && !orderId.equals(purchase.getString("orderId")))) {
            return reply(3, "purchase does not match the request", null);
        }
        validated.put(token, purchase);
        JSONObject data = new JSONObject();
        data.put("productId", purchase.getString("productId"));
        data.put("orderId", purchase.getString("orderId"));
        data.put("obfuscatedExternalAccountId", purchase.getString("account"));
        data.put("isTestPurchase", purchase.getBoolean("isTestPurchase"));
        if (productType.equals("subs")) {
            data.put("currentTime", System.currentTimeMillis());
            data.put("expireTime", purchase.getLong("expireTime"));
        } else {
            data.put("purchaseTime", purchase.getLong("purchaseTime"));
        }
        return reply(0, "ok", data);
    }

    /** The validated subscription of the device that runs longest. */
    private static JSONObject subscription(Map<String, String> query) throws JSONException {
        String missing = missing(query, "deviceId");
        if (missing != null) {
            return reply(1, "missing parameter " + missing, null);
        }
        JSONObject latest = null;
        for (JSONObject purchase : validated.values()) {
            if (purchase.getString("productType").equals("subs") && purchase.getString("account").equals(query.get("deviceId"))
                    && (latest == null || purchase.getLong("expireTime") > latest.getLong("expireTime"))) {
                latest = purchase;
            }
        }
        if (latest == null) {
            return reply(2, "no subscription", null);
        }
        JSONObject subscription = new JSONObject();
        subscription.put("productId", latest.getString("productId"));
        subscription.put("orderId", latest.getString("orderId"));
        subscription.put("expireTime", latest.getLong("expireTime"));
        JSONObject data = new JSONObject();
        data.put("currentTime", System.currentTimeMillis());
        data.put("subscription", subscription);
        return reply(0, "ok", data);
    }

    /** Whether the device bought the one-time product (a validated purchase). */
    private static JSONObject oneTime(Map<String, String> query) throws JSONException {
        String missing = missing(query, "productId", "deviceId");
        if (missing != null) {
            return reply(1, "missing parameter " + missing, null);
        }
        JSONObject data = new JSONObject();
        data.put("productId", query.get("productId"));
        data.put("purchased", false);
        for (JSONObject purchase : validated.values()) {
            if (purchase.getString("productType").equals("inapp") && purchase.getString("productId").equals(query.get("productId"))
                    && purchase.getString("account").equals(query.get("deviceId"))) {
                data.put("purchased", true);
                data.put("orderId", purchase.getString("orderId"));
                data.put("purchaseTime", purchase.getLong("purchaseTime"));
            }
        }
        return reply(0, "ok", data);
    }

    private static JSONObject registryToken(Map<String, String> query) throws JSONException {
        String missing = missing(query, "encryptString");
        if (missing != null) {
            return reply(1, "missing parameter " + missing, null);
        }
        lastRegistration = query;
        return reply(0, "ok", new JSONObject());
    }

    /** The first of the names that is absent or empty in the query, or null. */
    private static String missing(Map<String, String> query, String... names) {
        for (String name : names) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static JSONObject reply(int code, String desc, JSONObject data) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("desc", desc);
        if (data != null) {
            body.put("data", data);
        }
        return body;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
