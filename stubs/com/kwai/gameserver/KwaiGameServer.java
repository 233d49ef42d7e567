/*
 * Stand-in for the Kwai game server and its authorization pages (servers that cannot be had
 * here). One small HTTP server on 127.0.0.1 that answers what the Kwai SDK and the AllIn SDK
 * send, keeps what it issued and checks what it is sent back:
 *   GET  /oauth2/authorize   app_id, redirect_uri, scope, state, user -> 302 to redirect_uri?code=...
 *        (the H5 login page; the Kwai app asks here for the codes it hands back)
 *   GET  /oauth2/callback    the redirect target, answers 200
 *   GET  /game/login         app_id, code -> game_id, game_token, token_sign, refresh_token, open_id, ts
 *   POST /game/refresh_token app_id, game_id, refresh_token -> new game_token, token_sign, open_id, ts
 *   POST /game/logout        app_id, game_id, game_token -> ends that token
 *   POST /game/live/token, /game/watch-live/token   app_id, game_id, game_token -> live login
 *   GET  /game/live/auth, /game/watch-live/auth     app_id, game_id, game_token, code -> live login
 *   GET  /game/open_ids      app_id, game_ids (Cookie game_id, game_token) -> id_map game id -> open id
 *   POST /game/monitor       monitor upload, answered
 * Parameters come from the query, a form body or a JSON body. Answers carry "result": 1 on
 * success, else an error code and "error_msg". It runs on the JVM with org.json (from
 * android-all) on the class path. Start: java ... com.kwai.gameserver.KwaiGameServer [port]
 */
