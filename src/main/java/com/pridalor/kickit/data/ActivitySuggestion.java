/*
 * Holds an activity suggestion: a name, an id, an optional address with coordinates and an
 * optional time. Constructors that take a UTC time string pass it through DateHandler, so time
 * holds readable display text rather than the raw value.
 */
package com.pridalor.kickit.data;

import com.pridalor.kickit.etc.DateHandler;

public class ActivitySuggestion {
    /**
     * address and time stay null unless a constructor sets them, and lat and lon default to 0.0
     * when no coordinates are given.
     */
    public String activity, address = null, time = null, id;
    public double lat, lon;
    public ActivitySuggestion(String activity, String address, double lat, double lon, String id){
        this.activity = activity;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.id = id;
    }

    public ActivitySuggestion(String activity, String address, double lat, double lon, String id, String utcTime){
        this.activity = activity;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.id = id;
        this.time = DateHandler.formatUTCToReadableString(utcTime);
    }

    public ActivitySuggestion(String activity, String id){
        this.activity = activity;
        this.id = id;
    }

    public ActivitySuggestion(String activity, String utcTime, String id){
        this.activity = activity;
        this.id = id;
        this.time = DateHandler.formatUTCToReadableString(utcTime);
    }
}
