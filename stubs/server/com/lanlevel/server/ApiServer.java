// Stand-in for the app's API server (https://api.example/api/): in-memory state, run by tests in their JVM or on its own.
package com.lanlevel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Implements every endpoint the app calls. Run: java com.lanlevel.server.ApiServer [port] */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final long MIN = 60_000L;
    private static final List<String> STATE_EVENTS = List.of("accept", "reject", "enable", "disable");
    private static final String[] LOG_FIELDS = {"address", "accuracy", "latitude", "longitude", "speed", "battery_level"};
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ss";

    static class User { String id, name, cc, phone, avatarUrl, deviceType, pushToken, rt; byte[] avatar; Long subExpires; long created; }
    static class Token { String user, secret, device; long expires; }
    static class Group { String id, user, name; long created, updated; }
    static class Follow { String id, follower, followed, state = "new", from = "00:00", to = "23:59", weekdays = "mon,tue,wed,thu,fri,sat,sun", group; }
    static class Log { String id, user, capturedAt; long captured, created; Map<String, String> p; }
    static class Err extends RuntimeException { final int status; Err(int status, String code) { super(code); this.status = status; } }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> requestTokens = new HashMap<>(), accessTokens = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Follow> follows = new LinkedHashMap<>();
    private final List<Log> logs = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) throws IOException { return new ApiServer(port); }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    // ---- in-JVM access for tests ----
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"; }

    public void stop() { http.stop(0); }

    public synchronized void reset() {
        users.clear(); requestTokens.clear(); accessTokens.clear(); groups.clear(); follows.clear(); logs.clear(); codes.clear();
        nextId = 1;
    }

    /** The last code sent to that number, or null. */
    public synchronized String lastCode(String countryCode, String phoneNumber) {
        return codes.get(digits(countryCode) + " " + phone(phoneNumber));
    }

    /** The only way to give a user a subscription (null = none). */
    public synchronized void setSubscriptionExpiry(String userId, Date expiresAt) {
        users.get(userId).subExpires = expiresAt == null ? null : expiresAt.getTime();
    }

    /** Signs a user up as the app does (code, registration, name when given); returns the user id. */
    public synchronized String createUser(String countryCode, String phoneNumber, String name) {
        handle("POST", "verification/sms", form("country_code", countryCode, "phone_number", phoneNumber), Map.of(), "", "", null);
        Map<?, ?> reg = (Map<?, ?>) ((Map<?, ?>) handle("POST", "registration", form("country_code", countryCode,
                "phone_number", phoneNumber, "verification_code", lastCode(countryCode, phoneNumber)), Map.of(), "", "", null)).get("registration");
        String id = (String) ((Map<?, ?>) reg.get("user")).get("id");
        if (name != null) handle("PUT", "registration", form("name", name), Map.of(), "", "", id);
        return id;
    }

    /** Sends a request as that user (path relative to /api/, may hold a query; form as name, value, ...); returns the JSON answer. */
    public String request(String userId, String method, String path, String... form) {
        Map<String, String> p = form(form);
        int q = path.indexOf('?');
        if (q >= 0) { parseForm(path.substring(q + 1), p); path = path.substring(0, q); }
        return GSON.toJson(respond(method, path, p, Map.of(), "", "", userId)[1]);
    }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        Object[] r;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            r = path.startsWith("/api/") ? respond(ex.getRequestMethod(), path.substring(5), p, files,
                    ex.getRequestHeaders().getFirst("X-DeviceID"), ex.getRequestHeaders().getFirst("Authorization"), null)
                    : new Object[] {404, map("error", "not_found", "message", "not found")};
        } catch (Exception e) {
            r = new Object[] {500, map("error", "server_error", "message", String.valueOf(e))};
        }
        byte[] out = r[1] instanceof byte[] ? (byte[]) r[1] : GSON.toJson(r[1]).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r[1] instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders((Integer) r[0], out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized Object[] respond(String method, String path, Map<String, String> p, Map<String, byte[]> files,
            String device, String auth, String asUser) {
        try {
            return new Object[] {200, handle(method, path, p, files, device == null ? "" : device, auth == null ? "" : auth, asUser)};
        } catch (Err e) {
            return new Object[] {e.status, map("error", e.getMessage(), "message", e.getMessage().replace('_', ' '))};
        }
    }

    private Object handle(String m, String path, Map<String, String> p, Map<String, byte[]> files, String device, String auth, String asUser) {
        if (m.equals("POST") && (path.equals("verification/sms") || path.equals("verification/call"))) return sendCode(p);
        if (m.equals("GET") && path.matches("avatars/\\d+\\.jpg")) {
            User u = users.get(path.replaceAll("\\D", ""));
            if (u == null || u.avatar == null) throw new Err(404, "not_found");
            return u.avatar;
        }
        Map<String, String> a = new HashMap<>();
        for (String kv : auth.split(",")) if (kv.contains("=")) a.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
        if (m.equals("POST") && path.equals("session")) return newSession(a, device);
        Token t = accessTokens.get(a.get("access_token"));
        final User me = asUser != null ? users.get(asUser) : t != null && t.secret.equals(a.get("access_token_secret")) && t.expires > now() ? users.get(t.user) : null;
        if (m.equals("POST") && path.equals("registration")) return register(p, device, me);
        if (me == null) throw new Err(401, "access_token_expired");
        String[] s = path.split("/");
        String id = s.length > 1 ? s[1] : null;
        switch (m + " " + s[0] + (s.length > 1 ? "/id" : "") + (s.length > 2 ? "/" + s[2] : "")) {
            case "GET registration": return map("registration", registration(me));
            case "PUT registration": {
                if (p.containsKey("name")) me.name = need(p, "name");
                if (files.containsKey("avatar")) { me.avatar = files.get("avatar"); me.avatarUrl = baseUrl() + "avatars/" + me.id + ".jpg"; }
                if (p.containsKey("push_notification_token")) me.pushToken = p.get("push_notification_token");
                return map("registration", registration(me));
            }
            case "DELETE registration": {
                users.remove(me.id);
                requestTokens.values().removeIf(x -> x.user.equals(me.id));
                accessTokens.values().removeIf(x -> x.user.equals(me.id));
                groups.values().removeIf(g -> g.user.equals(me.id));
                follows.values().removeIf(f -> f.follower.equals(me.id) || f.followed.equals(me.id));
                logs.removeIf(l -> l.user.equals(me.id));
                return map("message", "deleted");
            }
            case "GET groups": {
                List<Object> list = new ArrayList<>();
                for (Group g : groups.values()) if (g.user.equals(me.id)) list.add(groupJson(g));
                return map("groups", list);
            }
            case "POST groups": {
                Group g = new Group();
                g.name = need(p, "name");
                g.id = nextId(); g.user = me.id; g.created = g.updated = now();
                groups.put(g.id, g);
                return map("group", groupJson(g));
            }
            case "GET groups/id": return map("group", groupJson(group(id, me)));
            case "PUT groups/id": {
                Group g = group(id, me);
                g.name = need(p, "name");
                g.updated = now();
                return map("group", groupJson(g));
            }
            case "DELETE groups/id": {
                Group g = group(id, me);
                groups.remove(g.id);
                follows.values().removeIf(f -> g.id.equals(f.group));
                return map("message", "deleted");
            }
            case "GET followings": {
                boolean followed = "true".equals(p.get("followed")), followers = "true".equals(p.get("followers"));
                List<Object> list = new ArrayList<>();
                for (Follow f : follows.values())
                    if (followed && f.followed.equals(me.id) || followers && f.follower.equals(me.id)) list.add(followJson(f));
                return map("followings", list);
            }
            case "POST followings": return map("following", followJson(newFollowing(p, me)));
            case "GET followings/id": return map("following", followJson(following(id, me)));
            case "PUT followings/id": return map("following", followJson(updateFollowing(following(id, me), p, me)));
            case "DELETE followings/id": follows.remove(following(id, me).id); return map("message", "deleted");
            case "GET followings/id/history": {
                Follow f = following(id, me);
                if (!f.follower.equals(me.id)) throw new Err(404, "incorrect_following_id");
                if (!accepted(f) || !active(me)) throw new Err(403, "no_active_subscription");
                return map("history", history(f.followed, p));
            }
            case "POST tracking": {
                Log l = new Log();
                l.capturedAt = need(p, "captured_at");
                need(p, "latitude"); need(p, "longitude"); need(p, "address");
                l.captured = parseTime(l.capturedAt);
                l.id = nextId(); l.user = me.id; l.created = now(); l.p = new HashMap<>(p);
                logs.add(l);
                return map("message", "ok");
            }
            case "GET tracking": return map("history", history(me.id, p));
            case "POST subscription": throw new Err(422, "failed_to_validate_receipt");
            default: throw new Err(404, "not_found");
        }
    }

    private Object sendCode(Map<String, String> p) {
        String ph = phone(need(p, "phone_number")), cc = digits(need(p, "country_code"));
        if (cc.isEmpty()) throw new Err(422, "country_code_missing");
        if (ph.length() < 5) throw new Err(422, "invalid_phone_number");
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(cc + " " + ph, code);
        System.out.println("code for +" + cc + " " + ph + ": " + code);
        return map("message", "sent");
    }

    private Object register(Map<String, String> p, String device, User me) {
        String ph = phone(need(p, "phone_number")), cc = digits(need(p, "country_code")), code = need(p, "verification_code");
        if (!code.equals(codes.get(cc + " " + ph))) throw new Err(422, "incorrect_verification_code");
        User u = me != null ? me : findUser(cc, ph);
        if (u == null) {
            u = new User();
            u.id = nextId(); u.created = now();
            users.put(u.id, u);
        }
        u.cc = cc; u.phone = ph; u.deviceType = p.get("device_type");
        Token t = new Token();
        t.user = u.id; t.secret = secret(); t.device = device;
        u.rt = secret();
        requestTokens.put(u.rt, t);
        return map("registration", registration(u));
    }

    private Object newSession(Map<String, String> a, String device) {
        Token r = requestTokens.get(a.get("request_token"));
        if (r == null || !r.secret.equals(a.get("request_token_secret")) || !users.containsKey(r.user)) throw new Err(401, "user_not_found");
        if (!r.device.equals(device)) throw new Err(401, "device_id_changed");
        Token t = new Token();
        t.user = r.user; t.secret = secret(); t.expires = now() + 24 * 60 * MIN;
        String token = secret();
        accessTokens.put(token, t);
        return map("session", map("access_token", token, "access_token_secret", t.secret, "access_token_expires_at", fmt(TIME, t.expires)));
    }

    private Follow newFollowing(Map<String, String> p, User me) {
        Group g = group(need(p, "group_id"), me);
        String cc = digits(p.get("followed_country_code")), ph = phone(p.get("followed_phone_number"));
        if (cc.isEmpty() || ph.isEmpty()) throw new Err(422, "followed_id_missing");
        User them = findUser(cc, ph);
        if (them == null) throw new Err(404, "user_not_found");
        if (them == me) throw new Err(422, "failed_to_create_a_following");
        if (findFollow(me.id, them.id) != null) throw new Err(422, "following_already_exists");
        Follow f = addFollow(me.id, them.id, g.id);
        if ("true".equals(p.get("reciprocal")) && findFollow(them.id, me.id) == null) addFollow(them.id, me.id, null);
        return f;
    }

    private Follow updateFollowing(Follow f, Map<String, String> p, User me) {
        boolean done = false;
        if (f.followed.equals(me.id)) {
            String ev = p.get("state_event"), from = p.get("follow_from"), to = p.get("follow_to"), days = p.get("weekdays");
            if (ev != null && !STATE_EVENTS.contains(ev) || from != null && !from.matches("\\d\\d:\\d\\d") || to != null && !to.matches("\\d\\d:\\d\\d")
                    || days != null && !days.matches("((mon|tue|wed|thu|fri|sat|sun)(,|$))*")) throw new Err(422, "incorrect_params");
            if (ev != null) f.state = ev + (ev.endsWith("e") ? "d" : "ed");
            if (from != null) f.from = from;
            if (to != null) f.to = to;
            if (days != null) f.weekdays = days;
            done = ev != null || from != null || to != null || days != null;
        } else if (p.get("group_id") != null) {
            f.group = group(p.get("group_id"), me).id;
            done = true;
        }
        if (!done) throw new Err(422, "incorrect_params");
        return f;
    }

    private List<Object> history(String userId, Map<String, String> p) {
        long from = empty(p.get("from")) ? Long.MIN_VALUE : parseTime(p.get("from")), to = empty(p.get("to")) ? Long.MAX_VALUE : parseTime(p.get("to"));
        List<Log> list = new ArrayList<>();
        for (Log l : logs) if (l.user.equals(userId) && l.captured >= from && l.captured <= to) list.add(l);
        list.sort(Comparator.comparingLong(l -> l.captured));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            long gap = i + 1 < list.size() ? (list.get(i + 1).captured - list.get(i).captured) / MIN : 0;
            out.add(logJson(list.get(i), gap > 30 ? 0 : gap, list.get(i).user));
            if (gap > 30) out.add(logJson(list.get(i), gap, "-1"));
        }
        return out;
    }

    // ---- lookups ----
    private Group group(String id, User me) {
        Group g = groups.get(id);
        if (g == null) throw new Err(404, "group_not_found");
        if (!g.user.equals(me.id)) throw new Err(422, "group_belongs_to_another_user");
        return g;
    }

    private Follow following(String id, User me) {
        Follow f = follows.get(id);
        if (f == null || !f.follower.equals(me.id) && !f.followed.equals(me.id)) throw new Err(404, "incorrect_following_id");
        return f;
    }

    private User findUser(String cc, String ph) {
        for (User u : users.values()) if (u.cc.equals(cc) && u.phone.equals(ph)) return u;
        return null;
    }

    private Follow findFollow(String follower, String followed) {
        for (Follow f : follows.values()) if (f.follower.equals(follower) && f.followed.equals(followed)) return f;
        return null;
    }

    private Follow addFollow(String follower, String followed, String group) {
        Follow f = new Follow();
        f.id = nextId(); f.follower = follower; f.followed = followed; f.group = group;
        follows.put(f.id, f);
        return f;
    }

    private boolean accepted(Follow f) { return f.state.equals("accepted") || f.state.equals("enabled"); }

    private boolean active(User u) { return u.subExpires != null && u.subExpires > now(); }

    // ---- JSON objects ----
    private Map<String, Object> userJson(User u) {
        boolean online = false;
        for (Log l : logs) online |= l.user.equals(u.id) && l.created > now() - 60 * MIN;
        return map("id", u.id, "name", u.name, "phone_number", u.phone, "country_code", u.cc, "avatar", u.avatarUrl, "state", online ? "online" : "offline");
    }

    private Map<String, Object> registration(User u) {
        Token t = requestTokens.get(u.rt);
        return map("user", userJson(u), "request_token", u.rt, "request_token_secret", t.secret, "device_id", t.device,
                "device_type", u.deviceType, "subscription_expires_at", u.subExpires == null ? null : fmt(TIME, u.subExpires),
                "account_created_at", fmt(TIME, u.created));
    }

    private Map<String, Object> groupJson(Group g) {
        List<Object> list = new ArrayList<>();
        for (Follow f : follows.values()) if (g.id.equals(f.group) && f.follower.equals(g.user)) list.add(followJson(f));
        return map("id", g.id, "name", g.name, "created_at", fmt(TIME, g.created), "updated_at", fmt(TIME, g.updated), "members", list.size(), "followings", list);
    }

    private Map<String, Object> followJson(Follow f) {
        User follower = users.get(f.follower);
        Log last = null;
        for (Log l : logs) if (l.user.equals(f.followed) && (last == null || l.captured >= last.captured)) last = l;
        return map("id", f.id, "follower", userJson(follower), "followed", userJson(users.get(f.followed)), "state", f.state,
                "follow_from", f.from, "follow_to", f.to, "weekdays", f.weekdays, "group_id", f.group, "history_access", active(follower),
                "last_location", accepted(f) && last != null ? logJson(last, 0, last.user) : null);
    }

    private Map<String, Object> logJson(Log l, long duration, String userId) {
        Map<String, Object> j = map("id", l.id, "user_id", userId);
        for (String k : LOG_FIELDS) j.put(k, l.p.get(k));
        j.putAll(map("captured_at", l.capturedAt, "captured_at_time", fmt("yyyy-MM-dd HH:mm:ss", l.captured), "duration", duration,
                "created_at", fmt(TIME, l.created)));
        return j;
    }

    // ---- helpers ----
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String need(Map<String, String> p, String key) {
        if (empty(p.get(key))) throw new Err(422, key + "_missing");
        return p.get(key).trim();
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    private static String phone(String s) { return digits(s).replaceFirst("^0+", ""); }

    private String nextId() { return String.valueOf(nextId++); }

    private static String secret() { return UUID.randomUUID().toString().replace("-", ""); }

    private static long now() { return System.currentTimeMillis(); }

    private static String fmt(String pattern, long ms) { return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ms)); }

    private static long parseTime(String s) {
        for (String f : new String[] {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", TIME, "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(f, Locale.ENGLISH).parse(s.trim()).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new Err(422, "incorrect_params");
    }

    private static void parseForm(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(name.group(1), bytes);
            else p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
