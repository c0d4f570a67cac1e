// Stand-in for the Crashlytics kit (crash reporting not rebuilt): a Kit for Fabric.with that
// reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setUserIdentifier(String identifier) {
    }
}
