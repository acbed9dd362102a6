package backend;

import backend.StubServer.Reply;
import backend.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start and account calls: languages, sign in, sign up (email, phone with OTP, social), OTP verify
 * and resend, forgot password, subscription check, coupons, Facebook invite status, logout; and
 * the two outside services the app talks to: Facebook's Graph API and Branch.
 *
 * Request keys: email_id (or email), phone_number (or phone, mobile) with country_code, password,
 * verification_id (or otp) — as in JSONConstants. Account answers are HTTP 200 with a JSON body; a
 * refusal carries "message" (shown by the app) and no "user_id".
 */
final class Accounts {

    private Accounts() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.get("/languages/?", r -> Reply.json(Json.obj("success", true, "result", languages(st))));
        s.post("/user/action/signin/?", r -> signIn(st, r));
        s.post("/profile/user/?", r -> signUp(st, r));
        s.post("/user/phone/verify/?", r -> verify(st, r));
        s.post("/user/phone/verification_id/resend/?", r -> resendOtp(st, r));
        s.post("/user/email/verification/resend/?", r -> resendEmail(st, r));
        s.post("/user/action/password/reset/?", r -> resetPassword(st, r));
        s.get("/subscribe/check/([^/]+)/validity/?", r -> subscriptionCheck(st, r));
        s.get("/coupons/apply/([^/]+)/on/([^/]+)/?", r -> applyCoupon(st, r));
        s.post("/invite/fb/status/?", r -> inviteStatus(st, r));
        s.post("/invite/send/?", r -> inviteSend(st, r));
        s.any("/profile/logout/?", r -> logout(st, r));
    }

    private static List<Object> languages(State st) {
        List<Object> out = new ArrayList<>();
        for (Object l : st.languages) {
            out.add(Json.obj("id", l));
        }
        return out;
    }

    private static String email(Request r) {
        return r.first("email_id", "email", "emailId");
    }

    private static String phone(Request r) {
        return r.first("phone_number", "phone", "mobile", "mobile_number");
    }

    private static String countryCode(Request r) {
        return r.first("country_code", "countryCode");
    }

    private static String otpOf(Request r) {
        return r.first("verification_id", "otp", "verification_code", "code");
    }

    private static Reply refuse(String message, String type) {
        return Reply.json(Json.obj("success", false, "statusCode", Integer.parseInt(type), "type", type,
                "error", message, "message", message));
    }

    private static Reply signedIn(State st, Map<String, Object> u, Map<String, Object> body) {
        body.put("success", true);
        return Reply.json(body).header("Set-Cookie", "sessionId=" + st.newSession(u) + "; Path=/; HttpOnly");
    }

    /** The user named by email, or by phone (with its dialling code), in the request. */
    private static Map<String, Object> userOf(State st, Request r) {
        if (email(r) != null) {
            return st.userByEmail(email(r));
        }
        if (phone(r) != null) {
            return st.userByPhone(countryCode(r), phone(r));
        }
        return null;
    }

    private static Reply signIn(State st, Request r) {
        String provider = r.first("provider");
        if (provider != null) {
            return socialSignIn(st, r, provider);
        }
        Map<String, Object> u = userOf(st, r);
        if (u == null) {
            return refuse("No such user found", "400");
        }
        String password = r.first("password");
        if (password == null || !password.equals(State.s(u, "password"))) {
            return refuse("Invalid credentials: wrong password", "401");
        }
        if (u.get("phone_number") != null && email(r) == null && !Boolean.TRUE.equals(u.get("phone_verified"))) {
            st.otps.put(State.phoneKey(State.s(u, "country_code"), State.s(u, "phone_number")), State.otp());
            return refuse("Phone number not verified. Please enter valid OTP", "400");
        }
        return signedIn(st, u, Json.obj("user_id", State.s(u, "id"), "name", State.s(u, "name")));
    }

    /** LoginHelper's social sign-in: {provider, uid, access_token}. */
    private static Reply socialSignIn(State st, Request r, String provider) {
        String uid = r.first("uid");
        Reply bad = checkSocialToken(st, provider, uid, r.first("access_token"));
        if (bad != null) {
            return bad;
        }
        Map<String, Object> u = st.userByAccount(provider, uid);
        if (u == null) {
            return Reply.json(400, Json.obj("success", false, "error", "No such user found", "message", "No such user found"));
        }
        Map<String, Object> body = st.userJson(u);
        return signedIn(st, u, body);
    }

    /** A Facebook token must be one that /me answers for that uid; other providers need a token. */
    private static Reply checkSocialToken(State st, String provider, String uid, String token) {
        if (uid == null || token == null) {
            return Reply.json(400, Json.obj("success", false, "message", "uid and access_token are required"));
        }
        if ("FACEBOOK".equalsIgnoreCase(provider) && !uid.equals(st.facebookTokens.get(token))) {
            return Reply.json(401, Json.obj("success", false, "message", "Invalid Facebook access token"));
        }
        return null;
    }

    private static Reply signUp(State st, Request r) {
        if (r.fields.get("accounts") instanceof List) {
            return socialSignUp(st, r);
        }
        String password = r.first("password");
        if (phone(r) != null && email(r) == null) {
            return phoneSignUp(st, r, password);
        }
        String email = email(r);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refuse("Please enter a valid email id", "400");
        }
        if (password == null || password.length() < 6) {
            return refuse("Password must be at least 6 characters", "400");
        }
        if (st.userByEmail(email) != null) {
            return refuse("Email id already registered", "409");
        }
        Map<String, Object> u = st.newUser(r.first("name") != null ? r.first("name") : email.substring(0, email.indexOf('@')));
        u.put("email", email);
        u.put("password", password);
        u.put("email_verified", false);
        return signedIn(st, u, Json.obj("user_id", State.s(u, "id"), "name", State.s(u, "name"),
                "message", "Welcome! A verification mail was sent to " + email));
    }

    private static Reply phoneSignUp(State st, Request r, String password) {
        String cc = countryCode(r);
        String number = phone(r);
        if (State.digits(number).length() < 6) {
            return Reply.json(Json.obj("success", false, "message", "Please enter a valid phone number"));
        }
        Map<String, Object> u = st.userByPhone(cc, number);
        if (u != null && Boolean.TRUE.equals(u.get("phone_verified"))) {
            return Reply.json(Json.obj("success", false, "message", "Phone number already registered"));
        }
        if (u == null) {
            if (password == null || password.length() < 6) {
                return Reply.json(Json.obj("success", false, "message", "Password must be at least 6 characters"));
            }
            u = st.newUser(r.first("name") != null ? r.first("name") : "+" + State.digits(cc) + " " + number);
            u.put("country_code", State.digits(cc));
            u.put("phone_number", State.digits(number));
            u.put("phone_verified", false);
        }
        if (password != null) {
            u.put("password", password);
        }
        st.otps.put(State.phoneKey(cc, number), State.otp());
        return Reply.json(Json.obj("success", true, "message",
                "A verification code was sent to +" + State.digits(cc) + " " + State.digits(number)));
    }

    @SuppressWarnings("unchecked")
    private static Reply socialSignUp(State st, Request r) {
        List<Object> accounts = (List<Object>) r.fields.get("accounts");
        if (accounts.isEmpty()) {
            return Reply.json(400, Json.obj("success", false, "message", "accounts is empty"));
        }
        Map<String, Object> acc = (Map<String, Object>) accounts.get(0);
        String provider = State.s(acc, "provider");
        String uid = State.s(acc, "uid");
        Reply bad = checkSocialToken(st, provider, uid, State.s(acc, "access_token"));
        if (bad != null) {
            return bad;
        }
        Map<String, Object> u = st.userByAccount(provider, uid);
        boolean created = false;
        if (u == null) {
            u = st.user(r.first("user_id"));
            if (u == null) {
                Map<String, Object> fb = st.facebookUsers.get(uid);
                String name = r.first("name") != null ? r.first("name") : State.s(fb, "name");
                u = st.newUser(name != null ? name : provider + " user");
                if (fb != null && fb.get("email") != null && st.userByEmail(State.s(fb, "email")) == null) {
                    u.put("email", fb.get("email"));
                }
                created = true;
            }
            State.list(u, "accounts").add(Json.obj("provider", provider.toUpperCase(), "uid", uid));
        }
        if (r.first("photo_url") != null) {
            u.put("profile_picture", r.first("photo_url"));
        }
        for (String k : new String[] {"push_id", "device_id", "mac_id"}) {
            if (r.first(k) != null) {
                u.put(k, r.first(k));
            }
        }
        Reply reply = signedIn(st, u, Json.obj("user_id", State.s(u, "id"), "exists", "true",
                "new_user", created, "name", State.s(u, "name")));
        reply.status = created ? 201 : 200;
        return reply;
    }

    private static Reply verify(State st, Request r) {
        String key = State.phoneKey(countryCode(r), phone(r));
        Map<String, Object> u = st.userByPhone(countryCode(r), phone(r));
        if (u == null) {
            return Reply.json(Json.obj("success", false, "message", "No such user found"));
        }
        String sent = st.otps.get(key);
        String given = otpOf(r);
        if (sent == null || given == null || !sent.equals(given.trim())) {
            return Reply.json(Json.obj("success", false, "message", "Please enter valid OTP"));
        }
        st.otps.remove(key);
        u.put("phone_verified", true);
        return signedIn(st, u, Json.obj("result", Json.obj("user_id", State.s(u, "id"), "name", State.s(u, "name")),
                "message", "Phone number verified"));
    }

    private static Reply resendOtp(State st, Request r) {
        Map<String, Object> u = st.userByPhone(countryCode(r), phone(r));
        if (u == null) {
            return Reply.json(Json.obj("success", false, "message", "No such user found"));
        }
        if (Boolean.TRUE.equals(u.get("phone_verified"))) {
            return Reply.json(Json.obj("success", false, "message", "Phone number already verified"));
        }
        st.otps.put(State.phoneKey(countryCode(r), phone(r)), State.otp());
        return Reply.json(Json.obj("success", true, "message", "A new verification code was sent to +"
                + State.digits(countryCode(r)) + " " + State.digits(phone(r))));
    }

    private static Reply resendEmail(State st, Request r) {
        Map<String, Object> u = email(r) != null ? st.userByEmail(email(r)) : st.user(r.first("user_id"));
        if (u == null || u.get("email") == null) {
            return Reply.json(Json.obj("success", false, "message", "No such user found"));
        }
        if (Boolean.TRUE.equals(u.get("email_verified"))) {
            return Reply.json(Json.obj("success", false, "message", "Email id already verified"));
        }
        return Reply.json(Json.obj("success", true, "message", "A verification mail was sent to " + u.get("email")));
    }

    private static Reply resetPassword(State st, Request r) {
        Map<String, Object> u = userOf(st, r);
        if (u == null) {
            return Reply.json(Json.obj("success", false, "message", "No such user found"));
        }
        u.put("reset_token", State.token());
        String to = email(r) != null ? State.s(u, "email")
                : "+" + State.s(u, "country_code") + " " + State.s(u, "phone_number");
        return Reply.json(Json.obj("success", true, "message", "Password reset instructions were sent to " + to));
    }

    private static Reply subscriptionCheck(State st, Request r) {
        Map<String, Object> u = st.user(r.p(1));
        if (u == null) {
            return Reply.json(Json.obj("success", false, "statusCode", 404, "message", "No such user found",
                    "result", Json.obj("status", 0)));
        }
        return Reply.json(Json.obj("success", true, "statusCode", 200, "result", st.subscriptionJson(u)));
    }

    @SuppressWarnings("unchecked")
    private static Reply applyCoupon(State st, Request r) {
        String code = r.p(1);
        Map<String, Object> u = st.user(r.p(2));
        if (u == null) {
            return Reply.json(Json.obj("success", false, "statusCode", 404, "message", "No such user found"));
        }
        Map<String, Object> coupon = null;
        for (Object o : st.coupons) {
            if (code.equalsIgnoreCase(State.s((Map<String, Object>) o, "code"))) {
                coupon = (Map<String, Object>) o;
            }
        }
        if (coupon == null) {
            return Reply.json(Json.obj("success", false, "statusCode", 400, "message", "Invalid coupon code"));
        }
        if (State.n(coupon, "expires_at") > 0 && State.n(coupon, "expires_at") < State.now()) {
            return Reply.json(Json.obj("success", false, "statusCode", 410, "message", "This coupon has expired"));
        }
        if (State.s(u, "id").equals(State.s(coupon, "owner"))) {
            return Reply.json(Json.obj("success", false, "statusCode", 400, "message", "You cannot apply your own code"));
        }
        List<Object> usedBy = State.list(coupon, "used_by");
        if (usedBy.contains(State.s(u, "id"))) {
            return Reply.json(Json.obj("success", false, "statusCode", 409, "message", "Coupon already applied"));
        }
        usedBy.add(State.s(u, "id"));
        st.subscribe(u, (int) State.n(coupon, "days"), "coupon", null);
        return Reply.json(Json.obj("success", true, "statusCode", 200, "message", "User successfully subscribed.",
                "result", st.subscriptionJson(u)));
    }

    @SuppressWarnings("unchecked")
    private static Reply inviteStatus(State st, Request r) {
        Map<String, Object> u = st.user(r.first("user_id"));
        if (u == null) {
            return Reply.json(404, Json.obj("success", false, "message", "No such user found"));
        }
        List<Object> joined = new ArrayList<>();
        List<Object> toJoin = new ArrayList<>();
        for (Object o : State.list(u, "accounts")) {
            Map<String, Object> a = (Map<String, Object>) o;
            Map<String, Object> fb = st.facebookUsers.get(State.s(a, "uid"));
            if (!"FACEBOOK".equalsIgnoreCase(State.s(a, "provider")) || fb == null) {
                continue;
            }
            for (Object f : State.list(fb, "friends")) {
                Map<String, Object> friend = st.facebookUsers.get(String.valueOf(f));
                if (friend == null) {
                    continue;
                }
                Map<String, Object> member = st.userByAccount("FACEBOOK", String.valueOf(f));
                Map<String, Object> item = Json.obj("name", State.s(friend, "name"), "profile_picture",
                        member != null ? State.s(member, "profile_picture") : State.MEDIA + "images/avatar.png");
                (member != null ? joined : toJoin).add(item);
            }
        }
        return Reply.json(Json.obj("success", true, "friends_joined", joined, "friends_to_join", toJoin));
    }

    /** A promo code of the user's own that gives a friend a subscription. */
    @SuppressWarnings("unchecked")
    private static Reply inviteSend(State st, Request r) {
        Map<String, Object> u = st.user(r.first("user_id"));
        if (u == null) {
            return Reply.json(404, Json.obj("success", false, "message", "No such user found"));
        }
        String code = "INV" + State.s(u, "id").toUpperCase();
        boolean exists = false;
        for (Object o : st.coupons) {
            exists |= code.equals(State.s((Map<String, Object>) o, "code"));
        }
        if (!exists) {
            st.coupons.add(Json.obj("code", code, "days", 30L, "owner", State.s(u, "id")));
        }
        String channel = r.first("channel");
        return Reply.json(Json.obj("success", true, "promo_code", code, "channel", channel,
                "result", Json.obj("promo_code", code, "message", "Use my code " + code + " for a month of free books")));
    }

    private static Reply logout(State st, Request r) {
        String sid = r.session();
        if (sid == null || st.sessions.remove(sid) == null) {
            return Reply.json(401, Json.obj("success", false, "message", "Not signed in"));
        }
        return Reply.json(Json.obj("success", true, "message", "Logged out"));
    }

    // ---- Facebook Graph API (graph.facebook.com) -------------------------------------------

    static Reply facebook(State st, Request r) throws Exception {
        String path = r.path.replaceFirst("^/v\\d+\\.\\d+", "");
        String token = r.first("access_token");
        String fbId = token == null ? null : st.facebookTokens.get(token);
        if (path.equals("/me") || path.startsWith("/me/")) {
            if (fbId == null) {
                return Reply.json(400, Json.obj("error", Json.obj("message", "Invalid OAuth access token.",
                        "type", "OAuthException", "code", 190)));
            }
            Map<String, Object> fb = st.facebookUsers.get(fbId);
            // The permission list is fixed here: whatever the token, public_profile and email come
            // back as granted, whereas Facebook's Graph API lists only the permissions the user
            // actually granted to the app, including declined ones.
            if (path.equals("/me/permissions")) {
                return Reply.json(Json.obj("data", List.of(Json.obj("permission", "public_profile", "status", "granted"),
                        Json.obj("permission", "email", "status", "granted"))));
            }
            if (path.equals("/me/friends")) {
                List<Object> data = new ArrayList<>();
                for (Object f : State.list(fb, "friends")) {
                    if (st.userByAccount("FACEBOOK", String.valueOf(f)) != null && st.facebookUsers.get(String.valueOf(f)) != null) {
                        data.add(Json.obj("id", f, "name", State.s(st.facebookUsers.get(String.valueOf(f)), "name")));
                    }
                }
                return Reply.json(Json.obj("data", data, "summary", Json.obj("total_count", State.list(fb, "friends").size())));
            }
            return Reply.json(me(fb));
        }
        if (path.matches("/?") && r.first("batch") != null) {
            return facebookBatch(st, r, token);
        }
        if (path.equals("/oauth/access_token")) {
            String t = r.first("fb_exchange_token", "access_token");
            if (t == null || !st.facebookTokens.containsKey(t)) {
                return Reply.json(400, Json.obj("error", Json.obj("message", "Invalid OAuth access token.",
                        "type", "OAuthException", "code", 190)));
            }
            // The token handed in comes back unchanged, with an absolute expires_at sixty days on.
            // Facebook's token exchange instead issues a new long-lived token and reports its
            // lifetime as expires_in seconds.
            return Reply.json(Json.obj("access_token", t, "expires_at", State.now() + 60L * 86400));
        }
        // SDK housekeeping (app settings, app events): nothing to compute from
        return Reply.json("POST".equals(r.method) ? Json.obj("success", true) : Json.obj("id", path.replace("/", "")));
    }

    /** A Graph batch: each {method, relative_url} answered as above, as {code, body}. */
    @SuppressWarnings("unchecked")
    private static Reply facebookBatch(State st, Request r, String token) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<Object>) Json.parse(r.first("batch"))) {
            Map<String, Object> item = (Map<String, Object>) o;
            String url = State.s(item, "relative_url");
            Request one = new Request();
            one.method = State.s(item, "method") == null ? "GET" : State.s(item, "method").toUpperCase();
            one.host = r.host;
            one.path = "/" + url.replaceFirst("^/", "").replaceFirst("\\?.*", "");
            if (url.contains("?")) {
                one.fields.putAll(Request.form(url.substring(url.indexOf('?') + 1)));
            }
            if (item.get("body") != null) {
                one.fields.putAll(Request.form(State.s(item, "body")));
            }
            if (one.first("access_token") == null && token != null) {
                one.fields.put("access_token", token);
            }
            Reply reply = facebook(st, one);
            // Each batch answer carries an empty headers list here, whereas the Graph API fills it
            // with the response's own headers as name and value pairs.
            out.add(Json.obj("code", reply.status, "headers", new ArrayList<>(),
                    "body", new String(reply.body, java.nio.charset.StandardCharsets.UTF_8)));
        }
        return Reply.json(out);
    }

    private static Map<String, Object> me(Map<String, Object> fb) {
        String name = State.s(fb, "name") == null ? "" : State.s(fb, "name");
        int sp = name.indexOf(' ');
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("id", State.s(fb, "id"));
        me.put("name", name);
        me.put("first_name", sp < 0 ? name : name.substring(0, sp));
        me.put("last_name", sp < 0 ? "" : name.substring(sp + 1));
        if (fb.get("email") != null) {
            me.put("email", fb.get("email"));
        }
        // The picture is always the same stub avatar, marked as not a silhouette, whereas the
        // Graph API gives each user's own profile picture URL.
        me.put("picture", Json.obj("data", Json.obj("is_silhouette", false,
                "url", State.MEDIA + "images/avatar.png")));
        return me;
    }

    // ---- Branch (api.branch.io) ----------------------------------------------------------

    static Reply branch(State st, Request r) {
        String p = r.path;
        if (p.matches("/v1/(install|open|logout)/?")) {
            String identity = r.first("identity_id") != null ? r.first("identity_id") : "bi_" + State.token().substring(0, 8);
            // The data field always says no Branch link was clicked, and the identity is made up
            // when none is sent. Branch's install and open calls instead report the parameters of
            // the link that actually brought the user in.
            return Reply.json(Json.obj("session_id", State.token(), "identity_id", identity,
                    "device_fingerprint_id", "df_" + State.token().substring(0, 8),
                    "link", "https://bnc.lt/i/" + identity, "data", "{\"+clicked_branch_link\":false}"));
        }
        if (p.matches("/v1/profile/?")) {
            String identity = r.first("identity");
            return Reply.json(Json.obj("identity_id", "bi_" + identity, "link", "https://bnc.lt/i/bi_" + identity,
                    "referring_data", "{}"));
        }
        if (p.startsWith("/v1/credits/")) {
            return Reply.json(Json.obj("default", credits(st, p.substring("/v1/credits/".length()))));
        }
        if (p.matches("/v1/redeem/?")) {
            String identity = r.first("identity_id");
            int have = credits(st, identity);
            int amount = (int) State.n(r.fields, "amount");
            if (identity == null || amount > have) {
                return Reply.json(400, Json.obj("error", Json.obj("code", 400, "message", "Not enough credits")));
            }
            st.branchCredits.put(identity.replaceFirst("^bi_", ""), have - amount);
            return Reply.json(Json.obj());
        }
        if (p.matches("/v1/url/?")) {
            // A random short link is returned, and nothing sent with the request is stored against
            // it. Branch instead creates a link that carries the given data and hands that data
            // back when the link is opened.
            return Reply.json(Json.obj("url", "https://bnc.lt/l/" + State.token().substring(0, 10)));
        }
        return Reply.json(Json.obj());
    }

    private static int credits(State st, String identityId) {
        Integer c = identityId == null ? null : st.branchCredits.get(identityId.replaceFirst("^bi_", ""));
        return c == null ? 0 : c;
    }
}
