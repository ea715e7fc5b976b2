/*
 * Stand-in for the game's backend server, which can't be had here (shared/standin-server.md): a
 * plain in-memory HTTP server on 127.0.0.1 that keeps what the client sends and answers from that,
 * with the game's dashboard data in stubs/backend/app.json. No persistence, no push sending, no
 * e-mail. start() points the library at it through the system property lorbeto.url.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    private static final String APP_JSON = "stubs/backend/app.json";

    private final HttpServer _server;
    private final JSONObject _app;
    /** Users by id, in the order they signed up. */
    private final Map<String, User> _users = new LinkedHashMap<String, User>();
    private final Map<String, User> _sessions = new HashMap<String, User>();
    /** What POST /app/log received, as {level, message}. */
    private final List<JSONObject> _logs = new ArrayList<JSONObject>();
    private int _nextId = 1;

    // ---- part 2 state ----

    // ---- part 3 state ----

    /** One account. */
    private static final class User {
        String id;
        String name = "";
        String email = "";
        String password = "";
        String facebookId;
        // ---- part 1 user fields ----
        /** Achievement progress by achievement name, each {achievement_name, progress, created_at, updated_at}. */
        Map<String, JSONObject> progress = new LinkedHashMap<String, JSONObject>();
        /** Datastore objects by "TYPE/NAME", each {id, name, type, data, created_at, updated_at}. */
        Map<String, JSONObject> data = new LinkedHashMap<String, JSONObject>();
        String udid;
        String pushToken;
        boolean muted;
        int badge;
        // ---- part 2 user fields ----
        // ---- part 3 user fields ----
    }

    /** A failing answer: {"status":"fail","error_code":code,"message":message}. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as the handlers see it. */
    private static final class Call {
        String method;
        /** The path split at '/', without the empty first part. */
        String[] path;
        Map<String, String> query = new HashMap<String, String>();
        JSONObject body;
        User user;
        String appVersion;

        /** The signed-in user; fail 2 without one. */
        User user() throws Fail {
            if (user == null) {
                throw new Fail(2, "invalid session");
            }
            return user;
        }
    }

    private BackendServer() throws IOException, JSONException {
        _app = new JSONObject(new String(Files.readAllBytes(Paths.get(APP_JSON)), StandardCharsets.UTF_8));
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", this::handle);
    }

    /** Starts a stand-in on a free port and sets lorbeto.url to it. */
    public static BackendServer start() throws IOException, JSONException {
        BackendServer server = new BackendServer();
        server._server.start();
        System.setProperty("lorbeto.url", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    public String apiKey() {
        return _app.optString("api_key");
    }

    public int dashboardVersion() {
        return _app.optInt("dashboard_version");
    }

    /** What POST /app/log received, each {level, message}. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<JSONObject>(_logs);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange).toString();
        } catch (Fail fail) {
            answer = fail(fail.code, fail.getMessage());
        } catch (JSONException | RuntimeException e) {
            answer = fail(7, String.valueOf(e));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String fail(int code, String message) {
        return "{\"status\":\"fail\",\"error_code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, Fail, JSONException {
        if (!("Token : " + apiKey()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new Fail(1, "invalid api key");
        }
        String dashboard = exchange.getRequestHeaders().getFirst("Dashboard-Version");
        if (dashboard == null || Integer.parseInt(dashboard) < dashboardVersion()) {
            exchange.getResponseHeaders().set("Dashboard-Version", Integer.toString(dashboardVersion()));
            throw new Fail(3, "invalid dashboard version");
        }

        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath().substring(1).split("/");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        call.body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        String session = exchange.getRequestHeaders().getFirst("SESSION_ID");
        call.user = session == null ? null : _sessions.get(session);
        call.appVersion = exchange.getRequestHeaders().getFirst("App-Version");

        switch (call.path[0]) {
            case "user":
                return user(call);
            case "app":
                return app(call);
            case "achievements":
                return achievements(call);
            case "push":
                return push(call);
            case "inventory":
                return inventory(call);
            case "facebook":
                return facebook(call);
            case "friends":
                return friends(call);
            case "leaderboards":
                return leaderboards(call);
            case "matches":
                return matches(call);
            default:
                throw unknown(call);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    private static Fail unknown(Call call) {
        return new Fail(7, "no such call: " + call.method + " /" + String.join("/", call.path));
    }

    /** Seconds since the epoch, as the client reads most times. */
    private static int seconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** A new account with an id of the stand-in's own and a new session. */
    private User newUser(String name, String email) {
        User user = new User();
        user.id = "u" + (_nextId++);
        user.name = name;
        user.email = email;
        _users.put(user.id, user);
        return user;
    }

    /** A new session id for the user. */
    private String signIn(User user) {
        String session = UUID.randomUUID().toString();
        _sessions.put(session, user);
        return session;
    }

    private User byName(String name) {
        for (User user : _users.values()) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User user : _users.values()) {
            if (user.email.equals(email)) {
                return user;
            }
        }
        return null;
    }

    private User byFacebookId(String facebookId) {
        for (User user : _users.values()) {
            if (facebookId.equals(user.facebookId)) {
                return user;
            }
        }
        return null;
    }

    // ---- part 1: /user, /app, /achievements, /push ----

    private JSONObject user(Call call) throws Fail, JSONException {
        String what = call.path.length > 1 ? call.path[1] : "";
        if (what.equals("data")) {
            return datastore(call);
        }
        JSONObject body = call.body;
        switch (call.method + " " + what) {
            case "POST signup": {
                String email = body.optString("email");
                String name = body.optString("username");
                if (email.isEmpty() && name.isEmpty()) {
                    throw new Fail(10005, "email or username needed");
                }
                taken(null, name, email, 1001);
                User user = newUser(name, email);
                return new JSONObject().put("session_id", signIn(user))
                        .put("user", new JSONObject().put("id", user.id).put("name", user.name).put("email", user.email));
            }
            case "POST signin": {
                String email = body.optString("email");
                String name = body.optString("username");
                User user = !email.isEmpty() ? byEmail(email) : !name.isEmpty() ? byName(name) : null;
                if (user == null) {
                    throw new Fail(1002, "user not found");
                }
                if (!user.password.equals(body.optString("password"))) {
                    throw new Fail(1003, "wrong password");
                }
                return new JSONObject().put("session_id", signIn(user))
                        .put("user", new JSONObject().put("id", user.id).put("name", user.name));
            }
            case "GET settings":
                return settings(call.user());
            case "POST settings": {
                User user = call.user();
                JSONObject fields = body.optJSONObject("user");
                if (fields == null) {
                    fields = new JSONObject();
                }
                String name = fields.optString("name");
                String email = fields.optString("email");
                taken(user, name, email, 1003);
                if (!name.isEmpty()) {
                    user.name = name;
                }
                if (!email.isEmpty()) {
                    user.email = email;
                }
                if (fields.has("new_password")) {
                    user.password = fields.optString("new_password");
                }
                return settings(user);
            }
            case "GET userid_for_username": {
                User user = call.path.length > 2 ? byName(call.path[2]) : null;
                if (user == null) {
                    throw new Fail(1004, "user not found");
                }
                return new JSONObject().put("userid", user.id);
            }
            case "POST reset_password": {
                String email = body.optString("email");
                if (email.isEmpty() || byEmail(email) == null) {
                    throw new Fail(1005, "email not found");
                }
                return new JSONObject();
            }
            default:
                throw unknown(call);
        }
    }

    /** Fails with code when another user than self holds the name or the e-mail. */
    private void taken(User self, String name, String email, int code) throws Fail {
        User other = name.isEmpty() ? null : byName(name);
        if (other != null && other != self) {
            throw new Fail(code, "name: is already taken");
        }
        other = email.isEmpty() ? null : byEmail(email);
        if (other != null && other != self) {
            throw new Fail(code, "email: is already taken");
        }
    }

    private static JSONObject settings(User user) throws JSONException {
        return new JSONObject().put("user", new JSONObject().put("name", user.name).put("email", user.email));
    }

    /** /user/data/TYPE[/NAME]: the signed-in user's datastore objects. */
    private JSONObject datastore(Call call) throws Fail, JSONException {
        User user = call.user();
        if (call.path.length == 3 && call.method.equals("GET")) {
            JSONArray objects = new JSONArray();
            for (JSONObject object : user.data.values()) {
                if (object.getString("type").equals(call.path[2])) {
                    objects.put(object);
                }
            }
            return new JSONObject().put("objects", objects);
        }
        if (call.path.length != 4) {
            throw unknown(call);
        }
        String key = call.path[2] + "/" + call.path[3];
        JSONObject object = user.data.get(key);
        long now = System.currentTimeMillis();
        JSONObject data = call.body.optJSONObject("data");
        if (call.method.equals("POST")) {
            if (object != null) {
                throw new Fail(1803, "object exists");
            }
            object = new JSONObject().put("id", UUID.randomUUID().toString()).put("name", call.path[3])
                    .put("type", call.path[2]).put("data", data != null ? data : new JSONObject())
                    .put("created_at", now).put("updated_at", now);
            user.data.put(key, object);
            return new JSONObject().put("object", object);
        }
        if (object == null) {
            throw new Fail(1804, "object not found");
        }
        switch (call.method) {
            case "GET":
                return new JSONObject().put("object", object);
            case "PUT":
                object.put("data", data != null ? data : new JSONObject()).put("updated_at", now);
                return new JSONObject().put("object", object);
            case "DELETE":
                user.data.remove(key);
                return new JSONObject();
            default:
                throw unknown(call);
        }
    }

    private JSONObject app(Call call) throws Fail, JSONException {
        switch (call.method + " /" + String.join("/", call.path)) {
            case "GET /app/platform": {
                JSONObject platform = _app.getJSONObject("platform");
                return new JSONObject().put("current", platform.getString("current")).put("minimum", platform.getString("minimum"));
            }
            case "POST /app/log":
                _logs.add(new JSONObject().put("level", call.body.optString("level")).put("message", call.body.optString("message")));
                return new JSONObject();
            case "GET /app/rewards":
                return new JSONObject().put("rewards", _app.getJSONObject("rewards"));
            default:
                throw unknown(call);
        }
    }

    private JSONObject achievements(Call call) throws Fail, JSONException {
        switch (call.method + " /" + String.join("/", call.path)) {
            case "GET /achievements": {
                JSONArray list = new JSONArray();
                JSONArray achievements = _app.getJSONArray("achievements");
                int now = seconds();
                for (int i = 0; i < achievements.length(); i++) {
                    JSONObject a = achievements.getJSONObject(i);
                    list.put(new JSONObject().put("_id", a.getString("_id")).put("app_id", apiKey())
                            .put("name", a.getString("name")).put("title", a.getString("title"))
                            .put("description", a.getString("description")).put("hidden", a.getBoolean("hidden"))
                            .put("created_at", now).put("updated_at", now));
                }
                return new JSONObject().put("achievements", list);
            }
            case "GET /achievements/progress":
                return new JSONObject().put("achievements_progress", new JSONArray(call.user().progress.values()));
            case "PUT /achievements/progress": {
                User user = call.user();
                String name = call.body.optString("name");
                boolean known = false;
                JSONArray achievements = _app.getJSONArray("achievements");
                for (int i = 0; i < achievements.length(); i++) {
                    known |= achievements.getJSONObject(i).getString("name").equals(name);
                }
                if (!known) {
                    throw new Fail(4001, "no such achievement");
                }
                String now = String.valueOf(seconds());
                JSONObject progress = user.progress.get(name);
                if (progress == null) {
                    progress = new JSONObject().put("achievement_name", name).put("created_at", now);
                    user.progress.put(name, progress);
                }
                progress.put("progress", call.body.get("progress")).put("updated_at", now);
                return new JSONObject();
            }
            default:
                throw unknown(call);
        }
    }

    private JSONObject push(Call call) throws Fail, JSONException {
        User user = call.user();
        switch (call.method + " /" + String.join("/", call.path)) {
            case "POST /push/device": {
                String token = call.body.optString("token");
                for (User other : _users.values()) {
                    if (other != user && token.equals(other.pushToken)) {
                        throw new Fail(7002, "token taken");
                    }
                }
                user.udid = call.body.optString("udid");
                user.pushToken = token;
                return new JSONObject();
            }
            case "DELETE /push/device":
                user.udid = null;
                user.pushToken = null;
                return new JSONObject();
            case "POST /push/mute":
            case "POST /push/unmute":
                user.muted = call.path[1].equals("mute");
                return new JSONObject();
            case "POST /push/device/badge":
                user.badge = call.body.optInt("badge");
                return new JSONObject();
            default:
                throw unknown(call);
        }
    }

    // ---- part 2: /inventory, /facebook, /friends ----

    private JSONObject inventory(Call call) throws Fail, JSONException {
        throw unknown(call);
    }

    private JSONObject facebook(Call call) throws Fail, JSONException {
        throw unknown(call);
    }

    private JSONObject friends(Call call) throws Fail, JSONException {
        throw unknown(call);
    }

    // ---- part 3: /leaderboards, /matches ----

    private JSONObject leaderboards(Call call) throws Fail, JSONException {
        throw unknown(call);
    }

    private JSONObject matches(Call call) throws Fail, JSONException {
        throw unknown(call);
    }
}
