/*
 * Fetches GIF lists over HTTP with Volley and hands each raw response string to the caller's
 * listener, or the error to the error listener. init creates one shared request queue and reads
 * the base URL. The two public request methods build their URLs on that base, so init must run
 * before them, or the queue is still null when a request is added.
 */
package com.pridalor.kickit.server;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridalor.kickit.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * GIF search and trending lists. The base URL is the default SharedPreferences string
 * "giphy_url", else the string resource giphy_url; the body is what GIPHYResponse parses.
 */
public class GIPHY {
    /**
     * This is appended as limit=30 to both the trending and the search URL.
     */
    private static final int LIMIT = 30;

    private static RequestQueue queue;
    private static String baseUrl;

    public static void init(Context c) {
        Context context = c.getApplicationContext();

        // The queue is created once. Later init calls keep it and only reread the base URL.
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("giphy_url", context.getString(R.string.giphy_url));
    }

    public static void getTrendingGIFs(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get(baseUrl + "v1/gifs/trending?limit=" + LIMIT, listener, errorListener);
    }

    public static void search(String q, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String query = q;
        try {
            // Spaces and symbols are made URL-safe, e.g. "funny cats" becomes "funny+cats". If
            // UTF-8 were unsupported, the raw query would be sent.
            query = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("k", e.toString());
        }

        get(baseUrl + "v1/gifs/search?q=" + query + "&limit=" + LIMIT, listener, errorListener);
    }

    private static void get(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.d("k", "giphy: " + url);
        queue.add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }
}
