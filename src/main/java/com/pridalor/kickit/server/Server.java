/*
 * Each public method fills a fresh string map and passes it to get or post, which add login
 * credentials through addAuth and then call send. send drops null values, builds the URL from
 * baseUrl, a version and the path, and adds the request to the shared queue. postAnalytics and
 * firstAppOpen call send directly, so they add no credentials. init must run first, since it sets
 * the queue, the base URL and the context that isAppVersionValid reads. Credentials are read from
 * PersistentData each time a request is built, so a login change applies to the next call.
 */
package com.pridalor.kickit.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridalor.kickit.R;
import com.pridalor.kickit.etc.PersistentData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's backend client. Every call sends one Volley StringRequest to base + version + path
 * and hands the raw body to the listener (or the VolleyError to the error listener). The base URL
 * is the default SharedPreferences string "server_url", else the string resource server_url.
 */
public class Server {
    /**
     * This is placed between the base URL and the path. For example, a base "B" with path
     * "/feed/hot" gives "Bv1.0/feed/hot".
     */
    private static final String VERSION = "v1.0";

    private static RequestQueue queue;
    /**
     * Only the application context is stored here, so this static field never keeps an activity
     * referenced.
     */
    private static Context context;
    private static String baseUrl;

    public static void init(Context c) {
        context = c.getApplicationContext();

        // Repeated init calls reuse the existing queue.
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        // This is reread on every init, so a changed "server_url" preference takes effect at the
        // next init.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_url", context.getString(R.string.server_url));
    }

    public static String getAccessToken() {
        return PersistentData.getToken();
    }

    // analytics and app

    public static void postAnalytics(String path, String version, Map<String,String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Unlike get and post, this skips addAuth. Only the keys the caller put in params are
        // sent, under the caller's version.
        send(Request.Method.POST, version, path, params, listener, errorListener);
    }

    public static void firstAppOpen(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // This also skips addAuth, so the POST goes out with an empty form body.
        send(Request.Method.POST, VERSION, "/users/first-open", new HashMap<String,String>(), listener, errorListener);
    }

    public static void isAppVersionValid(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // versionCode stays 0 when the package lookup fails, so the server then receives
        // version=0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("k", e.toString());
        }

