package backend;

import backend.StubServer.Reply;
import backend.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Subscriptions and purchases as recorded after a payment (/subscribe/add, /purchase/add), the
 * Paytm checksum pair, and the payment gateway page (which answers unpaid: it only cancels).
 * Nothing here marks anyone paid by itself: a subscription or purchase is recorded only when the
 * app reports a transaction, or when a test calls StubServer.grantSubscription/grantPurchase.
 */
final class Payments {

    private static final String MERCHANT_KEY = "stand-in-merchant-key";

    private Payments() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.post("/subscribe/add/?", r -> subscribe(st, r));
        s.post("/purchase/add/?", r -> purchase(st, r));
        s.post("/paytm/genChecksum/?", r -> Reply.json(Json.obj("CHECKSUMHASH", checksum(r.fields),
                "ORDER_ID", r.first("ORDER_ID"), "payt_STATUS", "1")));
        s.post("/paytm/verifyChecksum/?", r -> {
            String given = r.first("CHECKSUMHASH");
            boolean valid = given != null && given.equals(checksum(r.fields));
            return Reply.json(Json.obj("IS_CHECKSUM_VALID", valid ? "Y" : "N", "ORDER_ID", r.first("ORDER_ID")));
        });
        s.get("/[^/]+/c/android/dopayment/?", r -> Reply.text(200, "text/html; charset=utf-8",
                "<html><body><p>Payments are not available on the stand-in backend.</p>"
                        + "<script>function notifyFinish(){}"
                        + "if(window.PaymentHandler){PaymentHandler.cancel('not available');}</script></body></html>"));
    }

    private static String transaction(Request r) {
        return r.first("tid", "transaction_id", "txn_id", "order_id", "ORDER_ID");
    }

    private static Reply subscribe(State st, Request r) {
        Map<String, Object> u = st.user(r.first("user_id"));
        if (u == null) {
            return Reply.json(404, Json.obj("success", false, "message", "No such user found"));
        }
        if (transaction(r) == null) {
            return Reply.json(402, Json.obj("success", false, "message", "No payment given"));
        }
        String type = r.first("type", "subscription_type", "plan");
        boolean yearly = type != null && type.toLowerCase().contains("year");
        boolean had = st.subscribed(u);
        st.subscribe(u, yearly ? 365 : 30, r.first("subscribed_from", "platform") == null ? "app"
                : r.first("subscribed_from", "platform").toLowerCase(), transaction(r));
        State.map(u, "subscription").put("type", yearly ? "yearly" : "monthly");
        return Reply.json(Json.obj("success", true, "statusCode", 200,
                "message", had ? "User's subscription successfully modified." : "User successfully subscribed.",
                "result", st.subscriptionJson(u)));
    }

    private static Reply purchase(State st, Request r) {
        Map<String, Object> u = st.user(r.first("user_id"));
        String book = r.first("asset_id", "book_id", "id");
        if (u == null || book == null || !st.books.containsKey(book)) {
            return Reply.json(404, Json.obj("success", false, "message", u == null ? "No such user found" : "No such book"));
        }
        if (transaction(r) == null) {
            return Reply.json(402, Json.obj("success", false, "message", "No payment given"));
        }
        if (!State.list(u, "purchases").contains(book)) {
            State.list(u, "purchases").add(book);
        }
        return Reply.json(Json.obj("success", true, "statusCode", 200, "message", "Purchased successfully.",
                "result", Json.obj("asset_id", book, "purchased", "true")));
    }

    /** SHA-256 over the sorted parameters (without CHECKSUMHASH) and the merchant key. */
    private static String checksum(Map<String, Object> fields) throws Exception {
        TreeMap<String, Object> sorted = new TreeMap<>(fields);
        sorted.remove("CHECKSUMHASH");
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            b.append(e.getKey()).append('=').append(e.getValue()).append('|');
        }
        b.append(MERCHANT_KEY);
        byte[] d = MessageDigest.getInstance("SHA-256").digest(b.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : d) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}
