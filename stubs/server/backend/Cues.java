package backend;

import backend.StubServer.Reply;
import backend.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Polls ("cues") and comments: categories, the cue stream (POST /stream with label "Expression"),
 * details, poll counts and votes, up/down votes, flags, deletes, likes of assets, and comments on
 * cues and assets (list, send, delete, flag, flagged list, one by id).
 */
final class Cues {

    /** Cues per page of the stream: the app's grid asks for batches of 20. */
    static final int PAGE = 20;

    private Cues() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.get("/cue/categories/list/?", r -> Reply.json(Json.obj("success", true, "result", st.categories)));
        s.get("/cue2/([^/]+)(?:/([^/]+))?/?", r -> details(st, r));
        s.get("/poll/results/([^/]+)/user/([^/]+)/?", r -> pollResults(st, r));
        s.get("/poll/([^/]+)/by/([^/]+)/?", r -> vote(st, r));
        s.post("/(up|down)vote/cue/?", r -> upOrDown(st, r));
        s.post("/cue/flag(/remove)?/?", r -> flagCue(st, r));
        s.post("/cue/delete/?", r -> deleteCue(st, r));
        s.post("/asset/delete/?", r -> deleteAsset(st, r));
        s.post("/asset/(create|delete)/relationship/?", r -> like(st, r));
        s.get("/cue/comments/get/([^/]+)/(\\d+)/(\\d+)(?:/.*)?", r -> comments(st, r, "CUE"));
        s.get("/asset/([^/]+)/comments/(\\d+)/(\\d+)/?", r -> comments(st, r, "ASSET"));
        s.post("/(cue|asset)/comment/create/?", r -> sendComment(st, r));
        s.get("/cue/comment/delete/([^/]+)/([^/]+)/?", r -> deleteComment(st, r.p(1), r.p(2)));
        s.post("/asset/comment/delete/?", r -> deleteComment(st, r.first("comment_id", "id"), r.first("user_id")));
        s.get("/user/([^/]+)/(FLAG|UNFLAG)/comment/([^/]+)/as/inappropriate/?", r -> flagComment(st, r));
        s.get("/user/([^/]+)/comments/flagged/inappropriate/?", r -> flaggedComments(st, r));
        s.get("/comment/([^/]+)/?", r -> oneComment(st, r));
    }

    private static Reply notFound(String what) {
        return Reply.json(404, Json.obj("success", false, "message", "No such " + what));
    }

    private static Reply ok(Object... kv) {
        Map<String, Object> m = Json.obj(kv);
        m.put("success", true);
        return Reply.json(m);
    }

    // ---- cues -------------------------------------------------------------------------------

    /** A cue as CuesParser reads it, seen by a viewer (votes, flags of that viewer). */
    static Map<String, Object> cueJson(State st, Map<String, Object> c, String viewer) {
        String id = State.s(c, "id");
        List<Object> results = new ArrayList<>();
        int total = 0;
        String polled = null;
        for (Object o : State.list(c, "options")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> opt = (Map<String, Object>) o;
            List<Object> votes = State.list(opt, "votes");
            total += votes.size();
            if (viewer != null && votes.contains(viewer)) {
                polled = State.s(opt, "id");
            }
            Map<String, Object> r = Json.obj("id", State.s(opt, "id"), "count", votes.size(),
                    "description", State.s(opt, "description"), "text", State.s(opt, "description"),
                    "type", opt.get("image") != null ? "IMAGE" : "TEXT");
            if (opt.get("image") != null) {
                r.put("thumbnail_url", opt.get("image"));
                r.put("normal_snap_url", opt.get("image"));
            }
            results.add(r);
        }
        Map<String, Object> j = Json.obj("id", id, "type", State.s(c, "type"), "text", State.s(c, "text"),
                "state", State.n(c, "state"), "categories", List.of(State.s(c, "category")),
                "description", State.s(c, "description") == null ? "" : State.s(c, "description"),
                "votes", total, "expressions_count", total, "poll_options_count", results.size(),
                "upvotes", State.list(c, "upvotes").size(), "downvotes", State.list(c, "downvotes").size(),
                "comments_count", commentsOn(st, "CUE", id).size(),
                "flagged", viewer != null && State.list(c, "flags").contains(viewer),
                "owner", st.userJson(st.user(State.s(c, "owner"))),
                "created_at", State.s(c, "created_at"),
                "url", pollLink(id),
                "poll_results", results,
                "members", Json.obj("users_count", st.users.size(), "groups", new ArrayList<>()));
        for (String k : new String[] {"background_url", "bgcolor", "font", "fcolor", "icon_url", "width"}) {
            if (c.get(k) != null) {
                j.put(k, c.get(k));
            }
        }
        if (c.get("background_url") != null) {
            j.put("background_url_wide", c.get("background_url"));
            j.put("thumbnail_url", c.get("background_url"));
            j.put("normal_snap_url", c.get("background_url"));
        }
        if (viewer != null && State.list(c, "upvotes").contains(viewer)) {
            j.put("upvoted", true);
        }
        if (viewer != null && State.list(c, "downvotes").contains(viewer)) {
            j.put("downvoted", true);
        }
        if (polled != null) {
            j.put("polled_id", polled);
            j.put("poll_ts", State.n(c, "created_at"));
        }
        return j;
    }

    /** The poll's share link: DisplayWebContentActivity reads the id after "poll/" as base64. */
    static String pollLink(String id) {
        return "http://smacx-server.example/poll/" + Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A cue as AssetsParser reads an asset: the app in its ASSET stream type (the only one it runs)
     * looks a poll up at /asset/<id>. Likes are the cue's "loves", comments its own.
     */
    static Map<String, Object> asAsset(State st, Map<String, Object> c, Map<String, Object> viewer) {
        String id = State.s(c, "id");
        Map<String, Object> a = Books.assetJson(st, Json.obj("id", id, "categories", List.of(State.s(c, "category")),
                "title", State.s(c, "text"), "description", c.get("description"), "created_at", State.s(c, "created_at"),
                "created_by", State.s(c, "owner"), "loves", State.list(c, "loves"), "thumbnail_url", c.get("background_url"),
                "normal_snap_url", c.get("background_url")), viewer);
        a.put("comments_count", String.valueOf(commentsOn(st, "CUE", id).size()));
        a.put("share_url", pollLink(id));
        return a;
    }

    /** GetCuesHelper's stream: filtered by coverage, state, category; sorted by sort_order. */
    static Reply stream(State st, Request r) {
        // the digest's lists name no user: the session's user then
        String me = r.first("my_id", "user_id") != null ? r.first("my_id", "user_id") : st.sessions.get(r.session());
        String coverage = r.first("coverage");
        String category = r.first("category");
        String state = r.first("state");
        String cueId = r.first("cue_id");
        String search = r.first("search_key", "text", "keyword");
        Map<String, Object> base = st.cues.get(cueId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.cues.values()) {
            String owner = State.s(c, "owner");
            long cState = State.n(c, "state");
            boolean keep;
            if ("PRIVATE".equalsIgnoreCase(coverage)) {
                keep = owner.equals(me);
            } else if ("USER_FLAGGED".equalsIgnoreCase(coverage)) {
                keep = State.list(c, "flags").contains(me);
            } else if ("PARTICIPATED".equalsIgnoreCase(coverage)) {
                keep = voted(c, me);
            } else if ("ACTIVITY".equalsIgnoreCase(coverage)) {
                keep = owner.equals(me) || commentsOn(st, "CUE", State.s(c, "id")).stream()
                        .anyMatch(m -> me != null && me.equals(m.get("owner")));
            } else if ("FOLLOWINGS".equalsIgnoreCase(coverage)) {
                Map<String, Object> u = st.user(me);
                keep = cState <= 1 && u != null && State.list(u, "following").contains(owner);
            } else if ("RECOMMENDED".equalsIgnoreCase(coverage)) {
                keep = cState <= 1 && !State.s(c, "id").equals(cueId) && !owner.equals(me);
            } else {
                keep = cState <= 1;
            }
            if (keep && state != null && !"USER_FLAGGED".equalsIgnoreCase(coverage)) {
                keep = String.valueOf(cState).equals(state);
            }
            if (keep && category != null && !"All".equalsIgnoreCase(category)) {
                keep = category.equalsIgnoreCase(State.s(c, "category"));
            }
            if (keep && search != null && "SEARCHED_POLLS".equalsIgnoreCase(coverage)) {
                keep = State.s(c, "text").toLowerCase().contains(search.toLowerCase());
            }
            if (keep) {
                out.add(c);
            }
        }
        String sort = r.first("sort_order");
        Comparator<Map<String, Object>> newest = Comparator.comparingLong(c -> -State.n(c, "created_at"));
        if ("TRENDING".equalsIgnoreCase(sort)) {
            out.sort(Comparator.<Map<String, Object>>comparingLong(c -> -(votes(c) + commentsOn(st, "CUE", State.s(c, "id")).size())).thenComparing(newest));
        } else if ("RANK".equalsIgnoreCase(sort)) {
            out.sort(Comparator.<Map<String, Object>>comparingLong(c -> -(State.list(c, "upvotes").size() - State.list(c, "downvotes").size())).thenComparing(newest));
        } else {
            out.sort(newest);
        }
        if (base != null && "RECOMMENDED".equalsIgnoreCase(coverage)) {
            String cat = State.s(base, "category");
            out.sort(Comparator.comparingInt(c -> cat.equals(State.s(c, "category")) ? 0 : 1));
        }
        // A page of PAGE cues from "offset" (the count the app has loaded; 0 or absent: the first page).
        String offset = r.first("offset");
        int from = Math.min(out.size(), offset == null ? 0 : Math.max(0, (int) Double.parseDouble(offset)));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> c : out.subList(from, Math.min(out.size(), from + PAGE))) {
            result.add(cueJson(st, c, me));
        }
        return ok("result", result);
    }

    @SuppressWarnings("unchecked")
    private static boolean voted(Map<String, Object> c, String user) {
        for (Object o : State.list(c, "options")) {
            if (State.list((Map<String, Object>) o, "votes").contains(user)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static long votes(Map<String, Object> c) {
        long n = 0;
        for (Object o : State.list(c, "options")) {
            n += State.list((Map<String, Object>) o, "votes").size();
        }
        return n;
    }

    private static Reply details(State st, Request r) {
        Map<String, Object> c = st.cues.get(r.p(1));
        if (c == null) {
            return notFound("cue");
        }
        return ok("result", cueJson(st, c, r.match.group(2)));
    }

    @SuppressWarnings("unchecked")
    private static Reply pollResults(State st, Request r) {
        Map<String, Object> c = st.cues.get(r.p(1));
        if (c == null) {
            return notFound("poll");
        }
        Map<String, Object> result = Json.obj();
        for (Object o : State.list(c, "options")) {
            Map<String, Object> opt = (Map<String, Object>) o;
            List<Object> votes = State.list(opt, "votes");
            result.put(State.s(opt, "id"), Json.obj("count", votes.size(), "description", State.s(opt, "description")));
            if (votes.contains(r.p(2))) {
                result.put("me", Json.obj("asset_id", State.s(opt, "id")));
            }
        }
        return ok("result", result);
    }

    /** One vote per user and poll: voting again moves the vote to the new option. */
    @SuppressWarnings("unchecked")
    private static Reply vote(State st, Request r) {
        String optionId = r.p(1);
        String userId = r.p(2);
        if (st.user(userId) == null) {
            return notFound("user");
        }
        for (Map<String, Object> c : st.cues.values()) {
            Map<String, Object> chosen = null;
            for (Object o : State.list(c, "options")) {
                if (optionId.equals(State.s((Map<String, Object>) o, "id"))) {
                    chosen = (Map<String, Object>) o;
                }
            }
            if (chosen == null) {
                continue;
            }
            for (Object o : State.list(c, "options")) {
                State.list((Map<String, Object>) o, "votes").remove(userId);
            }
            State.list(chosen, "votes").add(userId);
            st.event("EXPRESSION", userId, State.s(c, "owner"), Json.obj("asset_id", State.s(c, "id")));
            return ok("result", Json.obj("cue_id", State.s(c, "id"), "asset_id", optionId,
                    "count", State.list(chosen, "votes").size()));
        }
        return notFound("poll option");
    }

    private static Reply upOrDown(State st, Request r) {
        Map<String, Object> c = st.cues.get(r.first("cue_id"));
        String user = r.first("user_id");
        if (c == null || st.user(user) == null) {
            return notFound(c == null ? "cue" : "user");
        }
        boolean up = "up".equalsIgnoreCase(r.p(1));
        State.list(c, up ? "downvotes" : "upvotes").remove(user);
        List<Object> mine = State.list(c, up ? "upvotes" : "downvotes");
        if (!mine.contains(user)) {
            mine.add(user);
        }
        return ok("upvotes", State.list(c, "upvotes").size(), "downvotes", State.list(c, "downvotes").size());
    }

    /** Flags a cue, or a book: the book page (stream type ASSET) sends its book id as cue_id. */
    private static Reply flagCue(State st, Request r) {
        Map<String, Object> c = st.cues.containsKey(r.first("cue_id")) ? st.cues.get(r.first("cue_id")) : st.books.get(r.first("cue_id"));
        String user = r.first("user_id");
        if (c == null || st.user(user) == null) {
            return notFound(c == null ? "cue" : "user");
        }
        List<Object> flags = State.list(c, "flags");
        flags.remove(user);
        if (r.match.group(1) == null) {
            flags.add(user);
        }
        return ok("flagged", flags.contains(user), "flag_type", r.first("flag_type"));
    }

    private static Reply deleteCue(State st, Request r) {
        Map<String, Object> c = st.cues.get(r.first("id", "cue_id", "asset_id"));
        if (c == null) {
            return notFound("cue");
        }
        if (!State.s(c, "owner").equals(r.first("user_id"))) {
            return Reply.json(403, Json.obj("success", false, "message", "Only the owner can delete this poll"));
        }
        st.cues.remove(State.s(c, "id"));
        st.comments.values().removeIf(m -> "CUE".equals(m.get("target_type")) && State.s(c, "id").equals(m.get("target")));
        return ok("id", State.s(c, "id"));
    }

    private static Reply deleteAsset(State st, Request r) {
        Map<String, Object> a = st.books.get(r.first("asset_id", "id"));
        if (a == null && st.cues.containsKey(r.first("asset_id", "id"))) {
            return deleteCue(st, r);
        }
        if (a == null) {
            return notFound("asset");
        }
        if (!State.s(a, "created_by").equals(r.first("user_id"))) {
            return Reply.json(403, Json.obj("success", false, "message", "Only the owner can delete this"));
        }
        st.books.remove(State.s(a, "id"));
        return ok("id", State.s(a, "id"));
    }

    /** A like of a book, or of a poll: the app in its ASSET stream type likes a poll by its id. */
    private static Reply like(State st, Request r) {
        Map<String, Object> a = st.books.containsKey(r.first("asset_id")) ? st.books.get(r.first("asset_id")) : st.cues.get(r.first("asset_id"));
        String user = r.first("user_id");
        if (a == null || st.user(user) == null) {
            return notFound(a == null ? "asset" : "user");
        }
        List<Object> loves = State.list(a, "loves");
        loves.remove(user);
        if ("create".equalsIgnoreCase(r.p(1))) {
            loves.add(user);
            st.event("LOVE", user, State.s(a, a.containsKey("created_by") ? "created_by" : "owner"), Json.obj("asset_id", State.s(a, "id")));
        }
        return ok("relationship", r.first("relationship"), "LOVE", loves.size(), "loved", loves.contains(user));
    }

    // ---- comments -----------------------------------------------------------------------------

    /** Comments on a cue or an asset, newest first. */
    static List<Map<String, Object>> commentsOn(State st, String targetType, String targetId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.comments.values()) {
            if (targetType.equals(m.get("target_type")) && targetId.equals(m.get("target"))) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong(m -> -State.n(m, "created_at")));
        return out;
    }

    /**
     * The app in its ASSET stream type (the only one it runs) reaches a poll card through the
     * asset comment calls with the cue's id: those are the cue's comments.
     */
    private static String onCue(State st, String targetType, String id) {
        return "ASSET".equals(targetType) && !st.books.containsKey(id) && st.cues.containsKey(id) ? "CUE" : targetType;
    }

    /** A comment as CommentsParser reads it. */
    static Map<String, Object> commentJson(State st, Map<String, Object> m, String viewer) {
        String target = State.s(m, "target");
        String targetText = "CUE".equals(m.get("target_type"))
                ? State.s(st.cues.get(target), "text") : State.s(st.books.get(target), "title");
        Map<String, Object> j = Json.obj("id", State.s(m, "id"), "text", State.s(m, "text"),
                "type", State.s(m, "type") == null ? "TEXT" : State.s(m, "type"),
                "cue_id", target, "cue_text", targetText == null ? "" : targetText,
                "created_at", String.valueOf(State.n(m, "created_at")),
                "owner", st.userJson(st.user(State.s(m, "owner"))));
        if (viewer != null && State.list(m, "flags").contains(viewer)) {
            j.put("flagged", "INAPPROPRIATE");
        }
        return j;
    }

    /** A page of comments: offset 0 is the first; a later offset n (loaded + 1) starts at n - 1. */
    private static Reply comments(State st, Request r, String targetType) {
        String target = r.p(1);
        targetType = onCue(st, targetType, target);
        if ("CUE".equals(targetType) ? !st.cues.containsKey(target) : !st.books.containsKey(target)) {
            return notFound(targetType.toLowerCase());
        }
        List<Map<String, Object>> all = commentsOn(st, targetType, target);
        int offset = Integer.parseInt(r.p(2));
        int start = Math.min(all.size(), Math.max(0, offset - 1));
        int end = Math.min(all.size(), start + Integer.parseInt(r.p(3)));
        String viewer = r.path.replaceFirst("(?i).*/me/([^/]+)/?$", "$1");
        viewer = viewer.equals(r.path) ? r.first("user_id") : viewer;
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> m : all.subList(start, end)) {
            result.add(commentJson(st, m, viewer));
        }
        return ok("comments_count", all.size(), "result", result);
    }

    private static Reply sendComment(State st, Request r) {
        String type = r.p(1).toUpperCase();
        String target = r.first("CUE".equals(type) ? "root_cue_id" : "root_asset_id", "root_cue_id", "root_asset_id");
        type = onCue(st, type, target);
        String user = r.first("user_id");
        String text = r.first("text");
        if (st.user(user) == null) {
            return Reply.json(401, Json.obj("success", false, "message", "Please sign in to comment"));
        }
        Map<String, Object> owner = "CUE".equals(type) ? st.cues.get(target) : st.books.get(target);
        if (owner == null) {
            return notFound(type.toLowerCase());
        }
        if (text == null) {
            return Reply.json(400, Json.obj("success", false, "message", "A comment needs text"));
        }
        Map<String, Object> m = Json.obj("id", st.newId("cm"), "target_type", type, "target", target,
                "owner", user, "text", text, "type", r.first("type") == null ? "TEXT" : r.first("type"),
                "created_at", State.now());
        st.comments.put(State.s(m, "id"), m);
        st.event("COMMENT", user, State.s(owner, "CUE".equals(type) ? "owner" : "created_by"),
                Json.obj("comment_id", State.s(m, "id"), "asset_id", target));
        return ok("comment_id", State.s(m, "id"), "result", commentJson(st, m, user));
    }

    /** The comment's author, or the owner of the cue or book it is on, may delete it. */
    private static Reply deleteComment(State st, String commentId, String user) {
        Map<String, Object> m = commentId == null ? null : st.comments.get(commentId);
        if (m == null) {
            return notFound("comment");
        }
        String target = State.s(m, "target");
        String targetOwner = "CUE".equals(m.get("target_type"))
                ? State.s(st.cues.get(target), "owner") : State.s(st.books.get(target), "created_by");
        if (user == null || !(user.equals(m.get("owner")) || user.equals(targetOwner))) {
            return Reply.json(403, Json.obj("success", false, "message", "Only the author can delete this comment"));
        }
        st.comments.remove(commentId);
        return ok("result", Json.obj("id", commentId));
    }

    private static Reply flagComment(State st, Request r) {
        Map<String, Object> m = st.comments.get(r.p(3));
        String user = r.p(1);
        if (m == null || st.user(user) == null) {
            return notFound(m == null ? "comment" : "user");
        }
        List<Object> flags = State.list(m, "flags");
        flags.remove(user);
        if ("FLAG".equalsIgnoreCase(r.p(2))) {
            flags.add(user);
        }
        return ok("flagged", flags.contains(user));
    }

    private static Reply flaggedComments(State st, Request r) {
        String user = r.p(1);
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> m : st.comments.values()) {
            if (State.list(m, "flags").contains(user)) {
                result.add(commentJson(st, m, user));
            }
        }
        return ok("result", result);
    }

    private static Reply oneComment(State st, Request r) {
        Map<String, Object> m = st.comments.get(r.p(1));
        return m == null ? notFound("comment") : ok("result", commentJson(st, m, r.first("user_id")));
    }
}
