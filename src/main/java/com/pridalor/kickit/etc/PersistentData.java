/*
 * Every public accessor is a one-line wrapper pairing a key constant with one of six private
 * helpers, and only those helpers touch prefs. Reads fall back to -1, null or false, and writes go
 * through apply. countHomeScreenStart is the one method that reads a value, writes it back and may
 * write a second one. Flags set through the no-argument setters can only be turned on here.
 */
package com.pridalor.kickit.etc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state (user, tokens, one-time flags), all static over one SharedPreferences
 * file. updateSharedPreference binds it; until then every getter returns its default and every
 * setter does nothing. A user id of -1 means no user is stored.
 */
public class PersistentData {
    private static final String PREFS_NAME = "kickit_data";

    private static final String USER_ID = "user_id";
    private static final String TOKEN = "token";
    private static final String USER_NAME = "user_name";
    private static final String PROFILE_URL = "profile_url";
    private static final String LOGGED_IN = "logged_in";
    private static final String ANON_ID = "anon_id";
    private static final String ANON_TOKEN = "anon_token";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String SHOWED_INITIAL_LOGIN = "showed_initial_login";
    private static final String SHOWED_FIND_FRIENDS = "showed_find_friends";
    private static final String SHOWED_HOT_FEED = "showed_hot_feed";
    private static final String ASKED_FOR_FIRST_POST = "asked_for_first_post";
    private static final String PROMPT_FOR_REVIEW = "prompt_for_review";
    private static final String HOME_SCREEN_STARTS = "home_screen_starts";
    /**
     * Compared with equality in countHomeScreenStart, so the prompt flag is raised on exactly this
     * start and never again on later ones.
     */
    private static final int STARTS_BEFORE_REVIEW_PROMPT = 5;
    private static final String PERMANENTLY_DENIED_LOCATION = "permanently_denied_location";
    private static final String PERMANENTLY_DENIED_CONTACTS = "permanently_denied_contacts";

    /**
     * Null until updateSharedPreference runs; the helpers check it on every call.
     */
    private static SharedPreferences prefs;

    public static void updateSharedPreference(Context c) {
        // Going through the application context keeps this static field from holding the activity
        // or service that was passed in; calling again just rebinds the same file.
        prefs = c.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // user

    public static int getUserId() {
        return getInt(USER_ID, -1);
    }

    public static void setUserId(int userId) {
        putInt(USER_ID, userId);
    }

    public static String getToken() {
        return getString(TOKEN);
    }

    public static void setToken(String token) {
        putString(TOKEN, token);
    }

    public static String getUserName() {
        return getString(USER_NAME);
    }

    public static void setUserName(String name) {
        putString(USER_NAME, name);
    }

    public static String getProfilePictureURL() {
        return getString(PROFILE_URL);
    }

    public static void setProfileUrl(String url) {
        putString(PROFILE_URL, url);
    }

    public static boolean isLoggedIn() {
        return getBoolean(LOGGED_IN);
    }

    public static void setLoggedIn(boolean loggedIn) {
        putBoolean(LOGGED_IN, loggedIn);
    }

    // anonymous id, handed out by the server on the first app open

    public static int getAnonId() {
        // Like the user id, -1 means no anonymous id is stored.
        return getInt(ANON_ID, -1);
    }

    public static void setAnonId(int anonId) {
        putInt(ANON_ID, anonId);
    }

    public static String getAnonToken() {
        return getString(ANON_TOKEN);
    }

    public static void setAnonToken(String anonToken) {
        putString(ANON_TOKEN, anonToken);
    }

    // push token

    public static String getFCMToken() {
        return getString(FCM_TOKEN);
    }

    public static void setFCMToken(String fcmToken) {
        putString(FCM_TOKEN, fcmToken);
    }

    // one-time flags

    public static boolean getShowedInitialLogin() {
        return getBoolean(SHOWED_INITIAL_LOGIN);
    }

    /**
     * Takes no argument and writes only true, so nothing in this class turns the flag off again;
     * setShowedHotFeed and setAskedForFirstPost take a value instead.
     */
    public static void setShowedInitialLogin() {
        putBoolean(SHOWED_INITIAL_LOGIN, true);
    }

    public static boolean getShowedFindFriends() {
        return getBoolean(SHOWED_FIND_FRIENDS);
    }

    public static void setShowedFindFriends() {
        putBoolean(SHOWED_FIND_FRIENDS, true);
    }

    public static boolean getShowedHotFeed() {
        return getBoolean(SHOWED_HOT_FEED);
    }

    public static void setShowedHotFeed(boolean showed) {
        putBoolean(SHOWED_HOT_FEED, showed);
    }

    public static boolean getAskedForFirstPost() {
        return getBoolean(ASKED_FOR_FIRST_POST);
    }

    public static void setAskedForFirstPost(boolean asked) {
        putBoolean(ASKED_FOR_FIRST_POST, asked);
    }

    public static boolean getPromptForReviewFlag() {
        return getBoolean(PROMPT_FOR_REVIEW);
    }

    public static void setPromptForReviewFlag(boolean prompt) {
        putBoolean(PROMPT_FOR_REVIEW, prompt);
    }

    /** Counts a start of the home screen; the fifth start raises the review prompt flag. */
    public static void countHomeScreenStart() {
        // Example: a stored count of 4 becomes 5 and raises the flag; the next start stores 6 and
        // leaves the flag alone, so clearing it after the prompt keeps it cleared. While unbound,
        // the read gives 0 and the write is dropped, so each call computes 1 and never reaches 5.
        int starts = getInt(HOME_SCREEN_STARTS, 0) + 1;
        putInt(HOME_SCREEN_STARTS, starts);
        if (starts == STARTS_BEFORE_REVIEW_PROMPT)
            setPromptForReviewFlag(true);
    }

    // permissions

    public static boolean getPermanentlyDeniedLocation() {
        return getBoolean(PERMANENTLY_DENIED_LOCATION);
    }

    public static void setPermanentlyDeniedLocation(boolean denied) {
        putBoolean(PERMANENTLY_DENIED_LOCATION, denied);
    }

    public static boolean getPermanentlyDeniedContacts() {
        return getBoolean(PERMANENTLY_DENIED_CONTACTS);
    }

    public static void setPermanentlyDeniedContacts(boolean denied) {
        putBoolean(PERMANENTLY_DENIED_CONTACTS, denied);
    }

    // helpers: defaults while unbound

    private static int getInt(String key, int def) {
        // While unbound each reader returns the same default a missing key would give, so callers
        // can't tell an unbound store from an empty one.
        return prefs == null ? def : prefs.getInt(key, def);
    }

    private static String getString(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    private static boolean getBoolean(String key) {
        // Short-circuits to false before prefs is touched when unbound.
        return prefs != null && prefs.getBoolean(key, false);
    }

    private static void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background; a write
        // made while unbound is dropped, not queued for later.
        if (prefs != null)
            prefs.edit().putInt(key, value).apply();
    }

    private static void putString(String key, String value) {
        if (prefs != null)
            prefs.edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        if (prefs != null)
            prefs.edit().putBoolean(key, value).apply();
    }
}
