// Stand-in for the Facebook SDK's Profile (sign-in service not rebuilt). Setting the current
// profile tells every ProfileTracker that is tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile {
    private static Profile currentProfile;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (oldProfile == profile) {
            return;
        }
        // A copy, since a tracker may stop tracking while it is told.
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(oldProfile, profile);
        }
    }
}
