package backend;

import backend.StubServer.Reply;
import backend.StubServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * People: profiles, follow and unfollow, following and followers lists, profile picture change,
 * the feed of what happened to a user (notifications), announcements, user search, Facebook
 * friends on the app and Facebook invites.
 */
final class People {

    private People() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.get("/profile/user/([^/]+)/?", r -> profile(st, r));
        s.get("/user/([^/]+)/(compact|mini)/?", r -> compact(st, r));
        s.get("/does/user/([^/]+)/follow/([^/]+)/?", r -> doesFollow(st, r));
        s.post("/(un)?followuser/?", r -> follow(st, r));
        s.get("/(following|followers)/([^/]+)/me/([^/]*)/?", r -> network(st, r));
        s.post("/user/action/profilepic/change/?", r -> profilePicture(st, r));
        s.get("/notification/feed/user/([^/]+)/?.*", r -> feed(st, r));
        s.get("/announcement/list/?", r -> announcements(st));
        s.any("/search/user/namelike/?([^/]*)/?", r -> search(st, r));
        s.get("/user/friends/([^/]+)/?", r -> facebookFriends(st, r));
        s.post("/invite/fb/send/?", r -> invite(st, r));
    }

    private static Reply noUser() {
        return Reply.json(404, Json.obj("success", false, "message", "No such user found"));
    }

    /** The viewer: a "user_id"/"me" field, else the session's user. */
    private static String viewer(State st, Request r) {
        String v = r.first("user_id", "me", "my_id");
        return v != null ? v : st.sessions.get(r.session());
    }

    /** A user with counts, and whether the viewer follows them. */
    private static Map<String, Object> person(State st, Map<String, Object> u, String viewer) {
        Map<String, Object> j = st.userJson(u);
        String id = State.s(u, "id");
        int[] byState = new int[5];
        for (Map<String, Object> c : st.cues.values()) {
            if (id.equals(c.get("owner"))) {
                byState[(int) Math.min(4, Math.max(0, State.n(c, "state")))]++;
            }
        }
        j.put("public_polls_created", byState[0] + byState[1]);
        j.put("private_polls_created", byState[2]);
        j.put("draft_polls_created", byState[3]);
        j.put("rejected_polls_created", byState[4]);
        j.put("following_count", State.list(u, "following").size());
        j.put("followers_count", followers(st, id).size());
        Map<String, Object> me = st.user(viewer);
        j.put("following", me != null && State.list(me, "following").contains(id));
        return j;
    }

    private static List<Map<String, Object>> followers(State st, String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : st.users.values()) {
            if (State.list(u, "following").contains(id)) {
                out.add(u);
            }
        }
        return out;
    }

    /** The profile, with the user's friends (follow each other) and suggestions (friends of friends). */
    private static Reply profile(State st, Request r) {
        Map<String, Object> u = st.user(r.p(1));
        if (u == null) {
            return noUser();
        }
        String id = State.s(u, "id");
        String viewer = viewer(st, r) != null ? viewer(st, r) : id;
        List<Object> friends = new ArrayList<>();
        List<Object> suggested = new ArrayList<>();
        List<Object> following = State.list(u, "following");
        for (Map<String, Object> f : followers(st, id)) {
            if (following.contains(f.get("id"))) {
                friends.add(person(st, f, viewer));
            }
        }
        for (Object fid : following) {
            Map<String, Object> f = st.user(String.valueOf(fid));
            for (Object o : f == null ? List.of() : State.list(f, "following")) {
                Map<String, Object> cand = st.user(String.valueOf(o));
                if (cand != null && !id.equals(o) && !following.contains(o)
                        && suggested.stream().noneMatch(x -> o.equals(((Map<?, ?>) x).get("user_id")))) {
                    suggested.add(person(st, cand, viewer));
                }
            }
        }
        return Reply.json(Json.obj("success", true, "result", person(st, u, viewer),
                "friends", friends, "suggested_friends", suggested));
    }

    private static Reply compact(State st, Request r) {
        Map<String, Object> u = st.user(r.p(1));
        return u == null ? noUser() : Reply.json(Json.obj("success", true, "result", person(st, u, viewer(st, r))));
    }

    private static Reply doesFollow(State st, Request r) {
        Map<String, Object> a = st.user(r.p(1));
        if (a == null || st.user(r.p(2)) == null) {
            return noUser();
        }
        boolean f = State.list(a, "following").contains(r.p(2));
        return Reply.json(Json.obj("success", true, "following", f, "status", f ? "FOLLOWING" : "NOT_FOLLOWING"));
    }

    @SuppressWarnings("unchecked")
    private static Reply follow(State st, Request r) {
        boolean un = r.match.group(1) != null;
        Map<String, Object> me = st.user(r.first("user_id"));
        Object ids = r.fields.get(un ? "unfollow" : "follow");
        if (me == null) {
            return noUser();
        }
        if (!(ids instanceof List) || ((List<Object>) ids).isEmpty()) {
            return Reply.json(400, Json.obj("success", false, "message", "No users given"));
        }
        List<Object> following = State.list(me, "following");
        for (Object o : (List<Object>) ids) {
            String id = String.valueOf(o);
            if (st.user(id) == null || id.equals(me.get("id"))) {
                continue;
            }
            following.remove(id);
            if (!un) {
                following.add(id);
                st.event("FOLLOW", State.s(me, "id"), id, Json.obj());
            }
        }
        return Reply.json(Json.obj("success", true, "following", following));
    }

    private static Reply network(State st, Request r) {
        Map<String, Object> u = st.user(r.p(2));
        if (u == null) {
            return noUser();
        }
        String me = r.p(3).isEmpty() ? null : r.p(3);
        List<Object> result = new ArrayList<>();
        if ("following".equalsIgnoreCase(r.p(1))) {
            for (Object id : State.list(u, "following")) {
                Map<String, Object> f = st.user(String.valueOf(id));
                if (f != null) {
                    result.add(person(st, f, me));
                }
            }
        } else {
            for (Map<String, Object> f : followers(st, State.s(u, "id"))) {
                result.add(person(st, f, me));
            }
        }
        return Reply.json(Json.obj("success", true, "result", result));
    }

    private static Reply profilePicture(State st, Request r) {
        Map<String, Object> u = st.user(r.first("user_id"));
        byte[] content = r.files.get("content");
        if (u == null) {
            return noUser();
        }
        if (content == null || content.length == 0) {
            return Reply.json(400, Json.obj("success", false, "message", "content is missing"));
        }
        u.put("profile_picture", Create.store(st, content, ".png"));
        return Reply.json(Json.obj("success", true, "id", State.s(u, "id"), "profile_picture", State.s(u, "profile_picture")));
    }

    /** What others did to the user's things, and the announcements, newest first; a page by offset and count. */
    private static Reply feed(State st, Request r) {
        String id = r.p(1);
        if (st.user(id) == null) {
            return noUser();
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> e : st.events) {
            if (id.equals(e.get("user"))) {
                Map<String, Object> actor = st.user(State.s(e, "actor"));
                String text = State.s(actor, "name") + " " + verb(State.s(e, "type"));
                String ts = String.valueOf(State.n(e, "created_at"));
                Map<String, Object> j = Json.obj("id", e.get("id"), "type", e.get("type"),
                        "created_at", ts, "user", st.userJson(actor), "text", text, "message", text, "ts", ts,
                        "profile_picture", State.s(actor, "profile_picture"),
                        "snap_url", State.s(actor, "profile_picture"));
                for (String k : new String[] {"asset_id", "comment_id"}) {
                    if (e.get(k) != null) {
                        j.put(k, e.get(k));
                    }
                }
                mine.add(j);
            }
        }
        mine.addAll(announcementList(st));
        // newest first; events of the same second keep their order reversed (the later one first)
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            sorted.add(mine.get(i));
        }
        sorted.sort(Comparator.comparingLong(e -> -State.n(e, "ts")));
        int offset = (int) Math.min(sorted.size(), Math.max(0, number(r.first("offset"), 0)));
        int count = (int) Math.max(0, number(r.first("count"), sorted.size()));
        List<Object> result = new ArrayList<>(sorted.subList(offset, (int) Math.min(sorted.size(), (long) offset + count)));
        return Reply.json(Json.obj("success", true, "result", result));
    }

    private static long number(String v, long fallback) {
        try {
            return v == null ? fallback : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The announcements as feed items: type ANNOUNCEMENT, announcement_id, message, ts. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> announcementList(State st) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : st.announcements) {
            Map<String, Object> a = (Map<String, Object>) o;
            out.add(Json.obj("id", a.get("id"), "announcement_id", a.get("id"), "type", "ANNOUNCEMENT",
                    "text", a.get("text"), "message", a.get("text"), "created_at", a.get("created_at"),
                    "ts", String.valueOf(State.n(a, "created_at"))));
        }
        return out;
    }

    private static Reply announcements(State st) {
        return Reply.json(Json.obj("success", true, "result", announcementList(st)));
    }

    private static String verb(String type) {
        switch (type) {
            case "FOLLOW": return "started following you";
            case "COMMENT": return "commented on your post";
            case "EXPRESSION": return "voted on your poll";
            case "LOVE": return "loved your post";
            default: return type.toLowerCase();
        }
    }

    private static Reply search(State st, Request r) {
        String q = !r.p(1).isEmpty() ? r.p(1) : r.first("name", "query", "search_key", "text");
        if (q == null) {
            return Reply.json(400, Json.obj("success", false, "message", "Nothing to search for"));
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> u : st.users.values()) {
            if (State.s(u, "name") != null && State.s(u, "name").toLowerCase().contains(q.toLowerCase())) {
                result.add(person(st, u, viewer(st, r)));
            }
        }
        return Reply.json(Json.obj("success", true, "result", result));
    }

    /** The user's Facebook friends who are on the app. */
    @SuppressWarnings("unchecked")
    private static Reply facebookFriends(State st, Request r) {
        Map<String, Object> u = st.user(r.p(1));
        if (u == null) {
            return noUser();
        }
        List<Object> result = new ArrayList<>();
        for (Object o : State.list(u, "accounts")) {
            Map<String, Object> fb = st.facebookUsers.get(State.s((Map<String, Object>) o, "uid"));
            for (Object f : fb == null ? List.of() : State.list(fb, "friends")) {
                Map<String, Object> member = st.userByAccount("FACEBOOK", String.valueOf(f));
                if (member != null) {
                    result.add(person(st, member, State.s(u, "id")));
                }
            }
        }
        return Reply.json(Json.obj("success", true, "result", result));
    }

    @SuppressWarnings("unchecked")
    private static Reply invite(State st, Request r) {
        Map<String, Object> u = st.user(r.first("user_id"));
        if (u == null) {
            return noUser();
        }
        Object ids = r.fields.get("friends") != null ? r.fields.get("friends") : r.fields.get("invite");
        int n = 0;
        for (Object id : ids instanceof List ? (List<Object>) ids : List.of()) {
            if (st.facebookUsers.containsKey(String.valueOf(id))) {
                State.list(u, "invited").add(String.valueOf(id));
                n++;
            }
        }
        return Reply.json(Json.obj("success", n > 0, "invited", n));
    }
}
