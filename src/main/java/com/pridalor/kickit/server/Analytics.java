/*
 * Records usage in two places: the app's own server, through Server.postAnalytics endpoints, and
 * Mixpanel, through one static MixpanelAPI instance. Tracking methods that take a Context create
 * that instance lazily through initMixpanel. mixpanelAlias, mixpanelIdentify and flushMixpanel use
 * the field directly, so one of those methods must have run first. Server posts get their identity
 * from addAuth, except logToServer. Listeners here ignore replies and errors, except in
 * logToServer, which passes the caller's listeners on.
 */
package com.pridalor.kickit.server;

import android.app.Application;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.pridalor.kickit.AnalyticsApplication;
import com.pridalor.kickit.etc.PersistentData;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    private static String mixPanelToken = "YOUR_MIXPANEL_TOKEN";
    private static MixpanelAPI mixpanel;

    /**
     * The people-profile name is set only for a logged-in user (id other than -1) who has a stored
     * name; anonymous sessions get no name.
     */
    public static void initMixpanel(Context c) {
        mixpanel = MixpanelAPI.getInstance(c, mixPanelToken);
        if(PersistentData.getUserId() != -1 && PersistentData.getUserName() != null)
            mixpanel.getPeople().set("name", PersistentData.getUserName());
    }

    /**
     * The cast requires the Application to be AnalyticsApplication. "&uid" is set again on every
     * call, so a login between calls is reflected; while logged out the value is "-1".
     */
    public static Tracker getTracker(Application app) {
        Tracker mTracker = ((AnalyticsApplication)app).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.set("&uid", "" + PersistentData.getUserId());
        return mTracker;
    }

    public static void trackPageView(String page, Context c) {
        Map<String,String> params = new HashMap<>();
        addAuth(params);
        params.put("page", page);
        // Both listeners are empty, so a failed view-page post goes unnoticed, and the trackEvent
        // call below runs anyway.
        Server.postAnalytics("/analytics/view-page", "v1.0", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Each page view is also sent as an event, for example page "feed" becomes "view feed".
        // Because this goes through trackEvent, one page view makes two server posts and one
        // Mixpanel event.
        Analytics.trackEvent("view " + page, c);
    }

    public static void trackEvent(String event, Context c) {
        Map<String,String> params = new HashMap<>();
        addAuth(params);
        params.put("event", event);
        Server.postAnalytics("/analytics/track-event", "v1.0", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Lazy creation: the first tracking call builds the Mixpanel instance from c.
        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track(event);
    }

    /**
     * Reaches only Mixpanel, with no server post and no auth parameters.
     */
    public static void trackEventWithoutUserId(String event, Context c) {
        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track(event);
    }

    /**
     * Unlike the other server posts, this one does not use addAuth. It always sends Server's
     * access token with the stored user id, so the id is "-1" while logged out.
     */
    public static void logToServer(String log, Response.Listener<String> response, Response.ErrorListener err) {
        Map<String,String> params = new HashMap<>();
        params.put("token", Server.getAccessToken());
        params.put("user_id", Integer.toString(PersistentData.getUserId()));
        params.put("log", log);
        Server.postAnalytics("/analytics/log", "v1.0", params, response, err);
    }

    public static void answerDoYouLoveKickit(String answer, Context c) {
        Map<String,String> params = new HashMap<>();
        addAuth(params);
        params.put("answer", answer);
        Server.postAnalytics("/analytics/do-you-love-kickit", "v1.0", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // JSONObject.put throws only for a null key or a non-finite number, so the empty catch
        // blocks here and below never drop these string or boolean values.
        JSONObject data = new JSONObject();
        try {
            data.put("answer", answer);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("answered do you love kickit", data);
    }

    public static void answeredFeedbackRequest(boolean answered) {
        Map<String,String> params = new HashMap<>();
        addAuth(params);
        // Sent as the literal strings "true" or "false".
        params.put("responded", answered?("true"):("false"));
        Server.postAnalytics("/analytics/answered-feedback-prompt", "v1.0", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    public static void answeredReviewPrompt(String response) {
        Map<String,String> params = new HashMap<>();
        addAuth(params);
        params.put("answer", response);
        Server.postAnalytics("/analytics/answered-review-prompt", "v1.0", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Only Mixpanel receives posts; the full post text and image flag travel as event properties.
     */
    public static void trackPost(String post, boolean hasImage, Context c) {
        JSONObject data = new JSONObject();
        try {
            data.put("post", post);
            data.put("hasImage", hasImage);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("post", data);
    }

    public static void trackComment(String comment, Context c) {
        JSONObject data = new JSONObject();
        try {
            data.put("comment", comment);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("comment", data);
    }

    public static void likePost(String id, String text, Context c) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("text", text);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("like post", data);
    }

    public static void unlikePost(String id, String text, Context c) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("text", text);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("unlike post", data);
    }

    public static void likeComment(String id, String text, Context c) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("text", text);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("like comment", data);
    }

    public static void viewPost(String id, String text, Context c) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("text", text);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("view post", data);
    }

    public static void viewProfile(Context c, int id) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
        } catch(JSONException e) {}

        if(mixpanel == null)
            initMixpanel(c);
        mixpanel.track("view profile", data);
    }

    /**
     * Ids are sent as decimal strings, for example 42 becomes "42".
     */
    public static void mixpanelAlias(int userId) {
        mixpanel.alias(userId + "", null);
    }

    /**
     * The same id string becomes both the people-profile id and the event distinct id, so events
     * and profile line up.
     */
    public static void mixpanelIdentify(int userId) {
        mixpanel.getPeople().identify(userId + "");
        mixpanel.identify(userId + "");
    }

    public static void flushMixpanel() {
        mixpanel.flush();
    }

    /**
     * An id of -1 means nobody is logged in. For user 42 this adds token and user_id "42";
     * otherwise it adds the anonymous token and id instead.
     */
    private static void addAuth(Map<String,String> params) {
        if(PersistentData.getUserId() != -1) {
            params.put("token", PersistentData.getToken());
            params.put("user_id", Integer.toString(PersistentData.getUserId()));
        } else {
            params.put("anon_token", PersistentData.getAnonToken());
            params.put("anon_id", Integer.toString(PersistentData.getAnonId()));
        }
    }
}
