// Stand-in for the Facebook SDK's ProfileTracker (sign-in service not rebuilt): it tracks from
// construction until stopTracking() and is told by Profile.setCurrentProfile.
package com.facebook;

public abstract class ProfileTracker {
    public ProfileTracker() {
        Profile.trackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.trackers.remove(this);
    }
}
