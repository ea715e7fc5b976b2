/*
 * Stand-in for the game's backend server, which can't be had here (shared/standin-server.md): a
 * plain in-memory HTTP server on 127.0.0.1 that keeps what the client sends and answers from that,
 * with the game's dashboard data in stubs/backend/app.json. No persistence, no push sending, no
 * e-mail. start() points the library at it through the system property lorbeto.url.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    /** When the stand-in started, in seconds: when app.json's products and leaderboards were made. */
    private final int _started = seconds();

    // Inventory, purchases, friends
    /** Friend invitations by id, in the order they were sent. */
    private final Map<String, Invitation> _invitations = new LinkedHashMap<String, Invitation>();
    private int _nextInvitationId = 1;
    /** Google purchases (their signed data) that the caller's own code approved. */
    private final Set<String> _approvedPurchases = new HashSet<String>();

    // Leaderboards, matches
    /** Every match, in the order they were made. */
    private final List<Match> _matches = new ArrayList<Match>();

    /** One account. */
    private static final class User {
        String id;
        String name = "";
        String email = "";
        String password = "";
        String facebookId;
        // Accounts, achievements, datastore, device
        /** Achievement progress by achievement name, each {achievement_name, progress, created_at, updated_at}. */
        Map<String, JSONObject> progress = new LinkedHashMap<String, JSONObject>();
        /** Datastore objects by "TYPE/NAME", each {id, name, type, data, created_at, updated_at}. */
        Map<String, JSONObject> data = new LinkedHashMap<String, JSONObject>();
        String udid;
        String pushToken;
        boolean muted;
        int badge;
        // Inventory, friends
        /** Inventory: item name to count. */
        Map<String, Integer> items = new LinkedHashMap<String, Integer>();
        /** Ids of this user's friends. */
        Set<String> friends = new LinkedHashSet<String>();
        // Leaderboards
        /** Best score by leaderboard name. */
        Map<String, Integer> scores = new HashMap<String, Integer>();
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
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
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

    // ---- /user, /app, /achievements, /push ----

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

    // ---- /inventory, /facebook, /friends ----

    /** A friend invitation; answered once it has a response. */
    private static final class Invitation {
        String id;
        User from;
        User to;
        String message = "";
        String response;
        String responseMessage = "";
        String createdAt;
        String updatedAt;
    }

    /** Lets the billing check of POST /inventory/iap/google/3 pass for this signed data. */
    public synchronized void approvePurchase(String signedData) {
        _approvedPurchases.add(signedData);
    }

    private JSONObject inventory(Call call) throws Fail, JSONException {
        String route = call.method + " /" + String.join("/", call.path);
        if (route.equals("GET /inventory/products")) {
            JSONObject answer = new JSONObject();
            for (String kind : new String[] {"items", "bundles"}) {
                JSONArray products = _app.getJSONObject("products").getJSONArray(kind);
                JSONArray list = new JSONArray();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = new JSONObject(products.getJSONObject(i).toString());
                    list.put(product.put("created_at", String.valueOf(_started)).put("updated_at", String.valueOf(_started)));
                }
                answer.put(kind, list);
            }
            return answer;
        }
        User user = call.user();
        switch (route) {
            case "GET /inventory":
                break;
            case "POST /inventory/items":
                give(user, count(call.body.getJSONObject("items"), 1, new HashMap<String, Integer>()));
                break;
            case "POST /inventory/items/remove":
                take(user, count(call.body.getJSONObject("items"), 1, new HashMap<String, Integer>()));
                break;
            case "POST /inventory/purchase": {
                JSONObject bought = call.body.getJSONObject("items");
                Map<String, Integer> cost = new HashMap<String, Integer>();
                Map<String, Integer> reward = new HashMap<String, Integer>();
                for (Iterator<String> ids = bought.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject product = product("product_id", id);
                    count(product.getJSONObject("input").getJSONObject("deduct"), bought.getInt(id), cost);
                    count(product.getJSONObject("reward_items"), bought.getInt(id), reward);
                }
                take(user, cost);
                give(user, reward);
                break;
            }
            case "POST /inventory/iap/google/3": {
                String signedData = call.body.optString("signed_data");
                if (!_approvedPurchases.contains(signedData)) {
                    throw new Fail(5006, "purchase not paid");
                }
                JSONObject product = product("google", new JSONObject(signedData).getString("productId"));
                give(user, count(product.getJSONObject("reward_items"), 1, new HashMap<String, Integer>()));
                break;
            }
            default:
                throw unknown(call);
        }
        JSONObject items = new JSONObject();
        for (Map.Entry<String, Integer> item : user.items.entrySet()) {
            items.put(item.getKey(), item.getValue().intValue());
        }
        return new JSONObject().put("inventory", new JSONObject().put("_id", "inventory-" + user.id).put("items", items));
    }

    /** The product of app.json whose product_id (or iap_ids.google, for key "google") is id; else fail 5002. */
    private JSONObject product(String key, String id) throws Fail, JSONException {
        for (String kind : new String[] {"items", "bundles"}) {
            JSONArray products = _app.getJSONObject("products").getJSONArray(kind);
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                JSONObject owner = key.equals("google") ? product.optJSONObject("iap_ids") : product;
                if (owner != null && id.equals(owner.optString(key))) {
                    return product;
                }
            }
        }
        throw new Fail(5002, "unknown product: " + id);
    }

    /** Adds times each count of items into counts; returns counts. */
    private static Map<String, Integer> count(JSONObject items, int times, Map<String, Integer> counts) throws JSONException {
        for (Iterator<String> names = items.keys(); names.hasNext(); ) {
            String name = names.next();
            Integer held = counts.get(name);
            counts.put(name, (held == null ? 0 : held) + times * items.getInt(name));
        }
        return counts;
    }

    private static void give(User user, Map<String, Integer> counts) {
        for (Map.Entry<String, Integer> item : counts.entrySet()) {
            Integer held = user.items.get(item.getKey());
            user.items.put(item.getKey(), (held == null ? 0 : held) + item.getValue());
        }
    }

    /** Takes the counts from the user's items, or none of them (fail 5003) when any is short. */
    private static void take(User user, Map<String, Integer> counts) throws Fail {
        for (Map.Entry<String, Integer> item : counts.entrySet()) {
            Integer held = user.items.get(item.getKey());
            if ((held == null ? 0 : held) < item.getValue()) {
                throw new Fail(5003, "not enough " + item.getKey());
            }
        }
        for (Map.Entry<String, Integer> item : counts.entrySet()) {
            int left = user.items.get(item.getKey()) - item.getValue();
            if (left == 0) {
                user.items.remove(item.getKey());
            } else {
                user.items.put(item.getKey(), left);
            }
        }
    }

    private JSONObject facebook(Call call) throws Fail, JSONException {
        String route = call.method + " /" + String.join("/", call.path);
        switch (route) {
            case "POST /facebook/signin": {
                JSONObject row = facebookRow("token", call.body.optString("token"));
                User user = byFacebookId(row.getString("facebook_id"));
                if (user == null) {
                    user = newUser(row.getString("username"), "");
                    user.facebookId = row.getString("facebook_id");
                }
                return new JSONObject().put("session_id", signIn(user)).put("user",
                        new JSONObject().put("id", user.id).put("name", user.name).put("facebook_id", user.facebookId));
            }
            case "POST /facebook/connect": {
                User user = call.user();
                if (user.facebookId != null) {
                    throw new Fail(2801, "already connected to facebook");
                }
                String facebookId = facebookRow("token", call.body.optString("token")).getString("facebook_id");
                if (byFacebookId(facebookId) != null) {
                    throw new Fail(501, "facebook id is taken");
                }
                user.facebookId = facebookId;
                return new JSONObject();
            }
            case "POST /facebook/deauthorize": {
                User user = call.user();
                if (user.facebookId == null) {
                    throw new Fail(2805, "not connected to facebook");
                }
                user.facebookId = null;
                return new JSONObject();
            }
            case "GET /facebook/friends": {
                JSONArray friendIds = facebookRow("token", call.query.get("access_token")).getJSONArray("friends");
                JSONArray data = new JSONArray();
                for (int i = 0; i < friendIds.length(); i++) {
                    JSONObject row = facebookRow("facebook_id", friendIds.getString(i));
                    User holder = byFacebookId(row.getString("facebook_id"));
                    JSONObject picture = new JSONObject().put("is_silhouette", holder == null)
                            .put("url", "https://graph.facebook.com/" + row.getString("facebook_id") + "/picture");
                    JSONObject friend = new JSONObject().put("first_name", row.getString("first_name"))
                            .put("last_name", row.getString("last_name")).put("facebook_id", row.getString("facebook_id"))
                            .put("username", row.getString("username")).put("picture", new JSONObject().put("data", picture));
                    if (holder != null) {
                        friend.put("user_id", holder.id);
                    }
                    data.put(friend);
                }
                return new JSONObject().put("data", data);
            }
            default:
                throw unknown(call);
        }
    }

    /** The row of app.json's Facebook table whose key is value; else fail 2803. */
    private JSONObject facebookRow(String key, String value) throws Fail, JSONException {
        JSONArray rows = _app.getJSONArray("facebook");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        throw new Fail(2803, "invalid facebook token");
    }

    private JSONObject friends(Call call) throws Fail, JSONException {
        User user = call.user();
        String route = call.method + " " + (call.path.length > 1 ? call.path[1] : "");
        switch (route) {
            case "POST invite": {
                String email = call.body.optString("email");
                String name = call.body.optString("username");
                User other = !email.isEmpty() ? byEmail(email) : !name.isEmpty() ? byName(name) : null;
                if (other == null) {
                    throw new Fail(2002, "user not found");
                }
                if (other == user) {
                    throw new Fail(2001, "cannot invite oneself");
                }
                if (user.friends.contains(other.id) || pending(user, other) || pending(other, user)) {
                    throw new Fail(2005, "invitation pending or already friends");
                }
                Invitation invitation = new Invitation();
                invitation.id = "i" + (_nextInvitationId++);
                invitation.from = user;
                invitation.to = other;
                invitation.message = call.body.isNull("message") ? "" : call.body.getString("message");
                invitation.createdAt = invitation.updatedAt = String.valueOf(seconds());
                _invitations.put(invitation.id, invitation);
                return new JSONObject();
            }
            case "GET invitations": {
                JSONArray data = new JSONArray();
                for (Invitation invitation : _invitations.values()) {
                    if (invitation.response == null && (invitation.to == user || invitation.from == user)) {
                        boolean received = invitation.to == user;
                        data.put(new JSONObject().put("_id", invitation.id).put("message", invitation.message)
                                .put("response_message", invitation.responseMessage)
                                .put("username", received ? invitation.from.name : invitation.to.name)
                                .put("created_at", invitation.createdAt).put("updated_at", invitation.updatedAt)
                                .put("type", received ? "received" : "sent"));
                    }
                }
                return new JSONObject().put("data", data);
            }
            case "POST response": {
                Invitation invitation = call.path.length > 2 ? _invitations.get(call.path[2]) : null;
                if (invitation == null || invitation.to != user) {
                    throw new Fail(2008, "invitation not found");
                }
                if (invitation.response != null) {
                    throw new Fail(2009, "invitation already answered");
                }
                String response = call.body.optString("response");
                if (!response.equals("accept") && !response.equals("reject") && !response.equals("block")) {
                    throw new Fail(2007, "invalid response");
                }
                invitation.response = response;
                invitation.responseMessage = call.body.optString("message");
                invitation.updatedAt = String.valueOf(seconds());
                if (response.equals("accept")) {
                    user.friends.add(invitation.from.id);
                    invitation.from.friends.add(user.id);
                }
                return new JSONObject();
            }
            case "GET invited": {
                JSONArray data = new JSONArray();
                for (String id : user.friends) {
                    data.put(new JSONObject().put("name", _users.get(id).name).put("avatar", "").put("installed", true));
                }
                return new JSONObject().put("data", data);
            }
            case "POST opponents": {
                int limit = Integer.parseInt(call.query.get("limit"));
                List<User> others = new ArrayList<User>();
                for (String id : user.friends) {
                    others.add(_users.get(id));
                }
                for (User other : _users.values()) {
                    if (other != user && !others.contains(other)) {
                        others.add(other);
                    }
                }
                JSONArray data = new JSONArray();
                for (User other : others.subList(0, Math.min(limit, others.size()))) {
                    data.put(new JSONObject().put("_id", other.id).put("name", other.name).put("avatar", ""));
                }
                return new JSONObject().put("data", data);
            }
            case "POST delete": {
                User other = call.path.length > 2 ? byName(call.path[2]) : null;
                if (other == null || !user.friends.contains(other.id)) {
                    throw new Fail(2002, "not a friend");
                }
                user.friends.remove(other.id);
                other.friends.remove(user.id);
                return new JSONObject();
            }
            default:
                throw unknown(call);
        }
    }

    /** Whether an unanswered invitation from one user to the other is there. */
    private boolean pending(User from, User to) {
        for (Invitation invitation : _invitations.values()) {
            if (invitation.from == from && invitation.to == to && invitation.response == null) {
                return true;
            }
        }
        return false;
    }

    // ---- /leaderboards, /matches ----

    /** A turn-based match between its creator and an opponent. */
    private static final class Match {
        String id;
        User creator;
        User opponent;
        /** Id of the user whose turn it is. */
        String turn;
        boolean closed;
        boolean resigned;
        boolean accepted;
        boolean rejected;
        boolean nudged;
        boolean random;
        int moveCount;
        int createdAt;
        int updatedAt;
        String appVersion;
        /** Each {_id, move_number, data, user_id, created_at, updated_at, reward_items, attack_items}. */
        List<JSONObject> moves = new ArrayList<JSONObject>();
        /** The selected items by move number. */
        Map<Integer, JSONObject> selected = new HashMap<Integer, JSONObject>();
        /** Each {user_app_datum_id, data, created_at, read}. */
        List<JSONObject> messages = new ArrayList<JSONObject>();

        User other(User user) {
            return user == creator ? opponent : creator;
        }
    }

    private JSONObject leaderboards(Call call) throws Fail, JSONException {
        JSONArray boards = _app.getJSONArray("leaderboards");
        if (call.path.length == 1) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < boards.length(); i++) {
                JSONObject board = boards.getJSONObject(i);
                data.put(new JSONObject().put("_id", board.getString("_id")).put("name", board.getString("name"))
                        .put("description", board.getString("description")).put("reverse", board.getBoolean("reverse"))
                        .put("created_at", _started).put("updated_at", _started));
            }
            return new JSONObject().put("data", data);
        }
        User user = call.user();
        if (call.path.length == 2 && call.path[1].equals("score") && call.method.equals("PUT")) {
            String name = call.body.optString("leaderboard_name");
            boolean reverse = board(name).getBoolean("reverse");
            int score = call.body.getInt("score");
            Integer best = user.scores.get(name);
            if (best == null || (reverse ? score < best : score > best)) {
                user.scores.put(name, score);
            }
            return new JSONObject().put("data", member(ranked(name, new ArrayList<User>(_users.values())), user, name));
        }
        String name = call.path[1];
        board(name);
        List<String> rest = new ArrayList<String>();
        for (int i = 2; i < call.path.length; i++) {
            rest.add(call.path[i]);
        }
        if (rest.equals(List.of("rank"))) {
            JSONObject member = member(ranked(name, new ArrayList<User>(_users.values())), user, name);
            if (member == null) {
                throw new Fail(3004, "no score yet");
            }
            return new JSONObject().put("data", member);
        }

        // The list drawn from: everyone, or the user and their friends, Facebook friends or opponents.
        String kind = rest.remove("friends") || rest.remove("invited_friends") ? "friends"
                : rest.remove("facebook") ? "facebook" : rest.remove("opponents") ? "opponents" : "all";
        List<String> facebookIds = new ArrayList<String>();
        JSONArray rows = _app.getJSONArray("facebook");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("token").equals(call.query.get("access_token"))) {
                JSONArray friends = rows.getJSONObject(i).getJSONArray("friends");
                for (int f = 0; f < friends.length(); f++) {
                    facebookIds.add(friends.getString(f));
                }
            }
        }
        List<User> pool = new ArrayList<User>();
        for (User other : _users.values()) {
            boolean in = other == user || kind.equals("all")
                    || (kind.equals("friends") && other.friends.contains(user.id))
                    || (kind.equals("facebook") && facebookIds.contains(other.facebookId));
            for (Match match : _matches) {
                in |= kind.equals("opponents") && ((match.creator == user && match.opponent == other)
                        || (match.opponent == user && match.creator == other));
            }
            if (in) {
                pool.add(other);
            }
        }

        List<User> ranked = ranked(name, pool);
        int from = 1;
        int to = ranked.size();
        if (rest.size() == 2 && rest.get(1).equals("centered")) {
            int rank = ranked.indexOf(user) + 1;
            from = rank == 0 ? 1 : rank - Integer.parseInt(rest.get(0));
            to = rank == 0 ? 0 : rank + Integer.parseInt(rest.get(0));
        } else if (rest.size() == 2) {
            from = Integer.parseInt(rest.get(0));
            to = Integer.parseInt(rest.get(1));
        } else if (!rest.isEmpty()) {
            throw unknown(call);
        }
        JSONArray data = new JSONArray();
        for (int rank = Math.max(from, 1); rank <= Math.min(to, ranked.size()); rank++) {
            data.put(member(ranked, ranked.get(rank - 1), name));
        }
        return new JSONObject().put("data", data);
    }

    /** The leaderboard of app.json with that name; fail 3001 without one. */
    private JSONObject board(String name) throws Fail, JSONException {
        JSONArray boards = _app.getJSONArray("leaderboards");
        for (int i = 0; i < boards.length(); i++) {
            if (boards.getJSONObject(i).getString("name").equals(name)) {
                return boards.getJSONObject(i);
            }
        }
        throw new Fail(3001, "leaderboard not found");
    }

    /** Those of the users with a score on the board, best first. */
    private List<User> ranked(String name, List<User> users) throws Fail, JSONException {
        boolean reverse = board(name).getBoolean("reverse");
        List<User> ranked = new ArrayList<User>();
        for (User user : users) {
            if (user.scores.containsKey(name)) {
                ranked.add(user);
            }
        }
        ranked.sort((a, b) -> reverse ? Integer.compare(a.scores.get(name), b.scores.get(name))
                : Integer.compare(b.scores.get(name), a.scores.get(name)));
        return ranked;
    }

    /** {member, rank, score} of a user in a ranked list, or null when not in it. */
    private static JSONObject member(List<User> ranked, User user, String name) throws JSONException {
        if (!ranked.contains(user)) {
            return null;
        }
        return new JSONObject().put("member", user.name).put("rank", ranked.indexOf(user) + 1)
                .put("score", user.scores.get(name));
    }

    private JSONObject matches(Call call) throws Fail, JSONException {
        User user = call.user();
        String[] path = call.path;
        if (call.method.equals("POST") && (path.length == 1 || (path.length == 2 && path[1].equals("random")))) {
            User opponent;
            if (path.length == 1) {
                String name = call.body.optString("opponent");
                opponent = name.isEmpty() ? null : byName(name);
                if (opponent == null) {
                    throw new Fail(6002, "user not found");
                }
                if (opponent == user) {
                    throw new Fail(6001, "can't match oneself");
                }
            } else {
                List<User> others = new ArrayList<User>(_users.values());
                others.remove(user);
                if (others.isEmpty()) {
                    throw new Fail(6002, "no opponent found");
                }
                opponent = others.get((int) (Math.random() * others.size()));
            }
            Match match = new Match();
            match.id = "m" + (_matches.size() + 1);
            match.creator = user;
            match.opponent = opponent;
            match.turn = user.id;
            match.random = path.length == 2;
            match.createdAt = match.updatedAt = seconds();
            match.appVersion = call.appVersion;
            _matches.add(match);
            return new JSONObject().put("match", matchJson(match, user));
        }
        if (path.length == 2 && (path[1].equals("current") || path[1].equals("completed"))) {
            JSONArray list = new JSONArray();
            for (Match match : _matches) {
                if ((match.creator == user || match.opponent == user) && match.closed == path[1].equals("completed")) {
                    list.put(matchJson(match, user));
                }
            }
            return new JSONObject().put("matches", list);
        }
        if (path.length != 3) {
            throw unknown(call);
        }
        Match match = null;
        for (Match each : _matches) {
            if (each.id.equals(path[1]) && (each.creator == user || each.opponent == user)) {
                match = each;
            }
        }
        if (match == null) {
            throw new Fail(6004, "match not found");
        }
        switch (path[2]) {
            case "status":
                return new JSONObject().put("match", matchJson(match, user));
            case "accept":
            case "reject":
            case "resign":
            case "close":
                if (match.closed) {
                    throw new Fail(6006, "match is closed");
                }
                match.accepted |= path[2].equals("accept");
                match.rejected |= path[2].equals("reject");
                match.resigned |= path[2].equals("resign");
                match.closed = !path[2].equals("accept");
                if (path[2].equals("resign")) {
                    match.turn = match.other(user).id;
                }
                match.updatedAt = seconds();
                return new JSONObject();
            case "nudge":
                if (match.turn.equals(user.id)) {
                    throw new Fail(6010, "it is your turn");
                }
                if (match.nudged) {
                    throw new Fail(6011, "already nudged");
                }
                match.nudged = true;
                return new JSONObject();
            case "move":
                if (!match.turn.equals(user.id)) {
                    throw new Fail(6008, "not your turn");
                }
                if (call.body.optInt("move_number") != match.moveCount + 1) {
                    throw new Fail(6007, "invalid move number");
                }
                JSONObject added = call.body.optJSONObject("add_items");
                JSONObject attack = call.body.optJSONObject("attack_items");
                match.moveCount++;
                match.updatedAt = seconds();
                match.moves.add(new JSONObject().put("_id", match.id + "." + match.moveCount)
                        .put("move_number", match.moveCount).put("data", call.body.optString("move_data"))
                        .put("user_id", user.id).put("created_at", match.updatedAt).put("updated_at", match.updatedAt)
                        .put("reward_items", added == null || added.names() == null ? new JSONArray() : added.names())
                        .put("attack_items", attack == null ? new JSONObject() : attack));
                match.turn = match.other(user).id;
                match.nudged = false;
                match.closed |= call.body.optString("close").equals("true");
                return new JSONObject();
            case "moves":
                JSONArray moves = new JSONArray();
                for (JSONObject move : match.moves) {
                    if (move.getInt("move_number") >= call.body.optInt("number")) {
                        JSONObject selected = match.selected.get(move.getInt("move_number"));
                        moves.put(new JSONObject(move.toString()).put("selected_items", selected == null ? new JSONObject() : selected));
                    }
                }
                return new JSONObject().put("moves", moves);
            case "select_items":
                JSONObject items = call.body.optJSONObject("items");
                match.selected.put(call.body.optInt("move_number"), items == null ? new JSONObject() : items);
                return new JSONObject();
            case "message":
                if (call.method.equals("POST")) {
                    match.messages.add(new JSONObject().put("user_app_datum_id", user.id)
                            .put("data", call.body.optString("message")).put("created_at", seconds()).put("read", false));
                    return new JSONObject();
                }
                JSONArray messages = new JSONArray();
                for (JSONObject message : match.messages) {
                    messages.put(new JSONObject(message.toString()));
                    if (!message.getString("user_app_datum_id").equals(user.id)) {
                        message.put("read", true);
                    }
                }
                return new JSONObject().put("messages", messages);
            default:
                throw unknown(call);
        }
    }

    /** The match as the viewer sees it, the other player being the opponent. */
    private static JSONObject matchJson(Match match, User viewer) throws JSONException {
        User other = match.other(viewer);
        boolean newMessage = false;
        for (JSONObject message : match.messages) {
            newMessage |= !message.getBoolean("read") && !message.getString("user_app_datum_id").equals(viewer.id);
        }
        return new JSONObject().put("match_id", match.id)
                .put("opponent", new JSONObject().put("id", other.id).put("username", other.name)
                        .put("facebook_id", other.facebookId == null ? JSONObject.NULL : other.facebookId)
                        .put("avatar_id", JSONObject.NULL))
                .put("turn", match.turn).put("closed", match.closed).put("resigned", match.resigned)
                .put("accepted", match.accepted).put("rejected", match.rejected).put("nudged", match.nudged)
                .put("move_count", match.moveCount).put("created_at", match.createdAt).put("updated_at", match.updatedAt)
                .put("app_version", match.appVersion).put("new_message", newMessage)
                .put("type", match.random ? "random" : "normal");
    }
}
