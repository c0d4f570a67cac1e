package com.pridalor.kickit;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: hands out the Google Analytics trackers, one per TrackerName, made on
 * first use.
 */
public class AnalyticsApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    // placeholder tracking id
    private static final String TRACKING_ID = "UA-XXXXX-Y";

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
