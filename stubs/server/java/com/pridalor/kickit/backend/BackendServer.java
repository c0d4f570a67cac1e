/*
 * Stand-in replacement for the app's backend and for the GIPHY API, not the real ones: a small HTTP server on
 * 127.0.0.1 that answers every request the app's Server and GIPHY classes make, computed from what was sent
 * before and kept in memory. Started by tests in-process (start(0)) or on its own through main(). A new user
 * takes the name that the Facebook stand-in's access token (fb_token) carries after its second ':'.
 */
package com.pridalor.kickit.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /**
     * Handed out in order, one per account, by askNextQuestion: the first at sign-up and the next
     * after each post, until all five are used.
     */
    static final String[] QUESTIONS = {
            "What's the best thing that happened to you today?",
            "What's a song you can't stop listening to?",
            "Where's the best place to eat around here?",
            "What are you looking forward to this week?",
            "What would you do with a free day tomorrow?"};
    /**
     * INVITE_FIRE is paid for a first invite to a phone number, CHEAT_FIRE by the FIRE code, and
     * PHOTOS is the number of profile photo slots.
     */
    static final int INVITE_FIRE = 5, CHEAT_FIRE = 100, PHOTOS = 5;
    /**
     * Radius of the unlocked Nearby feed, compared with miles() between the caller's and each
     * post's stored location.
     */
    static final double NEARBY_MILES = 100;
    /**
     * Album names by index; album ids are "<userId>-<index>" and album n holds 4 + n generated
     * photos, so the third album has six.
     */
    static final String[] ALBUMS = {"Profile Pictures", "Mobile Uploads", "Timeline Photos"};
    /**
     * Access levels of a route: NONE skips authenticate, ANY authenticates when credentials are
     * sent but lets the caller stay unknown, USER needs a logged-in, non-anonymous account.
     */
    private static final int NONE = 0, ANY = 1, USER = 2;
    /**
     * Strips the version segment, so "/v1.2/posts/get" gives "/posts/get" in group 1, the key that
     * routes are looked up by.
     */
    private static final Pattern API = Pattern.compile("/v[0-9.]+(/.*)");

    /** A logged-in user, or an anonymous id from the first app open. */
    static class Account {
        /**
         * Set for accounts from first-open; such accounts are never friends or blockers and can't
         * use USER routes.
         */
        boolean anon;
        /**
         * id comes from the shared nextId counter, so a user id and an anonymous id never
         * coincide; nextQuestion indexes QUESTIONS.
         */
        int id, bonusFire, nextQuestion;
        /**
         * token is a random secret that authenticate compares on each authenticated request;
         * shareCode is assigned on the first shareLink call and then kept.
         */
        String token, name, fbId, fbToken, fcmToken, shareCode;
        /**
         * {lat, lon} from the last /users/location call, replaced by a new array each time rather
         * than changed in place.
         */
        double[] location;
        /**
         * linkFetched turns true when the account's share page is fetched; verifyShare then sets
         * unlocked, which opens Nearby and starting new conversations.
         */
        boolean linkFetched, unlocked;
        /**
         * Profile photo URLs, slot 1 at index 0; login puts one in and upload only appends past
         * the end, so the list holds at most PHOTOS.
         */
        final List<String> photos = new ArrayList<>();
        /**
         * One-time cheat codes already redeemed; RESET empties it.
         */
        final Set<String> usedCodes = new LinkedHashSet<>();

        String key() {
            // Voter sets hold this key, so votes from logged-in and anonymous accounts share one
            // set, with "u7" and "a7" kept apart.
            return (anon ? "a" : "u") + id;
        }
    }

    static class Post {
        /**
         * shares only counts /posts/share calls; it is read through the shares() hook, not sent in
         * feeds.
         */
        int id, shares;
        Account poster;
        String text, picture;
        long time = System.currentTimeMillis();
        /**
         * The poster's location array at posting time; since locations are replaced rather than
         * mutated, later moves don't shift the post.
         */
        double[] location;
        /**
         * Keys of accounts that fired the post; its size is the post's score, which the hot feed
         * sorts by.
         */
        final Set<String> voters = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int id;
        Post post;
        Account author;
        String text;
        long time = System.currentTimeMillis();
        double[] location;
        final Set<String> voters = new LinkedHashSet<>();
    }

    static class Conversation {
        int id;
        Account a, b;
        final List<Message> messages = new ArrayList<>();
        /**
         * Per user id, the id of the last message that user has seen; a message is unread only
         * when its id is greater, which works because message ids come from the rising nextId.
         */
        final Map<Integer, Integer> lastRead = new HashMap<>();
    }

    static class Message {
        int id;
        Account from;
        String text;
        long time = System.currentTimeMillis();
    }

    static class Notification {
        /**
         * type is "question" or "post"; for post ones, postId is the post id as text and id the
         * comment id, or "" when the notification is for a fire.
         */
        String type, text, postId, id;
        Account actor;
        long time = System.currentTimeMillis();
    }

    /** An answer of the form {"success":false,"error":...}. */
    static class Fail extends RuntimeException {
        /**
         * Text meant for the person; the exception message carries the machine error code.
         */
        final String human;

        Fail(String error, String human) {
            super(error);
            this.human = human;
        }
    }

    /** An unknown path or file: answered with 404. */
    static class NotFound extends Exception {
        NotFound(String what) {
            super(what);
        }
    }

    static class Req {
        final Map<String, String> params;
        /**
         * Set by api() from authenticate; stays null when no credentials were sent to an ANY
         * route.
         */
        Account me;

        Req(Map<String, String> params) {
            this.params = params;
        }

        String str(String name) {
            String value = params.get(name);
            // A Fail rather than a plain exception, so a missing parameter becomes a normal error
            // answer.
            if (value == null) throw new Fail("missing_" + name, "Something went wrong.");
            return value;
        }

        int num(String name) {
            // Trims first, so " 12 " gives 12; text that is no number throws
            // NumberFormatException, which api() answers as bad_request.
            return Integer.parseInt(str(name).trim());
        }

        Account identified() {
            // For ANY routes that still need someone behind the call, whether logged in or
            // anonymous.
            if (me == null) throw new Fail("no_id", "Please open the app again.");
            return me;
        }
    }

    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final int auth;
        final Handler handler;

        Route(String method, int auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final String base;
    /**
     * nextId numbers accounts, posts, comments, conversations, messages and invites alike, so ids
     * only grow and creation order can be read from them.
     */
    private int minAppVersion, nextId = 1;
    /**
     * Keyed by path only, so each path has one method; another route() call for the same path
     * replaces the first.
     */
    private final Map<String, Route> routes = new HashMap<>();
    /**
     * users keeps sign-up order, which /friends/find reverses to list newest first; anons holds
     * the accounts from first-open.
     */
    private final Map<Integer, Account> users = new LinkedHashMap<>(), anons = new HashMap<>();
    private final Map<String, Account> usersByFb = new HashMap<>(), byShareCode = new HashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new HashMap<>();
    private final Map<Integer, Conversation> chats = new LinkedHashMap<>();
    /**
     * Per user id, in arrival order; /notifications reverses them to answer newest first.
     */
    private final Map<Integer, List<Notification>> notifications = new HashMap<>();
    /**
     * Each maps a user id to user ids: friends in both directions, requestsTo the senders of
     * requests waiting for that user, blocks whom that user blocked.
     */
    private final Map<Integer, Set<Integer>> friends = new HashMap<>(), requestsTo = new HashMap<>(),
            blocks = new HashMap<>();
    /**
     * Phone numbers each account invited, repeats included.
     */
    private final Map<Integer, List<String>> invitesSent = new HashMap<>();
    private final List<Map<String, String>> analytics = new ArrayList<>();
    /**
     * Read while the server is built, so a missing data file makes the constructor throw
     * IllegalStateException.
     */
    private final List<String[]> contacts = readTable("invites.txt"), gifs = readTable("gifs.txt");
    /**
     * Image bytes by "name.format", so each picture is made once and then reused.
     */
    private final Map<String, byte[]> imageCache = new HashMap<>();

    private BackendServer(int port) throws IOException {
        // Bound to loopback only; port 0 lets the system pick a free port, which port() then
        // reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context for every path: exchange does all the dispatching itself.
        http.createContext("/", this::exchange);
        // Built from the bound port, so with start(0) it still holds the port actually chosen.
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        // Routes are in place before start(), so no request meets an empty table.
        addRoutes();
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        // Delay 0: stops at once instead of waiting for exchanges still running.
        http.stop(0);
    }

    /** args: [port (default 8080)] [minimum app version (default 0)] */
    public static void main(String[] args) throws IOException {
        // Example: arguments "9000 3" serve on port 9000 and answer valid=false to any app version
        // below 3.
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) server.setMinAppVersion(Integer.parseInt(args[1]));
        System.out.println("Backend replacement running at " + server.baseUrl());
    }

    // ---- hooks for tests ----

    public synchronized void setMinAppVersion(int version) {
        minAppVersion = version;
    }

    /** Every analytics event received: its path (e.g. "/analytics/track-event") under "path", and its params. */
    public synchronized List<Map<String, String>> analyticsEvents() {
        // A copy of the list, so events arriving later don't show up in a result already taken.
        return new ArrayList<>(analytics);
    }

    public synchronized String fcmToken(int userId) {
        return users.containsKey(userId) ? users.get(userId).fcmToken : null;
    }

    /** {lat, lon} last sent by the user, or by the anonymous id when anon is true; null when none. */
    public synchronized double[] location(boolean anon, int id) {
        Account a = (anon ? anons : users).get(id);
        return a == null ? null : a.location;
    }

    public synchronized List<String> invitesSent(int userId) {
        return new ArrayList<>(invitesSent.getOrDefault(userId, Collections.emptyList()));
    }

    /** Ids of the users whose friend request to this user is waiting. */
    public synchronized List<Integer> friendRequestsTo(int userId) {
        // set() creates an empty entry for an unknown id, so this gives an empty list rather than
        // failing.
        return new ArrayList<>(set(requestsTo, userId));
    }

    /** How many times the app reported the post shared (0 when there is no such post). */
    public synchronized int shares(int postId) {
        return posts.containsKey(postId) ? posts.get(postId).shares : 0;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        // Defaults for a JSON answer; the branches below change them for images and pages.
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            // Query parameters go in first and POST body fields after, so a field sent in both
            // places keeps the body's value.
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            // All shared state is touched only under this lock, the same one the synchronized test
            // hooks take; parsing is done before taking it.
            synchronized (this) {
                Matcher api = API.matcher(path);
                // "/img/user3.png" gives the name "user3": 5 characters of prefix and 4 of suffix
                // are cut.
                if (path.startsWith("/img/") && path.endsWith(".png")) {
                    type = "image/png";
                    body = image(path.substring(5, path.length() - 4), "png");
                } else if (path.startsWith("/giphy/media/") && path.endsWith(".gif")) {
                    type = "image/gif";
                    // "/giphy/media/abc_s.gif" gives "abc_s" after the 13-character prefix.
                    body = image(path.substring(13, path.length() - 4), "gif");
                } else if (path.startsWith("/giphy/v1/gifs/") && "GET".equals(method)) {
                    // The rest of the path is "trending" or "search"; anything else is NotFound.
                    body = giphy(path.substring(15), params).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/") || path.startsWith("/s/") || path.startsWith("/p/")) {
                    type = "text/html; charset=utf-8";
                    body = page(path).getBytes(StandardCharsets.UTF_8);
                } else if (api.matches()) {
                    body = api(method, api.group(1), params).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    // No branch matched: the null body becomes a 404 below.
                    body = null;
                }
            }
        } catch (NotFound e) {
            body = null;
        } catch (Exception e) {
            // Anything else thrown, such as an exception from a route other than Fail or
            // NumberFormatException, gives a 500 with a JSON error body.
            e.printStackTrace();
            code = 500;
            body = "{\"success\":false,\"error\":\"server_error\"}".getBytes(StandardCharsets.UTF_8);
        }
        // NotFound and unmatched paths both end here with a plain-text "not found".
        if (body == null) {
            code = 404;
            type = "text/plain; charset=utf-8";
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // The body is complete before sending, so its length goes out as a fixed Content-Length.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // "a=1&b" gives a="1" and b=""; only the first '=' splits, so "x=1=2" gives x="1=2".
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder turns '+' into a space and %XX escapes into UTF-8 characters.
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String method, String path, Map<String, String> params) throws Exception {
        // Any path under /analytics/ is recorded with its parameters, needing no route or
        // credentials.
        if (path.startsWith("/analytics/") && "POST".equals(method)) {
            Map<String, String> event = new LinkedHashMap<>();
            event.put("path", path);
            event.putAll(params);
            analytics.add(event);
            return ok();
        }
        Route route = routes.get(path);
        // A known path called with the wrong method is also a 404.
        if (route == null || !route.method.equals(method)) throw new NotFound(path);
        Req r = new Req(params);
        try {
            // Inside the try, so bad credentials become an auth error answer rather than a 500.
            if (route.auth != NONE) r.me = authenticate(params);
            // ANY routes let a null me through, so their handlers check it themselves, as
            // identified() does.
            if (route.auth == USER && (r.me == null || r.me.anon)) throw new Fail("login_required", "Please log in first.");
            return route.handler.handle(r);
        } catch (Fail f) {
            // Fail answers still go out with status 200; the failure shows only in the JSON.
            return error(f.getMessage(), f.human);
        } catch (NumberFormatException e) {
            return error("bad_request", "Something went wrong.");
        }
    }

    private Account authenticate(Map<String, String> p) {
        Account a = null;
        if (p.containsKey("user_id")) {
            // user_id wins when both kinds of id are sent; a non-numeric id throws
            // NumberFormatException, answered as bad_request.
            a = users.get(Integer.parseInt(p.get("user_id")));
            // An unknown id and a wrong token give the same error.
            if (a == null || !a.token.equals(p.get("token"))) throw new Fail("auth", "Please log in again.");
        } else if (p.containsKey("anon_id")) {
            a = anons.get(Integer.parseInt(p.get("anon_id")));
            if (a == null || !a.token.equals(p.get("anon_token"))) throw new Fail("auth", "Please open the app again.");
        }
        // null when neither kind of id was sent.
        return a;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject error(String error, String human) throws JSONException {
        return new JSONObject().put("success", false).put("error", error).put("human_readable_error", human);
    }

    private void route(String method, String path, int auth, Handler handler) {
        routes.put(path, new Route(method, auth, handler));
    }

    // ---- the endpoints (paths after the version segment) ----

    private void addRoutes() {
        route("POST", "/users/first-open", NONE, r -> {
            // The new anonymous account's id and token are what the app later sends as anon_id and
            // anon_token.
            Account a = account(true, "Someone");
            anons.put(a.id, a);
            return ok().put("anon_id", a.id).put("anon_token", a.token);
        });
        route("POST", "/users/login", ANY, r -> {
            String fbId = r.str("fb_id");
            // fb_id is the key: logging in again with it returns the same account, name and token.
            Account a = usersByFb.get(fbId);
            boolean isNew = a == null;
            if (isNew) {
                // the name Facebook tells for the token: the stand-in's token ends in ':' and the name
                String[] token = r.params.getOrDefault("fb_token", "").split(":", 3);
                // "1001:abc:Sam Tester".split(":", 3) gives three parts ending in "Sam Tester",
                // and the limit keeps any ':' inside the name; a token with fewer than two ':'
                // falls back to "User 1001".
                a = account(false, token.length == 3 ? token[2] : "User " + fbId);
                a.fbId = fbId;
                // The first photo slot points at a generated image, so picture() has one from the
                // start.
                a.photos.add(base + "img/user" + a.id + ".png");
                users.put(a.id, a);
                usersByFb.put(fbId, a);
                askNextQuestion(a);
            }
            // Stored on every login, new account or not, but only when sent.
            if (r.params.containsKey("fb_token")) a.fbToken = r.params.get("fb_token");
            return ok().put("user_id", a.id).put("token", a.token).put("name", a.name)
                    .put("picture_url", picture(a)).put("new_user", isNew);
        });
        route("POST", "/users/fb-token", USER, r -> {
            r.me.fbToken = r.str("fb_token");
            // The name is not read again from the new token; it stays as set at sign-up.
            return ok().put("name", r.me.name).put("prof_url", picture(r.me));
        });
        route("POST", "/users/fcm-token", USER, r -> {
            r.me.fcmToken = r.str("fcm_token");
            return ok();
        });
        route("POST", "/users/location", ANY, r -> {
            // A fresh array each call, so posts and comments keep the location they were made at;
            // a malformed number gives bad_request.
            r.identified().location = new double[]{Double.parseDouble(r.str("lat")), Double.parseDouble(r.str("lon"))};
            return ok();
        });
        route("GET", "/app/version", ANY, r ->
                ok().put("valid", Integer.parseInt(r.params.getOrDefault("version", "0")) >= minAppVersion));
        // " fire " reaches cheatCode as "FIRE"; r.me may be null here, which cheatCode answers
        // itself.
        route("POST", "/cheat-code", ANY, r -> cheatCode(r.me, r.str("code").trim().toUpperCase(Locale.US)));

        route("GET", "/feed/recent", ANY, r -> feed(r.me, visiblePosts(r.me)));
        route("GET", "/feed/hot", ANY, r -> {
            List<Post> list = visiblePosts(r.me);
            // Most fires first, and the newer post first among equals.
            list.sort(Comparator.comparingInt((Post p) -> -p.voters.size()).thenComparingInt(p -> -p.id));
            return feed(r.me, list);
        });
        route("GET", "/feed/nearby", ANY, r -> nearby(r.me));
        route("GET", "/feed/self", USER, r -> {
            List<Post> list = new ArrayList<>();
            // Only the caller's own posts, newest first, with no block filtering.
            for (Post p : newestFirst(posts.values())) if (p.poster == r.me) list.add(p);
            return feed(r.me, list);
        });

        route("POST", "/posts/create", USER, r -> {
            String text = r.str("text").trim();
            // Trimmed first, so whitespace-only text is refused and stored text has no outer
            // spaces.
            if (text.isEmpty()) throw new Fail("empty", "Write something first.");
            Post p = new Post();
            p.id = nextId++;
            p.poster = r.me;
            p.text = text;
            p.location = r.me.location;
            String picture = r.params.get("picture");
            // An empty picture parameter counts as no picture.
            if (picture != null && !picture.isEmpty()) p.picture = picture;
            posts.put(p.id, p);
            // Each post asks the poster the next question, if any are left.
            askNextQuestion(r.me);
            JSONObject out = ok().put("id", String.valueOf(p.id));
            return p.picture == null ? out : out.put("picture_url", p.picture);
        });
        route("POST", "/posts/delete", USER, r -> {
            Post p = post(r);
            if (p.poster != r.me) throw new Fail("not_yours", "You can only delete your own posts.");
            // Also drops the post's comments from the index and every notification about it;
            // question notifications have a null postId, which idOf maps to -1, so they stay.
            posts.remove(p.id);
            for (Comment c : p.comments) comments.remove(c.id);
            for (List<Notification> list : notifications.values()) list.removeIf(n -> p.id == idOf(n.postId));
            return ok();
        });
        route("POST", "/posts/vote", USER, r -> {
            Post p = post(r);
            // "1" fires the post; any other value takes the fire back.
            vote(p, r.me, "1".equals(r.str("vote")));
            return ok();
        });
        route("POST", "/posts/anon-like", ANY, r -> {
            Post p = post(r);
            // Boolean.parseBoolean makes "true" in any case a like and everything else an unlike;
            // anonymous callers may use this.
            vote(p, r.identified(), Boolean.parseBoolean(r.str("like")));
            return ok();
        });
        route("GET", "/posts/get", ANY, r -> ok().put("post", kickit(post(r), r.me)));
        route("POST", "/posts/comment", USER, r -> {
            Post p = post(r);
            String text = r.str("text").trim();
            if (text.isEmpty()) throw new Fail("empty", "Write something first.");
            Comment c = new Comment();
            c.id = nextId++;
            c.post = p;
            c.author = r.me;
            c.text = text;
            c.location = r.me.location;
            p.comments.add(c);
            comments.put(c.id, c);
            // Commenting on one's own post notifies nobody.
            if (p.poster != r.me) notifyPost(p, r.me, text, String.valueOf(c.id));
            return ok().put("id", String.valueOf(c.id));
        });
        route("POST", "/comments/vote", ANY, r -> {
            Comment c = comments.get(r.num("comment_id"));
            if (c == null) throw new Fail("not_found", "That comment is gone.");
            // Unlike post fires, comment fires send no notification.
            if ("1".equals(r.str("vote"))) c.voters.add(r.identified().key());
            else c.voters.remove(r.identified().key());
            return ok();
        });
        route("POST", "/posts/share", ANY, r -> {
            // Only counted; nothing records who shared.
            post(r).shares++;
            return ok();
        });

        // The same link on every call for the account.
        route("GET", "/share/url", ANY, r -> ok().put("url", shareLink(r.identified())));
        // shared turns true once the page at the account's link has been fetched, and that also
        // unlocks the account; the Twitter route does the same check.
        route("GET", "/share/verify-fb", ANY, r -> verifyShare(r.identified()));
        route("GET", "/share/verify-twitter", ANY, r -> verifyShare(r.identified()));

        route("GET", "/chats", USER, r -> {
            List<Conversation> list = new ArrayList<>();
            // Conversations without messages are left out, which also lets last() below always
            // find one.
            for (Conversation c : chats.values()) if ((c.a == r.me || c.b == r.me) && !c.messages.isEmpty()) list.add(c);
            // Conversation with the newest last message first.
            list.sort(Comparator.comparingInt((Conversation c) -> -last(c).id));
            JSONArray out = new JSONArray();
            for (Conversation c : list) {
                Account other = c.a == r.me ? c.b : c.a;
                Message m = last(c);
                out.put(new JSONObject().put("id", String.valueOf(c.id)).put("last_chat", m.text)
                        .put("timestamp", ago(m.time)).put("name", other.name).put("picture_url", picture(other))
                        .put("user_id", other.id)
                        .put("unread", m.from != r.me && m.id > c.lastRead.getOrDefault(r.me.id, 0)));
            }
            return ok().put("conversations", out);
        });
        route("GET", "/chats/messages", USER, r -> {
            Conversation c = conversation(r);
            int after = r.num("last_chat_id");
            JSONArray out = new JSONArray();
            for (Message m : c.messages) {
                // Only messages with ids above last_chat_id, so 0 fetches the whole conversation.
                if (m.id <= after) continue;
                out.put(new JSONObject().put("id", m.id).put("timestamp", ago(m.time)).put("text", m.text)
                        .put("user_id", m.from.id).put("name", m.from.name).put("picture", picture(m.from)));
            }
            // Fetching marks everything up to the last message as read.
            if (!c.messages.isEmpty()) c.lastRead.put(r.me.id, last(c).id);
            return ok().put("chats", out);
        });
        route("POST", "/chats/send", USER, r -> {
            send(conversation(r), r.me, r.str("message"));
            return ok();
        });
        route("POST", "/chats/create", USER, r -> {
            Account other = user(r.num("to_user_id"));
            String text = r.str("message");
            if (other == r.me) throw new Fail("self", "You can't message yourself.");
            if (blocked(r.me, other)) throw new Fail("blocked", "You can't message this user.");
            // An existing conversation is reused even while messages are locked; only starting a
            // new one needs dmEnabled.
            Conversation c = conversationBetween(r.me, other);
            if (c == null) {
                if (!dmEnabled(r.me, other)) throw new Fail("dm_locked", "Share your link to unlock messages.");
                c = new Conversation();
                c.id = nextId++;
                c.a = r.me;
                c.b = other;
                chats.put(c.id, c);
            }
            // The first message is sent with the creation, so new conversations always appear in
            // /chats.
            send(c, r.me, text);
            return ok().put("id", String.valueOf(c.id));
        });

        route("GET", "/notifications", USER, r -> {
            JSONArray out = new JSONArray();
            List<Notification> list = new ArrayList<>(notifications.getOrDefault(r.me.id, Collections.emptyList()));
            Collections.reverse(list);
            for (Notification n : list) {
                if (n.type.equals("question")) {
                    out.put(new JSONObject().put("type", "question").put("text", n.text).put("timestamp", ago(n.time)));
                } else {
                    // Post notifications wrap text and postId in one-element arrays, unlike
                    // question notifications.
                    out.put(new JSONObject().put("type", "post").put("text", new JSONArray().put(n.text))
                            .put("postId", new JSONArray().put(n.postId)).put("timestamp", ago(n.time))
                            .put("id", n.id).put("name", n.actor.name).put("picture_url", picture(n.actor)));
                }
            }
            return ok().put("notifications", out);
        });

        route("GET", "/friends", USER, r -> ok().put("data", people(set(friends, r.me.id))));
        route("GET", "/friends/find", ANY, r -> {
            List<Integer> ids = new ArrayList<>();
            for (Account a : users.values()) {
                // For an anonymous caller areFriends and blocked are false and the caller is not
                // among users, so every user is listed.
                if (r.me != null && (a == r.me || areFriends(r.me, a) || blocked(r.me, a))) continue;
                ids.add(a.id);
            }
            // users is in sign-up order, so this lists newest first.
            Collections.reverse(ids);
            return ok().put("data", people(ids));
        });
        route("POST", "/friends/request", USER, r -> {
            try {
                Account other = user(r.num("to_user_id"));
                if (other == r.me) throw new Fail("self", "That's you.");
                if (areFriends(r.me, other)) throw new Fail("already_friends", "You're already friends.");
                if (blocked(r.me, other)) throw new Fail("blocked", "You can't add this user.");
                // If the other user already asked this caller, the two become friends at once;
                // otherwise the request waits in the other user's set.
                if (set(requestsTo, r.me.id).remove(other.id)) befriend(r.me, other);
                else set(requestsTo, other.id).add(r.me.id);
                return new JSONObject().put("success", "true");
            } catch (Fail f) { // this answer's success is a string
                // error() sets success as a boolean; it is replaced here by the string "false".
                return error(f.getMessage(), f.human).put("success", "false");
            }
        });
        route("GET", "/friends/requests", USER, r -> ok().put("data", people(set(requestsTo, r.me.id))));
        route("POST", "/friends/requests/respond", USER, r -> {
            Account from = user(r.num("user_id_from"));
            // Serves as both accept and decline: the request goes away either way, and only
            // "accept" befriends.
            if (!set(requestsTo, r.me.id).remove(from.id)) throw new Fail("not_found", "That request is gone.");
            if ("accept".equals(r.str("action"))) befriend(r.me, from);
            return ok();
        });
        // me may be null here; profile answers for an unknown caller too.
        route("GET", "/users/profile", ANY, r -> profile(r.me, user(r.num("profile_id"))));

        // user() must find the blocked id, while unblock removes whatever id is sent.
        route("POST", "/blocks/block", USER, r -> {
            set(blocks, r.me.id).add(user(r.num("blocked_id")).id);
            return ok();
        });
        route("POST", "/blocks/unblock", USER, r -> {
            set(blocks, r.me.id).remove(r.num("blocked_id"));
            return ok();
        });
        route("GET", "/blocks", USER, r -> ok().put("blocks", people(set(blocks, r.me.id))));

        route("GET", "/photos/albums", USER, r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < ALBUMS.length; i++) {
                // The cover is photo 0's small version, e.g. "img/album7-0-0_s.png" for user 7.
                out.put(new JSONObject().put("id", r.me.id + "-" + i).put("name", ALBUMS[i])
                        .put("picture", albumPhoto(r.me.id, i, 0) + "_s.png"));
            }
            return ok().put("albums", out);
        });
        route("GET", "/photos/album", USER, r -> {
            String[] id = r.str("album_id").split("-");
            // The index is parsed before the checks, so a non-numeric part gives bad_request
            // rather than not_found.
            int album = Integer.parseInt(id[id.length - 1]);
            // Needs exactly two parts, the caller's own id and an index from 0 to 2; "7-2" then
            // yields photos album7-2-0 to album7-2-5.
            if (id.length != 2 || Integer.parseInt(id[0]) != r.me.id || album < 0 || album >= ALBUMS.length) {
                throw new Fail("not_found", "That album is gone.");
            }
            JSONArray out = new JSONArray();
            for (int n = 0; n < 4 + album; n++) {
                String photo = albumPhoto(r.me.id, album, n);
                out.put(new JSONObject().put("small", photo + "_s.png").put("large", photo + ".png"));
            }
            return ok().put("photos", out);
        });
        route("POST", "/photos/upload", USER, r -> {
            int pos = r.num("pos");
            String url = r.params.getOrDefault("large_url", "");
            // large_url is preferred; small_url is needed only when it is missing or empty.
            if (url.isEmpty()) url = r.str("small_url");
            if (pos < 1 || pos > PHOTOS) throw new Fail("bad_position", "Pick a photo slot from 1 to 5.");
            // Replaces a filled slot, otherwise appends, so the list never grows beyond PHOTOS.
            if (pos <= r.me.photos.size()) r.me.photos.set(pos - 1, url);
            else r.me.photos.add(url);
            return ok().put("pic_url", url);
        });
        route("POST", "/photos/delete", USER, r -> {
            int pos = r.num("pos");
            if (pos < 1 || pos > r.me.photos.size()) throw new Fail("not_found", "There's no photo there.");
            // Later photos move up a slot; once the list is empty, picture() falls back to the
            // generated image.
            r.me.photos.remove(pos - 1);
            return ok();
        });

        route("GET", "/invites", ANY, r -> {
            List<String> sent = invitesSent.getOrDefault(r.identified().id, Collections.emptyList());
            List<JSONObject> list = new ArrayList<>();
            for (String[] c : contacts) {
                // Numbers already invited by this account drop out.
                if (sent.contains(c[1])) continue;
                int count = 0;
                // The third field lists Facebook ids, comma-separated; count is how many have
                // accounts, so "5,9" with only 9 signed up gives 1.
                for (String fbId : c[2].split(",")) if (usersByFb.containsKey(fbId.trim())) count++;
                list.add(new JSONObject().put("name", c[0]).put("phone", c[1]).put("count", count));
            }
            // Most-connected contacts first.
            list.sort(Comparator.comparingInt(o -> -o.optInt("count")));
            return ok().put("fire", fire(r.me)).put("inviteList", new JSONArray(list));
        });
        route("POST", "/invites/send", ANY, r -> {
            String phone = r.str("phone");
            List<String> sent = invitesSent.computeIfAbsent(r.identified().id, k -> new ArrayList<>());
            // Only the first invite to a number pays INVITE_FIRE; repeats are still recorded but
            // earn 0.
            int fire = sent.contains(phone) ? 0 : INVITE_FIRE;
            sent.add(phone);
            r.me.bonusFire += fire;
            // The invite id comes from the shared counter but is not stored anywhere.
            return ok().put("id", String.valueOf(nextId++)).put("fire", fire);
        });
    }

    // ---- helpers ----

    private Account account(boolean anon, String name) {
        Account a = new Account();
        a.anon = anon;
        a.id = nextId++;
        a.name = name;
        // A random UUID without its dashes: 32 hex characters.
        a.token = UUID.randomUUID().toString().replace("-", "");
        return a;
    }

    private Account user(int id) {
        Account a = users.get(id);
        if (a == null) throw new Fail("no_user", "That user is gone.");
        return a;
    }

    private Post post(Req r) {
        Post p = posts.get(r.num("post_id"));
        if (p == null) throw new Fail("not_found", "That post is gone.");
        return p;
    }

    private static int idOf(String id) {
        // Question notifications have no postId; -1 matches no post id.
        return id == null ? -1 : Integer.parseInt(id);
    }

    private String picture(Account a) {
        // All anonymous accounts share one image.
        if (a.anon) return base + "img/anon.png";
        // The first photo slot, or the generated image once every photo is deleted.
        return a.photos.isEmpty() ? base + "img/user" + a.id + ".png" : a.photos.get(0);
    }

    private String albumPhoto(int userId, int album, int n) {
        return base + "img/album" + userId + "-" + album + "-" + n;
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int key) {
        // Creates and keeps an empty set on first use, so even lookups add entries.
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private JSONArray people(Iterable<Integer> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int id : ids) {
            Account a = users.get(id);
            out.put(new JSONObject().put("user_id", a.id).put("name", a.name).put("picture_url", picture(a)));
        }
        return out;
    }

    private boolean areFriends(Account a, Account b) {
        // Anonymous accounts are never anyone's friend.
        return !a.anon && set(friends, a.id).contains(b.id);
    }

    private void befriend(Account a, Account b) {
        set(friends, a.id).add(b.id);
        set(friends, b.id).add(a.id);
        set(requestsTo, a.id).remove(b.id);
        set(requestsTo, b.id).remove(a.id);
    }

    /** Either one blocks the other. */
    private boolean blocked(Account a, Account b) {
        // Gives false whenever a is anonymous, in either direction.
        return !a.anon && (set(blocks, a.id).contains(b.id) || set(blocks, b.id).contains(a.id));
    }

    private boolean dmEnabled(Account me, Account other) {
        // Unlocked accounts may start conversations with anyone, others only with friends, and an
        // unknown caller never.
        return me != null && (me.unlocked || areFriends(me, other));
    }

    private int fire(Account me) {
        if (me == null) return 0;
        // Example: bonus 5, own post with 3 fires, 2 other posts fired, own comment with 1 fire: 5
        // + 3 + 2 + 1 = 11.
        int fire = me.bonusFire;
        // the fires on one's own posts, and each other post one has fired, as the app's feed counts them
        for (Post p : posts.values()) {
            // Firing one's own post counts once, through voters.size().
            if (p.poster == me) fire += p.voters.size();
            else if (p.voters.contains(me.key())) fire++;
        }
        // Fires on one's own comments count too; fires given to others' comments don't.
        for (Comment c : comments.values()) if (c.author == me) fire += c.voters.size();
        return fire;
    }

    private void vote(Post p, Account voter, boolean like) {
        if (!like) {
            // Taking back a fire leaves the notification it sent.
            p.voters.remove(voter.key());
        } else if (p.voters.add(voter.key()) && p.poster != voter) {
            notifyPost(p, voter, "\uD83D\uDD25 " + p.text, "");
        }
    }

    private void notifyPost(Post p, Account actor, String text, String commentId) {
        Notification n = new Notification();
        n.type = "post";
        n.text = text;
        n.postId = String.valueOf(p.id);
        n.id = commentId;
        n.actor = actor;
        // Goes to the post's author, whoever acted.
        notifications.computeIfAbsent(p.poster.id, k -> new ArrayList<>()).add(n);
    }

    /** The next question of the table, asked when the user joins and after each of their posts. */
    private void askNextQuestion(Account a) {
        // Once all five questions are out, nothing more is asked.
        if (a.nextQuestion >= QUESTIONS.length) return;
        Notification n = new Notification();
        n.type = "question";
        n.text = QUESTIONS[a.nextQuestion++];
        notifications.computeIfAbsent(a.id, k -> new ArrayList<>()).add(n);
    }

    private static List<Post> newestFirst(Iterable<Post> all) {
        List<Post> list = new ArrayList<>();
        for (Post p : all) list.add(p);
        // Newest first, since ids rise with creation.
        list.sort(Comparator.comparingInt(p -> -p.id));
        return list;
    }

    /** Every post, newest first, less those of users the caller blocks. */
    private List<Post> visiblePosts(Account me) {
        List<Post> list = newestFirst(posts.values());
        // Anonymous and unknown callers see every post.
        if (me != null && !me.anon) list.removeIf(p -> set(blocks, me.id).contains(p.poster.id));
        return list;
    }

    private JSONObject feed(Account me, List<Post> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (Post p : list) {
            JSONObject row = postFields(p, me).put("profile_picture", picture(p.poster))
                    .put("text", new JSONArray().put(p.text)).put("posterId", new JSONArray().put(p.poster.id))
                    .put("numComments", new JSONArray().put(p.comments.size()));
            out.put(row);
        }
        // fire is the caller's total from fire(), 0 without a caller.
        return ok().put("feed", out).put("fire", fire(me));
    }

    private JSONObject kickit(Post p, Account me) throws JSONException {
        JSONArray list = new JSONArray();
        // Comments in the order they were written.
        for (Comment c : p.comments) {
            list.put(new JSONObject().put("userId", c.author.id).put("text", c.text).put("timestamp", ago(c.time))
                    .put("id", String.valueOf(c.id)).put("name", c.author.name).put("picture_url", picture(c.author))
                    .put("location", distance(me, c.location)).put("vote", voted(c.voters, me))
                    .put("score", c.voters.size()));
        }
        // posterId and text are plain values here, unlike feed rows, where they are one-element
        // arrays.
        return postFields(p, me).put("posterId", p.poster.id).put("text", p.text)
                .put("picture_url", picture(p.poster)).put("comments", list);
    }

    /** What feed rows and the post page share. */
    private JSONObject postFields(Post p, Account me) throws JSONException {
        // The link that page() serves as HTML.
        String link = base + "p/" + p.id;
        JSONObject out = new JSONObject().put("name", p.poster.name).put("timestamp", ago(p.time))
                .put("id", String.valueOf(p.id)).put("distance", distance(me, p.location))
                .put("score", p.voters.size()).put("vote", voted(p.voters, me)).put("fb_link", link)
                .put("twitter_share", "\"" + p.text + "\" " + link).put("other_share", p.text + " " + link);
        return p.picture == null ? out : out.put("picture", p.picture);
    }

    private static int voted(Set<String> voters, Account me) {
        // 1 when the caller fired it, 0 otherwise or with no caller.
        return me != null && voters.contains(me.key()) ? 1 : 0;
    }

    private JSONObject nearby(Account me) throws JSONException {
        if (me == null || !me.unlocked) {
            // An unknown caller gets the site root, since only an account has a share link.
            String link = me == null ? base : shareLink(me);
            int unlocked = 0;
            for (Account a : users.values()) if (a.unlocked) unlocked++;
            // Counts unlocked accounts of both kinds: 1 gives "1 person has", 3 gives "3 people
            // have".
            for (Account a : anons.values()) if (a.unlocked) unlocked++;
            return ok().put("unlocked", false).put("fb_link", link)
                    .put("twitter_share", "See what people near me are saying: " + link)
                    .put("social_proof", unlocked + (unlocked == 1 ? " person has" : " people have")
                            + " unlocked Nearby by sharing their link");
        }
        List<Post> list = visiblePosts(me);
        // Without the caller's location, every visible post is returned, newest first.
        if (me.location != null) {
            // Posts without a location are dropped; those within 100 miles stay, nearest first and
            // newer first at equal distance.
            list.removeIf(p -> p.location == null || miles(me.location, p.location) > NEARBY_MILES);
            list.sort(Comparator.comparingDouble((Post p) -> miles(me.location, p.location)).thenComparingInt(p -> -p.id));
        }
        return feed(me, list).put("unlocked", true);
    }

    private String shareLink(Account a) {
        if (a.shareCode == null) {
            do {
                // The first 8 characters of a random UUID, drawn again on a clash with an existing
                // code.
                a.shareCode = UUID.randomUUID().toString().substring(0, 8);
            } while (byShareCode.containsKey(a.shareCode));
            byShareCode.put(a.shareCode, a);
        }
        return base + "s/" + a.shareCode;
    }

    private JSONObject verifyShare(Account me) throws JSONException {
        // Both flags stay set until the RESET code clears them.
        if (me.linkFetched) me.unlocked = true;
        return ok().put("shared", me.linkFetched);
    }

    private JSONObject cheatCode(Account me, String code) throws JSONException {
        JSONObject out = new JSONObject().put("success", true);
        // success is true even for refusals; the message tells what happened.
        if (me == null) return out.put("message", "Open the app again first, then try the code.");
        if (code.equals("RESET")) {
            me.usedCodes.clear();
            // RESET leaves fire already granted in place.
            me.linkFetched = me.unlocked = false;
            return out.put("message", "Your one-time codes and your shared link were reset.").put("restart", true);
        }
        if (!code.equals("FIRE") && !code.equals("UNLOCK")) return out.put("message", "That code doesn't exist.");
        // add gives false for a code used before, until RESET empties the set.
        if (!me.usedCodes.add(code)) return out.put("message", "You already used that code.");
        if (code.equals("FIRE")) {
            me.bonusFire += CHEAT_FIRE;
            return out.put("message", "You got " + CHEAT_FIRE + " fire!");
        }
        me.unlocked = true;
        return out.put("message", "Nearby and messages are unlocked.").put("restart", true);
    }

    private Conversation conversation(Req r) {
        Conversation c = chats.get(r.num("chat_id"));
        // Someone else's conversation is answered like a missing one.
        if (c == null || (c.a != r.me && c.b != r.me)) throw new Fail("not_found", "That conversation is gone.");
        return c;
    }

    private Conversation conversationBetween(Account x, Account y) {
        // Linear scan over all conversations, with the pair in either order.
        for (Conversation c : chats.values()) if ((c.a == x && c.b == y) || (c.a == y && c.b == x)) return c;
        return null;
    }

    private static Message last(Conversation c) {
        // Needs at least one message; callers check for that first.
        return c.messages.get(c.messages.size() - 1);
    }

    private void send(Conversation c, Account from, String text) {
        // Whitespace-only text is refused, but the text is stored untrimmed.
        if (text.trim().isEmpty()) throw new Fail("empty", "Write something first.");
        Message m = new Message();
        m.id = nextId++;
        m.from = from;
        m.text = text;
        c.messages.add(m);
        // The sender has read their own message, so it never counts as unread for them.
        c.lastRead.put(from.id, m.id);
    }

    private JSONObject profile(Account me, Account user) throws JSONException {
        Conversation chat = me == null ? null : conversationBetween(me, user);
        String status = "none";
        if (me == user) status = "self";
        else if (me != null && areFriends(me, user)) status = "friends";
        else if (me != null && set(requestsTo, user.id).contains(me.id)) status = "requested";
        else if (me != null && set(requestsTo, me.id).contains(user.id)) status = "pending";
        String location = "";
        if (me != null && me != user && me.location != null && user.location != null) {
            double miles = miles(me.location, user.location);
            // Under 1 mile gives "near you", otherwise e.g. "3.2 mi away" or "57 mi away".
            location = miles < 1 ? "near you" : distance(me, user.location) + " away";
        }
        JSONObject prof = new JSONObject().put("bio", "").put("name", user.name).put("location", location)
                .put("fire", fire(user)).put("picture_url_hd", picture(user)).put("school_name", "null");
        // Slots 2 to 5; empty ones carry the text "null".
        for (int i = 2; i <= PHOTOS; i++) {
            prof.put("picture_url_" + i, i <= user.photos.size() ? user.photos.get(i - 1) : "null");
        }
        return ok().put("profile", prof).put("friend_status", status)
                .put("blocked", me != null && !me.anon && set(blocks, me.id).contains(user.id))
                .put("chatId", chat == null ? "null" : String.valueOf(chat.id))
                .put("directMessageEnabled", dmEnabled(me, user));
    }

    /**
     * Haversine distance on a sphere of radius 3958.8 miles; one degree of latitude comes out at
     * about 69.1 miles.
     */
    static double miles(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1, dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        // min(1, ...) keeps asin in range when rounding pushes the root slightly above 1.
        return 3958.8 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Readable distance from the caller's last location, "" when either is unknown. */
    private static String distance(Account me, double[] to) {
        if (me == null || me.location == null || to == null) return "";
        double d = miles(me.location, to);
        // Below 10 miles one decimal, as "3.2 mi"; from 10 up whole miles, as "57 mi"; Locale.US
        // keeps the decimal point.
        return d < 10 ? String.format(Locale.US, "%.1f mi", d) : Math.round(d) + " mi";
    }

    static String ago(long time) {
        // Clamped at 0 for times slightly ahead; whole units are rounded down.
        long s = Math.max(0, (System.currentTimeMillis() - time) / 1000);
        if (s < 60) return "just now";
        if (s < 3600) return s / 60 + "m";
        if (s < 86400) return s / 3600 + "h";
        // E.g. 150 s gives "2m", 7200 s "2h" and 200000 s "2d".
        return s / 86400 + "d";
    }

    // ---- pages, pictures and GIPHY ----

    private String page(String path) throws NotFound {
        String title = "Join me";
        if (path.startsWith("/s/")) {
            Account a = byShareCode.get(path.substring(3));
            if (a == null) throw new NotFound(path);
            a.linkFetched = true;
            title = a.name + " invites you to see what's happening nearby";
        } else if (path.startsWith("/p/")) {
            // Digits only, so "/p/abc" is a 404 rather than a parse error.
            Post p = path.substring(3).matches("\\d+") ? posts.get(Integer.parseInt(path.substring(3))) : null;
            if (p == null) throw new NotFound(path);
            title = p.text;
        }
        // '&' is replaced first so the entities added after are not escaped again; the same text
        // fills title, meta attribute and body.
        String safe = title.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + safe + "</title>"
                + "<meta property=\"og:title\" content=\"" + safe + "\"></head><body><p>" + safe + "</p></body></html>";
    }

    private byte[] image(String name, String format) throws IOException, NotFound {
        // Names are limited to letters, digits, '_' and '-'; anything else is a 404.
        if (!name.matches("[A-Za-z0-9_-]+")) throw new NotFound(name);
        byte[] bytes = imageCache.get(name + "." + format);
        if (bytes == null) {
            bytes = Images.solid(name, format);
            imageCache.put(name + "." + format, bytes);
        }
        return bytes;
    }

    private JSONObject giphy(String what, Map<String, String> params) throws JSONException, NotFound {
        List<String[]> found = new ArrayList<>();
        if (what.equals("trending")) {
            found.addAll(gifs);
            Map<String, Integer> uses = new HashMap<>();
            for (String[] g : gifs) {
                int n = 0;
                // Counts posts whose picture URL holds "/giphy/media/<id>."; the dot keeps id
                // "abc" from matching "abcd" while both sizes count.
                for (Post p : posts.values()) if (p.picture != null && p.picture.contains("/giphy/media/" + g[0] + ".")) n++;
                uses.put(g[0], n);
            }
            // Most used first; the sort is stable, so with no posts trending keeps the table
            // order.
            found.sort(Comparator.comparingInt(g -> -uses.get(g[0])));
        } else if (what.equals("search")) {
            // The query, lowercased and split on whitespace.
            String[] words = params.getOrDefault("q", "").toLowerCase(Locale.US).trim().split("\\s+");
            for (String[] g : gifs) {
                String text = (g[1] + " " + g[2]).toLowerCase(Locale.US);
                // A blank query gives a single empty word, so nothing is found.
                boolean all = !words[0].isEmpty();
                // Every word must occur in the title or the third field, in any case: "happy dog"
                // needs both words.
                for (String w : words) all &= text.contains(w);
                if (all) found.add(g);
            }
        } else {
            throw new NotFound(what);
        }
        // 25 by default; at most that many are returned, while total_count reports all found.
        int limit = Integer.parseInt(params.getOrDefault("limit", "25"));
        JSONArray data = new JSONArray();
        for (String[] g : found.subList(0, Math.min(limit, found.size()))) {
            String media = base + "giphy/media/" + g[0];
            data.put(new JSONObject().put("type", "gif").put("id", g[0]).put("title", g[1]).put("images", new JSONObject()
                    .put("fixed_height", new JSONObject().put("url", media + ".gif").put("width", "200").put("height", "200"))
                    .put("fixed_height_small", new JSONObject().put("url", media + "_s.gif").put("width", "64").put("height", "64"))));
        }
        return new JSONObject().put("data", data)
                .put("pagination", new JSONObject().put("total_count", found.size()).put("count", data.length()).put("offset", 0))
                .put("meta", new JSONObject().put("status", 200).put("msg", "OK"));
    }

    /** A data file beside this class: one entry a line, fields split by '|', '#' lines are comments. */
    private static List<String[]> readTable(String name) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Only lines starting with '#' at the first column are skipped; -1 keeps trailing
                // empty fields, so "a|b|" gives three.
                if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("data file " + name + " is not on the class path", e);
        }
        return rows;
    }
}
