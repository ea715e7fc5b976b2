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
    /** When the stand-in started, in seconds: the leaderboards' created_at and updated_at. */
    private final int _started = seconds();
    /** Every match, in the order they were made. */
    private final List<Match> _matches = new ArrayList<Match>();

    /** One account. */
    private static final class User {
        String id;
        String name = "";
        String email = "";
        String password = "";
        String facebookId;
        // ---- part 1 user fields ----
        // ---- part 2 user fields ----
        // ---- part 3 user fields ----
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
        throw unknown(call);
    }

    private JSONObject app(Call call) throws Fail, JSONException {
        throw unknown(call);
    }

    private JSONObject achievements(Call call) throws Fail, JSONException {
        throw unknown(call);
    }

    private JSONObject push(Call call) throws Fail, JSONException {
        throw unknown(call);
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
