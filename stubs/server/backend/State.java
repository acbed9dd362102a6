package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's data, in memory, loaded from stubs/seed.json. Records are JSON-like maps
 * (the seed's own shape), so what the seed holds is what the calls read and change.
 */
final class State {

    static final String MEDIA = "https://media-node.example/api/v1/files/";
    private static final SecureRandom RANDOM = new SecureRandom();

    final File stubsDir;
    List<Object> languages;
    List<Object> categories;
    List<Object> coupons;
    List<Object> announcements;
    List<Object> images;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> books = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> cues = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
    /** Facebook users by Facebook id: name, email, friends (Facebook ids). */
    final Map<String, Map<String, Object>> facebookUsers = new LinkedHashMap<>();
    final Map<String, String> facebookTokens = new LinkedHashMap<>();
    final Map<String, String> otps = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final Map<String, Integer> branchCredits = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** What happened to whom: follows, comments, votes, likes; read by the feed and notifications. */
    final List<Map<String, Object>> events = new ArrayList<>();
    private int counter;

    State(File stubsDir) {
        this.stubsDir = stubsDir;
        load();
    }

    @SuppressWarnings("unchecked")
    void load() {
        Map<String, Object> seed;
        try {
            seed = (Map<String, Object>) Json.parse(new String(
                    StubServer.readAll(new File(stubsDir, "seed.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        languages = (List<Object>) seed.get("languages");
        categories = (List<Object>) seed.get("categories");
        coupons = (List<Object>) seed.get("coupons");
        announcements = (List<Object>) seed.get("announcements");
        images = (List<Object>) seed.get("images");
        byId(users, seed.get("users"));
        byId(books, seed.get("books"));
        byId(cues, seed.get("cues"));
        byId(comments, seed.get("comments"));
        byId(facebookUsers, seed.get("facebook_users"));
        facebookTokens.clear();
        otps.clear();
        sessions.clear();
        branchCredits.clear();
        uploads.clear();
        events.clear();
        counter = 1000;
    }

    @SuppressWarnings("unchecked")
    private static void byId(Map<String, Map<String, Object>> into, Object list) {
        into.clear();
        for (Object o : (List<Object>) list) {
            Map<String, Object> m = (Map<String, Object>) o;
            into.put(String.valueOf(m.get("id")), m);
        }
    }

    // ---- ids, time, small helpers ---------------------------------------------------------

    String newId(String prefix) {
        return prefix + (++counter);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    static String otp() {
        return String.valueOf(1000 + RANDOM.nextInt(9000));
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** The key a phone is stored under: dialling code and number, digits only. */
    static String phoneKey(String countryCode, String number) {
        return digits(countryCode) + ":" + digits(number).replaceFirst("^0+", "");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            m.put(key, v);
        }
        return (List<Object>) v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof Map)) {
            v = new LinkedHashMap<String, Object>();
            m.put(key, v);
        }
        return (Map<String, Object>) v;
    }

    static String s(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? null : v.toString();
    }

    static long n(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- users ------------------------------------------------------------------------------

    Map<String, Object> user(String id) {
        return id == null ? null : users.get(id);
    }

    Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : users.values()) {
            if (email != null && email.equalsIgnoreCase(s(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    /** By dialling code and number; with no code, a number that carries its own code matches too. */
    Map<String, Object> userByPhone(String countryCode, String number) {
        String want = phoneKey(countryCode, number);
        for (Map<String, Object> u : users.values()) {
            if (u.get("phone_number") == null) {
                continue;
            }
            String key = phoneKey(s(u, "country_code"), s(u, "phone_number"));
            if (key.equals(want)) {
                return u;
            }
            if (digits(countryCode).isEmpty() && key.replace(":", "").equals(digits(number))) {
                return u;
            }
        }
        return null;
    }

    Map<String, Object> userByAccount(String provider, String uid) {
        for (Map<String, Object> u : users.values()) {
            for (Object o : list(u, "accounts")) {
                Map<?, ?> a = (Map<?, ?>) o;
                if (String.valueOf(a.get("provider")).equalsIgnoreCase(provider) && String.valueOf(a.get("uid")).equals(uid)) {
                    return u;
                }
            }
        }
        return null;
    }

    Map<String, Object> findUser(String idEmailOrPhone) {
        Map<String, Object> u = user(idEmailOrPhone);
        if (u == null) {
            u = userByEmail(idEmailOrPhone);
        }
        if (u == null && !digits(idEmailOrPhone).isEmpty() && !idEmailOrPhone.contains("@")) {
            u = userByPhone(null, idEmailOrPhone);
        }
        return u;
    }

    Map<String, Object> newUser(String name) {
        Map<String, Object> u = new LinkedHashMap<>();
        String id = newId("u");
        u.put("id", id);
        u.put("name", name);
        u.put("profile_picture", MEDIA + "images/avatar.png");
        u.put("cover_image", MEDIA + "images/cover.png");
        u.put("location", "");
        u.put("created_at", now());
        users.put(id, u);
        return u;
    }

    /** A session for a signed-in user; its id goes out in Set-Cookie. */
    String newSession(Map<String, Object> u) {
        String sid = token();
        sessions.put(sid, s(u, "id"));
        return sid;
    }

    /** A user as JsonUtil.parseUserJSON reads one. */
    Map<String, Object> userJson(Map<String, Object> u) {
        if (u == null) {
            return Json.obj("user_id", "", "name", "");
        }
        return Json.obj("user_id", s(u, "id"), "id", s(u, "id"), "name", s(u, "name"),
                "gender", s(u, "gender") == null ? "" : s(u, "gender"),
                "profile_picture", s(u, "profile_picture"), "cover_image", s(u, "cover_image"),
                "location", s(u, "location") == null ? "" : s(u, "location"));
    }

    // ---- subscriptions ----------------------------------------------------------------------

    boolean subscribed(Map<String, Object> u) {
        Map<String, Object> sub = u == null ? null : map(u, "subscription");
        return sub != null && n(sub, "status") == 1 && n(sub, "expiring_ts") > now();
    }

    /** Adds days to a subscription that still runs, else starts one from now. */
    void subscribe(Map<String, Object> u, int days, String from, String tid) {
        Map<String, Object> sub = map(u, "subscription");
        long base = subscribed(u) ? n(sub, "expiring_ts") : now();
        sub.put("status", 1L);
        sub.put("expiring_ts", base + days * 86400L);
        sub.put("subscribed_from", from);
        if (tid != null) {
            sub.put("tid", tid);
        }
    }

    /** The subscription as the app reads it: status 1 only while expiring_ts lies ahead. */
    Map<String, Object> subscriptionJson(Map<String, Object> u) {
        Map<String, Object> sub = map(u, "subscription");
        Map<String, Object> out = Json.obj("status", subscribed(u) ? 1 : 0);
        if (sub.get("expiring_ts") != null) {
            out.put("expiring_ts", n(sub, "expiring_ts"));
        }
        if (sub.get("subscribed_from") != null) {
            out.put("subscribed_from", s(sub, "subscribed_from"));
        }
        if (sub.get("tid") != null) {
            out.put("tid", s(sub, "tid"));
        }
        if (sub.get("type") != null) {
            out.put("type", s(sub, "type"));
        }
        return out;
    }

    // ---- Facebook -----------------------------------------------------------------------------

    String issueFacebookToken(String facebookId, String name, String email) {
        Map<String, Object> f = facebookUsers.get(facebookId);
        if (f == null) {
            f = Json.obj("id", facebookId, "name", name, "email", email, "friends", new ArrayList<>());
            facebookUsers.put(facebookId, f);
        }
        String t = "EAA" + token();
        facebookTokens.put(t, facebookId);
        return t;
    }

    void event(String type, String actor, String toUser, Map<String, Object> extra) {
        if (toUser == null || toUser.equals(actor)) {
            return;
        }
        Map<String, Object> e = Json.obj("id", newId("n"), "type", type, "actor", actor, "user", toUser,
                "created_at", now());
        e.putAll(extra);
        events.add(e);
    }
}