        Map<String,String> params = new HashMap<>();
        // This goes through get, so the version travels in the query string together with the auth
        // keys.
        params.put("version", Integer.toString(versionCode));
        get("/app/version", params, listener, errorListener);
    }

    public static void sendCheatCode(String code, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("code", code);
        post("/cheat-code", params, listener, errorListener);
    }

    // users

    public static void login(String fbUserId, String fbAccessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("fb_id", fbUserId);
        params.put("fb_token", fbAccessToken);
        post("/users/login", params, listener, errorListener);
    }

    public static void submitFbToken(String fbToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("fb_token", fbToken);
        post("/users/fb-token", params, listener, errorListener);
    }

    public static void registerFCMToken(String fcmToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("fcm_token", fcmToken);
        post("/users/fcm-token", params, listener, errorListener);
    }

    public static void updateLocation(double lat, double lon, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("lat", Double.toString(lat));
        params.put("lon", Double.toString(lon));
        post("/users/location", params, listener, errorListener);
    }

    public static void getProfile(int userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("profile_id", Integer.toString(userId));
        get("/users/profile", params, listener, errorListener);
    }

    // feeds

    public static void getRecentFeed(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/feed/recent", new HashMap<String,String>(), listener, errorListener);
    }

    public static void getHotFeed(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/feed/hot", new HashMap<String,String>(), listener, errorListener);
    }

    public static void getNearbyFeed(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/feed/nearby", new HashMap<String,String>(), listener, errorListener);
    }

    public static void getSelfPosts(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/feed/self", new HashMap<String,String>(), listener, errorListener);
    }

    // posts and comments

    public static void createPost(String text, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Passing null makes the other overload omit the picture key entirely.
        createPost(text, null, listener, errorListener);
    }

    public static void createPost(String text, String pictureUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("text", text);
        // The key is left out rather than sent empty. A null would also be dropped later by send.
        if (pictureUrl != null)
            params.put("picture", pictureUrl);
        post("/posts/create", params, listener, errorListener);
    }

    public static void deletePost(String postId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("post_id", postId);
        post("/posts/delete", params, listener, errorListener);
    }

    public static void voteOnPost(String postId, int vote, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("vote", Integer.toString(vote));
        post("/posts/vote", params, listener, errorListener);
    }

    public static void anonLikePost(String postId, boolean like, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("post_id", postId);
        // The flag is sent as the literal text "true" or "false".
        params.put("like", like ? "true" : "false");
        post("/posts/anon-like", params, listener, errorListener);
    }

    public static void getPost(String postId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("post_id", postId);
        get("/posts/get", params, listener, errorListener);
    }

    public static void commentOnPost(String postId, String text, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("text", text);
        post("/posts/comment", params, listener, errorListener);
    }

    public static void voteOnComment(String commentId, int vote, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("comment_id", commentId);
        params.put("vote", Integer.toString(vote));
        post("/comments/vote", params, listener, errorListener);
    }

    // sharing

    public static void updateShare(String postId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("post_id", postId);
        post("/posts/share", params, listener, errorListener);
    }

    public static void getShareUrl(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/share/url", new HashMap<String,String>(), listener, errorListener);
    }

    public static void verifyFbShare(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/share/verify-fb", new HashMap<String,String>(), listener, errorListener);
    }

    public static void verifyTwitterShare(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/share/verify-twitter", new HashMap<String,String>(), listener, errorListener);
    }

    // chats

    public static void getMessages(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/chats", new HashMap<String,String>(), listener, errorListener);
    }

    /**
     * This overload fetches one chat's messages. The counter value is sent as the last_chat_id
     * query parameter.
     */
    public static void getMessages(String chatId, int lastChatId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("chat_id", chatId);
        params.put("last_chat_id", Integer.toString(lastChatId));
        get("/chats/messages", params, listener, errorListener);
    }

    public static void sendMessage(String chatId, String msg, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("chat_id", chatId);
        params.put("message", msg);
        post("/chats/send", params, listener, errorListener);
    }

    public static void createConversation(int toUserId, String msg, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("to_user_id", Integer.toString(toUserId));
        params.put("message", msg);
        post("/chats/create", params, listener, errorListener);
    }

    // notifications

    public static void getNotifications(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/notifications", new HashMap<String,String>(), listener, errorListener);
    }

    // friends

    public static void getFriends(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/friends", new HashMap<String,String>(), listener, errorListener);
    }

    public static void getFindFriends(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/friends/find", new HashMap<String,String>(), listener, errorListener);
    }

    public static void sendFriendRequest(int userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("to_user_id", Integer.toString(userId));
        post("/friends/request", params, listener, errorListener);
    }

    public static void getFriendRequests(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/friends/requests", new HashMap<String,String>(), listener, errorListener);
    }

    /**
     * action is forwarded unchanged. This method does not check its value.
     */
    public static void postFriendRequest(int userId, String action, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("user_id_from", Integer.toString(userId));
        params.put("action", action);
        post("/friends/requests/respond", params, listener, errorListener);
    }

    // blocks

    public static void blockUser(int userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("blocked_id", Integer.toString(userId));
        post("/blocks/block", params, listener, errorListener);
    }

    public static void unblockUser(int userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("blocked_id", Integer.toString(userId));
        post("/blocks/unblock", params, listener, errorListener);
    }

    public static void getBlockedUsers(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/blocks", new HashMap<String,String>(), listener, errorListener);
    }

    // photos

    public static void getAlbums(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/photos/albums", new HashMap<String,String>(), listener, errorListener);
    }

    public static void getAlbumPhotos(String albumId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("album_id", albumId);
        get("/photos/album", params, listener, errorListener);
    }

    public static void uploadPhoto(String smallUrl, String largeUrl, int pos, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("small_url", smallUrl);
        params.put("large_url", largeUrl);
        params.put("pos", Integer.toString(pos));
        post("/photos/upload", params, listener, errorListener);
    }

    public static void deletePhoto(int pos, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("pos", Integer.toString(pos));
        post("/photos/delete", params, listener, errorListener);
    }

    // invites

    public static void getOnboardingInvites(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/invites", new HashMap<String,String>(), listener, errorListener);
    }

    public static void sendSMSInvite(String phone, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("phone", phone);
        post("/invites/send", params, listener, errorListener);
    }

    // helpers

    private static void get(String path, Map<String,String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // This changes the caller's map. Every caller passes a fresh map, so nothing outside is
        // affected.
        addAuth(params);
        send(Request.Method.GET, VERSION, path, params, listener, errorListener);
    }

    private static void post(String path, Map<String,String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        addAuth(params);
        send(Request.Method.POST, VERSION, path, params, listener, errorListener);
    }

    private static void addAuth(Map<String,String> params) {
        // A user id of -1 means no logged-in user. A logged-in user takes precedence over
        // anonymous credentials, and with neither, no auth keys are added.
        if (PersistentData.getUserId() != -1) {
            params.put("user_id", Integer.toString(PersistentData.getUserId()));
            params.put("token", PersistentData.getToken());
        } else if (PersistentData.getAnonToken() != null) {
            // The anonymous id is sent only when an anonymous token exists.
            params.put("anon_id", Integer.toString(PersistentData.getAnonId()));
            params.put("anon_token", PersistentData.getAnonToken());
        }
    }

    // GET: params in the query string; POST: params as the form body. Params without a value are
    // left out (Volley refuses null values).
    private static void send(int method, String version, String path, Map<String,String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The filtered copy is final so that the anonymous POST request below can return it. Null
        // values are removed because Volley rejects them.
        final Map<String,String> sentParams = new HashMap<>();
        for (Map.Entry<String,String> entry : params.entrySet()) {
            if (entry.getValue() != null)
                sentParams.put(entry.getKey(), entry.getValue());
        }

        String url = baseUrl + version + path;

        StringRequest request;
        if (method == Request.Method.GET) {
            // With no params, nothing is appended, so no trailing "?" is left.
            if (!sentParams.isEmpty())
                url += "?" + encode(sentParams);
            request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        } else {
            // For POST, Volley calls getParams to form-encode the body. The URL carries no query
            // string.
            request = new StringRequest(method, url, listener, errorListener) {
                @Override
                protected Map<String,String> getParams() {
                    return sentParams;
                }
            };
        }

        // Only the version and path are logged. The params, including any token, are not.
        Log.d("k", "server: " + version + path);
        queue.add(request);
    }

    private static String encode(Map<String,String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                // Pairs are joined in HashMap iteration order, not insertion order. For example,
                // {a=1, b=x y} gives "a=1&b=x+y" or "b=x+y&a=1".
                if (query.length() > 0)
                    query.append('&');
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                query.append('=');
                query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the pairs built so far are still returned as the query.
            Log.d("k", e.toString());
        }
        return query.toString();
    }
}
