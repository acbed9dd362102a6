package backend;

import backend.StubServer.Reply;
import backend.StubServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creation: polls (multipart /cue/create2), banner upload (/file/upload), option and image assets
 * (/asset/put), image search over the seed's image library (/image/search). Uploaded files are
 * kept in memory and served under /files/uploads/.
 */
final class Create {

    private Create() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.post("/cue/create2?/?", r -> createPoll(st, r));
        s.post("/file/upload/?", r -> upload(st, r));
        s.post("/asset/put/?", r -> putAsset(st, r));
        s.post("/image/search/?", r -> searchImages(st, r));
    }

    private static Reply refuse(int status, String message) {
        return Reply.json(status, Json.obj("success", false, "message", message));
    }

    /** Keeps an uploaded file and gives its URL. */
    static String store(State st, byte[] data, String ext) {
        String name = "uploads/" + st.newId("f") + ext;
        st.uploads.put(name, data);
        return State.MEDIA + name;
    }

    private static List<Object> jsonList(String text) {
        if (text == null) {
            return new ArrayList<>();
        }
        try {
            Object v = Json.parse(text);
            if (v instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> l = (List<Object>) v;
                return l;
            }
        } catch (RuntimeException e) {
            // a plain word: one item
        }
        List<Object> l = new ArrayList<>();
        l.add(text);
        return l;
    }

    /** A poll: options from "descriptions"; state "2" stays private, any other is published (1). */
    private static Reply createPoll(State st, Request r) {
        String user = r.first("user_id");
        if (st.user(user) == null) {
            return refuse(401, "Please sign in to create a poll");
        }
        List<Object> options = jsonList(r.first("descriptions"));
        String text = r.first("text");
        if (text == null || options.size() < 2) {
            return refuse(400, "A poll needs a question and at least two options");
        }
        List<Object> categories = jsonList(r.first("categories"));
        String id = st.newId("c");
        Map<String, Object> c = Json.obj("id", id, "type", r.first("type") == null ? "POLL" : r.first("type").toUpperCase(),
                "text", text, "description", r.first("description"),
                "state", "2".equals(r.first("state")) ? 2L : 1L,
                "category", categories.isEmpty() ? "General" : String.valueOf(categories.get(0)),
                "owner", user, "created_at", State.now(),
                "national", !"false".equalsIgnoreCase(r.first("national")),
                "latitude", r.first("latitude"), "longitude", r.first("longitude"));
        if (r.files.containsKey("banner")) {
            c.put("background_url", store(st, r.files.get("banner"), ".png"));
        } else if (r.first("background_url_wide") != null) {
            c.put("background_url", r.first("background_url_wide"));
        }
        // An image poll names each option's uploaded asset (asset/put), in option order.
        List<Object> assetIds = jsonList(r.first("asset_ids"));
        List<Object> opts = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            Map<String, Object> opt = Json.obj("id", st.newId("o"), "description", String.valueOf(options.get(i)), "votes", new ArrayList<>());
            Map<String, Object> asset = i < assetIds.size() ? st.books.get(String.valueOf(assetIds.get(i))) : null;
            if (asset != null && asset.get("thumbnail_url") != null) {
                opt.put("image", asset.get("thumbnail_url"));
            }
            opts.add(opt);
        }
        c.put("options", opts);
        st.cues.put(id, c);
        return Reply.json(Json.obj("success", true, "result", Cues.cueJson(st, c, user)));
    }

    private static Reply upload(State st, Request r) {
        byte[] content = r.files.get("content");
        if (st.user(r.first("user_id")) == null) {
            return Reply.json(403, Json.obj("success", false, "error", "Please sign in to upload"));
        }
        if (content == null || content.length == 0) {
            return refuse(400, "content is missing");
        }
        return Reply.json(Json.obj("success", true, "url", store(st, content, ".png")));
    }

    /** An asset: a poll option (label Poll) or a picture of one's own (label Expression). */
    private static Reply putAsset(State st, Request r) {
        String user = r.first("user_id");
        if (st.user(user) == null) {
            return refuse(401, "Please sign in to upload");
        }
        byte[] content = r.files.get("content");
        String label = r.first("label") == null ? "Expression" : r.first("label");
        if (content == null && !"Poll".equalsIgnoreCase(label)) {
            return refuse(400, "content is missing");
        }
        String id = st.newId("a");
        String url = content == null ? null : store(st, content, ".png");
        Map<String, Object> a = Json.obj("id", id, "kind", label.toLowerCase(),
                "type", r.first("type") == null ? "IMAGE" : r.first("type").toUpperCase(),
                "title", r.first("description"), "description", r.first("description"),
                "price", "0", "categories", new ArrayList<>(List.of(label)), "created_by", user,
                "created_at", r.first("created_at") != null ? r.first("created_at") : String.valueOf(State.now()));
        if (url != null) {
            for (String k : new String[] {"url", "thumbnail_url", "snap_url", "normal_snap_url", "large_snap_url", "xlarge_snap_url"}) {
                a.put(k, url);
            }
        }
        st.books.put(id, a);
        return Reply.json(Json.obj("success", true, "asset_id", id, "result", Books.assetJson(st, a, st.user(user))));
    }

    /**
     * For each keyword up to "count" pictures whose tags or description hold it, all in result[0];
     * a keyword that matches none gets the next pictures of the library, so every keyword has one.
     */
    @SuppressWarnings("unchecked")
    private static Reply searchImages(State st, Request r) {
        Object kw = r.fields.get("keywords");
        List<Object> keywords = kw instanceof List ? (List<Object>) kw : jsonList(r.first("keywords", "keyword"));
        int count = (int) Math.max(1, State.n(r.fields, "count"));
        List<Object> found = new ArrayList<>();
        int rotate = 0;
        for (Object k : keywords) {
            String word = String.valueOf(k).toLowerCase().trim();
            if (word.isEmpty()) {
                continue;
            }
            List<Object> hits = new ArrayList<>();
            for (Object o : st.images) {
                Map<String, Object> img = (Map<String, Object>) o;
                String hay = (State.list(img, "tags") + " " + State.s(img, "description")).toLowerCase();
                if (hits.size() < count && (hay.contains(word) || word.contains(State.s(img, "description").toLowerCase()))) {
                    hits.add(imageJson(img));
                }
            }
            while (hits.isEmpty() && !st.images.isEmpty() && count > 0) {
                hits.add(imageJson((Map<String, Object>) st.images.get(rotate++ % st.images.size())));
            }
            found.addAll(hits);
        }
        List<Object> result = new ArrayList<>();
        if (!found.isEmpty()) {
            result.add(found);
        }
        return Reply.json(Json.obj("success", !found.isEmpty(), "result", result));
    }

    private static Map<String, Object> imageJson(Map<String, Object> img) {
        String url = State.MEDIA + State.s(img, "file");
        return Json.obj("asset_id", State.s(img, "id"), "snap_url", url, "thumbnail_url", url, "url", url,
                "share_url", url, "description", State.s(img, "description"));
    }
}
