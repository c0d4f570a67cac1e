// Stand-in for the Facebook SDK's entry point (sign-in service not rebuilt): it only keeps the
// application context that the app's code asks for.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to {@link #sdkInitialize(Context)}; null before it was called. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
