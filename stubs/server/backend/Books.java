package backend;

import backend.StubServer.Reply;
import backend.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Books: the stream of books (POST /stream with label "Story"), an asset by id, the book zips
 * (zipped on request from stubs/books/{id}/), the files under stubs/books and stubs/images and
 * uploaded files (GET /files/...), and the video search.
 */
final class Books {

    private Books() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.post("/stream/?", r -> "Story".equalsIgnoreCase(r.str("label")) ? stream(st, r) : Cues.stream(st, r));
        s.get("/asset/([^/]+)/?", r -> asset(st, r));
        s.get("/books/([^/]+)\\.zip", r -> {
            byte[] zip = zip(st, r.p(1));
            return zip == null ? Reply.json(404, Json.obj("success", false, "message", "No such book"))
                    : Reply.bytes("application/zip", zip);
        });
        s.get("/files/(.+)", r -> file(st, r.p(1)));
        s.post("/search/asset/?", r -> videos(st, r));
    }

    /** The books in the user's language (all when none is given), with price and purchase. */
    @SuppressWarnings("unchecked")
    private static Reply stream(State st, Request r) {
        String userId = r.first("user_id");
        String language = r.first("language");
        String category = r.first("category");
        Map<String, Object> u = st.user(userId);
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> b : st.books.values()) {
            if (!"book".equals(State.s(b, "kind"))) {
                continue;
            }
            if (language != null && !State.list(b, "languages").stream().anyMatch(l -> language.equalsIgnoreCase(String.valueOf(l)))) {
                continue;
            }
            if (category != null && !"All".equalsIgnoreCase(category) && !State.list(b, "categories").contains(category)) {
                continue;
            }
            result.add(assetJson(st, b, u));
        }
        Map<String, Object> subscription = Json.obj("type", "", "status", "0");
        if (u != null && st.subscribed(u)) {
            Map<String, Object> sub = State.map(u, "subscription");
            subscription = Json.obj("type", sub.get("type") != null ? sub.get("type") : "monthly", "status", "1",
                    "expiring_ts", State.n(sub, "expiring_ts"));
        }
        return Reply.json(Json.obj("success", true, "result", result, "subscription", subscription));
    }

    private static Reply asset(State st, Request r) {
        Map<String, Object> b = st.books.get(r.p(1));
        if (b == null && st.cues.containsKey(r.p(1))) {
            return Reply.json(Json.obj("success", true, "result", Cues.asAsset(st, st.cues.get(r.p(1)), st.user(r.first("user_id")))));
        }
        if (b == null) {
            return Reply.json(404, Json.obj("success", false, "message", "No such asset"));
        }
        return Reply.json(Json.obj("success", true, "result", assetJson(st, b, st.user(r.first("user_id")))));
    }

    /** An asset as AssetsParser reads it: price.amt, categories and meta_data are required. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> assetJson(State st, Map<String, Object> b, Map<String, Object> viewer) {
        String id = State.s(b, "id");
        String viewerId = viewer == null ? null : State.s(viewer, "id");
        List<Object> loves = State.list(b, "loves");
        Map<String, Object> a = Json.obj("id", id,
                "price", Json.obj("amt", b.get("price") == null ? "0" : State.s(b, "price")),
                "categories", State.list(b, "categories"),
                "meta_data", Json.obj("title", State.s(b, "title") == null ? "" : State.s(b, "title")),
                "description", b.get("description") == null ? "" : State.s(b, "description"),
                "version", b.get("version") == null ? "1" : State.s(b, "version"),
                "created_at", State.s(b, "created_at"),
                "created_by", State.s(b, "created_by"),
                "comments_count", String.valueOf(Cues.commentsOn(st, "ASSET", id).size()),
                "LOVE", String.valueOf(loves.size()),
                "share_url", "http://share-staging.example/asset/" + id);
        if (b.get("author") != null) {
            ((Map<String, Object>) a.get("meta_data")).put("author", State.s(b, "author"));
        }
        if (b.get("youtube") != null) {
            ((Map<String, Object>) a.get("meta_data")).put("youtube", State.s(b, "youtube"));
        }
        if (viewerId != null && loves.contains(viewerId)) {
            a.put("loved", "LOVE");
        }
        // BooksListAdapter reads "purchased" for every book; nobody signed in has bought nothing.
        a.put("purchased", String.valueOf(viewer != null && State.list(viewer, "purchases").contains(id)));
        if (b.get("type") != null) {
            a.put("type", State.s(b, "type"));
        }
        if ("book".equals(State.s(b, "kind"))) {
            String files = State.MEDIA + "books/" + (b.get("folder") == null ? id : State.s(b, "folder")) + "/";
            a.put("url", "https://media-node.example/api/v1/books/" + id + ".zip");
            a.put("thumbnail_url", files + "cover.png");
            a.put("snap_url", files + "cover.png");
            a.put("normal_snap_url", files + "cover.png");
        } else {
            for (String k : new String[] {"url", "thumbnail_url", "snap_url", "normal_snap_url", "large_snap_url", "xlarge_snap_url"}) {
                if (b.get(k) != null) {
                    a.put(k, b.get(k));
                }
            }
        }
        Map<String, Object> owner = st.user(State.s(b, "created_by"));
        if (owner != null) {
            a.put("owner", Json.obj("name", State.s(owner, "name"), "location", State.s(owner, "location"),
                    "profile_picture", State.s(owner, "profile_picture")));
        }
        return a;
    }

    /**
     * The book's folder zipped: <id>.json at the top, one folder per page. Null if unknown. A book
     * with a "folder" field shares another book's folder: its JSON goes in as <id>.json with the
     * book's own _id and title.
     */
    static byte[] zip(State st, String bookId) throws IOException {
        Map<String, Object> b = st.books.get(bookId);
        String folder = b == null || b.get("folder") == null ? bookId : State.s(b, "folder");
        File dir = new File(st.stubsDir, "books/" + folder);
        File json = new File(dir, folder + ".json");
        if (b == null || !json.isFile()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            boolean shared = !folder.equals(bookId);
            add(zip, dir, "", shared ? json : null);
            if (shared) {
                Map<String, Object> book = Json.parseObject(new String(StubServer.readAll(json), "UTF-8"));
                book.put("_id", bookId);
                book.put("title", State.s(b, "title"));
                zip.putNextEntry(new ZipEntry(bookId + ".json"));
                zip.write(Json.write(book).getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix, File skip) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.equals(skip)) {
                continue;
            }
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                add(zip, f, prefix + f.getName() + "/", skip);
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(StubServer.readAll(f));
                zip.closeEntry();
            }
        }
    }

    /** Uploaded files first, then files under stubs/books and stubs/images only. */
    private static Reply file(State st, String path) throws IOException {
        byte[] uploaded = st.uploads.get(path);
        if (uploaded != null) {
            return Reply.bytes(type(path), uploaded);
        }
        File root = st.stubsDir.getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        boolean allowed = f.getPath().startsWith(new File(root, "books").getPath() + File.separator)
                || f.getPath().startsWith(new File(root, "images").getPath() + File.separator);
        if (!allowed || !f.isFile()) {
            return Reply.json(404, Json.obj("success", false, "message", "No such file"));
        }
        return Reply.bytes(type(path), StubServer.readAll(f));
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".wav")) {
            return "audio/wav";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (n.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    /** Books with a video, matching the search words (in any of the usual keys) when given. */
    private static Reply videos(State st, Request r) {
        String q = r.first("search_key", "keyword", "query", "q", "text");
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> b : st.books.values()) {
            String yt = State.s(b, "youtube");
            if (yt == null || yt.isEmpty()) {
                continue;
            }
            String hay = (State.s(b, "title") + " " + State.s(b, "description") + " " + State.list(b, "categories")).toLowerCase();
            if (q == null || hay.contains(q.toLowerCase())) {
                result.add(assetJson(st, b, st.user(r.first("user_id"))));
            }
        }
        return Reply.json(Json.obj("success", true, "result", result));
    }
}
