// Stand-in for Google Analytics v4's Tracker (its implementation is not served): it keeps the
// values set on it and logs each hit, with those values, through android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "Analytics";

    private final Map<String, String> values = new TreeMap<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(values);
        hit.putAll(params);
        Log.i(TAG, "hit " + hit);
    }
}