package com.kwai.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiGameServer {
    public static final int DEFAULT_PORT = 18680;
    public static final int ERROR_LOGIN_EXPIRED = 100201001;
    public static final int ERROR_USER = 100202000;
    public static final int ERROR_USER_EXPIRED = 100202001;

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    /** code -> {app_id, user, scope} */
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    /** game_id -> {app_id, user, game_token, refresh_token, open_id} */
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    /** app_id + user -> game_id */
    private final Map<String, String> gameIds = new HashMap<>();
    private final List<String> loggedOut = new ArrayList<>();

    public KwaiGameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new KwaiGameServer(port).start();
        System.out.println("Kwai game server stand-in on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Issues a code for this user, as the authorize page does.
     */
    public synchronized String issueCode(String appId, String user, String scope) {
        String code = token("code");
        Map<String, String> grant = new HashMap<>();
        grant.put("app_id", appId);
        grant.put("user", user);
        grant.put("scope", scope == null ? "" : scope);
        codes.put(code, grant);
        return code;
    }

    /**
     * "game_id:game_token" of each logout received.
     */
    public synchronized List<String> getLoggedOut() {
        return new ArrayList<>(loggedOut);
    }

    private String token(String prefix) {
        return prefix + "_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        synchronized (this) {
            switch (path) {
                case "/oauth2/authorize":
                    String redirect = p.get("redirect_uri");
                    String code = issueCode(p.get("app_id"), p.getOrDefault("user", "kwai_user"), p.get("scope"));
                    exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?")
                            + "code=" + code + (p.containsKey("state") ? "&state=" + enc(p.get("state")) : ""));
                    status = 302;
                    body = "";
                    break;
                case "/oauth2/callback":
                    body = "ok";
                    break;
                case "/game/login":
                    body = login(p);
                    break;
                case "/game/refresh_token":
                    body = refresh(p);
                    break;
                case "/game/logout":
                    body = logout(p);
                    break;
                case "/game/live/token":
                case "/game/watch-live/token":
                    body = live(p, checkToken(p.get("game_id"), p.get("game_token")));
                    break;
                case "/game/live/auth":
                case "/game/watch-live/auth":
                    Map<String, String> grant = codes.remove(p.getOrDefault("code", ""));
                    body = live(p, grant != null && checkToken(p.get("game_id"), p.get("game_token")));
                    break;
                case "/game/open_ids":
                    body = openIds(p, exchange.getRequestHeaders().getFirst("Cookie"));
                    break;
                case "/game/monitor":
                    body = result(1, null);
                    break;
                default:
                    status = 404;
                    body = result(404, "no such path " + path);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(Map<String, String> p) {
        Map<String, String> grant = codes.remove(p.getOrDefault("code", ""));
        if (grant == null || !grant.get("app_id").equals(p.get("app_id"))) {
            return result(ERROR_LOGIN_EXPIRED, "code invalid");
        }
        String key = grant.get("app_id") + "/" + grant.get("user");
        String gameId = gameIds.get(key);
        if (gameId == null) {
            gameId = token("gid");
            gameIds.put(key, gameId);
            Map<String, String> account = new HashMap<>();
            account.put("app_id", grant.get("app_id"));
            account.put("user", grant.get("user"));
            account.put("open_id", token("openid"));
            accounts.put(gameId, account);
        }
        Map<String, String> account = accounts.get(gameId);
        account.put("game_token", token("gtoken"));
        account.put("refresh_token", token("rtoken"));
        Map<String, Object> answer = tokenAnswer(gameId, account);
        answer.put("game_id", gameId);
        answer.put("refresh_token", account.get("refresh_token"));
        return json(answer);
    }

    private String refresh(Map<String, String> p) {
        Map<String, String> account = accounts.get(p.getOrDefault("game_id", ""));
        if (account == null || !account.get("app_id").equals(p.get("app_id"))
                || !p.getOrDefault("refresh_token", "").equals(account.get("refresh_token"))) {
            return result(ERROR_USER_EXPIRED, "refresh token invalid");
        }
        account.put("game_token", token("gtoken"));
        return json(tokenAnswer(p.get("game_id"), account));
    }

    private String logout(Map<String, String> p) {
        if (!checkToken(p.get("game_id"), p.get("game_token"))) {
            return result(ERROR_USER, "token invalid");
        }
        accounts.get(p.get("game_id")).remove("game_token");
        loggedOut.add(p.get("game_id") + ":" + p.get("game_token"));
        return result(1, null);
    }

    private String live(Map<String, String> p, boolean allowed) {
        if (!allowed) {
            return result(ERROR_USER, "not allowed");
        }
        Map<String, String> account = accounts.get(p.get("game_id"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", 1);
        answer.put("uid", "live_" + account.get("open_id"));
        answer.put("service_token", token("stoken"));
        answer.put("ssecurity", token("ssec"));
        answer.put("user_head", "/head/" + account.get("user") + ".png");
        answer.put("user_gender", "U");
        answer.put("user_name", account.get("user"));
        return json(answer);
    }

    private String openIds(Map<String, String> p, String cookie) {
        Map<String, String> cookies = new HashMap<>();
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        if (!checkToken(cookies.get("game_id"), cookies.get("game_token"))) {
            return result(ERROR_USER, "not logged in");
        }
        Map<String, Object> idMap = new HashMap<>();
        for (String gameId : p.getOrDefault("game_ids", "").split(",")) {
            Map<String, String> account = accounts.get(gameId);
            if (account != null && account.get("app_id").equals(p.get("app_id"))) {
                idMap.put(gameId, account.get("open_id"));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", 1);
        answer.put("id_map", idMap);
        return json(answer);
    }

    private boolean checkToken(String gameId, String gameToken) {
        Map<String, String> account = gameId == null ? null : accounts.get(gameId);
        return account != null && gameToken != null && gameToken.equals(account.get("game_token"));
    }

    private Map<String, Object> tokenAnswer(String gameId, Map<String, String> account) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", 1);
        answer.put("game_token", account.get("game_token"));
        answer.put("token_sign", Integer.toHexString((gameId + account.get("game_token")).hashCode()));
        answer.put("open_id", account.get("open_id"));
        answer.put("ts", System.currentTimeMillis() / 1000);
        return answer;
    }

    private static String json(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    private static String result(int code, String msg) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", code);
        if (msg != null) {
            answer.put("error_msg", msg);
        }
        return json(answer);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        String body = buffer.toString(StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key).toString());
                }
            } catch (JSONException e) {
                throw new IOException("bad JSON body", e);
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
